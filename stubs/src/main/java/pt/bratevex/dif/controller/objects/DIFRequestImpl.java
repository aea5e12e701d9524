/* Stand-in for the host framework: one request to a stage (REST action, lower-cased parameters, raw body). */
package pt.bratevex.dif.controller.objects;

import java.util.Map;

import pt.bratevex.dif.controller.interfaces.IDIFRequest;

public class DIFRequestImpl implements IDIFRequest {

    private final String stage;
    private final RESTAction restAction;
    private final Map<String, Object> parameters;
    private final String body;

    public DIFRequestImpl(String stage, RESTAction restAction, Map<String, Object> parameters, String body) {
        this.stage = stage;
        this.restAction = restAction;
        this.parameters = parameters;
        this.body = body;
    }

    public String getStage() {
        return stage;
    }

    public RESTAction getRestAction() {
        return restAction;
    }

    public Map<String, Object> getParameters() {
        return parameters;
    }

    public String getBody() {
        return body;
    }
}
