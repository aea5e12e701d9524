/*
 * Builds a BackOfficeUserMailNet for a context; called by generated stage code and by the ComQuest
 * adapter.
 */
package pt.bratevex.dif.dem.annotations.mailnet.users;

import pt.bratevex.dif.controller.interfaces.IDIFContext;

public class UsersUtil {

    public static BackOfficeUserMailNet newBackOfficeUser(IDIFContext context) {

        return new BackOfficeUserMailNet(context);
    }
}
