/* Stand-in for the host framework: the user's session: login and attributes kept across requests. */
package pt.bratevex.dif.controller.interfaces;

import pt.bratevex.dif.controller.security.objects.IDIFUser;

public interface IDIFSession {

    boolean isLogged();

    IDIFUser getUser();

    void setUser(IDIFUser user);

    Object getAttribute(String key);

    /** A null value removes the attribute. */
    void addAttribute(String key, Object value);

    String getLanguage();
}
