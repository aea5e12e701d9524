/* Stand-in for the host framework: the survey platform's back-office user, made per request by the registry's user creator. */
package pt.bratevex.dif.dem.annotations.comquest.users;

import pt.bratevex.comquest.business.api.exceptions.ComQuestException;
import pt.bratevex.dif.codegen.templates.IInjectUserCreator;
import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.exception.security.IdentityManagerException;

public class BackOfficeUserComQuest implements IInjectUserCreator {

    protected IDIFContext context;

    public BackOfficeUserComQuest() {
    }

    public BackOfficeUserComQuest(IDIFContext context) {
        this.context = context;
    }

    /** The survey platform account the user works in; the platform keeps a single account. */
    public Long getAccountId() throws ComQuestException {
        return null;
    }

    public boolean isAccountAdmin() throws IdentityManagerException {
        return false;
    }

    public boolean isBackOfficeUser() throws IdentityManagerException {
        return false;
    }

    public boolean isReadonlyUser() throws IdentityManagerException {
        return true;
    }

    public Object newUser(IDIFContext context) {
        return new BackOfficeUserComQuest(context);
    }
}
