/*
 * Drives the grids of the MailingListConsultation, MailnetList and MailnetMessage stages through
 * the host dispatcher's AJAX calls, over accounts, lists and entries that each test creates under
 * its own names. Each test logs in against one account and reads grid rows back as JSON, comparing
 * one column at a time. After writes it loads the stored lists and entries to check them. Distinct
 * account and user names keep each test's rows apart in the shared data.
 */
package pt.bratevex.mailnet.entities;

import static org.junit.jupiter.api.Assertions.*;
import static pt.bratevex.mailnet.HostTestSupport.*;

import java.util.*;

import org.junit.jupiter.api.Test;

import pt.bratevex.dif.utils.extensions.document.DocumentRepositoryEntry;
import pt.bratevex.mailnet.HostTestSupport;
import pt.bratevex.mailnet.api.MailNetAPI;
import pt.bratevex.mailnet.model.data.*;

/** The stages' grids through the host dispatcher, over data made here. */
class GridsTest {

    /** A selected and an unselected pending entry, an invalid and an empty e-mail. */
    private static MailingListEntries[] recipients(MailingList list) throws Exception {
        // The mix gives each status once and PENDING twice, once selected and once not.
        // refreshCountersCountsPerStatus relies on it, where the unselected pending entry counts
        // as CANCELED.
        return new MailingListEntries[] { entry(list, "Ana Costa", "ana@example.org", "PENDING", "S"),
                entry(list, "Bruno Dias", "bruno@example.org", "PENDING", "N"),
                entry(list, "Carla Eva", "carla@", "INVALID_EMAIL", "N"), entry(list, "Duarte Reis", null, "NO_EMAIL", "N") };
    }

    /**
     * Parses the AJAX response into its rows and returns one field of each row, in grid order.
     */
    private static String[] column(String text, String field) {
        return HostTestSupport.column(rows(text), field);
    }

    /**
     * Returns the names that a stage's mailinglists grid answers for the given name-value pairs.
     * For MailingListConsultation the filters stay in the session, so each call on a client also
     * affects the next one.
     */
    private static String[] names(HostTestSupport client, String stage, String... parameters) {
        return column(client.ajax("GET", stage, "mailinglists", null, parameters), "name");
    }

    @Test
    void mailingListConsultationListsTheOwnAccountWithSessionFilters() throws Exception {
        Account own = account("grids-mlc");
        MailingList alpha = list(own, "MLC Alpha", "sendDate", "05-03-2024 10:00:00", "recipients", "Alunos de LEI");
        list(own, "MLC Beta", "sendDate", "06-03-2024 09:00:00");
        list(own, "MLC Gamma", "recipients", "Docentes");
        // Same name, date and recipients, but in another account, so it must never show up for the
        // own account; the final 'elsewhere' filter checks this.
        list(account("grids-mlc-other"), "MLC Alpha elsewhere", "sendDate", "05-03-2024 10:00:00", "recipients", "Alunos de LEI");
        var client = login("grids-mlc-user", "funcionarios", own);

        String all = client.ajax("GET", "MailingListConsultation", "mailinglists", null, "nameFilter", "mlc");
        // The later send date comes first and the list with no send date comes last: Beta (06-03)
        // before Alpha (05-03), then Gamma.
        assertArrayEquals(new String[] { "MLC Beta", "MLC Alpha", "MLC Gamma" }, column(all, "name"));
        // A list without recipients shows '-', and an unsent list shows the red 'Por enviar' label
        // in place of a date.
        assertArrayEquals(new String[] { "-", "Alunos de LEI", "Docentes" }, column(all, "recipientsCalc"));
        assertArrayEquals(new String[] { "06-03-2024 09:00:00", "05-03-2024 10:00:00",
                "<span class=\"redtext\">Por enviar</span>" }, column(all, "sendDateCalc"));
        // The actions cell of the second row (Alpha) ends with a link to SendMessageConfiguration
        // for that list's id, with its ampersand HTML-escaped.
        assertTrue(column(all, "actionsCalc")[1].endsWith("SendMessageConfiguration&amp;mailingListID=" + alpha.getId()
                + "\" title=\"Ver envio\">Ver envio</a>"));
        // The name filter stays in the session while the others come and go; an empty value clears one.
        assertArrayEquals(new String[] { "MLC Alpha" }, names(client, "MailingListConsultation", "targetIDFilter", "lei"));
        // An empty targetIDFilter drops 'lei', while the kept nameFilter 'mlc' and the new date
        // leave only Beta.
        assertArrayEquals(new String[] { "MLC Beta" },
                names(client, "MailingListConsultation", "targetIDFilter", "", "sendDateFilter", "06-03-2024"));
        // 'elsewhere' matches only the other account's list, so the empty result shows that the
        // grid never crosses accounts.
        assertArrayEquals(new String[0], names(client, "MailingListConsultation", "sendDateFilter", "", "nameFilter", "elsewhere"));
    }

    @Test
    void mailnetListRestrictsByCreatorTypeAccountRecipientsAndDay() throws Exception {
        Account own = account("grids-mnl");
        // Created by the user that later logs in as restricted, so it is the only list that user
        // should see.
        MailingList target = list(own, "MNL Target", "type", "TARGET", "creationUser", "grids-mnl-restricted", "sendDate", "10-04-2024 15:30:00");
        entry(target, "Maria Silva", "msilva@example.org", "SENT", "S");
        // A CUSTOM_TARGET list stays out of the admin's MailnetList grid below, while the TARGET,
        // untyped and FREE_MESSAGE lists show.
        list(own, "MNL Custom", "type", "CUSTOM_TARGET");
        list(own, "MNL Untyped", "sendDate", "11-04-2024 08:00:00", "customRecipients", "joao@example.org");
        list(own, "MNL Free", "type", "FREE_MESSAGE");
        list(account("grids-mnl-other"), "MNL Elsewhere", "creationUser", "grids-mnl-restricted", "sendDate", "10-04-2024 15:30:00",
                "customRecipients", "maria@x.org");

        var admin = login("grids-mnl-admin", "funcionarios", own);
        // A login with the funcionarios profile against an account is not a restricted account.
        assertFalse(admin.page("MailnetList").getAsJsonObject("values").get("isRestrictedAccount").getAsBoolean());
        // Untyped (11-04) comes before Target (10-04), and Free, with no send date, comes last.
        assertArrayEquals(new String[] { "MNL Untyped", "MNL Target", "MNL Free" }, names(admin, "MailnetList"));
        String[][] byRecipient = { { "maria", "MNL Target" }, { "msilva@", "MNL Target" }, { "joao@", "MNL Untyped" } };
        for (String[] filter : byRecipient) {
            assertArrayEquals(new String[] { filter[1] }, names(admin, "MailnetList", "targetIDFilter", filter[0]));
        }
        // An empty targetIDFilter clears the earlier recipient filter, so only the date decides.
        assertArrayEquals(new String[] { "MNL Target" }, names(admin, "MailnetList", "targetIDFilter", "", "sendDateFilter", "10-04-2024"));

        withRestrictedAccounts(() -> {
            // Maps the grids-mnl-profile group to the own account, so a user with that profile
            // counts as restricted to it.
            MailNetAPI.getRestrictedAccountByGroup().put("grids-mnl-profile", own.getId());
            var restricted = login("grids-mnl-restricted", "grids-mnl-profile", null);
            assertTrue(restricted.page("MailnetList").getAsJsonObject("values").get("isRestrictedAccount").getAsBoolean());
            // The restricted user sees only the lists it created in the mapped account. MNL
            // Elsewhere has the same creator but belongs to another account.
            assertArrayEquals(new String[] { "MNL Target" }, names(restricted, "MailnetList"));
        });
    }

    @Test
    void recipientsGridFiltersDescribesAndEditsEntries() throws Exception {
        Account own = account("grids-recip");
        // The totals are set by hand to match the four recipients below, one of them with an
        // invalid e-mail. This lets the edits be traced: 4 + 1 added = 5, one mended e-mail leaves
        // 0 invalid, one delete leaves 4.
        MailingList list = list(own, "Recip", "totalRecipients", "4", "totalInvalidEmail", "1");
        MailingListEntries[] entries = recipients(list);
        // An entry of another list in the same account, used to show that a delete scoped to this
        // list cannot remove it.
        MailingListEntries foreign = entry(list(own, "Recip other"), "Zé", "ze@x.org", "PENDING", "S");
        var client = login("grids-recip-user", "funcionarios", own);
        Long id = list.getId();

        // sort=id keeps the rows in creation order, so the columns line up with recipients().
        String all = client.ajax("GET", "MailnetMessage", "recipients", null, "mailingListID", id, "sort", "id");
        // Status codes come back as labels: PENDING as Pendente, INVALID_EMAIL as Email inválido,
        // NO_EMAIL as Sem email.
        assertArrayEquals(new String[] { "Pendente", "Pendente", "Email inválido", "Sem email" }, column(all, "statusCalc"));
        String[] boxes = column(all, "selectRecipientsCalc");
        // The checkbox cell carries the entry id and is checked only where selected is S.
        assertTrue(boxes[0].contains("recipientId-" + entries[0].getId()) && boxes[0].contains("checked") && !boxes[1].contains("checked"));
        // Each row holds a filter parameter, its value and the one name it should leave. The name
        // and e-mail filters match a fragment, and the status filter takes its code.
        String[][] filters = { { "recipientsNameFilter", "costa", "Ana Costa" }, { "recipientsEmailFilter", "bruno@", "Bruno Dias" },
                { "recipientsStatusFilter", "INVALID_EMAIL", "Carla Eva" } };
        for (String[] filter : filters) {
            assertArrayEquals(new String[] { filter[2] }, column(client.ajax("GET", "MailnetMessage", "recipients", null,
                    "mailingListID", id, filter[0], filter[1]), "recipientName"));
        }

        // The POST body is a JSON object, and the first row of the reply carries the new entry's
        // id.
        String added = rows(client.ajax("POST", "MailnetMessage", "recipients",
                "{\"recipientName\":\"Eva Nova\",\"recipientEmail\":\"eva@example.org\",\"sendType\":\"BCC\"}", "mailingListID", id))
                .get(0).getAsJsonObject().get("id").getAsString();
        MailingListEntries stored = storedEntry(added);
        // A new entry starts as PENDING, selected and flagged as added by the user, and is bound
        // to this list.
        assertEquals(List.of("Eva Nova", "eva@example.org", "BCC", "PENDING", "S", "S", id), List.of(stored.getRecipientName(),
                stored.getRecipientEmail(), stored.getSendType(), stored.getStatus(), stored.getSelected(),
                stored.getAddedByUser(), stored.getMailingList().getId()));
        assertEquals(5L, storedList(id).getTotalRecipients());

        // PUT mends an invalid e-mail: PENDING again, one invalid e-mail less.
        rows(client.ajax("PUT", "MailnetMessage", "recipients",
                "{\"id\":" + entries[2].getId() + ",\"recipientEmail\":\"carla@example.org\"}", "mailingListID", id));
        assertEquals("PENDING", storedEntry(entries[2].getId()).getStatus());
        assertEquals(0L, storedList(id).getTotalInvalidEmail());

        // DELETE: total - 1; another list's entry is out of reach.
        rows(client.ajax("DELETE", "MailnetMessage", "recipients", null, "mailingListID", id, "id", entries[1].getId()));
        assertNull(storedEntry(entries[1].getId()));
        assertEquals(4L, storedList(id).getTotalRecipients());
        // A foreign entry id sent with this list's id: the reply reports success false and the
        // entry stays.
        String refused = client.ajax("DELETE", "MailnetMessage", "recipients", null, "mailingListID", id, "id", foreign.getId());
        assertFalse(json(refused).get("success").getAsBoolean());
        assertNotNull(storedEntry(foreign.getId()));
    }

    @Test
    void refreshCountersCountsPerStatus() throws Exception {
        Account own = account("grids-count");
        MailingList list = list(own, "Count");
        recipients(list);
        entry(list, "Sofia", "sofia@example.org", "SENT", "S");
        String counters = login("grids-count-user", "funcionarios", own).ajax("GET", "MailnetMessage", "refreshCounters", null,
                "mailingListID", list.getId());
        assertEquals(json("{\"PENDING\":1,\"CANCELED\":1,\"INVALID_EMAIL\":1,\"NO_EMAIL\":1,\"SENT\":1,\"FAILED\":0,\"TOTAL\":5}"), json(counters));
    }

    @Test
    void uploadedDocumentsAreStoredAndListed() throws Exception {
        Account own = account("grids-upload");
        Long id = list(own, "Upload").getId();
        var client = login("grids-upload-user", "funcionarios", own);
        DocumentRepositoryEntry file = file("programa da reunião.txt");

        client.submit("MailnetMessage", "fileUpload", Map.of("fileID", file), "mailingListID", id);
        List<DocumentRepositoryEntry> files = files(id);
        assertEquals(1, files.size());
        DocumentRepositoryEntry stored = files.get(0);
        assertEquals(List.of("programa da reunião.txt", "text/plain"), List.of(stored.getName(), stored.getMimeType()));
        assertArrayEquals(file.getBytes(), stored.getBytes());
        assertArrayEquals(new String[] { "programa da reunião.txt" },
                column(client.ajax("GET", "MailnetMessage", "documents", null, "mailingListID", id), "fileCalc"));
    }
}
