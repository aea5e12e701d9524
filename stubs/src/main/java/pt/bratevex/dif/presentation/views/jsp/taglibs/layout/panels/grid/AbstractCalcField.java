/* Stand-in for the host framework: a calculated grid column. */
package pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.beanutils.NestedNullException;
import org.apache.commons.beanutils.PropertyUtils;

import pt.bratevex.dif.presentation.views.jsp.interfaces.IDocumentContribution;
import pt.bratevex.dif.presentation.views.jsp.taglibs.interfaces.IDIF2TagExecutionContext;
import pt.bratevex.utils.common.DateUtils;
import pt.bratevex.utils.config.ConfigurationException;

public abstract class AbstractCalcField {

    /** The value of a record's field, read along its dotted path; null when a step of the path is null. */
    public static Object getFieldValue(Object record, String field) {
        try {
            return PropertyUtils.getNestedProperty(record, field);
        } catch (NestedNullException e) {
            return null;
        } catch (Exception e) {
            throw new IllegalArgumentException("Cannot read " + field + " of " + record.getClass().getName(), e);
        }
    }

    /** A value as grid text: dates as dd-MM-yyyy HH:mm:ss. */
    public static String toText(Object value) {
        if (value == null) {
            return null;
        }
        return value instanceof Date ? DateUtils.dateToTimestampString((Date) value) : value.toString();
    }

    public List<IDocumentContribution> getContributions(IDIF2TagExecutionContext tag, String calcFieldID)
            throws ConfigurationException {
        return new ArrayList<IDocumentContribution>();
    }

    public abstract String getOrderByField();

    public abstract String getValue(Object record, String calcFieldID);
}
