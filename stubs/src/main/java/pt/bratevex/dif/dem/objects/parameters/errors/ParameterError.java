/* Stand-in for the host framework: one error of a stage parameter. */
package pt.bratevex.dif.dem.objects.parameters.errors;

public class ParameterError {

    private final String message;
    private final ParameterErrorType type;

    public ParameterError(String message, ParameterErrorType type) {
        this.message = message;
        this.type = type;
    }

    public String getMessage() {
        return message;
    }

    public ParameterErrorType getType() {
        return type;
    }
}
