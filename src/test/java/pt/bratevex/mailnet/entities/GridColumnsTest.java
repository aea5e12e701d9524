package pt.bratevex.mailnet.entities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import pt.bratevex.dif.controller.objects.DIFSessionImpl;
import pt.bratevex.dif.controller.security.objects.DIFUserImpl;
import pt.bratevex.dif.model.sql.GenericBeanAttributes;
import pt.bratevex.dif.presentation.views.jsp.interfaces.IDocumentContribution;
import pt.bratevex.dif.presentation.views.jsp.objects.contributions.JavaScriptDocumentContribution;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.mailnet.entities.mail.calcfields.ConsentStatusCalcField;
import pt.bratevex.mailnet.entities.mail.calcfields.EmailBodyCalcfield;
import pt.bratevex.mailnet.model.data.MailingList;
import pt.bratevex.mailnet.model.data.MailingListEntries;

/** J28: the project's grid columns over records built here. */
class GridColumnsTest {

    private static final Map<String, String> MESSAGES = Map.of("replicateMailingListAction", "Replicar",
            "replicateMailingList", "Replicar a lista", "sendMailingListAction", "Enviar", "consentGiven", "Dado",
            "consentNotGiven", "Recusado", "consentActive", "Ativo", "consentInative", "Inativo");

    private static MailingList list(Long id, Date sendDate) {
        MailingList list = new MailingList();
        list.setId(id);
        list.setSendDate(sendDate);
        return list;
    }

    private static MailingListEntries entry(Long id, String status, String selected) {
        MailingListEntries entry = new MailingListEntries();
        entry.setId(id);
        entry.setStatus(status);
        entry.setSelected(selected);
        return entry;
    }

    private static String script(AbstractCalcField field, String id) throws Exception {
        List<IDocumentContribution> contributions = field.getContributions(null, "calc");
        assertEquals(1, contributions.size());
        assertEquals(id, contributions.get(0).getId());
        return ((JavaScriptDocumentContribution) contributions.get(0)).getJavaScript();
    }

    @Test
    void actionLinksReplicateAlwaysAndOpenSentListsInTheirStage() throws Exception {
        AbstractCalcField[] fields = { new pt.bratevex.mailnet.entities.mail.calcfields.MailingListActionCalcField(MESSAGES),
                new pt.bratevex.mailnet.entities.backoffice.calcfields.MailingListActionCalcField(MESSAGES) };
        String[] stages = { "MailnetMessage", "SendMessageConfiguration" };
        String replicate = "<a href=\"javascript:mostraDialog();\" title=\"Replicar a lista\">Replicar</a>";
        for (int i = 0; i < fields.length; i++) {
            assertEquals(replicate, fields[i].getValue(list(7L, null), "actionsCalc"));
            assertEquals(replicate + " | <a href=\"page?stage=" + stages[i] + "&amp;mailingListID=7\" title=\"Enviar\">Enviar</a>",
                    fields[i].getValue(list(7L, new Date()), "actionsCalc"));
            assertTrue(script(fields[i], "efectuarPedidoRevisaoNota").contains("function mostraDialog(){\n  funcreplicateMailingListDialog();"));
        }
    }

    @Test
    void selectionCheckboxOnlyForPendingEntriesOfAnUnsentList() {
        AbstractCalcField[] fields = { new pt.bratevex.mailnet.entities.mail.calcfields.SelectRecipientsCalc(list(1L, null)),
                new pt.bratevex.mailnet.entities.backoffice.calcfields.SelectRecipientsCalc(list(1L, null)) };
        String[] clicks = { "toogleItem(this,3)", "toogleItem(this, '3')" };
        for (int i = 0; i < fields.length; i++) {
            assertEquals("<input class=\"valignmiddle\" name=\"recipientId-3\" onclick=\"" + clicks[i]
                    + "\" checked=\"true\" type=\"checkbox\"/> ", fields[i].getValue(entry(3L, "PENDING", "S"), "c"));
            assertTrue(!fields[i].getValue(entry(3L, "PENDING", "N"), "c").contains("checked"));
            assertEquals("-", fields[i].getValue(entry(3L, "SENT", "S"), "c"));
        }
        assertEquals("-", new pt.bratevex.mailnet.entities.mail.calcfields.SelectRecipientsCalc(list(1L, new Date()))
                .getValue(entry(3L, "PENDING", "S"), "c"));
        assertEquals("-", new pt.bratevex.mailnet.entities.backoffice.calcfields.SelectRecipientsCalc(null)
                .getValue(entry(3L, "PENDING", "S"), "c"));
    }

    @Test
    void userDetailsComeFromTheIdentityManagerThroughTheSessionCaches() throws Exception {
        DIFSessionImpl session = new DIFSessionImpl();
        GenericBeanAttributes admin = new GenericBeanAttributes(Map.of("username", "admin", "creator", "docente1"));
        assertEquals("admin@example.org", new pt.bratevex.mailnet.entities.mail.calcfields.DIFUserCacheDetailsCalcField(
                session, "email").getValue(admin, "c"));
        assertEquals("Bruno Docente", new pt.bratevex.mailnet.entities.backoffice.calcfields.DIFUserCacheDetailsCalcField(
                session, "creator", "name").getValue(admin, "c"));
        assertEquals(2, ((Map<?, ?>) session.getAttribute("UsersCacheForCalcField")).size());
        assertNull(new pt.bratevex.mailnet.entities.mail.calcfields.DIFUserCacheDetailsCalcField(session, "email")
                .getValue(new GenericBeanAttributes(Map.of("username", "nobody")), "c"));
        assertTrue(pt.bratevex.mailnet.entities.backoffice.calcfields.DIFUserCacheDetailsCalcField.getCachedAllUsers(session)
                .keySet().containsAll(List.of("admin", "docente1", "aluno1")));

        AbstractCalcField[] profiles = { new pt.bratevex.mailnet.entities.mail.calcfields.DIFUserCacheDetailsCalcField(session, "profile"),
                new pt.bratevex.mailnet.entities.backoffice.calcfields.DIFUserCacheDetailsCalcField(session, "profile") };
        DIFUserImpl promoted = new DIFUserImpl("admin", "Administrador", "boss@example.org", "AccountAdministrators", List.of(), Map.of());
        for (AbstractCalcField profile : profiles) {
            assertEquals("bo", profile.getValue(admin, "c"));
        }
        // The cached user, updated in the session, is what later columns read.
        pt.bratevex.mailnet.entities.mail.calcfields.DIFUserCacheDetailsCalcField.updateUserInCache(session, promoted);
        assertEquals("a", profiles[0].getValue(admin, "c"));
        assertEquals("boss@example.org", new pt.bratevex.mailnet.entities.backoffice.calcfields.DIFUserCacheDetailsCalcField(
                session, "email").getValue(admin, "c"));
        assertEquals("boss@example.org", pt.bratevex.mailnet.entities.backoffice.calcfields.DIFUserCacheDetailsCalcField
                .getCachedAllUsers(session).get("admin").getEmail());
    }

    @Test
    void consentStatusAndEmailBodyColumns() throws Exception {
        ConsentStatusCalcField consent = new ConsentStatusCalcField(MESSAGES);
        MailingListEntries entry = entry(5L, "SENT", "S");
        String[][] cases = { { "CONSENT_GRANTED", "positive.png", "Dado" }, { "CONSENT_NOT_GRANTED", "popup_error.png", "Recusado" },
                { "ENABLED_FOR_ALL", "icontable_yes.png", "Ativo" }, { "DISABLED_FOR_ALL", "icontable_no.png", "Inativo" } };
        for (String[] c : cases) {
            entry.setConsentStatus(c[0]);
            String value = consent.getValue(entry, "c");
            assertTrue(value.contains(c[1]) && value.contains("title=\"" + c[2] + "\"> " + c[2]), value);
        }
        entry.setConsentStatus(null);
        assertEquals("", consent.getValue(entry, "c"));

        EmailBodyCalcfield body = new EmailBodyCalcfield();
        assertEquals("-", body.getValue(entry, "c"));
        entry.setEmailBody("Caro 'Rui',\nsegue a <b>convocatória</b> para a reunião");
        assertEquals("<a href=\"javascript:updateLog(5,'Caro \\'Rui\\',\\nsegue a &lt;b&gt;convocatória&lt;/b&gt; para a reunião' )\""
                + " title=\"Caro 'Rui',\nsegue a &lt;b&gt;convocatória&lt;/b&gt; para a reunião\">Caro 'Rui',\nsegue a &lt;b&gt;convoca</a>",
                body.getValue(entry, "c"));
        assertTrue(script(body, "updateLog").startsWith("function updateLog(id, description){"));
    }
}
