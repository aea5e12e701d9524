/* Stand-in for the host framework: failure of a flow rule. */
package pt.bratevex.dif.rules.exceptions.flow;

public class FlowException extends Exception {

    private static final long serialVersionUID = 1L;

    public FlowException() {
        super();
    }

    public FlowException(String message) {
        super(message);
    }

    public FlowException(Throwable cause) {
        super(cause);
    }

    public FlowException(String message, Throwable cause) {
        super(message, cause);
    }
}
