/* Stand-in for the host framework: log levels. */
package pt.bratevex.log;

public enum LogLevel {
    DEBUG, INFO, WARN, ERROR
}
