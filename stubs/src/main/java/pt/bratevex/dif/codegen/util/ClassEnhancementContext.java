/* Stand-in for the host framework: source code collected for the generated subclass of a stage. */
package pt.bratevex.dif.codegen.util;

import java.util.LinkedHashMap;
import java.util.Map;

public class ClassEnhancementContext {

    private final Map<String, StringBuilder> enhancements = new LinkedHashMap<String, StringBuilder>();

    public void addEnhancement(String classKey, String methodName, String source) {
        enhancements.computeIfAbsent(classKey + "." + methodName, k -> new StringBuilder()).append(source).append('\n');
    }

    /** The source collected for one method of one generated class, or an empty string. */
    public String getEnhancement(String classKey, String methodName) {
        StringBuilder source = enhancements.get(classKey + "." + methodName);
        return source == null ? "" : source.toString();
    }
}
