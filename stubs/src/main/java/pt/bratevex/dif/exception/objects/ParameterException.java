/* Stand-in for the host framework: a stage parameter that cannot be read. */
package pt.bratevex.dif.exception.objects;

public class ParameterException extends Exception {

    private static final long serialVersionUID = 1L;

    public ParameterException() {
        super();
    }

    public ParameterException(String message) {
        super(message);
    }

    public ParameterException(Throwable cause) {
        super(cause);
    }

    public ParameterException(String message, Throwable cause) {
        super(message, cause);
    }
}
