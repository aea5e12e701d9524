/* Stand-in for the host framework: column showing a field, or a default when it is null. */
package pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid;

public class NVL extends AbstractCalcField {

    private final String field;
    private final String defaultValue;

    public NVL(String field, String defaultValue) {
        this.field = field;
        this.defaultValue = defaultValue;
    }

    public String getOrderByField() {
        return field;
    }

    public String getValue(Object record, String calcFieldID) {
        String value = toText(getFieldValue(record, field));
        return value == null ? defaultValue : value;
    }
}
