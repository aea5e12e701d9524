/* Stand-in for the host framework: a user's session (login, attributes; language "pt"). */
package pt.bratevex.dif.controller.objects;

import java.util.HashMap;
import java.util.Map;

import pt.bratevex.dif.controller.interfaces.IDIFSession;
import pt.bratevex.dif.controller.security.objects.IDIFUser;

public class DIFSessionImpl implements IDIFSession {

    private final Map<String, Object> attributes = new HashMap<String, Object>();
    private IDIFUser user;

    public boolean isLogged() {
        return user != null;
    }

    public IDIFUser getUser() {
        return user;
    }

    public void setUser(IDIFUser user) {
        this.user = user;
    }

    public synchronized Object getAttribute(String key) {
        return attributes.get(key);
    }

    public synchronized void addAttribute(String key, Object value) {
        if (value == null) {
            attributes.remove(key);
        } else {
            attributes.put(key, value);
        }
    }

    public String getLanguage() {
        return "pt";
    }
}
