package pt.bratevex.mailnet.users;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import pt.bratevex.dif.controller.objects.DIFContextImpl;
import pt.bratevex.dif.controller.objects.DIFSessionImpl;
import pt.bratevex.dif.controller.security.objects.DIFUserImpl;
import pt.bratevex.dif.dem.annotations.mailnet.users.BackOfficeUserMailNet;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.mailnet.api.MailNetAPI;
import pt.bratevex.mailnet.exceptions.UserAccountInexistentException;
import pt.bratevex.mailnet.model.MailNetServiceImpl;
import pt.bratevex.mailnet.model.data.Account;
import pt.bratevex.mailnet.model.data.AccountUser;

/** J19: the MailNet account of the logged user. */
class BackOfficeUserMailNetTest {

    private static Long first, second, profileAccount, groupAccount, globalAccount;
    private Map<String, Long> savedGroups;
    private Long savedGlobal;

    @BeforeAll
    static void accounts() throws DataSetException {
        first = MailNetAPI.createAccount("bo-first", "", "", "", null).getId();
        second = MailNetAPI.createAccount("bo-second", "", "", "", null).getId();
        profileAccount = MailNetAPI.createAccount("bo-profile", "", "", "", null).getId();
        groupAccount = MailNetAPI.createAccount("bo-group", "", "", "", null).getId();
        globalAccount = MailNetAPI.createAccount("bo-global", "", "", "", null).getId();
        accountUser("bo-multi", first);
        accountUser("bo-multi", second);
        accountUser("bo-single", first);
    }

    private static void accountUser(String userId, Long accountId) throws DataSetException {
        AccountUser row = new AccountUser();
        row.setUserId(userId);
        row.setAccount(MailNetAPI.getAccountByID(accountId.toString()));
        new MailNetServiceImpl().getAccountUserDataSet().insert(row);
    }

    private static BackOfficeUserMailNet user(String id, String profile, List<String> groups, Long mailnetAccountID) {
        DIFSessionImpl session = new DIFSessionImpl();
        if (id != null) {
            Map<String, Object> attributes = new HashMap<String, Object>();
            if (mailnetAccountID != null) {
                attributes.put("mailnetaccountID", mailnetAccountID);
            }
            session.setUser(new DIFUserImpl(id, id, id + "@example.org", profile, groups, attributes));
        }
        return new BackOfficeUserMailNet(new DIFContextImpl(session, null));
    }

    private static Long accountId(BackOfficeUserMailNet user) throws UserAccountInexistentException {
        Account account = user.getAccount();
        return account == null ? null : account.getId();
    }

    @BeforeEach
    void save() {
        savedGroups = new HashMap<String, Long>(MailNetAPI.getRestrictedAccountByGroup());
        savedGlobal = MailNetAPI.getRestrictedAccountID();
    }

    @AfterEach
    void restore() {
        MailNetAPI.setRestrictedAccountByGroup(savedGroups);
        MailNetAPI.setRestrictedAccountID(savedGlobal);
    }

    @Test
    void accountUserRow() throws Exception {
        BackOfficeUserMailNet multi = user("bo-multi", "bo-p", List.of("BackOffice"), second);
        assertEquals(second, accountId(multi));
        assertEquals(second, multi.getAccountUser().getAccount().getId());
        assertFalse(multi.isRestrictedAccount());

        BackOfficeUserMailNet single = user("bo-single", "bo-p", List.of("BackOffice"), null);
        assertEquals(first, accountId(single));
        assertNull(single.getAccountUser());
    }

    @Test
    void restrictedAccounts() throws Exception {
        MailNetAPI.getRestrictedAccountByGroup().put("bo-p", profileAccount);
        MailNetAPI.getRestrictedAccountByGroup().put("bo-g1", groupAccount);
        MailNetAPI.getRestrictedAccountByGroup().put("bo-g2", second);
        MailNetAPI.setRestrictedAccountID(null);

        BackOfficeUserMailNet byProfile = user("bo-r1", "bo-p", List.of("bo-g1"), null);
        assertEquals(profileAccount, accountId(byProfile));
        assertTrue(byProfile.isRestrictedAccount());
        assertEquals(groupAccount, accountId(user("bo-r2", "bo-other", List.of("x", "bo-g1", "bo-g2"), null)));

        BackOfficeUserMailNet nothing = user("bo-r3", "bo-other", List.of("x"), null);
        assertThrows(UserAccountInexistentException.class, nothing::getAccount);
        MailNetAPI.setRestrictedAccountID(globalAccount);
        assertEquals(globalAccount, accountId(nothing));
        assertTrue(nothing.isRestrictedAccount());
    }

    @Test
    void nobodyLogged() throws Exception {
        BackOfficeUserMailNet nobody = user(null, null, null, null);
        assertNull(nobody.getAccount());
        assertFalse(nobody.isRestrictedAccount());
    }
}
