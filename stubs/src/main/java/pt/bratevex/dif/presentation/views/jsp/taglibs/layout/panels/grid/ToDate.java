/* Stand-in for the host framework: column showing a date field, or a default when it is null. */
package pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid;

public class ToDate extends AbstractCalcField {

    public ToDate(String field, boolean withTime, String defaultValue) {
    }

    public String getOrderByField() {
        throw new UnsupportedOperationException("TODO");
    }

    public String getValue(Object record, String calcFieldID) {
        throw new UnsupportedOperationException("TODO");
    }
}
