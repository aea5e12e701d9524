/* Stand-in for the host framework: filters joined by one condition operator. */
package pt.bratevex.dif.model.dataset;

import java.util.ArrayList;
import java.util.List;

public class FilterSet {

    private final ConditionOperator operator;
    private final List<Filter> filters = new ArrayList<Filter>();

    public FilterSet(ConditionOperator operator) {
        this.operator = operator;
    }

    public FilterSet addFilter(Filter filter) {
        filters.add(filter);
        return this;
    }

    public ConditionOperator getOperator() {
        return operator;
    }

    public List<Filter> getFilters() {
        return filters;
    }
}
