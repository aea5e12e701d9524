/* Stand-in for the host framework: a grid of given records as JSON. */
package pt.bratevex.dif.presentation.views.jsp.objects.ajax;

import java.util.List;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.presentation.ajax.IJSONResponse;

public class JSONResponseGrid implements IJSONResponse {

    public void setRecords(List<?> records, String idField, String[] fields) {
        throw new UnsupportedOperationException("TODO");
    }

    public String getResponse(IDIFContext context) throws Exception {
        throw new UnsupportedOperationException("TODO");
    }
}
