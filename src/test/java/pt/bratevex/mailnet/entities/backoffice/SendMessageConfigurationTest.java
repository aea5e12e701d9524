package pt.bratevex.mailnet.entities.backoffice;

import static org.junit.jupiter.api.Assertions.*;
import static pt.bratevex.mailnet.HostTestSupport.*;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.google.gson.JsonObject;

import pt.bratevex.comquest.business.api.ComQuestAPI;
import pt.bratevex.dif.dem.annotations.mailnet.users.BackOfficeUserMailNet;
import pt.bratevex.mailnet.model.data.*;

/** J2 and J3: the SendMessageConfiguration page and its messageDefinition form. */
class SendMessageConfigurationTest {

    private static final String STAGE = "SendMessageConfiguration";

    private static MailingList newList(Account account, String name, String sendDate) throws Exception {
        return list(account, name, "mailBody", "Corpo de " + name, "targetId", "1", "customRecipients", "outro@example.org",
                "sendDate", sendDate);
    }

    private static MailingList byName(String name) throws Exception {
        return service().getMailingListDataSet().query().equals("name", name).singleValue();
    }

    @Test
    void j2PageLoadsOrReplicatesAListOfTheUsersAccountAndRedirectsForAnotherAccount() throws Exception {
        var admin = login("admin");
        JsonObject values = admin.page(STAGE, "mailingListID", newList(null, "smc-j2-own", null).getId()).getAsJsonObject("values");
        JsonObject list = values.getAsJsonObject("mailingList");
        assertEquals(List.of("Corpo de smc-j2-own", "smc-j2-own", "outro@example.org", true), List.of(values.get("messageText").getAsString(),
                list.get("name").getAsString(), list.get("customRecipients").getAsString(), values.get("mailingListEditable").getAsBoolean()));
        assertInstanceOf(BackOfficeUserMailNet.class, admin.session().getAttribute("BACKOFFICE_USER"));

        JsonObject page = admin.page(STAGE, "replicateMailingListID", newList(null, "smc-j2-copy", null).getId());
        values = page.getAsJsonObject("values");
        assertEquals("Corpo de smc-j2-copy", values.get("messageText").getAsString());
        JsonObject parameters = page.getAsJsonObject("parameters");
        assertEquals(List.of("smc-j2-copy", 1L, "outro@example.org"), List.of(parameters.get("subject").getAsString(),
                parameters.get("targetID").getAsLong(), parameters.get("otherRecipients").getAsString()));
        assertTrue(values.get("mailingList").isJsonNull(), "replicating loads the values, not the list");

        Long foreign = newList(account("smc-other"), "smc-j2-foreign", null).getId();
        for (String parameter : new String[] { "mailingListID", "replicateMailingListID" }) {
            assertEquals("[\"MailingListConsultation\"]", admin.page(STAGE, parameter, foreign).get("redirects").toString(), parameter);
        }
    }

    @Test
    void j3MessageDefinitionSavesNewAndEditableListsAndKeepsASentOne() throws Exception {
        var admin = login("admin");
        admin.submit(STAGE, "messageDefinition", "subject", "smc-j3-new", "messageText", "Olá", "targetID", "1",
                "otherRecipients", "a@example.org", "submitAction", "Gravar");
        MailingList saved = byName("smc-j3-new");
        assertEquals(List.of("mailnet", "Olá", 1L, "a@example.org", ComQuestAPI.getTargetTotal(1L), 0L, "admin"),
                List.of(saved.getAccount().getName(), saved.getMailBody(), saved.getTargetId(), saved.getCustomRecipients(),
                        saved.getTotalRecipients(), saved.getTotalEmptyEmail() + saved.getTotalInvalidEmail() + saved.getTotalSendEmail(),
                        saved.getCreationUser()));
        assertNull(admin.session().getAttribute("mailingListSession"), "only the sendMessage action keeps the list");

        admin.submit(STAGE, "messageDefinition", "mailingListID", saved.getId(), "subject", "smc-j3-edited",
                "messageText", "Olá de novo", "targetID", "1", "submitAction", "Enviar mensagem");
        MailingList edited = byName("smc-j3-edited");
        assertEquals(List.of(saved.getId(), "Olá de novo"), List.of(edited.getId(), edited.getMailBody()));
        assertEquals(saved.getId(), ((MailingList) admin.session().getAttribute("mailingListSession")).getId());

        MailingList sent = newList(null, "smc-j3-sent", "01-03-2024");
        admin.submit(STAGE, "messageDefinition", "mailingListID", sent.getId(), "subject", "smc-j3-changed",
                "messageText", "Outro", "otherRecipients", "novo@example.org");
        sent = storedList(sent.getId());
        assertEquals(List.of("smc-j3-sent", "outro@example.org"), List.of(sent.getName(), sent.getCustomRecipients()));

        admin.submit(STAGE, "messageDefinition", "subject", "smc-j3-no-text", "targetID", "1");
        assertNull(byName("smc-j3-no-text"), "a missing text is not saved");
        Long foreign = newList(account("smc-other"), "smc-j3-foreign", null).getId();
        assertEquals("[\"MailingListConsultation\"]", admin.submit(STAGE, "messageDefinition", "mailingListID", foreign,
                "subject", "smc-j3-taken", "messageText", "Outro").get("redirects").toString());
        assertEquals("smc-j3-foreign", storedList(foreign).getName());

        admin.ajax("POST", STAGE, null, null, "_formsubmitted", "messageDefinition", "subject", "smc-j3-ajax",
                "messageText", "Por AJAX", "targetID", "1");
        assertEquals(200, admin.lastStatus());
        assertEquals("Por AJAX", byName("smc-j3-ajax").getMailBody());
    }
}
