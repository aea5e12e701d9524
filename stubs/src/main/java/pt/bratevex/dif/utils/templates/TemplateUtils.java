/* Stand-in for the host framework: fills ${name} placeholders from a bean's attributes. */
package pt.bratevex.dif.utils.templates;

import pt.bratevex.utils.common.IBeanAttributes;

public class TemplateUtils {

    public static String parseTemplateLine(String text, IBeanAttributes attributes) {
        throw new UnsupportedOperationException("TODO");
    }
}
