/* Stand-in for the host framework: a key/value option of a combo or list. */
package pt.bratevex.dif.presentation.views.jsp.taglibs.objects.beans;

public class Option<T> {

    private final T key;
    private final String value;
    private final String description;

    public Option(T key, String value) {
        this(key, value, null);
    }

    public Option(T key, String value, String description) {
        this.key = key;
        this.value = value;
        this.description = description;
    }

    public T getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public String getDescription() {
        return description;
    }
}
