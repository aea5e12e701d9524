/* Stand-in for the host framework: the IoC registry; binds the host's services, then installs every IIoCModule that ServiceLoader finds. */
package pt.bratevex.dif.ioc;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;

import pt.bratevex.comquest.business.api.impl.DocenteCustomTargetProfile;
import pt.bratevex.dif.controller.security.managers.IIdentityManager;
import pt.bratevex.dif.controller.security.managers.UsersFileIdentityManager;
import pt.bratevex.dif.dem.managers.DEMManagerImpl;
import pt.bratevex.dif.dem.managers.IDEMManager;
import pt.bratevex.dif.dem.managers.IMessageManager;
import pt.bratevex.dif.dem.managers.MessageManagerImpl;
import pt.bratevex.dif.utils.extensions.document.DocumentRepositoryManagerImpl;
import pt.bratevex.dif.utils.extensions.document.IDocumentRepositoryManager;
import pt.bratevex.mailnet.api.ICustomTargetProfile;
import pt.bratevex.utils.config.ConfigurationsPreferencesImpl;
import pt.bratevex.utils.config.IConfigurations;
import pt.bratevex.utils.ioc.modules.IIoCModule;
import pt.bratevex.utils.ioc.modules.IoCBinder;
import pt.bratevex.utils.ioc.modules.IoCBinder.Binding;

public class DIFIoCRegistry {

    private static DIFIoCRegistry registry;

    public static synchronized DIFIoCRegistry getRegistry() {
        if (registry == null) {
            DIFIoCRegistry newRegistry = new DIFIoCRegistry();
            registry = newRegistry;
            IoCBinder hostBinder = new IoCBinder();
            hostBinder.bind(IIdentityManager.class, UsersFileIdentityManager.class).asSingleton();
            hostBinder.bind(IMessageManager.class, MessageManagerImpl.class).asSingleton();
            hostBinder.bind(IDEMManager.class, DEMManagerImpl.class).asSingleton();
            hostBinder.bind(IConfigurations.class, ConfigurationsPreferencesImpl.class).asSingleton();
            hostBinder.bind(IDocumentRepositoryManager.class, DocumentRepositoryManagerImpl.class).asSingleton();
            hostBinder.bind(ICustomTargetProfile.class, DocenteCustomTargetProfile.class).withId("docente").asSingleton();
            newRegistry.install(hostBinder);
            for (IIoCModule module : ServiceLoader.load(IIoCModule.class)) {
                IoCBinder binder = new IoCBinder();
                module.configure(binder);
                newRegistry.install(binder);
            }
        }
        return registry;
    }

    private final Map<String, Binding<?>> bindings = new LinkedHashMap<String, Binding<?>>();
    private final Map<String, Object> singletons = new LinkedHashMap<String, Object>();

    private static String key(Class<?> type, String id) {
        return type.getName() + "#" + (id == null ? "" : id);
    }

    /** A plain binding never replaces an earlier one; override() does, unless that one is final. */
    synchronized void install(IoCBinder binder) {
        for (Binding<?> binding : binder.getBindings()) {
            String key = key(binding.getType(), binding.getId());
            Binding<?> existing = bindings.get(key);
            if (existing == null || (binding.isOverride() && !existing.isFinal())) {
                bindings.put(key, binding);
                singletons.remove(key);
            }
        }
    }

    public <T> T getImplementation(Class<T> type) {
        return getImplementation(type, null);
    }

    public synchronized <T> T getImplementation(Class<T> type, String id) {
        String key = key(type, id);
        Binding<?> binding = bindings.get(key);
        if (binding == null) {
            return null;
        }
        if (binding.isSingleton()) {
            Object instance = singletons.get(key);
            if (instance == null) {
                instance = create(binding.getImplementation());
                singletons.put(key, instance);
            }
            return type.cast(instance);
        }
        return type.cast(create(binding.getImplementation()));
    }

    /** Every implementation bound to the type, whatever its id. */
    public synchronized <T> List<T> getImplementations(Class<T> type) {
        List<T> result = new ArrayList<T>();
        for (Binding<?> binding : new ArrayList<Binding<?>>(bindings.values())) {
            if (binding.getType().equals(type)) {
                result.add(getImplementation(type, binding.getId()));
            }
        }
        return result;
    }

    private Object create(Class<?> implementation) {
        try {
            return injectMembers(implementation.getDeclaredConstructor().newInstance());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + implementation.getName(), e);
        }
    }

    /** Fills the object's @com.google.inject.Inject fields, its superclasses' included. */
    public <T> T injectMembers(T object) {
        for (Class<?> c = object.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(com.google.inject.Inject.class)) {
                    try {
                        field.setAccessible(true);
                        field.set(object, getImplementation(field.getType()));
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException("Cannot inject " + field, e);
                    }
                }
            }
        }
        return object;
    }
}
