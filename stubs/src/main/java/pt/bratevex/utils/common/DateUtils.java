/* Stand-in for the host framework: date formatting in the host formats. */
package pt.bratevex.utils.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

    public static final String SIMPLE_DATE_FORMAT = "dd-MM-yyyy";

    public static final String TIMESTAMP_FORMAT = "dd-MM-yyyy HH:mm:ss";

    public static String dateToTimestampString(Date date) {
        return date == null ? null : new SimpleDateFormat(TIMESTAMP_FORMAT).format(date);
    }

    public static String simpleDateToString(Date date) {
        return date == null ? null : new SimpleDateFormat(SIMPLE_DATE_FORMAT).format(date);
    }

    /** Parses "dd-MM-yyyy HH:mm:ss" or "dd-MM-yyyy"; null when the text is neither. */
    public static Date stringToDate(String text) {
        if (text == null) {
            return null;
        }
        for (String format : new String[] {TIMESTAMP_FORMAT, SIMPLE_DATE_FORMAT}) {
            try {
                SimpleDateFormat parser = new SimpleDateFormat(format);
                parser.setLenient(false);
                return parser.parse(text.trim());
            } catch (ParseException e) {
                // try the next format
            }
        }
        return null;
    }
}
