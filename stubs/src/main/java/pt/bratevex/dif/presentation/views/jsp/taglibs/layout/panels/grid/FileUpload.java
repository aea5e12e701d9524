/* Stand-in for the host framework: column showing the repository document of a field. */
package pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.utils.extensions.document.DocumentRepositoryEntry;
import pt.bratevex.dif.utils.extensions.document.DocumentRepositoryException;
import pt.bratevex.dif.utils.extensions.document.IDocumentRepositoryManager;

public class FileUpload extends AbstractCalcField {

    private final String documentIdField;

    public FileUpload(IDIFContext context, String documentIdField, String businessIdField, String formName,
            String actionParameter, String docIdParameter, String businessIdParameter, String fileParameter,
            String deleteStage, String deleteEvent, boolean readOnly, String title, String css) {
        this.documentIdField = documentIdField;
    }

    public String getOrderByField() {
        return documentIdField;
    }

    /** The name of the document whose id the record holds; empty when there is none. */
    public String getValue(Object record, String calcFieldID) {
        Object documentId = getFieldValue(record, documentIdField);
        if (documentId == null) {
            return "";
        }
        try {
            DocumentRepositoryEntry document = DIFIoCRegistry.getRegistry()
                    .getImplementation(IDocumentRepositoryManager.class)
                    .getDocument(Long.valueOf(documentId.toString()));
            return document == null ? "" : document.getName();
        } catch (DocumentRepositoryException e) {
            throw new IllegalStateException(e);
        }
    }
}
