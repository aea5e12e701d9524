/* Stand-in for the host framework: a grid of given records as JSON. */
package pt.bratevex.dif.presentation.views.jsp.objects.ajax;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import pt.bratevex.dif.controller.http.JSONResponseBuilder;
import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.presentation.ajax.IJSONResponse;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;

public class JSONResponseGrid implements IJSONResponse {

    private final List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();

    public void setRecords(List<?> records, String idField, String[] fields) {
        rows.clear();
        for (Object record : records) {
            Map<String, Object> row = new LinkedHashMap<String, Object>();
            row.put(idField, jsonValue(AbstractCalcField.getFieldValue(record, idField)));
            for (String field : fields) {
                row.put(field, jsonValue(AbstractCalcField.getFieldValue(record, field)));
            }
            rows.add(row);
        }
    }

    public String getResponse(IDIFContext context) throws Exception {
        return toJSON(true, rows.size(), rows);
    }

    /** Numbers, booleans and strings as they are; anything else (dates included) as grid text. */
    static Object jsonValue(Object value) {
        boolean plain = value == null || value instanceof Number || value instanceof Boolean || value instanceof String;
        return plain ? value : AbstractCalcField.toText(value);
    }

    /** {"success":…,"total":N,"result":[rows]}, rows already in JSON values. */
    static String toJSON(boolean success, long total, List<Map<String, Object>> rows) {
        Map<String, Object> response = new LinkedHashMap<String, Object>();
        response.put("success", success);
        response.put("total", total);
        response.put("result", rows);
        return JSONResponseBuilder.buildJSONResponse(response);
    }
}
