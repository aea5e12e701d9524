/* Stand-in for the host framework: reads ClassName.messages files (UTF-8) beside the classes. */
package pt.bratevex.dif.dem.managers;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import pt.bratevex.dif.dem.objects.messages.MessageList;

public class MessageManagerImpl implements IMessageManager {

    public MessageList collectEntityMessagesFromRepository(Class<?> clazz) {
        List<Class<?>> hierarchy = new ArrayList<Class<?>>();
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            hierarchy.add(c);
        }
        Collections.reverse(hierarchy);
        MessageList list = new MessageList();
        for (Class<?> c : hierarchy) {
            try (InputStream in = c.getResourceAsStream(c.getSimpleName() + ".messages")) {
                if (in != null) {
                    Properties properties = new Properties();
                    properties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
                    for (String key : properties.stringPropertyNames()) {
                        list.getMessages().put(key, properties.getProperty(key));
                    }
                }
            } catch (IOException e) {
                throw new IllegalStateException("Cannot read the messages of " + c.getName(), e);
            }
        }
        return list;
    }

    public Map<String, String> getMessages(IStage stage, String language) {
        return collectEntityMessagesFromRepository(stage.getStageClass()).getMessages();
    }
}
