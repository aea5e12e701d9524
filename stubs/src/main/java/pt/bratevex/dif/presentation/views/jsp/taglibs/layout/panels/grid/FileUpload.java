/* Stand-in for the host framework: column showing the repository document of a field. */
package pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid;

import pt.bratevex.dif.controller.interfaces.IDIFContext;

public class FileUpload extends AbstractCalcField {

    public FileUpload(IDIFContext context, String documentIdField, String businessIdField, String formName,
            String actionParameter, String docIdParameter, String businessIdParameter, String fileParameter,
            String deleteStage, String deleteEvent, boolean readOnly, String title, String css) {
    }

    public String getOrderByField() {
        throw new UnsupportedOperationException("TODO");
    }

    public String getValue(Object record, String calcFieldID) {
        throw new UnsupportedOperationException("TODO");
    }
}
