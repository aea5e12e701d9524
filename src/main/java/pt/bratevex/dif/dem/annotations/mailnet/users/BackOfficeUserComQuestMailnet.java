/*
 * Adapts the ComQuest back-office user to MailNet by wrapping a BackOfficeUserMailNet built from
 * the same context. The ComQuest account ID comes from that wrapped user's MailNet account. The
 * admin and back-office checks give the same answer: a logged session whose user's groups include
 * "BackOffice". The read-only check returns false in every case.
 */
package pt.bratevex.dif.dem.annotations.mailnet.users;

import pt.bratevex.comquest.business.api.exceptions.ComQuestException;
import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.dem.annotations.comquest.users.BackOfficeUserComQuest;
import pt.bratevex.dif.exception.security.IdentityManagerException;

public class BackOfficeUserComQuestMailnet extends BackOfficeUserComQuest {

    private BackOfficeUserMailNet backOfficeUser;

    public BackOfficeUserComQuestMailnet() {

        super();
        // Uses the inherited context field, with whatever value the superclass constructor left in
        // it.
        backOfficeUser = UsersUtil.newBackOfficeUser(context);
    }

    public BackOfficeUserComQuestMailnet(IDIFContext context) {

        super(context);
        backOfficeUser = UsersUtil.newBackOfficeUser(this.context);
    }

    @Override
    public Long getAccountId() throws ComQuestException {

        try {
            // Returns null when the wrapped user, its account or that account's ComQuest ID is
            // missing. Any exception, including UserAccountInexistentException from getAccount, is
            // rethrown wrapped in a ComQuestException.
            return backOfficeUser == null || backOfficeUser.getAccount() == null || backOfficeUser.getAccount().getComquestAccountId() == null ? null : backOfficeUser.getAccount().getComquestAccountId();
        } catch (Exception e) {
            throw new ComQuestException(e);
        }
    }

    @Override
    public boolean isAccountAdmin() throws IdentityManagerException {

        return context.getSession().isLogged() && context.getSession().getUser().getGroupIDs().contains("BackOffice");
    }

    @Override
    public boolean isBackOfficeUser() throws IdentityManagerException {

        return context.getSession().isLogged() && context.getSession().getUser().getGroupIDs().contains("BackOffice");
    }

    @Override
    public boolean isReadonlyUser() throws IdentityManagerException {

        return false;
    }

    @Override
    public Object newUser(IDIFContext context) {

        return new BackOfficeUserComQuestMailnet(context);
    }
}
