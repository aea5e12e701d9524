/* Stand-in for the host framework: a record as a map of named attributes. */
package pt.bratevex.dif.model.sql;

import java.util.LinkedHashMap;
import java.util.Map;

import pt.bratevex.utils.common.IBeanAttributes;

public class GenericBeanAttributes implements IBeanAttributes {

    private final Map<String, Object> attributes = new LinkedHashMap<String, Object>();

    public GenericBeanAttributes() {
    }

    public GenericBeanAttributes(Map<String, ?> values) {
        attributes.putAll(values);
    }

    public Object getAttribute(String attributeName) {
        return attributes.get(attributeName);
    }

    public String getAttributeAsString(String attributeName) {
        Object value = attributes.get(attributeName);
        return value == null ? null : value.toString();
    }

    public void setAttribute(String attributeName, Object attributeValue) {
        attributes.put(attributeName, attributeValue);
    }

    public Map<String, Object> getAttributes() {
        return attributes;
    }
}
