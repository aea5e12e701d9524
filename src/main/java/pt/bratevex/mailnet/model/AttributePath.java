package pt.bratevex.mailnet.model;

/**
 * A dotted attribute path from an entity, used to name joins and filters in queries. Its string
 * form is the path itself, e.g. "mailingList.account".
 */
public class AttributePath {

    private final String path;

    public AttributePath(String path) {
        this.path = path;
    }

    protected String attribute(String name) {
        return path.isEmpty() ? name : path + "." + name;
    }

    @Override
    public String toString() {
        return path;
    }
}
