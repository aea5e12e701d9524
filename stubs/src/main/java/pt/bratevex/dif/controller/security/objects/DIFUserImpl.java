/* Stand-in for the host framework: a user of users.properties, a JavaBean (BeanUtils reads its properties). */
package pt.bratevex.dif.controller.security.objects;

import java.util.List;
import java.util.Map;

public class DIFUserImpl implements IDIFUser {

    private final String id;
    private final String name;
    private final String email;
    private final String profileID;
    private final List<String> groupIDs;
    private final Map<String, Object> attributes;

    public DIFUserImpl(String id, String name, String email, String profileID, List<String> groupIDs,
            Map<String, Object> attributes) {
        this.id = id;
        this.name = name;
        this.email = email;
        this.profileID = profileID;
        this.groupIDs = groupIDs;
        this.attributes = attributes;
    }

    public String getID() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getProfileID() {
        return profileID;
    }

    public List<String> getGroupIDs() {
        return groupIDs;
    }

    public Object getAttribute(String name) {
        return attributes.get(name);
    }
}
