/* Stand-in for the host framework: failure of the document repository. */
package pt.bratevex.dif.utils.extensions.document;

public class DocumentRepositoryException extends Exception {

    private static final long serialVersionUID = 1L;

    public DocumentRepositoryException() {
        super();
    }

    public DocumentRepositoryException(String message) {
        super(message);
    }

    public DocumentRepositoryException(Throwable cause) {
        super(cause);
    }

    public DocumentRepositoryException(String message, Throwable cause) {
        super(message, cause);
    }
}
