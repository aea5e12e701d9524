/* Stand-in for the host framework: combo options as JSON. */
package pt.bratevex.dif.presentation.views.jsp.objects.ajax;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.presentation.views.jsp.interfaces.IJSONResponseComboBox;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.dif.presentation.views.jsp.taglibs.objects.beans.Option;

public class JSONResponseComboBox implements IJSONResponseComboBox {

    private final List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();

    private void addRow(Object key, Object value) {
        Map<String, Object> row = new LinkedHashMap<String, Object>();
        row.put("key", key);
        row.put("value", value);
        rows.add(row);
    }

    public void setRecords(Map<String, String> records) {
        rows.clear();
        for (Map.Entry<String, String> record : records.entrySet()) {
            addRow(record.getKey(), record.getValue());
        }
    }

    /** Each option's keyField and valueField properties become the row's key and value. */
    public void setRecords(List<Option<String>> options, String keyField, String valueField) {
        rows.clear();
        for (Option<String> option : options) {
            addRow(AbstractCalcField.getFieldValue(option, keyField), AbstractCalcField.getFieldValue(option, valueField));
        }
    }

    public String getResponse(IDIFContext context) throws Exception {
        return JSONResponseGrid.toJSON(true, rows.size(), rows);
    }
}
