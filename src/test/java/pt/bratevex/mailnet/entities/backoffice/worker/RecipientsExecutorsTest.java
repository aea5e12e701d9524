package pt.bratevex.mailnet.entities.backoffice.worker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.hibernate.Session;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import pt.bratevex.comquest.business.api.ComQuestAPI;
import pt.bratevex.dif.controller.objects.DIFSessionImpl;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.sql.GenericBeanAttributes;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.GenericServerProcessWorker;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.IServerProcessExecutor;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.ServerProcessResult;
import pt.bratevex.mailnet.api.MailNetAPI;
import pt.bratevex.mailnet.config.MailNetConfiguration;
import pt.bratevex.mailnet.HostTestSupport;
import pt.bratevex.mailnet.model.IMailNetService;
import pt.bratevex.mailnet.model.data.MailingList;
import pt.bratevex.mailnet.model.data.MailingListEntries;

/** J26 (SendMailInstancesWorker, AbstractServerProcessWorker) and J27 (the executors driven by the survey platform's target 1). */
class RecipientsExecutorsTest {

    private static IMailNetService service;
    private static MailingList list;

    @BeforeAll
    static void data() throws DataSetException {
        HostTestSupport.boot();
        service = DIFIoCRegistry.getRegistry().getImplementation(IMailNetService.class);
        list = new MailingList();
        list.setAccount(MailNetAPI.createAccount("executors-account", "Executors", "None", "None", null));
        list.setName("Aviso LEI");
        list.setTargetId(1L);
        list.setEmailType("email");
        list = service.getMailingListDataSet().insert(list);
    }

    /** Runs the work as a background process and polls it until it finishes. */
    private static ServerProcessResult runProcess(IServerProcessExecutor work) throws InterruptedException {
        DIFSessionImpl session = new DIFSessionImpl();
        while (true) {
            ServerProcessResult result = GenericServerProcessWorker.getInstance(work, session, "executors", null)
                    .getResultAndCleanupAfterFinish();
            if (result.isHasEnded() || result.isHasFailed()) {
                assertEquals(null, session.getAttribute("executors"));
                return result;
            }
            Thread.sleep(20);
        }
    }

    @Test
    void sendMailInstancesWorkerSetsDescriptionAndTargetTotalAndEnds() throws Exception {
        SendMailInstancesWorker worker = new SendMailInstancesWorker(list.getId(), "pt", null);
        worker.start();
        worker.join();
        ServerProcessResult result = worker.getResult();
        assertTrue(result.isHasEnded());
        assertEquals("A processar a lista de destinatários", result.getCurrentActionDescription());
        assertEquals(4, result.getTotalCount());
        assertEquals(0, result.getCurrentCount());

        SendMailInstancesWorker unknown = new SendMailInstancesWorker(-1L, "pt", null);
        unknown.start();
        unknown.join();
        assertTrue(unknown.getResult().isHasFailed());
        assertFalse(unknown.getResult().isHasStarted());
    }

    @Test
    void workerResultAndCurrentCountFollowTheirRules() {
        SendMailInstancesWorker worker = new SendMailInstancesWorker(list.getId(), "pt", null);
        assertTrue(worker.getResult().isHasStarted());
        GenericBeanAttributes a = new GenericBeanAttributes();
        GenericBeanAttributes b = new GenericBeanAttributes();
        for (GenericBeanAttributes instance : List.of(a, a, b, a)) {
            worker.incrementCurrent(instance);
        }
        assertEquals(3, worker.getResult().getCurrentCount());
        worker.setProcessFailed();
        assertTrue(worker.getResult().isHasFailed());
        worker.setProcessEnded();
        assertTrue(worker.getResult().isHasEnded());
        assertFalse(worker.getResult().isHasFailed());
    }

    @Test
    void legacyExecutorStoresOneEntryPerRecordAndFlushesPerBlock() throws Exception {
        MailNetConfiguration configuration = MailNetConfiguration.getInstance();
        Long blockSize = configuration.getBlockSize();
        configuration.setBlockSize(3L);
        int[] entitiesLeftInSession = new int[1];
        ServerProcessResult result;
        CalculateRecipientsLegacyExecutor[] executor = new CalculateRecipientsLegacyExecutor[1];
        try {
            result = runProcess((worker, params, language) -> {
                executor[0] = new CalculateRecipientsLegacyExecutor(worker, Map.of("calculatingRecipients", "A calcular"), 4,
                        list, service, List.of("id_individuo"));
                Session session = service.getMailingListEntriesDAO().getSession();
                session.beginTransaction();
                ComQuestAPI.processTargetList(1L, executor[0]);
                entitiesLeftInSession[0] = session.getStatistics().getEntityCount();
                session.getTransaction().commit();
                worker.setProcessEnded();
            });
        } finally {
            configuration.setBlockSize(blockSize);
        }
        assertEquals(1, entitiesLeftInSession[0]);
        assertEquals("A calcular: 4 / 4", result.getCurrentActionDescription());
        assertEquals(List.of(4L, 1L, 1L, 2L), List.of(executor[0].getTotalRecipients(), executor[0].getTotalEmptyEmail(),
                executor[0].getTotalInvalidEmail(), executor[0].getTotalSendEmail()));

        List<MailingListEntries> entries = service.getMailingListEntriesDataSet().query()
                .equals(MailingListEntries.FK().mailingList().ID(), list.getId().toString()).asList();
        assertEquals(List.of("Ana Silva ana@example.org PENDING S {\"id_individuo\":\"1\"} TO",
                "Carla Aluna carla@example.org PENDING S {\"id_individuo\":\"2\"} TO",
                "Duarte Costa null NO_EMAIL N {\"id_individuo\":\"3\"} TO",
                "Eva Matos eva.example.org INVALID_EMAIL N {\"id_individuo\":\"4\"} TO"),
                entries.stream().map(e -> e.getRecipientName() + " " + e.getRecipientEmail() + " " + e.getStatus() + " "
                        + e.getSelected() + " " + e.getBusinessKey() + " " + e.getSendType()).sorted().collect(Collectors.toList()));
    }

    @Test
    void sendMailTargetExecutorCollectsValidEmailsAndCounts() throws Exception {
        SendMailTargetExecutor[] executor = new SendMailTargetExecutor[1];
        ServerProcessResult result = runProcess((worker, params, language) -> {
            executor[0] = new SendMailTargetExecutor(worker, Map.of("initializingData", "A inicializar"), 4);
            ComQuestAPI.processTargetList(1L, executor[0]);
            worker.setProcessEnded();
        });
        assertEquals("ana@alunos.example.org,carla@alunos.example.org", executor[0].getRecipients().toString());
        assertEquals(List.of(4L, 1L, 1L, 2L), List.of(executor[0].getTotalRecipients(), executor[0].getTotalEmptyEmail(),
                executor[0].getTotalInvalidEmail(), executor[0].getTotalSendEmail()));
        assertEquals("A inicializar", result.getCurrentActionDescription());
        assertEquals(3, result.getCurrentCount());
        assertEquals(4, result.getTotalCount());
    }
}
