/* Stand-in for the host framework: join kinds of a data set query. */
package pt.bratevex.dif.model.dataset;

public enum JoinType {
    NORMAL, LEFT_OUTER_JOIN
}
