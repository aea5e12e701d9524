/* Stand-in for the host framework: an error with context values, logged through DIFLogger. */
package pt.bratevex.dif.exception;

import java.util.LinkedHashMap;
import java.util.Map;

import pt.bratevex.dif.utils.logging.DIFLogger;
import pt.bratevex.log.LogLevel;

public class BusinessException extends Exception {

    private static final long serialVersionUID = 1L;

    private final Map<String, Object> exceptionContext = new LinkedHashMap<String, Object>();

    public BusinessException(String message) {
        super(message);
    }

    public BusinessException(Throwable cause) {
        super(cause);
    }

    public BusinessException(String message, Throwable cause) {
        super(message, cause);
    }

    public BusinessException addToExceptionContext(String key, Object value) {
        exceptionContext.put(key, value);
        return this;
    }

    public Map<String, Object> getExceptionContext() {
        return exceptionContext;
    }

    public void log(LogLevel level) {
        String text = getMessage() + (exceptionContext.isEmpty() ? "" : " " + exceptionContext);
        if (level == LogLevel.ERROR) {
            DIFLogger.getLogger().error(text);
        } else if (level == LogLevel.WARN) {
            DIFLogger.getLogger().warn(text);
        } else {
            DIFLogger.getLogger().info(text);
        }
    }
}
