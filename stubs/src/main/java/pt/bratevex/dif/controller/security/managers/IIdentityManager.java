/* Stand-in for the host framework: the users known to the host. */
package pt.bratevex.dif.controller.security.managers;

import java.util.List;

import pt.bratevex.dif.controller.security.objects.IDIFUser;
import pt.bratevex.dif.exception.security.IdentityManagerException;

public interface IIdentityManager {

    IDIFUser getUser(String userID) throws IdentityManagerException;

    List<IDIFUser> getAllUsers() throws IdentityManagerException;
}
