/* Stand-in for the host framework: turns a persistence error into a message for the user. */
package pt.bratevex.dif.model.hibernate;

public class HibernateUtil {

    /** The innermost cause of the error, whose message is the most specific. */
    public static Throwable getMessage(Exception exception, String language) {
        Throwable cause = exception;
        while (cause.getCause() != null && cause.getCause() != cause) {
            cause = cause.getCause();
        }
        return cause;
    }
}
