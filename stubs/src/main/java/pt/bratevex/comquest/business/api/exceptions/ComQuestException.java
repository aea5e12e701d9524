/* Stand-in for the survey platform: error raised by the survey platform API. */
package pt.bratevex.comquest.business.api.exceptions;

public class ComQuestException extends Exception {

    private static final long serialVersionUID = 1L;

    public ComQuestException() {
        super();
    }

    public ComQuestException(String message) {
        super(message);
    }

    public ComQuestException(Throwable cause) {
        super(cause);
    }

    public ComQuestException(String message, Throwable cause) {
        super(message, cause);
    }
}
