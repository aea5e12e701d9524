/* Stand-in for the host framework: where a parameter value is kept. */
package pt.bratevex.dif.dem.objects.parameters;

public enum ParameterScope {
    REQUEST, SESSION
}
