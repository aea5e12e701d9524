/* Stand-in for the host framework: how the filters of a filter set combine. */
package pt.bratevex.dif.model.dataset;

public enum ConditionOperator {
    AND, OR
}
