/* Stand-in for the host framework: failure of a rule group. */
package pt.bratevex.dif.rules.exceptions.rules;

public class RuleGroupException extends Exception {

    private static final long serialVersionUID = 1L;

    public RuleGroupException() {
        super();
    }

    public RuleGroupException(String message) {
        super(message);
    }

    public RuleGroupException(Throwable cause) {
        super(cause);
    }

    public RuleGroupException(String message, Throwable cause) {
        super(message, cause);
    }
}
