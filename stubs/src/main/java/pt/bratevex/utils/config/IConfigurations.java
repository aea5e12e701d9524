/* Stand-in for the host framework: reads and writes configuration beans and sections. */
package pt.bratevex.utils.config;

import java.util.Properties;

public interface IConfigurations {

    <T> T readConfiguration(String configID, String sectionID, Class<T> beanClass) throws ConfigurationException;

    Properties readConfiguration(String configID, String sectionID) throws ConfigurationException;

    void writeConfiguration(Object bean) throws ConfigurationException;
}
