/*
 * Checks how BackOfficeUserMailNet finds the MailNet account of the logged user. The account comes
 * from account-user rows, from restricted-account maps keyed by profile or group, from a global
 * restricted account, or is absent when nobody is logged in. bo-multi is linked to two accounts
 * and bo-single to one.
 */
package pt.bratevex.mailnet.users;

import static org.junit.jupiter.api.Assertions.*;
import static pt.bratevex.mailnet.HostTestSupport.*;

import java.util.Map;

import org.junit.jupiter.api.*;

import pt.bratevex.dif.dem.annotations.mailnet.users.BackOfficeUserMailNet;
import pt.bratevex.mailnet.HostTestSupport;
import pt.bratevex.mailnet.api.MailNetAPI;
import pt.bratevex.mailnet.exceptions.UserAccountInexistentException;
import pt.bratevex.mailnet.model.data.Account;

/** The MailNet account of the logged user. */
class BackOfficeUserMailNetTest {

    private static Account first, second;
    private static Long profileAccount, groupAccount, globalAccount;

    @BeforeAll
    static void accounts() throws Exception {
        first = account("bo-first");
        second = account("bo-second");
        profileAccount = account("bo-profile").getId();
        groupAccount = account("bo-group").getId();
        globalAccount = account("bo-global").getId();
        accountUser("bo-multi", first);
        accountUser("bo-multi", second);
        accountUser("bo-single", first);
    }

    private static BackOfficeUserMailNet user(String id, String profile, Account account, String... groups) {
        // A null id logs in no user; otherwise the user is built with the given profile, account
        // and groups and seen from the "MailnetList" context.
        return new BackOfficeUserMailNet(login(id == null ? null : HostTestSupport.user(id, profile, account, groups)).context("MailnetList"));
    }

    private static Long accountId(BackOfficeUserMailNet user) throws UserAccountInexistentException {
        Account account = user.getAccount();
        return account == null ? null : account.getId();
    }

    @Test
    void accountUserRow() throws Exception {
        BackOfficeUserMailNet multi = user("bo-multi", "bo-p", second);
        // For a user with two account rows, the account given at login is the one returned, along
        // with its row.
        assertEquals(second.getId(), accountId(multi));
        assertEquals(second.getId(), multi.getAccountUser().getAccount().getId());
        assertFalse(multi.isRestrictedAccount());

        BackOfficeUserMailNet single = user("bo-single", "bo-p", null);
        // A user with a single row and no account given gets that row's account, while
        // getAccountUser stays null.
        assertEquals(first.getId(), accountId(single));
        assertNull(single.getAccountUser());
    }

    @Test
    void restrictedAccounts() throws Exception {
        withRestrictedAccounts(() -> {
            // Profile and group names map to account ids; with no global restricted account, only
            // these maps apply.
            MailNetAPI.setRestrictedAccountByGroup(Map.of("bo-p", profileAccount, "bo-g1", groupAccount, "bo-g2", second.getId()));
            MailNetAPI.setRestrictedAccountID(null);

            BackOfficeUserMailNet byProfile = user("bo-r1", "bo-p", null, "bo-g1");
            // The profile match wins over the user's group bo-g1.
            assertEquals(profileAccount, accountId(byProfile));
            assertTrue(byProfile.isRestrictedAccount());
            // With no profile match and two matching groups, bo-g1's account is returned.
            assertEquals(groupAccount, accountId(user("bo-r2", "bo-other", null, "x", "bo-g1", "bo-g2")));

            BackOfficeUserMailNet nothing = user("bo-r3", "bo-other", null, "x");
            assertThrows(UserAccountInexistentException.class, nothing::getAccount);
            // The same user object resolves again after the global id is set, so the earlier
            // failure was not cached.
            MailNetAPI.setRestrictedAccountID(globalAccount);
            assertEquals(globalAccount, accountId(nothing));
            assertTrue(nothing.isRestrictedAccount());
        });
    }

    @Test
    void nobodyLogged() throws Exception {
        BackOfficeUserMailNet nobody = user(null, null, null);
        // With nobody logged in there is no account and no exception, and the user is not
        // restricted.
        assertNull(nobody.getAccount());
        assertFalse(nobody.isRestrictedAccount());
    }
}
