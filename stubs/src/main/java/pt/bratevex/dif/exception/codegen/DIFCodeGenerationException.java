/* Stand-in for the host framework: failure while generating stage code. */
package pt.bratevex.dif.exception.codegen;

public class DIFCodeGenerationException extends Exception {

    private static final long serialVersionUID = 1L;

    public DIFCodeGenerationException() {
        super();
    }

    public DIFCodeGenerationException(String message) {
        super(message);
    }

    public DIFCodeGenerationException(Throwable cause) {
        super(cause);
    }

    public DIFCodeGenerationException(String message, Throwable cause) {
        super(message, cause);
    }
}
