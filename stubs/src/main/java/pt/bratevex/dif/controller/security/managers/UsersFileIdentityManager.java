/* Stand-in for the host framework: users read from users.properties in the settings folder. */
package pt.bratevex.dif.controller.security.managers;

import java.util.List;

import pt.bratevex.dif.controller.security.objects.IDIFUser;
import pt.bratevex.dif.exception.security.IdentityManagerException;

public class UsersFileIdentityManager implements IIdentityManager {

    public IDIFUser getUser(String userID) throws IdentityManagerException {
        throw new UnsupportedOperationException("TODO");
    }

    public List<IDIFUser> getAllUsers() throws IdentityManagerException {
        throw new UnsupportedOperationException("TODO");
    }
}
