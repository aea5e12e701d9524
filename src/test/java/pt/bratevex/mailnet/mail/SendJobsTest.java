/*
 * Tests both stages' send paths end to end through a client logged in as "mailer": test messages
 * posted as a form, and sendEmailProcess run over a mailing list. Delivery is checked in the
 * recipients' inboxes. One account and one client are shared by every test. Each test uses its own
 * subjects and addresses so that inbox lookups never pick up mail sent by another test.
 */
package pt.bratevex.mailnet.mail;

import static org.junit.jupiter.api.Assertions.*;
import static pt.bratevex.mailnet.HostTestSupport.*;

import java.util.*;
import java.util.stream.Collectors;

import javax.mail.Message.RecipientType;
import javax.mail.internet.*;

import org.junit.jupiter.api.*;

import com.google.gson.JsonObject;

import pt.bratevex.dif.controller.http.JSONResponseBuilder;
import pt.bratevex.mailnet.HostTestSupport;
import pt.bratevex.mailnet.config.MailNetConfiguration;
import pt.bratevex.mailnet.model.data.*;

/** SendMessageConfiguration's and MailnetMessage's sending through the host dispatcher to GreenMail. */
class SendJobsTest {

    static Account account;
    static HostTestSupport client;

    @BeforeAll
    static void setUp() throws Exception {
        account = mailAccount("mail-jobs", null);
        client = login("mailer", "funcionarios", account);
    }

    /**
     * targetId names the target whose records give the addresses, and customRecipients adds more
     * as a comma-separated list; the seeded totalRecipients of 4 is overwritten when the list is
     * processed.
     */
    static MailingList list(String name, String body, String targetId, String otherRecipients) throws Exception {
        return HostTestSupport.list(account, name, "mailBody", body, "sendType", "TO", "targetId", targetId,
                "customRecipients", otherRecipients, "totalRecipients", "4");
    }

    /**
     * businessKey links the entry to a target record as the JSON object {"id_individuo": record};
     * with no record the key is null, and placeholders in that entry's subject stay unreplaced.
     */
    static MailingListEntries entry(MailingList list, String targetRecord, String email, String selected, String sendType) throws Exception {
        return HostTestSupport.entry(list, null, email, "PENDING", selected, "sendType", sendType, "businessKey",
                targetRecord == null ? null : JSONResponseBuilder.buildJSONResponse(Map.of("id_individuo", targetRecord)));
    }

    static void process(String stage, MailingList list) throws InterruptedException {
        // The whole JSON result is the assertion message, so a failed run shows why.
        JsonObject result = client.awaitProcess(stage, "sendEmailProcess", "mailingListID", list.getId());
        assertFalse(result.get("hasFailed").getAsBoolean(), result.toString());
    }

    static Map<String, String> statuses(MailingList list) throws Exception {
        // toMap throws on a repeated address, so each list must hold one entry per recipient
        // email.
        return entries(list).stream().collect(Collectors.toMap(MailingListEntries::getRecipientEmail, MailingListEntries::getStatus));
    }

    static String sendTest(String stage, Object list, String sendTo, String subject) {
        return client.ajax("POST", stage, "sendTestMessage", null, "_formsubmitted", "sendTestMessageForm",
                "mailingListID", list, "sendTo", sendTo, "subject", subject, "messageText", "<p>Corpo</p>");
    }

    @Test
    void sendTestMessageGoesThroughTheAccountPool() throws Exception {
        // With no list id the test message is a single HTML part, sent from the account's default
        // address.
        assertEquals("success", sendTest("SendMessageConfiguration", null, "teste@pool.example.org", "Teste pool"));
        MimeMessage mail = received("teste@pool.example.org", "Teste pool");
        assertEquals("bulk@mailnet.example.org", mail.getFrom()[0].toString());
        assertTrue(mail.isMimeType("text/html"));
        assertEquals("<p>Corpo</p>", mail.getContent());
        // An unparseable address, or none at all, makes the form answer "failure".
        assertEquals("failure", sendTest("SendMessageConfiguration", null, "nao-e-email", "Teste pool"));
        assertEquals("failure", sendTest("SendMessageConfiguration", null, null, "Teste pool"));
    }

    @Test
    void sendEmailProcessSendsTheTargetAndOtherRecipientsOneEachOrInBlocks() throws Exception {
        MailNetConfiguration configuration = MailNetConfiguration.getInstance();
        // The block size is a shared global setting, so it is saved here and restored in finally,
        // whatever the outcome.
        Integer saved = configuration.getAddressBlockListSize();
        String others = "extra1@smc.example.org,extra2@smc.example.org";
        try {
            // With no block size, every address gets its own message with exactly one TO
            // recipient.
            configuration.setAddressBlockListSize(null);
            MailingList list = list("Aviso SMC", "Corpo SMC", "1", others);
            process("SendMessageConfiguration", list);
            for (String address : List.of("ana@alunos.example.org", "carla@alunos.example.org", "extra1@smc.example.org", "extra2@smc.example.org")) {
                assertEquals(1, received(address, "Aviso SMC").getRecipients(RecipientType.TO).length);
            }
            MailingList stored = storedList(list.getId());
            assertEquals("ana@alunos.example.org,carla@alunos.example.org", stored.getRecipients());
            // Worked count: 6 recipients are counted, of which 4 are sent (2 target addresses plus
            // 2 others), 1 has an empty email and 1 is invalid; the recipients field keeps only
            // the target's addresses.
            assertEquals("6 1 1 4 mailer", stored.getTotalRecipients() + " " + stored.getTotalEmptyEmail() + " " + stored.getTotalInvalidEmail()
                    + " " + stored.getTotalSendEmail() + " " + stored.getSendUser());
            assertNotNull(stored.getSendDate());

            configuration.setAddressBlockListSize(3);
            process("SendMessageConfiguration", list("Blocos SMC", "Corpo SMC", "1", others));
            // Four valid addresses with a block size of 3 go out as one message of three and one
            // of one, with extra2 alone in the last.
            assertEquals(3, received("ana@alunos.example.org", "Blocos SMC").getRecipients(RecipientType.TO).length);
            assertEquals(1, received("extra2@smc.example.org", "Blocos SMC").getRecipients(RecipientType.TO).length);
        } finally {
            configuration.setAddressBlockListSize(saved);
        }
    }

    @Test
    void sendEmailProcessSendsSelectedPendingEntries() throws Exception {
        MailingList list = list("Aviso MNM ${NOME}", "Olá ${NOME}", "1", "outro@mnm.example.org");
        // A document attached to the list is sent as an extra part of every message.
        document(list, "mnm.txt");
        MailingListEntries ana = entry(list, "1", "ana@mnm.example.org", "S", "TO");
        // The entry marked "N" is not sent: it ends CANCELED and its inbox stays empty.
        entry(list, "2", "carla@mnm.example.org", "N", "TO");
        // An entry without a target record keeps its placeholders unreplaced, and type CC puts it
        // in the CC header.
        entry(list, null, "livre@mnm.example.org", "S", "CC");
        process("MailnetMessage", list);
        Map<String, String> sent = Map.of("ana@mnm.example.org", "SENT", "carla@mnm.example.org", "CANCELED",
                "livre@mnm.example.org", "SENT", "outro@mnm.example.org", "SENT");
        // Statuses are awaited because entries keep changing after the process call returns.
        await(() -> sent.equals(statuses(list)));
        assertNotNull(storedList(list.getId()).getSendDate());
        assertEquals("Olá Ana Silva", storedEntry(ana.getId()).getEmailBody());

        MimeMultipart parts = (MimeMultipart) received("ana@mnm.example.org", "Aviso MNM Ana Silva").getContent();
        assertEquals("Olá Ana Silva", parts.getBodyPart(0).getContent());
        assertEquals("mnm.txt", parts.getBodyPart(1).getFileName());
        assertEquals("null [livre@mnm.example.org] [bulk@mailnet.example.org]", headers(received("livre@mnm.example.org", "Aviso MNM ${NOME}")));
        received("outro@mnm.example.org", "Aviso MNM ${NOME}");
        assertTrue(inbox("carla@mnm.example.org", null).isEmpty());

        // sending again: the SENT entries go back to PENDING and are sent once more
        process("MailnetMessage", list);
        // Running the list again delivers a second copy to each sent address and ends with the
        // same statuses.
        await(() -> inbox("ana@mnm.example.org", "Aviso MNM Ana Silva").size() == 2
                && inbox("outro@mnm.example.org", "Aviso MNM ${NOME}").size() == 2 && sent.equals(statuses(list)));
    }

    @Test
    void sendTestMessageCarriesTheListDocuments() throws Exception {
        // A list with neither target nor other recipients is enough for a test message; passing
        // its id makes the message multipart and carries the list's documents.
        MailingList list = list("Lista docs", "Corpo", null, null);
        document(list, "docs.txt");
        Long id = list.getId();
        assertEquals("success", sendTest("MailnetMessage", id, "teste@docs.example.org", "Teste docs"));
        MimeMultipart parts = (MimeMultipart) received("teste@docs.example.org", "Teste docs").getContent();
        assertEquals("<p>Corpo</p>", parts.getBodyPart(0).getContent());
        assertEquals("docs.txt", parts.getBodyPart(1).getFileName());
        assertEquals("failure", sendTest("MailnetMessage", id, "nao-e-email", "Teste docs"));
    }
}
