/* Stand-in for the host framework: sort direction. */
package pt.bratevex.dif.model.dataset;

public enum SortMode {
    ASCENDING, DESCENDING
}
