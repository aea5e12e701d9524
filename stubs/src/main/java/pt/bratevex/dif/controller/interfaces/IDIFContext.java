/* Stand-in for the host framework: the context of one request to a stage. */
package pt.bratevex.dif.controller.interfaces;

import java.util.Map;

public interface IDIFContext {

    IDIFSession getSession();

    IDIFRequest getRequest();

    String getLanguage();

    void redirectTo(String stageID);

    /** Redirects with the request's parameters overridden by these (a null value removes one). */
    void redirectTo(String stageID, Map<String, Object> parameters);

    void addResultMessage(String type, String title, String description, boolean popup);

    void addHTTPHeader(String name, String value);

    void addStageResult(String key, Object value);
}
