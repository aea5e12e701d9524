/* Stand-in for the host framework: JavaScript a column adds to the page. */
package pt.bratevex.dif.presentation.views.jsp.objects.contributions;

import pt.bratevex.dif.presentation.views.jsp.interfaces.IDocumentContribution;

public class JavaScriptDocumentContribution implements IDocumentContribution {

    private final String id;
    private final StringBuilder snippets = new StringBuilder();

    public JavaScriptDocumentContribution(String id) {
        this.id = id;
    }

    public JavaScriptDocumentContribution addJavaScriptSnippet(String snippet) {
        snippets.append(snippet);
        return this;
    }

    public String getId() {
        return id;
    }

    public String getJavaScript() {
        return snippets.toString();
    }
}
