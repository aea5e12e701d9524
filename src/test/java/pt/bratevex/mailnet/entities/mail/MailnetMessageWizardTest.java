/*
 * Walks the MailnetMessage wizard and its MailnetMessageTarget step as logged-in users. After each
 * submit it reads the page values, errors and redirects that the host returns, and loads the
 * stored list. step1 stores a new list; a free message goes straight to step 4, while a target
 * message passes through step2's target and e-mail option and step3. step4 validates and saves the
 * message. Page values also describe the list, the options and the from addresses, which follow
 * configuration that the last test changes and restores.
 */
package pt.bratevex.mailnet.entities.mail;

import static org.junit.jupiter.api.Assertions.*;
import static pt.bratevex.mailnet.HostTestSupport.*;

import java.nio.file.*;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

import com.google.gson.JsonObject;

import pt.bratevex.dif.presentation.config.PresentationConfiguration;
import pt.bratevex.dif.utils.extensions.document.DocumentRepositoryEntry;
import pt.bratevex.mailnet.HostTestSupport;
import pt.bratevex.mailnet.api.MailNetAPI;
import pt.bratevex.mailnet.config.MailNetConfiguration;
import pt.bratevex.mailnet.model.data.MailingList;

/** The MailnetMessage wizard, its target step and its page values. */
class MailnetMessageWizardTest {

    private static final String MESSAGE = "MailnetMessage";
    private static final String TARGET = "MailnetMessageTarget";

    private static MailingList newList(String name, String sendDate, String totalRecipients) throws Exception {
        // A null sendDate leaves the list unsent and editable. totalRecipients is given as text,
        // and "0" triggers the missing-recipients error.
        return list(null, name, "mailBody", "Corpo de " + name, "type", "TARGET", "targetId", "1", "emailType", "email",
                "sendType", "TO", "totalRecipients", totalRecipients, "sendDate", sendDate);
    }

    private static MailingList stored(JsonObject page) throws Exception {
        // Loads the list by the id that the page puts in its mailingList value.
        return storedList(values(page).getAsJsonObject("mailingList").get("id").getAsString());
    }

    private static JsonObject values(JsonObject page) {
        return page.getAsJsonObject("values");
    }

    /** The named page values as JSON, joined by spaces. */
    private static String values(JsonObject page, String... names) {
        // Values keep their JSON form, so strings come quoted, as in false "wiz-free".
        return String.join(" ", Stream.of(names).map(name -> values(page).get(name).toString()).toList());
    }

    private static String errors(JsonObject page) {
        return page.get("errors").toString();
    }

    @Test
    void freeMessageGoesToTheMessageStepValidatesOtherRecipientsAndSaves() throws Exception {
        var admin = login("admin");
        // A free message skips the target steps: the stage stays MailnetMessage at step 4, with
        // justCreated true.
        JsonObject page = admin.submit(MESSAGE, "step1", "messageType", "FREE_MESSAGE", "submitAction", "Seguinte");
        assertEquals(MESSAGE, page.get("stage").getAsString());
        assertEquals("4 true", values(page, "step", "justCreated"));
        MailingList list = stored(page);
        assertEquals(List.of("FREE_MESSAGE", "admin"), List.of(list.getType(), list.getCreationUser()));
        Long id = list.getId();

        page = admin.submit(MESSAGE, "step4", "mailingListID", id, "subject", "wiz-free", "messageText", "Texto");
        // Free messages require otherRecipients.
        assertEquals("{\"otherRecipients\":[{\"message\":\"Outros destinatários\",\"type\":\"MISSING\"}]}", errors(page));
        page = admin.submit(MESSAGE, "step4", "mailingListID", id, "subject", "wiz-free", "messageText", "Texto",
                "otherRecipients", "a@example.org,mau,b@x");
        // Only the invalid addresses are listed, in input order.
        assertEquals("{\"otherRecipients\":[{\"message\":\"Emails inválidos: mau,b@x\",\"type\":\"CONSTRAINT\"}]}", errors(page));
        // The list keeps a null name until a valid submit.
        assertNull(storedList(id).getName(), "nothing saved while invalid");

        admin.ajax("POST", MESSAGE, null, null, "_formsubmitted", "step4", "mailingListID", id, "subject", "wiz-free",
                "messageText", "Texto", "fromAddress", "de@example.org", "otherRecipients", "a@example.org");
        list = storedList(id);
        assertEquals(List.of("wiz-free", "Texto", "de@example.org", "a@example.org"),
                List.of(list.getName(), list.getMailBody(), list.getFromAddress(), list.getCustomRecipients()));

        // resetSession on a saved list loads it into a new session definition, which is no longer
        // justCreated.
        page = admin.page(MESSAGE, "mailingListID", id, "resetSession", "true");
        assertEquals("false \"wiz-free\"", values(page, "justCreated", "subject"), "a new definition in the session");
        // Without a list, the reset still opens the page.
        assertEquals(200, admin.page(MESSAGE, "resetSession", "true").get("status").getAsInt(), "no list to reset");
    }

    @Test
    void replicateCopiesTheListAndItsDocumentsAndRedirectsToStepTwo() throws Exception {
        MailingList original = newList("wiz-replicate", "01-03-2024", "3");
        // A document attached to the original, which is expected on the copy too.
        DocumentRepositoryEntry file = document(original, "wiz.txt");

        JsonObject page = login("admin").page(MESSAGE, "replicateMailingListID", original.getId());
        // Replicating redirects to the target step, at step 2.
        assertEquals("[\"MailnetMessageTarget\"]", page.get("redirects").toString());
        assertEquals("GOFORIT", page.getAsJsonObject("headers").get("X-Frame-Options").getAsString());
        assertEquals("2", values(page, "step"));
        MailingList copy = stored(page);
        // The copy is a new list with the original's name, body and type.
        assertNotEquals(original.getId(), copy.getId());
        assertEquals(List.of("wiz-replicate", "Corpo de wiz-replicate", "TARGET"),
                List.of(copy.getName(), copy.getMailBody(), copy.getType()));
        // The copy lists the same document id, not a new document.
        assertEquals(List.of(file.getId()), files(copy.getId()).stream().map(DocumentRepositoryEntry::getId).toList());
    }

    @Test
    void targetWizardWalksTargetRecipientsAndMessageStepsAndGoesBack() throws Exception {
        var admin = login("admin");
        Long id = stored(admin.submit(MESSAGE, "step1", "messageType", "TARGET", "submitAction", "Seguinte")).getId();

        JsonObject page = admin.submit(TARGET, "step2", "mailingListID", id, "targetID", "1", "emailOptionId", "email",
                "submitAction", "Seguinte");
        // step2 with Seguinte redirects to the message stage at step 3 and marks the target as
        // changed.
        assertEquals("[\"MailnetMessage\"]", page.get("redirects").toString());
        assertEquals("3 true", values(page, "step", "hasChanged"));
        MailingList list = storedList(id);
        // Send type TO is filled in, although step2 was not given one.
        assertEquals(List.of(1L, "email", "TO", "TARGET"),
                List.of(list.getTargetId(), list.getEmailType(), list.getSendType(), list.getType()));

        assertEquals("4", values(admin.submit(MESSAGE, "step3", "mailingListID", id, "submitAction", "Seguinte"), "step"));
        page = admin.submit(MESSAGE, "step4", "mailingListID", id, "submitAction", "Anterior");
        // Anterior goes back to step 3 with no errors, although subject and text are absent.
        assertEquals("{} 3", errors(page) + " " + values(page, "step"), "Anterior skips the validation");
        page = admin.page(MESSAGE, "mailingListID", id, "resetSession", "true");
        // A reset on this target list redirects to the target step.
        assertEquals("[\"MailnetMessageTarget\"]", page.get("redirects").toString(), "the reset is not carried on");

        Long none = newList("wiz-zero", null, "0").getId();
        page = admin.submit(MESSAGE, "step4", "mailingListID", none, "subject", "s", "messageText", "t");
        // Zero recipients is reported as MISSING, even with a subject and a text.
        assertTrue(errors(page).contains("MISSING"), "zero recipients");
    }

    @Test
    void targetStepMarksChangesAndAnswersEmailOptionsAndConsents() throws Exception {
        var admin = login("admin");
        Long id = newList("wiz-target", null, "3").getId();
        admin.page(TARGET, "mailingListID", id);
        JsonObject page = admin.submit(TARGET, "step2", "mailingListID", id, "targetID", "1", "emailOptionId", "email");
        // The same target 1 and option email as stored, so nothing has changed.
        assertEquals("false", values(page, "hasChanged"), "same target and option");
        page = admin.submit(TARGET, "step2", "mailingListID", id, "targetID", "1", "emailOptionId", "email_inst");
        // Switching to email_inst marks a change and stores the new option.
        assertEquals("true", values(page, "hasChanged"));
        assertEquals("email_inst", storedList(id).getEmailType());
        assertEquals("{\"success\":true,\"total\":2,\"result\":[{\"key\":\"email\",\"value\":\"Email pessoal\"},"
                + "{\"key\":\"email_inst\",\"value\":\"Email institucional\"}]}", admin.ajax("GET", TARGET, "emailOptions", null, "targetID", "1"));

        // The answer depends on the target: target 1 needs consent, while target 2 is enabled for
        // all.
        assertEquals("Consentimento ativo: só recebem os que o deram", admin.ajax("GET", TARGET, "consentsInformation", null, "targetID", "1"));
        assertEquals("Consentimento autorizado para todos os utilizadores", admin.ajax("GET", TARGET, "consentsInformation", null, "targetID", "2"));
        // The answer follows the current content of rgpd.properties in the settings folder. Its
        // bytes are kept so finally can restore the file.
        Path rgpd = settingsFolder().toPath().resolve("rgpd.properties");
        byte[] states = Files.readAllBytes(rgpd);
        try {
            Files.writeString(rgpd, "emailConsent=CONSENT_ENABLE\n");
            // With only emailConsent=CONSENT_ENABLE in the file, target 2 reports that no consents
            // are defined.
            assertEquals("Sem consentimentos definidos", admin.ajax("GET", TARGET, "consentsInformation", null, "targetID", "2"));
        } finally {
            Files.write(rgpd, states);
        }
    }

    @Test
    void pageValuesDescribeTheListTheOptionsAndTheFromAddresses() throws Exception {
        var admin = login("admin");
        JsonObject page = admin.page(MESSAGE, "mailingListID", newList("wiz-page", null, "3").getId());
        // The summary holds the target, e-mail type and send type, and recipientsMessage uses
        // totalRecipients 3. The unsent list opens at step 2 and is editable.
        assertEquals("{\"Público-alvo\":\"Alunos de LEI\",\"Tipo de email\":\"email\",\"Tipo de envio\":\"TO\"} \"A mensagem tem 3 "
                + "destinatários\" 2 true", values(page, "descriptionSummary", "recipientsMessage", "step", "mailingListEditable"));
        assertEquals("TARGET FREE_MESSAGE", keys(page, "typeOptions", "key"));
        assertEquals("Mensagem para público-alvo Mensagem livre", keys(page, "typeOptions", "value"));
        // Send types are offered in the order TO, CC, BCC.
        assertEquals("{\"success\":true,\"total\":3,\"result\":[{\"key\":\"TO\",\"value\":\"TO\"},{\"key\":\"CC\",\"value\":\"CC\"},"
                + "{\"key\":\"BCC\",\"value\":\"BCC\"}]}", admin.ajax("GET", MESSAGE, "sendType", null));
        // Opening the page copies the presentation's maximum document size into the session.
        assertEquals(PresentationConfiguration.getInstance().getMaxDocumentSize(), admin.session().getAttribute("MaxDocumentSize"));

        page = admin.page(MESSAGE, "mailingListID", newList("wiz-page-sent", "01-03-2024", "3").getId());
        // A sent list is not editable and opens at step 4.
        assertEquals("false 4", values(page, "mailingListEditable", "step"));

        String defaultFrom = BulkMailConfiguration.getInstance(mailnet()).getDefaultFromAddress();
        MailNetConfiguration configuration = MailNetConfiguration.getInstance();
        String fromAddress = configuration.getFromAddress();
        // Two comma-separated from addresses. Finally restores them and removes the group mapping.
        configuration.setFromAddress("geral@example.org,apoio@example.org");
        MailNetAPI.getRestrictedAccountByGroup().put("wizperfil", mailnet().getId());
        try {
            // For the admin, the default address comes first, then each configured one.
            assertEquals(defaultFrom + " geral@example.org apoio@example.org", fromList(admin));
            // docente1 gets the default and its own two addresses, not the configured ones.
            assertEquals(defaultFrom + " bruno@example.org bruno@docentes.example.org", fromList(login("docente1")));
            // A restricted user gets only the configured addresses, without the default.
            assertEquals("geral@example.org apoio@example.org", fromList(login("wizrestrito", "wizperfil", null)));
        } finally {
            configuration.setFromAddress(fromAddress);
            MailNetAPI.getRestrictedAccountByGroup().remove("wizperfil");
        }
    }

    private static String fromList(HostTestSupport client) {
        // Opens the message page for that client and joins the keys of its from-address list.
        return keys(client.page(MESSAGE), "emailFormAddressList", "key");
    }

    /** A field of the rows of a page value, joined by spaces. */
    private static String keys(JsonObject page, String value, String field) {
        return String.join(" ", column(values(page).getAsJsonArray(value), field));
    }
}
