/* Stand-in for the host framework: one condition of a data set query. */
package pt.bratevex.dif.model.dataset;

public class Filter {

    private final String attributeName;
    private final FilterType filterType;
    private final String value;
    private final String value2;

    public Filter(String attributeName, FilterType filterType) {
        this(attributeName, filterType, null, null);
    }

    public Filter(String attributeName, FilterType filterType, String value) {
        this(attributeName, filterType, value, null);
    }

    public Filter(String attributeName, FilterType filterType, String value, String value2) {
        this.attributeName = attributeName;
        this.filterType = filterType;
        this.value = value;
        this.value2 = value2;
    }

    public String getAttributeName() {
        return attributeName;
    }

    public FilterType getFilterType() {
        return filterType;
    }

    public String getValue() {
        return value;
    }

    public String getValue2() {
        return value2;
    }
}
