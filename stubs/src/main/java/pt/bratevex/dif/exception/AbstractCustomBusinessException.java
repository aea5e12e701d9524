/* Stand-in for the host framework: base of the applications' own business exceptions. */
package pt.bratevex.dif.exception;

public class AbstractCustomBusinessException extends Exception {

    private static final long serialVersionUID = 1L;

    public AbstractCustomBusinessException() {
        super();
    }

    public AbstractCustomBusinessException(String message) {
        super(message);
    }

    public AbstractCustomBusinessException(Throwable cause) {
        super(cause);
    }

    public AbstractCustomBusinessException(String message, Throwable cause) {
        super(message, cause);
    }
}
