/* Stand-in for the host framework: the parameter errors of one request. */
package pt.bratevex.dif.dem.objects.parameters.errors;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ParameterErrors {

    private final Map<String, List<ParameterError>> errors = new LinkedHashMap<String, List<ParameterError>>();

    public void addParameterError(String parameterID, ParameterError error) {
        errors.computeIfAbsent(parameterID, k -> new ArrayList<ParameterError>()).add(error);
    }

    public void discardAllErrors() {
        errors.clear();
    }

    public boolean hasErrors() {
        return !errors.isEmpty();
    }

    public Map<String, List<ParameterError>> getErrors() {
        return errors;
    }
}
