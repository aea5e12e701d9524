package pt.bratevex.mailnet.entities.backoffice;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import pt.bratevex.mailnet.HostTestSupport;

/** J6 and J7: the survey platform's target list stages as MailNet serves them. */
class TargetListStagesTest {

    @Test
    void j6TargetListListOffersBackAndCreateMessageWithLabelsFromItsMessages() {
        HostTestSupport docente = HostTestSupport.login("docente1");
        JsonArray actions = docente.page("TargetListList").getAsJsonObject("values").getAsJsonArray("actions");

        assertEquals(2, actions.size());
        String[][] expected = { { "Voltar", "page?stage=MailingListConsultation", "BACK" },
                { "Criar mensagem", "page?stage=MailnetMessage", "ADD" } };
        for (int i = 0; i < expected.length; i++) {
            JsonObject action = actions.get(i).getAsJsonObject();
            assertEquals(expected[i][0], action.get("label").getAsString());
            assertEquals(expected[i][1], action.get("url").getAsString());
            assertEquals(expected[i][2], action.get("type").getAsString());
            String stage = expected[i][1].substring("page?stage=".length());
            assertEquals(stage, docente.page(stage).get("stage").getAsString(), "the link opens its stage");
        }
    }

    @Test
    void j7TargetListPersonsOpensWithItsView() {
        JsonObject page = HostTestSupport.login("admin").page("TargetListPersons");

        assertEquals(200, page.get("status").getAsInt());
        assertEquals("comquest/bo/targetListPersons.jsp", page.get("view").getAsString());
    }
}
