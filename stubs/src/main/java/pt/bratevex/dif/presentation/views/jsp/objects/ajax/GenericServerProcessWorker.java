/* Stand-in for the host framework: a background process thread kept in the session. */
package pt.bratevex.dif.presentation.views.jsp.objects.ajax;

import java.util.Map;

import pt.bratevex.dif.controller.interfaces.IDIFSession;

public class GenericServerProcessWorker extends Thread {

    public static GenericServerProcessWorker getInstance(IServerProcessExecutor executor, IDIFSession session,
            String processID, Map<String, Object> params) {
        throw new UnsupportedOperationException("TODO");
    }

    public void notify(String description, int current) {
        throw new UnsupportedOperationException("TODO");
    }

    public void notify(String description, Integer current, Integer total) {
        throw new UnsupportedOperationException("TODO");
    }

    public void setTotal(Integer total) {
        throw new UnsupportedOperationException("TODO");
    }

    public void setProcessEnded() {
        throw new UnsupportedOperationException("TODO");
    }

    public void setProcessFailed() {
        throw new UnsupportedOperationException("TODO");
    }

    public ServerProcessResult getResultAndCleanupAfterFinish() {
        throw new UnsupportedOperationException("TODO");
    }
}
