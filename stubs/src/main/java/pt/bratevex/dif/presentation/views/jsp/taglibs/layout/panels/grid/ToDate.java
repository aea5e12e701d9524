/* Stand-in for the host framework: column showing a date field, or a default when it is null. */
package pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid;

import java.util.Date;

import pt.bratevex.utils.common.DateUtils;

public class ToDate extends AbstractCalcField {

    private final String field;
    private final boolean withTime;
    private final String defaultValue;

    public ToDate(String field, boolean withTime, String defaultValue) {
        this.field = field;
        this.withTime = withTime;
        this.defaultValue = defaultValue;
    }

    public String getOrderByField() {
        return field;
    }

    public String getValue(Object record, String calcFieldID) {
        Date date = (Date) getFieldValue(record, field);
        if (date == null) {
            return defaultValue;
        }
        return withTime ? DateUtils.dateToTimestampString(date) : DateUtils.simpleDateToString(date);
    }
}
