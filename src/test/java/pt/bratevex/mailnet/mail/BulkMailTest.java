/*
 * Tests bulk mailing against the test SMTP server. It covers per-account settings and the pool
 * kept for each account, the status written back to mailing list entries after each send, and how
 * the send type picks the recipient header. Three accounts are made once in setUp and shared by
 * all tests: one using the test server, one made without mail settings, and one whose port belongs
 * to a socket that was already closed. Each test uses its own addresses and polls stored statuses
 * with await instead of reading them right after a send.
 */
package pt.bratevex.mailnet.mail;

import static org.junit.jupiter.api.Assertions.*;
import static pt.bratevex.mailnet.HostTestSupport.*;

import java.net.ServerSocket;
import java.util.*;

import javax.mail.internet.*;

import org.junit.jupiter.api.*;

import pt.bratevex.mailnet.entities.backoffice.worker.SendMailExecutor;
import pt.bratevex.mailnet.entities.mail.*;
import pt.bratevex.mailnet.HostTestSupport;
import pt.bratevex.mailnet.model.data.*;
import pt.bratevex.mailnet.utils.MAILnetMAILAction;
import pt.bratevex.utils.config.ConfigurationsPreferencesImpl;

/** Bulk-mail settings and pool, MailNetMailActionLogger, MAILnetMAILAction, the send type mapping. */
class BulkMailTest {

    static Account account, closed, bare;

    @BeforeAll
    static void setUp() throws Exception {
        account = mailAccount("bulk-open", null);
        bare = account("bulk-bare");
        // Port 0 makes the OS pick a free port, and try-with-resources closes the socket before
        // any send, so mail for the "bulk-closed" account goes to a port where nothing listens.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = mailAccount("bulk-closed", socket.getLocalPort());
        }
    }

    /**
     * Each call makes a new list on the open account with the given mailBody, plus one PENDING
     * entry; a null sendType leaves the type unset, and the assertions below treat that as a TO
     * recipient.
     */
    static MailingListEntries entry(String body, String email, String sendType) throws Exception {
        return HostTestSupport.entry(list(account, null, "mailBody", body), null, email, "PENDING", null, "sendType", sendType);
    }

    /**
     * The entry is read again by id so that assertions see what the sender stored, not the stale
     * object held by the test.
     */
    static MailingListEntries reload(MailingListEntries entry) throws Exception {
        return storedEntry(entry.getId());
    }

    /**
     * Each entry is polled in turn until its stored status equals the expected one; because the
     * comparison is status.equals, a null stored status just keeps the wait going.
     */
    static void awaitStatus(String status, MailingListEntries... entries) throws InterruptedException {
        for (MailingListEntries entry : entries) {
            await(() -> status.equals(reload(entry).getStatus()));
        }
    }

    static MAILnetMAILAction action(MailingListEntries entry) throws Exception {
        return set(new MAILnetMAILAction(entry.getId()), "addressTo", entry.getRecipientEmail(), "subject", "Ação", "body", "Corpo");
    }

    @Test
    void settingsPerAccountAndOnePoolPerAccount() throws Exception {
        BulkMailConfiguration conf = (BulkMailConfiguration) BulkMailConfiguration.getInstance(account);
        // The stored properties hold the port but no encoding, so ISO-8859-1 is a default the
        // configuration fills in; joining the values lets one assertion check all four.
        assertEquals("127.0.0.1 " + smtp().getSmtp().getPort() + " bulk@mailnet.example.org ISO-8859-1",
                conf.getMailServer() + " " + conf.getMailServerPort() + " " + conf.getDefaultFromAddress() + " " + conf.getEncoding());
        Properties original = conf.getOriginalConfs();
        assertEquals(smtp().getSmtp().getPort() + " null", original.getProperty("mailServerPort") + " " + original.getProperty("encoding"));
        assertSame(conf, BulkMailConfiguration.getInstance(account));

        // The bare account has no settings of its own, so its server and from address come from
        // the defaults.
        var defaults = (BulkMailConfiguration) BulkMailConfiguration.getInstance(bare);
        assertEquals("mailserver.example no-reply@company.com", defaults.getMailServer() + " " + defaults.getDefaultFromAddress());
        defaults.setGapBetweenMails(7);
        defaults.writeConfiguration();
        // The value is read back through a new ConfigurationsPreferencesImpl under section
        // "MailNet" and key "bulkmail-<id>-bulk-bare", which shows writeConfiguration reached the
        // store and did not only change the object.
        assertEquals("7", new ConfigurationsPreferencesImpl().readConfiguration("MailNet", "bulkmail-" + bare.getId() + "-bulk-bare").getProperty("gapBetweenMails"));
        BulkMailConfiguration.getInstance(account);
        // Loading another account's configuration in between does not reset the cached bare one,
        // which still returns 7.
        assertEquals(7, BulkMailConfiguration.getInstance(bare).getGapBetweenMails());

        var pool = BulkMailPersistentPool.getPool(account);
        assertSame(pool, BulkMailPersistentPool.getPool(account));
        BulkMailPersistentPool.getConfiguration(closed);
        var other = BulkMailPersistentPool.getPool(closed);
        // The pool of the closed account has a sender configured from that account, so its port
        // differs from the open account's SMTP port.
        assertNotEquals(conf.getMailServerPort(), other.getMailSender().getConfiguration().getMailServerPort());
        assertNotSame(other, BulkMailPersistentPool.getPool(account));
    }

    @Test
    void loggerMarksEntriesSentOrFailedAndSendTypesMapToHeaders() throws Exception {
        // The list body has a ${NOME} placeholder while the body actually sent is "Olá Ana". The
        // assertions show that the sent body is kept on the entry when it differs from the list's
        // body, and left null when the two match, as for the CC entry.
        MailingListEntries to = entry("Olá ${NOME}", "to@logger.example.org", null);
        MailingListEntries cc = entry("Olá", "cc@logger.example.org", "CC");
        MailingListEntries bcc = entry("Olá", "bcc@logger.example.org", "BCC");
        // Arguments are account, from address (null uses the account default), entry id,
        // recipient, subject, body, attachments and send type.
        SendMailExecutor.sendMessage(account, null, to.getId(), to.getRecipientEmail(), "Aviso", "Olá Ana", List.of(file("anexo.txt")), null);
        SendMailExecutor.sendMessage(account, "me@logger.example.org", cc.getId(), cc.getRecipientEmail(), "Aviso", "Olá", null, "CC");
        SendMailExecutor.sendMessage(account, null, bcc.getId(), bcc.getRecipientEmail(), "Aviso", "Olá", null, "BCC");
        awaitStatus("SENT", to, cc, bcc);
        assertNotNull(reload(to).getSendDate());
        assertEquals("Olá Ana", reload(to).getEmailBody());
        assertNull(reload(cc).getEmailBody());

        MimeMessage toMail = received("to@logger.example.org", null);
        // headers renders TO, CC and From. For the BCC mail neither TO nor CC names the recipient,
        // and a given from address replaces the account default.
        assertEquals("[to@logger.example.org] null [bulk@mailnet.example.org]", headers(toMail));
        // With an attachment the message is multipart: the HTML body first, then the file.
        MimeMultipart parts = (MimeMultipart) toMail.getContent();
        assertTrue(parts.getBodyPart(0).isMimeType("text/html"));
        assertEquals("anexo.txt", parts.getBodyPart(1).getFileName());
        assertEquals("null [cc@logger.example.org] [me@logger.example.org]", headers(received("cc@logger.example.org", null)));
        assertEquals("null null [bulk@mailnet.example.org]", headers(received("bcc@logger.example.org", null)));

        // a mail without body goes out, but the logger cannot compare it with the list's body
        MailingListEntries entry = entry("Corpo", "nobody@failed.example.org", null);
        SendMailExecutor.sendMessage(account, null, entry.getId(), entry.getRecipientEmail(), "Aviso", null, null, null);
        awaitStatus("FAILED", entry);
        assertTrue(reload(entry).getDetalhe().startsWith("Email failed to sent<br />"));
        received("nobody@failed.example.org", null);
    }

    @Test
    void mailnetActionMarksItsEntrySentOrFailed() throws Exception {
        MailingListEntries ok = entry("Corpo", "ok@action.example.org", null);
        BulkMailPersistentPool.getPool(account).addAction(action(ok));
        awaitStatus("SENT", ok);
        assertEquals("Ação", received("ok@action.example.org", null).getSubject());

        // a mail the server refused is not handed to the logger: its entry stays PENDING
        MailingListEntries unsent = entry("Corpo", "unsent@action.example.org", null);
        SendMailExecutor.sendMessage(closed, null, unsent.getId(), unsent.getRecipientEmail(), "Aviso", "Outro", null, null);
        MailingListEntries failed = entry("Corpo", "ko@action.example.org", null);
        BulkMailPersistentPool.getPool(closed).addAction(action(failed));
        awaitStatus("FAILED", failed);
        assertTrue(reload(failed).getErrorLog().length() > 0);
        // This check runs only after the wait above, so the refused send has had at least that
        // long to change the status, and it has not.
        assertEquals("PENDING", reload(unsent).getStatus());
    }
}
