/*
 * Contract for the MailNet message wizard. It supplies the stage used for custom targets and the
 * list of message-type options, both for a given request context.
 */
package pt.bratevex.mailnet.api;

import java.util.List;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.presentation.views.jsp.taglibs.objects.beans.Option;
import pt.bratevex.utils.config.ConfigurationException;

public interface IMailnetWizard {

  public String getStageCustomTarget(IDIFContext context);
  
  public List<Option<String>> getTypeOptions(IDIFContext context) throws ConfigurationException;
  
}
