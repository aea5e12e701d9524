/* Stand-in for the host framework: one request to a stage. */
package pt.bratevex.dif.controller.interfaces;

import java.util.Map;

import pt.bratevex.dif.controller.objects.RESTAction;

public interface IDIFRequest {

    String getStage();

    RESTAction getRestAction();

    /** Request parameters with lower-cased names. */
    Map<String, Object> getParameters();

    /** The raw request body, or null. */
    String getBody();
}
