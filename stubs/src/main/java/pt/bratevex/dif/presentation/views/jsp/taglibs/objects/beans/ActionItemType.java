/* Stand-in for the host framework: kinds of toolbar action. */
package pt.bratevex.dif.presentation.views.jsp.taglibs.objects.beans;

public enum ActionItemType {
    ADD, BACK, EDIT, DELETE
}
