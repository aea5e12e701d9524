/* Stand-in for the host framework: helpers that write links. */
package pt.bratevex.dif.presentation.views.jsp.taglibs;

public class TagLibUtils {

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void attribute(StringBuilder link, String name, String value) {
        if (value != null) {
            link.append(' ').append(name).append("=\"").append(escape(value)).append('"');
        }
    }

    /** An &lt;a&gt; element; null target, title, css or js leave that attribute out. */
    public static String getLink(String url, String target, String label, String title, String css, String js) {
        StringBuilder link = new StringBuilder("<a");
        attribute(link, "href", url);
        attribute(link, "target", target);
        attribute(link, "title", title);
        attribute(link, "class", css);
        attribute(link, "onclick", js);
        return link.append('>').append(label == null ? "" : escape(label)).append("</a>").toString();
    }

    public static String getStageLinkWithParameters(String stage, String parameters) {
        String link = "page?stage=" + stage;
        return parameters == null || parameters.isEmpty() ? link : link + "&" + parameters;
    }
}
