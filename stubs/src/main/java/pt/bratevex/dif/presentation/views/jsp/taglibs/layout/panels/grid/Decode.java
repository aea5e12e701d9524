/* Stand-in for the host framework: column showing the description of a field's value. */
package pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid;

import java.util.Map;

public class Decode extends AbstractCalcField {

    private final String field;
    private final Map<String, String> descriptions;

    public Decode(String field, Map<String, String> descriptions) {
        this.field = field;
        this.descriptions = descriptions;
    }

    public String getOrderByField() {
        return field;
    }

    /** The description of the field's value; the value itself when it has none. */
    public String getValue(Object record, String calcFieldID) {
        String value = toText(getFieldValue(record, field));
        if (value == null) {
            return "";
        }
        String description = descriptions.get(value);
        return description == null ? value : description;
    }
}
