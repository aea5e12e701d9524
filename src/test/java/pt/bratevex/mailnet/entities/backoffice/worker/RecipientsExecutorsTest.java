/*
 * Exercises the workers that compute recipients from the survey platform's target 1. It covers
 * SendMailInstancesWorker run as a thread, its counting and status rules, and the legacy and
 * mail-target executors run inside a background process. One list, made once before all tests, is
 * shared, and the legacy test writes entries into it. runProcess starts each work through
 * GenericServerProcessWorker and polls until the result has ended or failed.
 */
package pt.bratevex.mailnet.entities.backoffice.worker;

import static org.junit.jupiter.api.Assertions.*;
import static pt.bratevex.mailnet.HostTestSupport.*;

import java.util.*;

import org.hibernate.Session;
import org.junit.jupiter.api.*;

import pt.bratevex.comquest.business.api.ComQuestAPI;
import pt.bratevex.dif.controller.objects.DIFSessionImpl;
import pt.bratevex.dif.model.sql.GenericBeanAttributes;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.*;
import pt.bratevex.mailnet.config.MailNetConfiguration;
import pt.bratevex.mailnet.model.data.MailingList;

/** SendMailInstancesWorker, AbstractServerProcessWorker and the executors driven by the survey platform's target 1. */
class RecipientsExecutorsTest {

    /**
     * Shared by every test and created once in data().
     */
    private static MailingList list;

    @BeforeAll
    static void data() throws Exception {
        list = list(account("executors-account"), "Aviso LEI", "targetId", "1", "emailType", "email");
    }

    /** Runs the work as a background process and polls it until it finishes. */
    private static ServerProcessResult runProcess(IServerProcessExecutor work) throws InterruptedException {
        // A fresh session per run. The process is kept there under 'executors' and must be gone
        // once the finished result has been collected.
        DIFSessionImpl session = new DIFSessionImpl();
        // A one-element array, so the polling lambda can hand out the last result it read.
        ServerProcessResult[] result = new ServerProcessResult[1];
        // Each poll calls getInstance with the same session and key, and the loop stops as soon as
        // the result has ended or failed.
        await(() -> (result[0] = GenericServerProcessWorker.getInstance(work, session, "executors", null)
                .getResultAndCleanupAfterFinish()).isHasEnded() || result[0].isHasFailed());
        assertNull(session.getAttribute("executors"));
        return result[0];
    }

    @Test
    void sendMailInstancesWorkerSetsDescriptionAndTargetTotalAndEnds() throws Exception {
        SendMailInstancesWorker worker = new SendMailInstancesWorker(list.getId(), "pt", null);
        worker.start();
        worker.join();
        ServerProcessResult result = worker.getResult();
        // Target 1 has four records, so the total and current counts are both 4.
        assertEquals(List.of(true, "A processar a lista de destinatários (3/4)", 4, 4),
                List.of(result.isHasEnded(), result.getCurrentActionDescription(), result.getTotalCount(), result.getCurrentCount()));

        // An unknown list id fails without the result ever reporting a start.
        SendMailInstancesWorker unknown = new SendMailInstancesWorker(-1L, "pt", null);
        unknown.start();
        unknown.join();
        assertTrue(unknown.getResult().isHasFailed());
        assertFalse(unknown.getResult().isHasStarted());
    }

    @Test
    void workerResultAndCurrentCountFollowTheirRules() {
        SendMailInstancesWorker worker = new SendMailInstancesWorker(list.getId(), "pt", null);
        // A worker that has not been started already reports started.
        assertTrue(worker.getResult().isHasStarted());
        GenericBeanAttributes a = new GenericBeanAttributes();
        // Four calls, the second repeating the first instance, leave the count at three.
        List.of(a, a, new GenericBeanAttributes(), a).forEach(worker::incrementCurrent);
        assertEquals(3, worker.getResult().getCurrentCount());
        worker.setProcessFailed();
        assertTrue(worker.getResult().isHasFailed());
        worker.setProcessEnded();
        // Ending after a failure clears the failed flag.
        assertTrue(worker.getResult().isHasEnded() && !worker.getResult().isHasFailed());
    }

    @Test
    void legacyExecutorStoresOneEntryPerRecordAndFlushesPerBlock() throws Exception {
        MailNetConfiguration configuration = MailNetConfiguration.getInstance();
        Long blockSize = configuration.getBlockSize();
        // Block size 3 over four records. The old value is restored in finally, so other tests see
        // the configured size.
        configuration.setBlockSize(3L);
        int[] entitiesLeftInSession = new int[1];
        CalculateRecipientsLegacyExecutor[] executor = new CalculateRecipientsLegacyExecutor[1];
        ServerProcessResult result;
        try {
            result = runProcess((worker, params, language) -> {
                // Total 4, with id_individuo as the only business key field; it becomes each
                // entry's JSON business key.
                executor[0] = new CalculateRecipientsLegacyExecutor(worker, Map.of("calculatingRecipients", "A calcular"), 4,
                        list, service(), List.of("id_individuo"));
                // The transaction is opened on the entries DAO's session, so the entity count can
                // be read before the commit.
                Session session = service().getMailingListEntriesDAO().getSession();
                session.beginTransaction();
                ComQuestAPI.processTargetList(1L, executor[0]);
                entitiesLeftInSession[0] = session.getStatistics().getEntityCount();
                session.getTransaction().commit();
                worker.setProcessEnded();
            });
        } finally {
            configuration.setBlockSize(blockSize);
        }
        // Four records in blocks of three: after the first block is flushed, one entity is left in
        // the session.
        assertEquals(1, entitiesLeftInSession[0]);
        assertEquals("A calcular: 4 / 4", result.getCurrentActionDescription());
        // Of the four records, one has no e-mail and one an invalid e-mail, which leaves two to
        // send.
        assertEquals(List.of(4L, 1L, 1L, 2L), List.of(executor[0].getTotalRecipients(), executor[0].getTotalEmptyEmail(),
                executor[0].getTotalInvalidEmail(), executor[0].getTotalSendEmail()));

        assertEquals(List.of("Ana Silva ana@example.org PENDING S {\"id_individuo\":\"1\"} TO",
                "Carla Aluna carla@example.org PENDING S {\"id_individuo\":\"2\"} TO",
                "Duarte Costa null NO_EMAIL N {\"id_individuo\":\"3\"} TO",
                "Eva Matos eva.example.org INVALID_EMAIL N {\"id_individuo\":\"4\"} TO"),
                entries(list).stream().map(e -> e.getRecipientName() + " " + e.getRecipientEmail() + " " + e.getStatus() + " "
                        + e.getSelected() + " " + e.getBusinessKey() + " " + e.getSendType()).sorted().toList());
        // A long, mixed-case top-level domain is accepted.
        assertTrue(CalculateRecipientsLegacyExecutor.validateEmail("ana@escola.Education"));
        GenericBeanAttributes longName = new GenericBeanAttributes(Map.of("NOME", "N".repeat(300)));
        // A 300-character name cannot be stored, so the call throws.
        assertThrows(IllegalStateException.class, () -> executor[0].reportBusinessInstancePass(longName), "the entry is not stored");
    }

    @Test
    void sendMailTargetExecutorCollectsValidEmailsAndCounts() throws Exception {
        SendMailTargetExecutor[] executor = new SendMailTargetExecutor[1];
        ServerProcessResult result = runProcess((worker, params, language) -> {
            executor[0] = new SendMailTargetExecutor(worker, Map.of("initializingData", "A inicializar"), 4);
            ComQuestAPI.processTargetList(1L, executor[0]);
            worker.setProcessEnded();
        });
        // Only the two valid addresses are collected, comma-joined.
        assertEquals("ana@alunos.example.org,carla@alunos.example.org", executor[0].getRecipients().toString());
        assertEquals(List.of(4L, 1L, 1L, 2L), List.of(executor[0].getTotalRecipients(), executor[0].getTotalEmptyEmail(),
                executor[0].getTotalInvalidEmail(), executor[0].getTotalSendEmail()));
        // Progress reads 3 of 4, under the description passed in.
        assertEquals(List.of("A inicializar", 3, 4), List.of(result.getCurrentActionDescription(), result.getCurrentCount(),
                result.getTotalCount()));
    }
}
