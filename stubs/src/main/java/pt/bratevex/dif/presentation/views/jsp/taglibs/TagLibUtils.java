/* Stand-in for the host framework: helpers that write links. */
package pt.bratevex.dif.presentation.views.jsp.taglibs;

public class TagLibUtils {

    public static String getLink(String url, String target, String label, String title, String css, String js) {
        throw new UnsupportedOperationException("TODO");
    }

    public static String getStageLinkWithParameters(String stage, String parameters) {
        throw new UnsupportedOperationException("TODO");
    }
}
