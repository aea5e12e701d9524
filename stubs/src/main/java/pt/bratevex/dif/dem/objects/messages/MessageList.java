/* Stand-in for the host framework: the messages of one class. */
package pt.bratevex.dif.dem.objects.messages;

import java.util.LinkedHashMap;
import java.util.Map;

public class MessageList {

    private final Map<String, String> messages = new LinkedHashMap<String, String>();

    public Map<String, String> getMessages() {
        return messages;
    }
}
