/*
 * Checks how accounts are created, found and registered for an application, and how the
 * restricted-account settings are changed by group and globally. The settings changes run inside
 * withRestrictedAccounts, so the original values come back after the test.
 */
package pt.bratevex.mailnet.api;

import static org.junit.jupiter.api.Assertions.*;
import static pt.bratevex.mailnet.HostTestSupport.withRestrictedAccounts;

import java.util.*;

import org.junit.jupiter.api.Test;

import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.mailnet.model.data.Account;

/** The MailNet API's accounts and restricted-account settings. */
class MailNetAPITest {

    @Test
    void accounts() throws DataSetException {
        // The last argument is read back as the comquest account id, which here is 7.
        Long id = MailNetAPI.createAccount("api-account", "API account", "Rua A", "api@example.org", 7L).getId();
        Account byId = MailNetAPI.getAccountByID(id.toString());
        assertEquals(List.of("api-account", "api@example.org", 7L), List.of(byId.getName(), byId.getEmail(), byId.getComquestAccountId()));
        assertEquals(id, MailNetAPI.getAccountByName("api-account").getId());
        // A name with no account behind it gives null rather than an exception.
        assertNull(MailNetAPI.getAccountByName("api-nobody"));

        // Created once, then found by name; an id that exists wins over the name.
        Long app = MailNetAPI.registerAccountForApplication(null, "api-app", 9L);
        Account created = MailNetAPI.getAccountByID(app.toString());
        // The new account takes the application name as its description and "None" as its address.
        assertEquals(List.of("api-app", "None", 9L), List.of(created.getDescription(), created.getAddress(), created.getComquestAccountId()));
        assertEquals(app, MailNetAPI.registerAccountForApplication(null, "api-app"));
        assertEquals(id, MailNetAPI.registerAccountForApplication(id, "api-app"));

        // An id that finds nothing creates a new account even when the name exists.
        Long other = MailNetAPI.registerAccountForApplication(Long.MAX_VALUE, "api-account");
        assertNotEquals(id, other);
        assertEquals("api-account", MailNetAPI.getAccountByID(other.toString()).getName());
    }

    @Test
    void restrictedAccountSettings() throws Exception {
        withRestrictedAccounts(() -> {
            MailNetAPI.addRestrictedAccountModeByGroup("api-group", 1L);
            // The map form replaces the earlier value for "api-group", 1 becoming 2, and adds
            // "api-profile".
            MailNetAPI.addRestrictedAccountModeByGroup(Map.of("api-group", 2L, "api-profile", 3L));
            assertEquals(2L, MailNetAPI.getRestrictedAccountByGroup().get("api-group"));
            assertEquals(3L, MailNetAPI.getRestrictedAccountByGroup().get("api-profile"));
            // The mode setter writes the same value that getRestrictedAccountID returns.
            MailNetAPI.setRestrictedAccountMode(4L);
            assertEquals(4L, MailNetAPI.getRestrictedAccountID());
        });
    }
}
