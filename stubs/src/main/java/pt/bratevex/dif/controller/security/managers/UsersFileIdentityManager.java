/* Stand-in for the host framework: users read from users.properties in the settings folder. */
package pt.bratevex.dif.controller.security.managers;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;

import pt.bratevex.dif.controller.security.objects.DIFUserImpl;
import pt.bratevex.dif.controller.security.objects.IDIFUser;
import pt.bratevex.dif.exception.security.IdentityManagerException;
import pt.bratevex.dif.utils.HostFolders;

public class UsersFileIdentityManager implements IIdentityManager {

    private static Properties read() throws IdentityManagerException {
        Properties properties = new Properties();
        try (Reader reader = Files.newBufferedReader(HostFolders.getSettingsFile("users.properties").toPath(),
                StandardCharsets.UTF_8)) {
            properties.load(reader);
        } catch (IOException e) {
            throw new IdentityManagerException("Cannot read users.properties", e);
        }
        return properties;
    }

    private static IDIFUser toUser(Properties properties, String id) {
        String groups = properties.getProperty(id + ".groups", "");
        List<String> groupIDs = new ArrayList<String>();
        for (String group : Arrays.asList(groups.split(","))) {
            if (!group.isBlank()) {
                groupIDs.add(group.trim());
            }
        }
        Map<String, Object> attributes = new LinkedHashMap<String, Object>();
        String prefix = id + ".attribute.";
        for (String key : properties.stringPropertyNames()) {
            if (key.startsWith(prefix)) {
                attributes.put(key.substring(prefix.length()), properties.getProperty(key));
            }
        }
        return new DIFUserImpl(id, properties.getProperty(id + ".name"), properties.getProperty(id + ".email"),
                properties.getProperty(id + ".profile"), groupIDs, attributes);
    }

    public IDIFUser getUser(String userID) throws IdentityManagerException {
        Properties properties = read();
        return properties.getProperty(userID + ".password") == null ? null : toUser(properties, userID);
    }

    public List<IDIFUser> getAllUsers() throws IdentityManagerException {
        Properties properties = read();
        TreeSet<String> ids = new TreeSet<String>();
        for (String key : properties.stringPropertyNames()) {
            if (key.endsWith(".password")) {
                ids.add(key.substring(0, key.length() - ".password".length()));
            }
        }
        List<IDIFUser> users = new ArrayList<IDIFUser>();
        for (String id : ids) {
            users.add(toUser(properties, id));
        }
        return users;
    }

    /** The user when the password is the user's, else null (HTTP Basic authentication of the start). */
    public IDIFUser authenticate(String userID, String password) throws IdentityManagerException {
        Properties properties = read();
        return password != null && password.equals(properties.getProperty(userID + ".password"))
                ? toUser(properties, userID) : null;
    }
}
