/* Stand-in for the host framework: a background process thread kept in the session. */
package pt.bratevex.dif.presentation.views.jsp.objects.ajax;

import java.util.Date;
import java.util.Map;

import pt.bratevex.dif.controller.interfaces.IDIFSession;

public class GenericServerProcessWorker extends Thread {

    /**
     * The worker kept in the session under the process id, or a new one, already started, that runs the executor
     * in the session's language.
     */
    public static synchronized GenericServerProcessWorker getInstance(IServerProcessExecutor executor, IDIFSession session,
            String processID, Map<String, Object> params) {
        Object kept = session.getAttribute(processID);
        if (kept instanceof GenericServerProcessWorker) {
            return (GenericServerProcessWorker) kept;
        }
        GenericServerProcessWorker worker = new GenericServerProcessWorker(executor, session, processID, params);
        session.addAttribute(processID, worker);
        worker.start();
        return worker;
    }

    private final IServerProcessExecutor executor;
    private final IDIFSession session;
    private final String processID;
    private final Map<String, Object> params;
    private final String language;
    private final Date startDate = new Date();
    private Date finishDate;
    private String description;
    private Integer current = 0;
    private Integer total = 0;
    private boolean ended;
    private boolean failed;

    private GenericServerProcessWorker(IServerProcessExecutor executor, IDIFSession session, String processID,
            Map<String, Object> params) {
        super("ServerProcess-" + processID);
        this.executor = executor;
        this.session = session;
        this.processID = processID;
        this.params = params;
        this.language = session.getLanguage();
        setDaemon(true);
    }

    @Override
    public void run() {
        try {
            executor.execute(this, params, language);
        } catch (RuntimeException e) {
            e.printStackTrace();
            setProcessFailed();
        }
    }

    public synchronized void notify(String description, int current) {
        this.description = description;
        this.current = current;
    }

    public synchronized void notify(String description, Integer current, Integer total) {
        this.description = description;
        this.current = current;
        this.total = total;
    }

    public synchronized void setTotal(Integer total) {
        this.total = total;
    }

    public synchronized void setProcessEnded() {
        ended = true;
        finishDate = new Date();
    }

    public synchronized void setProcessFailed() {
        failed = true;
        finishDate = new Date();
    }

    /** The process state; a finished (ended or failed) worker is dropped from the session. */
    public ServerProcessResult getResultAndCleanupAfterFinish() {
        ServerProcessResult result = new ServerProcessResult();
        synchronized (this) {
            result.setHasStarted(true);
            result.setHasEnded(ended);
            result.setHasFailed(failed);
            result.setCurrentCount(current);
            result.setTotalCount(total);
            result.setCurrentActionDescription(description);
            result.setStartDate(startDate);
            result.setFinishDate(finishDate);
        }
        if ((result.isHasEnded() || result.isHasFailed()) && session.getAttribute(processID) == this) {
            session.addAttribute(processID, null);
        }
        return result;
    }
}
