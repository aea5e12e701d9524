/* Stand-in for the host framework: a calculated grid column. */
package pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid;

import java.util.ArrayList;
import java.util.List;

import pt.bratevex.dif.presentation.views.jsp.interfaces.IDocumentContribution;
import pt.bratevex.dif.presentation.views.jsp.taglibs.interfaces.IDIF2TagExecutionContext;
import pt.bratevex.utils.config.ConfigurationException;

public abstract class AbstractCalcField {

    public List<IDocumentContribution> getContributions(IDIF2TagExecutionContext tag, String calcFieldID)
            throws ConfigurationException {
        return new ArrayList<IDocumentContribution>();
    }

    public abstract String getOrderByField();

    public abstract String getValue(Object record, String calcFieldID);
}
