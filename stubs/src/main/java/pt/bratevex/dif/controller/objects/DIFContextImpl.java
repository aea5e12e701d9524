/* Stand-in for the host framework: the context of one stage run: what the stage asks of the response. */
package pt.bratevex.dif.controller.objects;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.controller.interfaces.IDIFRequest;
import pt.bratevex.dif.controller.interfaces.IDIFSession;

public class DIFContextImpl implements IDIFContext {

    private final IDIFSession session;
    private final IDIFRequest request;
    private final List<Map<String, Object>> resultMessages = new ArrayList<Map<String, Object>>();
    private final Map<String, String> httpHeaders = new LinkedHashMap<String, String>();
    private final Map<String, Object> stageResults = new HashMap<String, Object>();
    private String redirectStage;
    private Map<String, Object> redirectParameters;

    public DIFContextImpl(IDIFSession session, IDIFRequest request) {
        this.session = session;
        this.request = request;
    }

    public IDIFSession getSession() {
        return session;
    }

    public IDIFRequest getRequest() {
        return request;
    }

    public String getLanguage() {
        return session.getLanguage();
    }

    public void redirectTo(String stageID) {
        redirectTo(stageID, new HashMap<String, Object>());
    }

    public void redirectTo(String stageID, Map<String, Object> parameters) {
        this.redirectStage = stageID;
        this.redirectParameters = parameters;
    }

    public void addResultMessage(String type, String title, String description, boolean popup) {
        Map<String, Object> message = new LinkedHashMap<String, Object>();
        message.put("type", type);
        message.put("title", title);
        message.put("description", description);
        message.put("popup", popup);
        resultMessages.add(message);
    }

    public void addHTTPHeader(String name, String value) {
        httpHeaders.put(name, value);
    }

    public void addStageResult(String key, Object value) {
        stageResults.put(key, value);
    }

    public String getRedirectStage() {
        return redirectStage;
    }

    public Map<String, Object> getRedirectParameters() {
        return redirectParameters;
    }

    public List<Map<String, Object>> getResultMessages() {
        return resultMessages;
    }

    public Map<String, String> getHTTPHeaders() {
        return httpHeaders;
    }

    public Object getStageResult(String key) {
        return stageResults.get(key);
    }
}
