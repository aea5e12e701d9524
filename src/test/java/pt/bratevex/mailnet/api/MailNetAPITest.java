package pt.bratevex.mailnet.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.mailnet.model.data.Account;

/** J18: the MailNet API's accounts and restricted-account settings. */
class MailNetAPITest {

    @Test
    void accounts() throws DataSetException {
        Long id = MailNetAPI.createAccount("api-account", "API account", "Rua A", "api@example.org", 7L).getId();
        Account byId = MailNetAPI.getAccountByID(id.toString());
        assertEquals("api-account", byId.getName());
        assertEquals("api@example.org", byId.getEmail());
        assertEquals(7L, byId.getComquestAccountId());
        assertEquals(id, MailNetAPI.getAccountByName("api-account").getId());
        assertNull(MailNetAPI.getAccountByName("api-nobody"));

        // Created once, then found by name; an id that exists wins over the name.
        Long app = MailNetAPI.registerAccountForApplication(null, "api-app", 9L);
        Account created = MailNetAPI.getAccountByID(app.toString());
        assertEquals("api-app", created.getDescription());
        assertEquals("None", created.getAddress());
        assertEquals(9L, created.getComquestAccountId());
        assertEquals(app, MailNetAPI.registerAccountForApplication(null, "api-app"));
        assertEquals(id, MailNetAPI.registerAccountForApplication(id, "api-app"));

        // An id that finds nothing creates a new account even when the name exists.
        Long other = MailNetAPI.registerAccountForApplication(Long.MAX_VALUE, "api-account");
        assertNotEquals(id, other);
        assertEquals("api-account", MailNetAPI.getAccountByID(other.toString()).getName());
    }

    @Test
    void restrictedAccountSettings() {
        Map<String, Long> saved = new HashMap<String, Long>(MailNetAPI.getRestrictedAccountByGroup());
        Long savedID = MailNetAPI.getRestrictedAccountID();
        try {
            MailNetAPI.addRestrictedAccountModeByGroup("api-group", 1L);
            MailNetAPI.addRestrictedAccountModeByGroup(Map.of("api-group", 2L, "api-profile", 3L));
            assertEquals(2L, MailNetAPI.getRestrictedAccountByGroup().get("api-group"));
            assertEquals(3L, MailNetAPI.getRestrictedAccountByGroup().get("api-profile"));
            MailNetAPI.setRestrictedAccountMode(4L);
            assertEquals(4L, MailNetAPI.getRestrictedAccountID());
        } finally {
            MailNetAPI.setRestrictedAccountByGroup(saved);
            MailNetAPI.setRestrictedAccountID(savedID);
        }
    }
}
