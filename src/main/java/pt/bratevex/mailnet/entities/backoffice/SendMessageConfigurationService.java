/*
 * Declares the mailnet back-office service for send message configuration, and its access control
 * admits only the BackOffice group.
 */
package pt.bratevex.mailnet.entities.backoffice;

import pt.bratevex.dif.dem.annotations.entities.ServiceDefinition;
import pt.bratevex.dif.dem.annotations.security.AccessControl;

@ServiceDefinition(
		name = "Send message configuration ",
		application = "mailnet")
@AccessControl(
		groups = {
			"BackOffice"	
})
public class SendMessageConfigurationService {

	public SendMessageConfigurationService() {
		super();
	}
	
}
