/* Stand-in for the host framework: an object whose attributes are read by name. */
package pt.bratevex.utils.common;

public interface IBeanAttributes {

    Object getAttribute(String attributeName);

    String getAttributeAsString(String attributeName);

    void setAttribute(String attributeName, Object attributeValue);
}
