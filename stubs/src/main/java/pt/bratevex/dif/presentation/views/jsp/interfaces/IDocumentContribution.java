/* Stand-in for the host framework: something a column adds to the page document. */
package pt.bratevex.dif.presentation.views.jsp.interfaces;

public interface IDocumentContribution {

    String getId();
}
