/* Stand-in for the host framework: where the host keeps its settings (stubs/config, or the system property dif.config.dir) and its data (data/, or dif.data.dir). */
package pt.bratevex.dif.utils;

import java.io.File;

public class HostFolders {

    public static File getSettingsFolder() {
        return new File(System.getProperty("dif.config.dir", "stubs/config"));
    }

    public static File getDataFolder() {
        return new File(System.getProperty("dif.data.dir", "data"));
    }

    public static File getSettingsFile(String name) {
        return new File(getSettingsFolder(), name);
    }
}
