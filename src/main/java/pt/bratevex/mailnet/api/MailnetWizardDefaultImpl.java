/*
 * Default wizard. It offers no custom-target stage and builds two message-type options, target and
 * free message. Their labels and descriptions come from the messages that the message manager
 * collects for this class.
 */
package pt.bratevex.mailnet.api;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.dem.managers.IMessageManager;
import pt.bratevex.dif.dem.objects.messages.MessageList;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.presentation.views.jsp.taglibs.objects.beans.Option;
import pt.bratevex.mailnet.entities.mail.objects.MailnetMessageDefinition;

public class MailnetWizardDefaultImpl implements IMailnetWizard {

  @Override
  public String getStageCustomTarget(IDIFContext context) {
    // Callers receive null for every context.
    return null;
  }

  @Override
  public List<Option<String>> getTypeOptions(IDIFContext context) {
    IMessageManager    messageManager   = DIFIoCRegistry.getRegistry().getImplementation(IMessageManager.class);
    // Labels are read by key from this class's messages; a key absent from the repository gives a
    // null label or description.
    MessageList        messagesList     = messageManager.collectEntityMessagesFromRepository(MailnetWizardDefaultImpl.class);
    List<Option<String>>     options    = new ArrayList<Option<String>>();
    Map<String, String>      messages   = messagesList.getMessages();
    // Each option's value is the enum constant's toString, and options are added target first,
    // then free message.
    Option<String>           option     = new Option<String>(MailnetMessageDefinition.Types.TARGET.toString(),
        messages.get("newMailTypeTarget"),
        messages.get("newMailTypeTargetDesc"));
    options.add(option);
    
    option = new Option<String>(MailnetMessageDefinition.Types.FREE_MESSAGE.toString(),
        messages.get("newMailTypeFree"),
        messages.get("newMailTypeFreeDesc"));
    options.add(option);
    
    return options;
  }

}
