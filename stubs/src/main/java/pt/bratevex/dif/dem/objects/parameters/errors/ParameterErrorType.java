/* Stand-in for the host framework: kinds of parameter error. */
package pt.bratevex.dif.dem.objects.parameters.errors;

public enum ParameterErrorType {
    MISSING, CONSTRAINT
}
