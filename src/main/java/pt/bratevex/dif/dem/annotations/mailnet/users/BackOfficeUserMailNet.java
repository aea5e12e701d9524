/*
 * Resolves the MailNet account of the session's logged-in user. First it looks for an AccountUser
 * link for the user, narrowed to the session attribute mailnetaccountID when that attribute is
 * set. With no link, it falls back to the restricted account mapped to the user's profile ID, then
 * to the first mapped group ID, then to MailNetAPI's default restricted account ID. The account
 * and the AccountUser are kept in fields once found non-null. isRestrictedAccount repeats the
 * lookup on every call and only updates the restrictedAccount flag.
 */
package pt.bratevex.dif.dem.annotations.mailnet.users;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.controller.security.objects.IDIFUser;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.JoinType;
import pt.bratevex.dif.model.dataset.Query;
import pt.bratevex.dif.utils.logging.DIFLogger;
import pt.bratevex.mailnet.api.MailNetAPI;
import pt.bratevex.mailnet.exceptions.UserAccountInexistentException;
import pt.bratevex.mailnet.model.data.Account;
import pt.bratevex.mailnet.model.data.AccountUser;

public class BackOfficeUserMailNet extends AbstractMailNetUser {

    Account account     = null;
    private boolean restrictedAccount = false;
    AccountUser user = null;

    public BackOfficeUserMailNet(IDIFContext context) {

        super(context);
    }

    /**
     * The result is cached only when non-null. A call made while logged out returns null, and the
     * next call tries again.
     */
    public Account getAccount() throws UserAccountInexistentException {

        if (account == null) {
            if (!getContext().getSession().isLogged()) {
                account = null;
            } else {
                try {
                    Query<AccountUser> query = getDBServiceInstance().getAccountUserDataSet().query();

                    query.addJoin(AccountUser.FK().account(), JoinType.NORMAL);
                    if(getContext().getSession().getUser().getAttribute("mailnetaccountID")!=null)
                        query.equals(AccountUser.FK().account().ID(), getContext().getSession().getUser().getAttribute("mailnetaccountID").toString());
                    // The link is matched on the userId attribute against the session user's ID.
                    query.equals("userId", getContext().getSession().getUser().getID());

                    // This local variable hides the user field, so this lookup does not fill the
                    // getAccountUser cache.
                    AccountUser user = query.singleValue();
                    if (user != null) {
                        account = user.getAccount();
                    } else {
                        IDIFUser difUser = getContext().getSession().getUser();
                        Long accountID = null;
                        if (difUser.getProfileID() != null) {
                            // Profile IDs and group IDs are looked up in the same MailNetAPI map.
                            accountID = MailNetAPI.getRestrictedAccountByGroup().get(difUser.getProfileID());
                        }

                        if (accountID == null) {
                            // Groups are checked in the order getGroupIDs returns them; the first
                            // one with a mapping wins.
                            for (String groupID : difUser.getGroupIDs()) {
                                accountID = MailNetAPI.getRestrictedAccountByGroup().get(groupID);
                                if (accountID != null) {
                                    break;
                                }
                            }
                        }

                        // Only this default fallback sets the restricted flag here. Accounts found
                        // through the profile or a group leave the flag as it was.
                        if (accountID == null) {
                            setRestrictedAccount(true);
                            accountID = MailNetAPI.getRestrictedAccountID();
                        }

                        // The default ID stays null unless MailNetAPI was configured with one.
                        if (accountID == null) {
                            throw new UserAccountInexistentException(
                                "The user doesn't have account", getContext());
                        } else {
                            account = getDBServiceInstance().getAccountDataSet().get(
                                accountID.toString());
                        }
                    }
                } catch (Exception e) {
                    // The exception thrown above is also caught here. So every failure, including
                    // a missing account, reaches callers with this message and the original
                    // exception as cause.
                    throw new UserAccountInexistentException(
                        "Problem trying to find the user account", e, getContext());
                }
            }
        }

        return account;
    }

    public AccountUser getAccountUser() throws DataSetException {

        if (user == null) {

            // No query runs unless the session is logged and mailnetaccountID is set. A null
            // result is not cached, so the next call queries again.
            if(getContext().getSession().isLogged() && getContext().getSession().getUser().getAttribute("mailnetaccountID")!=null) {
                Query<AccountUser> query = getDBServiceInstance().getAccountUserDataSet().query();
                query.addJoin(AccountUser.FK().account(), JoinType.NORMAL);
                query.equals(AccountUser.FK().account().ID(), getContext().getSession().getUser().getAttribute("mailnetaccountID").toString());
                query.equals("userId", getContext().getSession().getUser().getID());
                user = query.singleValue();
            } else
                user = null;
        }

        return user;
    }

    /**
     * Recomputes the flag on each call while the session is logged. It becomes false when a link
     * exists and true otherwise, because each fallback path sets it. When logged out, or after an
     * exception, the last stored value is returned.
     */
    public boolean isRestrictedAccount() {

        if (getContext().getSession().isLogged()) {

            try {

                Query<AccountUser> query = getDBServiceInstance().getAccountUserDataSet().query();
                query.addJoin(AccountUser.FK().account(), JoinType.NORMAL);

                if(getContext().getSession().getUser().getAttribute("mailnetaccountID")!=null)
                  query.equals(AccountUser.FK().account().ID(), getContext().getSession().getUser().getAttribute("mailnetaccountID").toString());

                query.equals("userId", getContext().getSession().getUser().getID());

                AccountUser user = query.singleValue();

                if (user != null) {
                    setRestrictedAccount(false);
                } else {

                    IDIFUser difUser = getContext().getSession().getUser();
                    Long accountID = null;
                    if (difUser.getProfileID() != null) {
                        accountID = MailNetAPI.getRestrictedAccountByGroup().get(difUser.getProfileID());
                        if(accountID!=null)
                            setRestrictedAccount(true);
                    }

                    if (accountID == null) {

                        for (String groupID : difUser.getGroupIDs()) {

                            accountID = MailNetAPI.getRestrictedAccountByGroup().get(groupID);

                            if (accountID != null) {
                                setRestrictedAccount(true);
                                break;
                            }
                        }
                    }

                    if (accountID == null) {

                        // setup default restricted account ID
                        setRestrictedAccount(true);
                        accountID = MailNetAPI.getRestrictedAccountID();
                    }
                }
            } catch (Exception e) {
                // Failures are only logged at info level, and the flag keeps its previous value.
                DIFLogger.getLogger().info(e);
            }

        }

        return restrictedAccount;
    }

    public void setRestrictedAccount(boolean restrictedAccount) {

        this.restrictedAccount = restrictedAccount;
    }
}
