/* Stand-in for the host framework: configurations stored as <settings folder>/<configID>/<sectionID>.properties. */
package pt.bratevex.utils.config;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.WeakHashMap;

import pt.bratevex.dif.model.dataset.HibernateDataSet;
import pt.bratevex.dif.utils.HostFolders;
import pt.bratevex.utils.config.annotations.ConfigDefault;
import pt.bratevex.utils.config.annotations.ConfigID;
import pt.bratevex.utils.config.annotations.ConfigIgnore;
import pt.bratevex.utils.config.annotations.ConfigSectionID;

public class ConfigurationsPreferencesImpl implements IConfigurations {

    /** The section each bean was read from, so that it is written back there. */
    private static final Map<Object, String> readSections = Collections.synchronizedMap(new WeakHashMap<Object, String>());

    public <T> T readConfiguration(String configID, String sectionID, Class<T> beanClass) throws ConfigurationException {
        Properties stored = readConfiguration(configID, sectionID);
        try {
            T bean = beanClass.getDeclaredConstructor().newInstance();
            for (PropertyDescriptor property : settings(beanClass)) {
                Method setter = property.getWriteMethod();
                ConfigDefault configDefault = property.getReadMethod().getAnnotation(ConfigDefault.class);
                String value = stored.getProperty(property.getName(), configDefault == null ? null : configDefault.value());
                Object converted = HibernateDataSet.convert(value, setter.getParameterTypes()[0]);
                if (converted != null) {
                    setter.invoke(bean, converted);
                }
            }
            readSections.put(bean, sectionID);
            return bean;
        } catch (ReflectiveOperationException | IntrospectionException e) {
            throw new ConfigurationException("Cannot read configuration " + configID + "/" + sectionID, e);
        }
    }

    public Properties readConfiguration(String configID, String sectionID) throws ConfigurationException {
        Properties properties = new Properties();
        File file = file(configID, sectionID);
        if (file.isFile()) {
            try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
                properties.load(reader);
            } catch (IOException e) {
                throw new ConfigurationException("Cannot read " + file, e);
            }
        }
        return properties;
    }

    public void writeConfiguration(Object bean) throws ConfigurationException {
        String configID = bean.getClass().getAnnotation(ConfigID.class).value();
        String sectionID = readSections.get(bean);
        if (sectionID == null) {
            sectionID = bean.getClass().getAnnotation(ConfigSectionID.class).value();
        }
        Properties properties = readConfiguration(configID, sectionID);
        File file = file(configID, sectionID);
        try {
            for (PropertyDescriptor property : settings(bean.getClass())) {
                Object value = property.getReadMethod().invoke(bean);
                if (value == null) {
                    properties.remove(property.getName());
                } else {
                    properties.setProperty(property.getName(), value.toString());
                }
            }
            file.getParentFile().mkdirs();
            try (Writer writer = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
                properties.store(writer, null);
            }
        } catch (ReflectiveOperationException | IntrospectionException | IOException e) {
            throw new ConfigurationException("Cannot write " + file, e);
        }
    }

    private static File file(String configID, String sectionID) {
        return new File(new File(HostFolders.getSettingsFolder(), configID), sectionID + ".properties");
    }

    /** The bean's properties with a getter that is not @ConfigIgnore and a setter of a storable type. */
    private static List<PropertyDescriptor> settings(Class<?> beanClass) throws IntrospectionException {
        List<PropertyDescriptor> settings = new ArrayList<PropertyDescriptor>();
        for (PropertyDescriptor property : Introspector.getBeanInfo(beanClass).getPropertyDescriptors()) {
            Method getter = property.getReadMethod();
            Method setter = property.getWriteMethod();
            if (getter != null && setter != null && !getter.isAnnotationPresent(ConfigIgnore.class)
                    && isStorable(setter.getParameterTypes()[0])) {
                settings.add(property);
            }
        }
        return settings;
    }

    private static boolean isStorable(Class<?> type) {
        return type == String.class || type == Long.class || type == long.class || type == Integer.class || type == int.class
                || type == Boolean.class || type == boolean.class;
    }
}
