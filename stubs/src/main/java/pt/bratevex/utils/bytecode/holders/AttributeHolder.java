/* Stand-in for the host framework: a field of a class being enhanced. */
package pt.bratevex.utils.bytecode.holders;

public class AttributeHolder {

    private final String name;

    public AttributeHolder(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
