/* Stand-in for the host framework: null-safe string helpers. */
package pt.bratevex.utils.common;

public class StringUtils {

    public static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }

    public static boolean isNotBlank(String value) {
        return !isBlank(value);
    }

    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static boolean isNotEmpty(String value) {
        return !isEmpty(value);
    }

    public static String left(String value, int length) {
        return value == null || value.length() <= length ? value : value.substring(0, length);
    }

    public static String toStringOrNull(Object value) {
        return value == null ? null : value.toString();
    }
}
