/*
 * Runs MailnetMessage's calculateRecipientsProcess as admin for a target list and a custom target
 * list. It checks the entries and the list counters that the process leaves behind. Entries are
 * compared as sorted strings of seven fields, so a null field shows as 'null'. A second run keeps
 * entries that a user added by hand.
 */
package pt.bratevex.mailnet.entities.mail;

import static org.junit.jupiter.api.Assertions.*;
import static pt.bratevex.mailnet.HostTestSupport.*;

import java.util.*;

import org.junit.jupiter.api.Test;

import com.google.gson.JsonObject;

import pt.bratevex.comquest.business.api.ComQuestAPI;
import pt.bratevex.dif.model.sql.GenericBeanAttributes;
import pt.bratevex.mailnet.HostTestSupport;
import pt.bratevex.mailnet.api.CustomTargetListManager;
import pt.bratevex.mailnet.entities.backoffice.worker.CalculateRecipientsExecutor;
import pt.bratevex.mailnet.model.data.*;

/** MailnetMessage's calculateRecipientsProcess, polled through the host dispatcher until it finishes. */
class CalculateRecipientsProcessTest {

    /**
     * JUnit builds a new instance for each test, so each test logs in again.
     */
    private final HostTestSupport admin = login("admin");

    private MailingList list(String targetId, CustomTargetList customTarget) throws Exception {
        // The type is TARGET without a custom target list and CUSTOM_TARGET with one.
        return HostTestSupport.list(null, "Recipients " + targetId, "type", customTarget == null ? "TARGET" : "CUSTOM_TARGET",
                "targetId", targetId, "customTargetList", customTarget);
    }

    private JsonObject calculate(MailingList list) throws InterruptedException {
        return admin.awaitProcess("MailnetMessage", "calculateRecipientsProcess", "mailingListID", list.getId());
    }

    private List<String> entries(MailingList list) throws Exception {
        // String.join writes null fields as 'null', and the expected lines rely on that.
        return HostTestSupport.entries(list).stream()
                .map(e -> String.join(" ", e.getRecipientName(), e.getRecipientEmail(), e.getStatus(), e.getSelected(),
                        e.getConsentStatus(), e.getBusinessKey(), e.getAddedByUser()))
                .sorted().toList();
    }

    private List<Long> counters(MailingList list) throws Exception {
        MailingList stored = storedList(list.getId());
        return List.of(stored.getTotalRecipients(), stored.getTotalEmptyEmail(), stored.getTotalInvalidEmail(), stored.getTotalSendEmail());
    }

    @Test
    void targetListGetsOneEntryPerRecordAndKeepsEntriesAddedByTheUser() throws Exception {
        MailingList list = list("1", null);
        JsonObject result = calculate(list);
        assertTrue(result.get("hasEnded").getAsBoolean());
        assertEquals(4, result.get("totalCount").getAsInt());
        // Ana's two e-mails are kept, comma-joined. Carla has no consent and Duarte has no e-mail,
        // so both are NO_EMAIL and unselected. Eva's address is kept PENDING without a format
        // check.
        List<String> expected = List.of(
                "Ana Silva ana@example.org,ana@alunos.example.org PENDING S CONSENT_GRANTED {\"id_individuo\":\"1\"} N",
                "Carla Aluna null NO_EMAIL N CONSENT_NOT_GRANTED {\"id_individuo\":\"2\"} N",
                "Duarte Costa null NO_EMAIL N CONSENT_GRANTED {\"id_individuo\":\"3\"} N",
                "Eva Matos eva.example.org PENDING S ENABLED_FOR_ALL {\"id_individuo\":\"4\"} N");
        assertEquals(expected, entries(list));
        // The counters are recipients, empty, invalid and to send: 2 recipients, 2 empty (Carla
        // and Duarte), 0 invalid and 2 to send.
        assertEquals(List.of(2L, 2L, 0L, 2L), counters(list));

        // An entry with addedByUser S survives the recalculation, next to the four entries
        // computed again.
        entry(list, "Zé Extra", "ze@example.org", "PENDING", "S", "addedByUser", "S", "creationDate", "01-03-2024");
        assertTrue(calculate(list).get("hasEnded").getAsBoolean());
        List<String> all = new ArrayList<>(expected);
        all.add("Zé Extra ze@example.org PENDING S null null S");
        assertEquals(all, entries(list));
    }

    @Test
    void customTargetListGetsEntriesFromTheDocenteProfile() throws Exception {
        // Saved for the docente profile with department DEI and the email_inst e-mail option.
        CustomTargetList customTarget = CustomTargetListManager.getInstance().saveCustomTargetList("docente",
                new GenericBeanAttributes(), mailnet().getId(), "admin", Map.of("departamento", "DEI", "emailOption", "email_inst"), null, null);
        MailingList list = list(null, customTarget);
        JsonObject result = calculate(list);
        assertTrue(result.get("hasEnded").getAsBoolean());
        assertEquals(3, result.get("totalCount").getAsInt());
        assertEquals(List.of("Bruno Docente bruno@docentes.example.org PENDING S CONSENT_GRANTED null N",
                "Helena Sousa helena@docentes.example.org PENDING S ENABLED_FOR_ALL null N",
                "Ivo Pires null NO_EMAIL N CONSENT_GRANTED null N"), entries(list));
        // The three entries give 2 recipients, 1 empty e-mail, 0 invalid and 0 to send.
        assertEquals(List.of(2L, 1L, 0L, 0L), counters(list));
    }

    @Test
    void failingProcessIsReportedAsFailed() throws Exception {
        // Target 99 makes the process report hasFailed.
        assertTrue(calculate(list("99", null)).get("hasFailed").getAsBoolean());
        GenericBeanAttributes longName = new GenericBeanAttributes(Map.of("NOME", "N".repeat(300), "id_individuo", "1"));
        // The executor is built directly with target 1's profile, and storing a 300-character name
        // throws.
        assertThrows(IllegalStateException.class, () -> new CalculateRecipientsExecutor(null, null, 1, list("1", null), service(),
                List.of(), ComQuestAPI.getTargetProfile(1L)).reportBusinessInstancePass(longName), "an entry that cannot be stored");
    }
}
