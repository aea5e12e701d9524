/* Stand-in for the host framework: the stage registry, filled from every IEntityRegistration's packages. */
package pt.bratevex.dif.dem.managers;

import java.io.File;
import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;

import pt.bratevex.dif.dem.annotations.entities.ServiceDefinition;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.config.IDEMRegistrator;
import pt.bratevex.dif.dem.config.IEntityRegistration;
import pt.bratevex.dif.ioc.DIFIoCRegistry;

public class DEMManagerImpl implements IDEMManager, IDEMRegistrator {

    /** A registered stage: its class and the simple name of its service. */
    static class Stage implements IStage {

        private final Class<?> stageClass;

        Stage(Class<?> stageClass) {
            this.stageClass = stageClass;
        }

        public String getID() {
            return stageClass.getSimpleName();
        }

        public Class<?> getStageClass() {
            return stageClass;
        }

        public String getService() {
            return stageClass.getAnnotation(StageDefinition.class).service();
        }
    }

    private final Map<String, IStage> stages = new HashMap<String, IStage>();
    private final Map<String, Class<?>> services = new HashMap<String, Class<?>>();
    private boolean registered;

    private synchronized void registerAll() {
        if (!registered) {
            registered = true;
            for (IEntityRegistration registration : DIFIoCRegistry.getRegistry().getImplementations(IEntityRegistration.class)) {
                registration.registerEntitys(this);
            }
        }
    }

    public synchronized IStage getStage(String stageID) {
        registerAll();
        return stages.get(stageID);
    }

    public synchronized Class<?> getService(String serviceID) {
        registerAll();
        return services.get(serviceID);
    }

    /** Registers the @StageDefinition and @ServiceDefinition classes of the package and its sub-packages. */
    public synchronized void registerMetaModelPackage(String packageName) {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        List<String> classNames = new ArrayList<String>();
        String path = packageName.replace('.', '/');
        try {
            Enumeration<URL> urls = loader.getResources(path);
            while (urls.hasMoreElements()) {
                URL url = urls.nextElement();
                if ("jar".equals(url.getProtocol())) {
                    for (JarEntry entry : Collections.list(((JarURLConnection) url.openConnection()).getJarFile().entries())) {
                        if (entry.getName().startsWith(path + "/") && entry.getName().endsWith(".class")) {
                            classNames.add(entry.getName());
                        }
                    }
                } else {
                    collect(new File(url.toURI()), path, classNames);
                }
            }
            for (String name : classNames) {
                Class<?> type = Class.forName(name.substring(0, name.length() - ".class".length()).replace('/', '.'), false, loader);
                if (type.isAnnotationPresent(StageDefinition.class)) {
                    stages.put(type.getSimpleName(), new Stage(type));
                }
                if (type.isAnnotationPresent(ServiceDefinition.class)) {
                    services.put(type.getSimpleName(), type);
                }
            }
        } catch (IOException | URISyntaxException | ClassNotFoundException e) {
            throw new IllegalStateException("Cannot scan package " + packageName, e);
        }
    }

    private static void collect(File folder, String path, List<String> classNames) {
        File[] files = folder.listFiles();
        for (File file : files == null ? new File[0] : files) {
            if (file.isDirectory()) {
                collect(file, path + "/" + file.getName(), classNames);
            } else if (file.getName().endsWith(".class")) {
                classNames.add(path + "/" + file.getName());
            }
        }
    }
}
