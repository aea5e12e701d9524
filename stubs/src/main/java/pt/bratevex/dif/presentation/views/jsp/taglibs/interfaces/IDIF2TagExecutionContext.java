/* Stand-in for the host framework: the tag being rendered. */
package pt.bratevex.dif.presentation.views.jsp.taglibs.interfaces;

public interface IDIF2TagExecutionContext {
}
