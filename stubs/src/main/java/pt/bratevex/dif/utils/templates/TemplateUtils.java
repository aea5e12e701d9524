/* Stand-in for the host framework: fills ${name} placeholders from a bean's attributes. */
package pt.bratevex.dif.utils.templates;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pt.bratevex.utils.common.IBeanAttributes;

public class TemplateUtils {

    private static final Pattern PLACEHOLDER = Pattern.compile("\\$\\{([^}]+)\\}");

    /** Replaces each ${name} with the attribute's value; a placeholder without a value is kept. */
    public static String parseTemplateLine(String text, IBeanAttributes attributes) {
        if (text == null) {
            return null;
        }
        Matcher matcher = PLACEHOLDER.matcher(text);
        StringBuilder result = new StringBuilder();
        while (matcher.find()) {
            String value = attributes.getAttributeAsString(matcher.group(1).trim());
            matcher.appendReplacement(result, Matcher.quoteReplacement(value == null ? matcher.group() : value));
        }
        matcher.appendTail(result);
        return result.toString();
    }
}
