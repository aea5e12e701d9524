/*
 * Checks two of the survey platform's target list stages through the host: TargetListList's action
 * buttons and the view that TargetListPersons opens.
 */
package pt.bratevex.mailnet.entities.backoffice;

import static org.junit.jupiter.api.Assertions.*;
import static pt.bratevex.mailnet.HostTestSupport.*;

import org.junit.jupiter.api.Test;

import com.google.gson.*;

/** The survey platform's target list stages as MailNet serves them. */
class TargetListStagesTest {

    @Test
    void targetListListOffersBackAndCreateMessageWithLabelsFromItsMessages() {
        var docente = login("docente1");
        JsonArray actions = docente.page("TargetListList").getAsJsonObject("values").getAsJsonArray("actions");

        // Labels, types and URLs are read column by column from the same two actions, so their
        // order must match.
        assertArrayEquals(new String[] { "Voltar", "Criar mensagem" }, column(actions, "label"));
        assertArrayEquals(new String[] { "BACK", "ADD" }, column(actions, "type"));
        String[] stages = { "MailingListConsultation", "MailnetMessage" }, urls = column(actions, "url");
        // Each URL's stage is also opened, to show that the link leads to a working stage.
        for (int i = 0; i < 2; i++) {
            assertEquals("page?stage=" + stages[i], urls[i]);
            assertEquals(stages[i], docente.page(stages[i]).get("stage").getAsString(), "the link opens its stage");
        }
    }

    @Test
    void targetListPersonsOpensWithItsView() {
        JsonObject page = login("admin").page("TargetListPersons");

        assertEquals(200, page.get("status").getAsInt());
        // The stage renders the survey platform's own JSP.
        assertEquals("comquest/bo/targetListPersons.jsp", page.get("view").getAsString());
    }
}
