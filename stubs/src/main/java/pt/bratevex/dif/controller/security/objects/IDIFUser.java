/* Stand-in for the host framework: a user known to the identity manager. */
package pt.bratevex.dif.controller.security.objects;

import java.util.List;

public interface IDIFUser {

    String getID();

    String getName();

    String getEmail();

    String getProfileID();

    /** Group ids in the order they are declared. */
    List<String> getGroupIDs();

    Object getAttribute(String name);
}
