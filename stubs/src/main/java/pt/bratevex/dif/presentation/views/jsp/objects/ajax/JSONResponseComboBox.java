/* Stand-in for the host framework: combo options as JSON. */
package pt.bratevex.dif.presentation.views.jsp.objects.ajax;

import java.util.List;
import java.util.Map;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.presentation.views.jsp.interfaces.IJSONResponseComboBox;
import pt.bratevex.dif.presentation.views.jsp.taglibs.objects.beans.Option;

public class JSONResponseComboBox implements IJSONResponseComboBox {

    public void setRecords(Map<String, String> records) {
        throw new UnsupportedOperationException("TODO");
    }

    public void setRecords(List<Option<String>> options, String keyField, String valueField) {
        throw new UnsupportedOperationException("TODO");
    }

    public String getResponse(IDIFContext context) throws Exception {
        throw new UnsupportedOperationException("TODO");
    }
}
