/* Stand-in for the host framework: writes objects as JSON. */
package pt.bratevex.dif.controller.http;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class JSONResponseBuilder {

    private static final Gson GSON = new GsonBuilder().serializeNulls().setDateFormat("dd-MM-yyyy HH:mm:ss").create();

    public static String buildJSONResponse(Object value) {
        return GSON.toJson(value);
    }
}
