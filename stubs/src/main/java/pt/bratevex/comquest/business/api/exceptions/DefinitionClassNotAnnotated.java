/* Stand-in for the survey platform: a survey definition class without its annotation. */
package pt.bratevex.comquest.business.api.exceptions;

public class DefinitionClassNotAnnotated extends Exception {

    private static final long serialVersionUID = 1L;

    public DefinitionClassNotAnnotated() {
        super();
    }

    public DefinitionClassNotAnnotated(String message) {
        super(message);
    }

    public DefinitionClassNotAnnotated(Throwable cause) {
        super(cause);
    }

    public DefinitionClassNotAnnotated(String message, Throwable cause) {
        super(message, cause);
    }
}
