/* Stand-in for the host framework: the host's logger, over java.util.logging. */
package pt.bratevex.dif.utils.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public class DIFLogger {

    private static final DIFLogger INSTANCE = new DIFLogger();
    private final Logger logger = Logger.getLogger("DIF");

    public static DIFLogger getLogger() {
        return INSTANCE;
    }

    public void error(Object message) {
        log(Level.SEVERE, message);
    }

    public void warn(Object message) {
        log(Level.WARNING, message);
    }

    public void info(Object message) {
        log(Level.INFO, message);
    }

    public void debug(Object message) {
        log(Level.FINE, message);
    }

    private void log(Level level, Object message) {
        if (message instanceof Throwable) {
            logger.log(level, ((Throwable) message).getMessage(), (Throwable) message);
        } else {
            logger.log(level, String.valueOf(message));
        }
    }
}
