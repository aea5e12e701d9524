/* Stand-in for the host framework: reads ClassName.messages files (UTF-8) beside the classes. */
package pt.bratevex.dif.dem.managers;

import java.util.Map;

import pt.bratevex.dif.dem.objects.messages.MessageList;

public class MessageManagerImpl implements IMessageManager {

    public MessageList collectEntityMessagesFromRepository(Class<?> clazz) {
        throw new UnsupportedOperationException("TODO");
    }

    public Map<String, String> getMessages(IStage stage, String language) {
        throw new UnsupportedOperationException("TODO");
    }
}
