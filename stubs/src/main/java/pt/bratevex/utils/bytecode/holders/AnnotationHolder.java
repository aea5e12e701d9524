/* Stand-in for the host framework: an annotation found on a class member. */
package pt.bratevex.utils.bytecode.holders;

public class AnnotationHolder {

    private final String name;

    public AnnotationHolder(String name) {
        this.name = name;
    }

    /** The annotation's fully qualified name. */
    public String getName() {
        return name;
    }
}
