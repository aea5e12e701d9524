/* Stand-in for the host framework: the work of a background process. */
package pt.bratevex.dif.presentation.views.jsp.objects.ajax;

import java.util.Map;

public interface IServerProcessExecutor {

    void execute(GenericServerProcessWorker worker, Map<String, Object> params, String language);
}
