/*
 * Defines the target list persons stage of the send message configuration service. All behaviour
 * is inherited from the abstract base, and it only sets its JSP view and a callback that saves
 * parameters.
 */
package pt.bratevex.mailnet.entities.backoffice;

import pt.bratevex.comquest.entities.backoffice.AbstractTargetListPersons;
import pt.bratevex.dif.dem.CallbackType;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.stage.Callback;
import pt.bratevex.dif.dem.annotations.stage.View;

@StageDefinition(
		name = "Target list persons",
		service = "SendMessageConfigurationService")
@View(
		target = "comquest/bo/targetListPersons.jsp")
@Callback(
		CallbackType.SAVE_PARAMETERS)
public class TargetListPersons extends
        AbstractTargetListPersons {

}
