/* Stand-in for the host framework: reads the messages of stages and classes. */
package pt.bratevex.dif.dem.managers;

import java.util.Map;

import pt.bratevex.dif.dem.objects.messages.MessageList;

public interface IMessageManager {

    /** The messages of a class: its ClassName.messages file and those of its superclasses. */
    MessageList collectEntityMessagesFromRepository(Class<?> clazz);

    Map<String, String> getMessages(IStage stage, String language);
}
