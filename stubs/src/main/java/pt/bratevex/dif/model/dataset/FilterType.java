/* Stand-in for the host framework: filter kinds of a data set query. */
package pt.bratevex.dif.model.dataset;

public enum FilterType {
    EQUALS, NOT_EQUALS, LIKE, IS_NULL, IS_NOT_NULL, BETWEEN
}
