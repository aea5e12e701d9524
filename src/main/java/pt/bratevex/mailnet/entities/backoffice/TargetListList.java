/*
 * Defines the target list listing stage of the send message configuration service. It reuses the
 * abstract target list listing, is shown through a shared JSP and adds only its own toolbar
 * actions.
 */
package pt.bratevex.mailnet.entities.backoffice;

import java.util.ArrayList;

import pt.bratevex.comquest.entities.backoffice.AbstractTargetListList;
import pt.bratevex.comquest.entities.backoffice.Action;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.stage.Callback;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.presentation.views.jsp.taglibs.objects.beans.ActionItemType;
import pt.bratevex.mailnet.entities.mail.MailnetMessage;

@StageDefinition(
		name = "Target list list",
		service = "SendMessageConfigurationService"
		)
@View(
		target = "comquest/bo/targetListList.jsp")
@Callback
public class TargetListList extends
		AbstractTargetListList {

	/**
	 * Builds two actions in display order: a back link to the MailingListConsultation stage and an
	 * add link that opens the MailnetMessage stage. Stage names come from the class simple names,
	 * so renaming either class changes the link.
	 */
	public ArrayList<Action> getActions() {

		ArrayList<Action> actions = new ArrayList<Action>();
		actions.add(new Action(stageMessages.get("back"),
				"page?stage=" + MailingListConsultation.class.getSimpleName(), ActionItemType.BACK
						.toString()));
		actions.add(new Action(stageMessages.get("createMessage"), "page?stage="
				+ MailnetMessage.class.getSimpleName(), ActionItemType.ADD
				.toString()));

		return actions;
	}
}
