/* Stand-in for the host framework: configurations stored as <settings folder>/<configID>/<sectionID>.properties. */
package pt.bratevex.utils.config;

import java.util.Properties;

public class ConfigurationsPreferencesImpl implements IConfigurations {

    public <T> T readConfiguration(String configID, String sectionID, Class<T> beanClass) throws ConfigurationException {
        throw new UnsupportedOperationException("TODO");
    }

    public Properties readConfiguration(String configID, String sectionID) throws ConfigurationException {
        throw new UnsupportedOperationException("TODO");
    }

    public void writeConfiguration(Object bean) throws ConfigurationException {
        throw new UnsupportedOperationException("TODO");
    }
}
