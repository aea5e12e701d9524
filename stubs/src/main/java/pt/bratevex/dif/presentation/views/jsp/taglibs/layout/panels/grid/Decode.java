/* Stand-in for the host framework: column showing the description of a field's value. */
package pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid;

import java.util.Map;

public class Decode extends AbstractCalcField {

    public Decode(String field, Map<String, String> descriptions) {
    }

    public String getOrderByField() {
        throw new UnsupportedOperationException("TODO");
    }

    public String getValue(Object record, String calcFieldID) {
        throw new UnsupportedOperationException("TODO");
    }
}
