/*
 * Checks the SendMessageConfiguration stage as the admin user. It covers loading a list for
 * editing, replicating one into the form, and the messageDefinition form, which creates lists,
 * edits them or refuses to change them. Lists come from newList and are read back by name, so each
 * test uses names of its own. A list of another account leads to a redirect to
 * MailingListConsultation, both on the page and on the form.
 */
package pt.bratevex.mailnet.entities.backoffice;

import static org.junit.jupiter.api.Assertions.*;
import static pt.bratevex.mailnet.HostTestSupport.*;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.google.gson.JsonObject;

import pt.bratevex.comquest.business.api.ComQuestAPI;
import pt.bratevex.dif.dem.annotations.mailnet.users.BackOfficeUserMailNet;
import pt.bratevex.mailnet.model.data.*;

/** The SendMessageConfiguration page and its messageDefinition form. */
class SendMessageConfigurationTest {

    private static final String STAGE = "SendMessageConfiguration";

    /**
     * Fills the fields that the page copies into the form: body, target 1 and other recipients. A
     * non-null sendDate makes the list count as sent, and its form submits no longer change it.
     */
    private static MailingList newList(Account account, String name, String sendDate) throws Exception {
        return list(account, name, "mailBody", "Corpo de " + name, "targetId", "1", "customRecipients", "outro@example.org",
                "sendDate", sendDate);
    }

    private static MailingList byName(String name) throws Exception {
        // The tests expect null from here when nothing was saved under the name.
        return service().getMailingListDataSet().query().equals("name", name).singleValue();
    }

    @Test
    void pageLoadsOrReplicatesAListOfTheUsersAccountAndRedirectsForAnotherAccount() throws Exception {
        var admin = login("admin");
        JsonObject values = admin.page(STAGE, "mailingListID", newList(null, "smc-page-own", null).getId()).getAsJsonObject("values");
        JsonObject list = values.getAsJsonObject("mailingList");
        // messageText comes from mailBody, and a list with no send date is editable.
        assertEquals(List.of("Corpo de smc-page-own", "smc-page-own", "outro@example.org", true), List.of(values.get("messageText").getAsString(),
                list.get("name").getAsString(), list.get("customRecipients").getAsString(), values.get("mailingListEditable").getAsBoolean()));
        // Opening the page stores a BackOfficeUserMailNet in the session under BACKOFFICE_USER.
        assertInstanceOf(BackOfficeUserMailNet.class, admin.session().getAttribute("BACKOFFICE_USER"));

        JsonObject page = admin.page(STAGE, "replicateMailingListID", newList(null, "smc-page-copy", null).getId());
        values = page.getAsJsonObject("values");
        assertEquals("Corpo de smc-page-copy", values.get("messageText").getAsString());
        JsonObject parameters = page.getAsJsonObject("parameters");
        // Replicating fills the form parameters instead: subject from the name, targetID from the
        // target, and otherRecipients from customRecipients.
        assertEquals(List.of("smc-page-copy", 1L, "outro@example.org"), List.of(parameters.get("subject").getAsString(),
                parameters.get("targetID").getAsLong(), parameters.get("otherRecipients").getAsString()));
        assertTrue(values.get("mailingList").isJsonNull(), "replicating loads the values, not the list");

        Long foreign = newList(account("smc-other"), "smc-page-foreign", null).getId();
        for (String parameter : new String[] { "mailingListID", "replicateMailingListID" }) {
            assertEquals("[\"MailingListConsultation\"]", admin.page(STAGE, parameter, foreign).get("redirects").toString(), parameter);
        }
    }

    @Test
    void messageDefinitionSavesNewAndEditableListsAndKeepsASentOne() throws Exception {
        var admin = login("admin");
        admin.submit(STAGE, "messageDefinition", "subject", "smc-form-new", "messageText", "Olá", "targetID", "1",
                "otherRecipients", "a@example.org", "submitAction", "Gravar");
        MailingList saved = byName("smc-form-new");
        // The recipient total comes from the survey platform's count for target 1. The other three
        // counters start at zero, so their sum is 0.
        assertEquals(List.of("mailnet", "Olá", 1L, "a@example.org", ComQuestAPI.getTargetTotal(1L), 0L, "admin"),
                List.of(saved.getAccount().getName(), saved.getMailBody(), saved.getTargetId(), saved.getCustomRecipients(),
                        saved.getTotalRecipients(), saved.getTotalEmptyEmail() + saved.getTotalInvalidEmail() + saved.getTotalSendEmail(),
                        saved.getCreationUser()));
        assertNull(admin.session().getAttribute("mailingListSession"), "only the sendMessage action keeps the list");

        // 'Enviar mensagem' edits the same list and then keeps it in the session under
        // mailingListSession.
        admin.submit(STAGE, "messageDefinition", "mailingListID", saved.getId(), "subject", "smc-form-edited",
                "messageText", "Olá de novo", "targetID", "1", "submitAction", "Enviar mensagem");
        MailingList edited = byName("smc-form-edited");
        assertEquals(List.of(saved.getId(), "Olá de novo"), List.of(edited.getId(), edited.getMailBody()));
        assertEquals(saved.getId(), ((MailingList) admin.session().getAttribute("mailingListSession")).getId());

        MailingList sent = newList(null, "smc-form-sent", "01-03-2024");
        // The list has a send date, so the changed subject and recipients are ignored.
        admin.submit(STAGE, "messageDefinition", "mailingListID", sent.getId(), "subject", "smc-form-changed",
                "messageText", "Outro", "otherRecipients", "novo@example.org");
        sent = storedList(sent.getId());
        assertEquals(List.of("smc-form-sent", "outro@example.org"), List.of(sent.getName(), sent.getCustomRecipients()));

        // There is no messageText, so nothing is saved under this subject.
        admin.submit(STAGE, "messageDefinition", "subject", "smc-form-no-text", "targetID", "1");
        assertNull(byName("smc-form-no-text"), "a missing text is not saved");
        Long foreign = newList(account("smc-other"), "smc-form-foreign", null).getId();
        assertEquals("[\"MailingListConsultation\"]", admin.submit(STAGE, "messageDefinition", "mailingListID", foreign,
                "subject", "smc-form-taken", "messageText", "Outro").get("redirects").toString());
        assertEquals("smc-form-foreign", storedList(foreign).getName());

        // An AJAX POST that names the form in _formsubmitted saves like a normal submit and
        // answers 200.
        admin.ajax("POST", STAGE, null, null, "_formsubmitted", "messageDefinition", "subject", "smc-form-ajax",
                "messageText", "Por AJAX", "targetID", "1");
        assertEquals(200, admin.lastStatus());
        assertEquals("Por AJAX", byName("smc-form-ajax").getMailBody());
    }
}
