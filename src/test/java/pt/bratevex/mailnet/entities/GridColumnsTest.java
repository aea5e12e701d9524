/*
 * Builds grid columns directly over beans and asserts the exact HTML they produce and the scripts
 * they contribute. Where a column exists in both packages, both() creates the mail variant at
 * index 0 and the backoffice variant at index 1. Each loop then compares them side by side, with
 * per-index arrays holding the parts that differ. The message map stands in for the translations
 * the columns look up.
 */
package pt.bratevex.mailnet.entities;

import static org.junit.jupiter.api.Assertions.*;
import static pt.bratevex.mailnet.HostTestSupport.set;

import java.util.*;

import org.junit.jupiter.api.Test;

import pt.bratevex.dif.controller.interfaces.IDIFSession;
import pt.bratevex.dif.controller.objects.DIFSessionImpl;
import pt.bratevex.dif.controller.security.objects.*;
import pt.bratevex.dif.model.sql.GenericBeanAttributes;
import pt.bratevex.dif.presentation.views.jsp.objects.contributions.JavaScriptDocumentContribution;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.mailnet.entities.backoffice.calcfields.*;
import pt.bratevex.mailnet.entities.mail.calcfields.ConsentStatusCalcField;
import pt.bratevex.mailnet.entities.mail.calcfields.EmailBodyCalcfield;
import pt.bratevex.mailnet.model.data.*;

/** The project's grid columns (mail and backoffice variants) over records built here. */
class GridColumnsTest {

    /**
     * Each value is the text the assertions expect in a title or a link caption.
     */
    private static final Map<String, String> MESSAGES = Map.of("replicateMailingListAction", "Replicar",
            "replicateMailingList", "Replicar a lista", "sendMailingListAction", "Enviar", "consentGiven", "Dado",
            "consentNotGiven", "Recusado", "consentActive", "Ativo", "consentInative", "Inativo");

    /** The mail variant, then the backoffice one, of a column, made with the same arguments. */
    private static AbstractCalcField[] both(Class<?> backoffice, Class<?>[] types, Object... args) throws Exception {
        // The mail variant is found through the backoffice class's simple name, so both variants
        // must share that name and have a public constructor with the given parameter types.
        Class<?> mail = Class.forName("pt.bratevex.mailnet.entities.mail.calcfields." + backoffice.getSimpleName());
        return new AbstractCalcField[] { (AbstractCalcField) mail.getConstructor(types).newInstance(args),
                (AbstractCalcField) backoffice.getConstructor(types).newInstance(args) };
    }

    private static MailingList list(Date sendDate) throws Exception {
        // set converts the string "7" to the type of the id property. The id shows up in links as
        // mailingListID=7.
        return set(new MailingList(), "id", "7", "sendDate", sendDate);
    }

    private static MailingListEntries entry(String status, String selected) throws Exception {
        // With id "3", the checkbox is named recipientId-3 and the updateLog call receives 3.
        return set(new MailingListEntries(), "id", "3", "status", status, "selected", selected);
    }

    private static String script(AbstractCalcField field, String id) throws Exception {
        // The field must contribute exactly one piece, with the given id, and that piece is cast
        // to a script contribution.
        var contributions = field.getContributions(null, "calc");
        assertEquals(List.of(id), contributions.stream().map(contribution -> contribution.getId()).toList());
        return ((JavaScriptDocumentContribution) contributions.get(0)).getJavaScript();
    }

    @Test
    void actionLinksReplicateAlwaysAndOpenSentListsInTheirStage() throws Exception {
        AbstractCalcField[] fields = both(MailingListActionCalcField.class, new Class<?>[] { Map.class }, MESSAGES);
        // The stage order follows both(): the mail variant first, then the backoffice one.
        String[] stages = { "MailnetMessage", "SendMessageConfiguration" };
        String replicate = "<a href=\"javascript:mostraDialog();\" title=\"Replicar a lista\">Replicar</a>";
        for (int i = 0; i < 2; i++) {
            // A list with no send date gets only the replicate link. Once it has a date, the send
            // link is appended, with its ampersand escaped as &amp;.
            assertEquals(replicate, fields[i].getValue(list(null), "c"));
            assertEquals(replicate + " | <a href=\"page?stage=" + stages[i] + "&amp;mailingListID=7\" title=\"Enviar\">Enviar</a>",
                    fields[i].getValue(list(new Date()), "c"));
            assertTrue(script(fields[i], "efectuarPedidoRevisaoNota").contains("funcreplicateMailingListDialog();"));
        }
    }

    @Test
    void selectionCheckboxOnlyForPendingEntriesOfAnUnsentList() throws Exception {
        Class<?>[] types = { MailingList.class };
        // The columns are tied to a list when they are built, so unsent and sent lists need
        // separate instances.
        AbstractCalcField[] unsent = both(SelectRecipientsCalc.class, types, list(null)), sent = both(SelectRecipientsCalc.class, types, list(new Date()));
        // The variants differ only in the click handler: the mail variant passes the id unquoted
        // and the backoffice variant passes it quoted.
        String[] clicks = { "toogleItem(this,3)", "toogleItem(this, '3')" };
        for (int i = 0; i < 2; i++) {
            assertEquals("<input class=\"valignmiddle\" name=\"recipientId-3\" onclick=\"" + clicks[i]
                    + "\" checked=\"true\" type=\"checkbox\"/> ", unsent[i].getValue(entry("PENDING", "S"), "c"));
            assertFalse(unsent[i].getValue(entry("PENDING", "N"), "c").contains("checked"));
            // Only PENDING entries of an unsent list get a checkbox. Any other status, or any
            // entry of a sent list, shows "-".
            assertEquals("-", unsent[i].getValue(entry("SENT", "S"), "c"));
            assertEquals("-", sent[i].getValue(entry("PENDING", "S"), "c"));
        }
    }

    @Test
    void userDetailsComeFromTheIdentityManagerThroughTheSessionCaches() throws Exception {
        GenericBeanAttributes record = new GenericBeanAttributes(Map.of("username", "admin", "creator", "docente1"));
        DIFUserImpl promoted = new DIFUserImpl("admin", "Chefe", "c@example.org", "AccountAdministrators", List.of(), Map.of());
        Class<?>[] types = { IDIFSession.class, String.class, String.class };
        for (int i = 0; i < 2; i++) {
            // A new session for each variant keeps caches filled in the first loop from leaking
            // into the second.
            DIFSessionImpl session = new DIFSessionImpl();
            AbstractCalcField name = both(DIFUserCacheDetailsCalcField.class, types, session, "creator", "name")[i];
            // The backoffice variant's two-argument constructor reads the same username field,
            // since both give "bo" for admin.
            AbstractCalcField profile = i == 0 ? both(DIFUserCacheDetailsCalcField.class, types, session, "username", "profile")[0]
                    : new DIFUserCacheDetailsCalcField(session, "profile");
            assertEquals(List.of("Bruno Docente", "bo"), List.of(name.getValue(record, "c"), profile.getValue(record, "c")));
            // A username the identity manager does not know gives null.
            assertNull(profile.getValue(new GenericBeanAttributes(Map.of("username", "nobody")), "c"));
            // The cache holds every user, including aluno1, which no record here refers to.
            assertTrue(DIFUserCacheDetailsCalcField.getCachedAllUsers(session).containsKey("aluno1"));
            // Updated in the session caches (never created by the update), a user is what the columns read from then on.
            name.getClass().getMethod("updateUserInCache", IDIFSession.class, IDIFUser.class).invoke(null, session, promoted);
            // After the update, the profile column reads the promoted user's profile and shows "a"
            // instead of "bo".
            assertEquals("a", profile.getValue(record, "c"));
            assertEquals("Chefe", DIFUserCacheDetailsCalcField.getCachedAllUsers(session).get("admin").getName());
        }
    }

    @Test
    void consentStatusAndEmailBodyColumns() throws Exception {
        ConsentStatusCalcField consent = new ConsentStatusCalcField(MESSAGES);
        MailingListEntries entry = entry("SENT", "S");
        String[][] cases = { { "CONSENT_GRANTED", "positive.png", "Dado" }, { "CONSENT_NOT_GRANTED", "popup_error.png", "Recusado" },
                { "ENABLED_FOR_ALL", "icontable_yes.png", "Ativo" }, { "DISABLED_FOR_ALL", "icontable_no.png", "Inativo" } };
        for (String[] c : cases) {
            entry.setConsentStatus(c[0]);
            String value = consent.getValue(entry, "c");
            assertTrue(value.contains(c[1]) && value.contains("title=\"" + c[2] + "\"> " + c[2]), value);
        }
        entry.setConsentStatus(null);
        // A null consent status gives an empty string, while a missing email body gives "-".
        assertEquals("", consent.getValue(entry, "c"));

        EmailBodyCalcfield body = new EmailBodyCalcfield();
        assertEquals("-", body.getValue(entry, "c"));
        entry.setEmailBody("Caro 'Rui',\n<b>convocatória</b> já a 5%"); // link text: the first 30 characters
        // Inside the updateLog argument, quotes and the newline are backslash-escaped, the text is
        // HTML-escaped twice with accents as named entities, and % becomes %25. The title is
        // escaped once. The first 30 raw characters end at "</b", so the caption is cut at that
        // point before it is escaped.
        assertEquals("<a href=\"javascript:updateLog(3,'Caro \\'Rui\\',\\n&amp;lt;b&amp;gt;convocat&amp;oacute;ria&amp;lt;/b&amp;gt; j&amp;aacute; a 5%25' )\""
                + " title=\"Caro 'Rui',\n&lt;b&gt;convocatória&lt;/b&gt; já a 5%\">Caro 'Rui',\n&lt;b&gt;convocatória&lt;/b</a>", body.getValue(entry, "c"));
        assertTrue(script(body, "updateLog").startsWith("function updateLog(id, description){"));
    }
}
