/*
 * Backs the message wizard stage where the user picks a mailing list's target and the email option
 * used to reach it. On execute it clears the replication ID, runs the parent stage, and then
 * copies the target and email type from the current mailing list into the two form fields. Three
 * AJAX handlers feed the page: consent text and email options, both based on the form's targetID,
 * and attribute fields, based on the saved list's target. Submitting step2 flags the session
 * definition as changed when the choice differs, saves the list, reloads the fields and redirects
 * to the MailnetMessage stage.
 */
package pt.bratevex.mailnet.entities.mail;

import java.beans.PropertyVetoException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pt.bratevex.comquest.business.api.ComQuestAPI;
import pt.bratevex.comquest.business.api.exceptions.DefinitionClassNotAnnotated;
import pt.bratevex.comquest.business.api.objects.AttributeDefinition;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAX;
import pt.bratevex.dif.dem.annotations.presentation.OnSubmit;
import pt.bratevex.dif.dem.annotations.stage.Execute;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.exception.security.IdentityManagerException;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.presentation.ajax.IJSONResponse;
import pt.bratevex.dif.presentation.views.jsp.interfaces.IJSONResponseComboBox;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseComboBox;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseGrid;
import pt.bratevex.dif.presentation.views.jsp.taglibs.objects.beans.Option;
import pt.bratevex.dif.rgpd.api.RGPDAPI;
import pt.bratevex.dif.rgpd.api.exceptions.RGPDException;
import pt.bratevex.dif.rules.exceptions.MissingContextException;
import pt.bratevex.dif.rules.exceptions.rules.RuleGroupException;
import pt.bratevex.dif.utils.extensions.document.DocumentRepositoryException;
import pt.bratevex.mailnet.entities.mail.objects.MailnetMessageDefinition;
import pt.bratevex.mailnet.exceptions.UserAccountInexistentException;
import pt.bratevex.utils.config.ConfigurationException;

/**
 * Message target panel.
 *
 *
 */
@StageDefinition(name = "Message Target", service = "SendMessageConfigurationService")
@View(target = "mailnet/mail/mailnetMessageTarget.jsp")
public class MailnetMessageTarget extends MailnetMessage {

	/**
	 * Email option key, bound to the step2 form; the required constraint means submitStep2 only
	 * proceeds with it set.
	 */
	@Parameter(linkToForm = "step2", constraints = "required")
	protected String emailOptionId;
	/**
	 * Chosen target, bound to the step2 form and required; filled from the mailing list's target
	 * by initializeFields.
	 */
	@Parameter(linkToForm = "step2", constraints = "required")
	protected Long	 targetID;

	@Override
	@Execute
	public void execute() throws UserAccountInexistentException, DefinitionClassNotAnnotated, IdentityManagerException, MissingContextException,
							DocumentRepositoryException, DataSetException, PropertyVetoException, SQLException, RuleGroupException, ConfigurationException {

		// Cleared before super.execute() runs, so the parent executes with no replication ID on
		// this stage.
		replicateMailingListID = null;

		super.execute();

		// Runs after the parent so targetID and emailOptionId take the saved list's values when a
		// list exists.
		initializeFields();
	}

	@OnAJAX("consentsInformation")
	public String getConsentsInformationForTarget() throws RGPDException, DataSetException, ConfigurationException {
		StringBuffer consentsInformation = new StringBuffer();

		// With no target chosen the handler returns null rather than an empty string.
		if (targetID == null) {
			return null;
		}

		// A target profile without a private email consent ID leaves the buffer empty, so the
		// result is "".
		String consentBusinessID = ComQuestAPI.getTargetProfile(targetID).getPrivateEmailConcentID();

		if (consentBusinessID != null) {
			getConsentInformation(consentsInformation, consentBusinessID);
		}

		return consentsInformation.toString();
	}

	/**
	 * Appends the message of the consent's state; NO_CONSENTS when the consent is unknown.
	 */
	private void getConsentInformation(StringBuffer consentsInformation, String consentBusinessID) throws RGPDException {
		// Default used when the consent's state matches none of the CONSENT_STATUS ids.
		MailnetConstants.CONSENT_STATUS status = MailnetConstants.CONSENT_STATUS.NO_CONSENTS;
		String state = RGPDAPI.getConsentState(consentBusinessID);

		// The loop has no break, so if several statuses shared an id the last one in declaration
		// order would win.
		for (MailnetConstants.CONSENT_STATUS consentStatus : MailnetConstants.CONSENT_STATUS.values()) {
			if (consentStatus.getId().equals(state)) {
				status = consentStatus;
			}
		}

		// Messages are looked up by the status id, so each CONSENT_STATUS id needs a matching
		// message key.
		consentsInformation.append(messages.get(status.getId()));
	}

	@OnAJAX("emailOptions")
	public IJSONResponseComboBox getEmailOptions() throws DataSetException,
							DefinitionClassNotAnnotated, IdentityManagerException, MissingContextException, SQLException, PropertyVetoException, RuleGroupException,
							ConfigurationException {

		JSONResponseComboBox response = new JSONResponseComboBox();

		// Without a target the response carries no records, giving an empty combo box.
		if (targetID != null) {
			// Options come in the session's language, and their key and value properties become
			// the combo's id and label.
			List<Option<String>> emailOptions = ComQuestAPI.getTargetProfile(targetID).getEmailOptions(context.getSession().getLanguage());

			response.setRecords(emailOptions, "key", "value");
		}

		return response;
	}

	@Override
	@OnAJAX("targetFields")
	public IJSONResponse getTargetFields() throws DataSetException,
							UserAccountInexistentException, DefinitionClassNotAnnotated, IdentityManagerException, MissingContextException, SQLException,
							PropertyVetoException, RuleGroupException, ConfigurationException {

		JSONResponseGrid response = new JSONResponseGrid();

		// Uses the target stored on the mailing list, not the form's targetID, so the grid
		// reflects the last saved target.
		if ((getMailingList() != null) && (getMailingList().getTargetId() != null)) {

			Collection<AttributeDefinition> fields = ComQuestAPI.getTargetInstance(getMailingList().getTargetId()).getAttributeDefinitions();
			// Only the description column is sent; each row is keyed by the attribute definition's
			// id.
			String[] values = { "description" };

			response.setRecords(new ArrayList<AttributeDefinition>(fields), "id", values);
		}

		return response;
	}

	@Override
	protected void initializeFields() throws DataSetException,
							UserAccountInexistentException, IdentityManagerException, DefinitionClassNotAnnotated, SQLException, PropertyVetoException,
							ConfigurationException {

		super.initializeFields();

		// With no mailing list both fields keep whatever values they already held.
		if (getMailingList() != null) {

			targetID = getMailingList().getTargetId();
			emailOptionId = getMailingList().getEmailType();
		}

	}

	@OnSubmit("step2")
	public void submitStep2() throws DataSetException, UserAccountInexistentException, DefinitionClassNotAnnotated, IdentityManagerException,
							MissingContextException, PropertyVetoException, SQLException, RuleGroupException, ConfigurationException {

		if (!errors.hasErrors()) {

			MailnetMessageDefinition def = MailnetMessageDefinition.getInstanceFromSession(context.getSession(), mailingListID);

			if (def != null) {
				// Compares against the stored list, so it must run before saveMailingList.
				// Example: stored type "A", submitted "B", same target → flagged; stored type null
				// → only a target change flags it.
				if (!targetID.equals(getMailingList().getTargetId()) || ((getMailingList().getEmailType() != null) && !getMailingList().getEmailType().equals(emailOptionId))) {
					def.setHasChanged(true);
				}
			}

			// Saves the target and email option with send type TO and definition type TARGET; the
			// other arguments are passed as null.
			saveMailingList(null, null, targetID, null, emailOptionId, null, null, null, MailnetConstants.SEND_TYPE.TO.toString(), MailnetMessageDefinition.Types.TARGET.toString());

			// Reloads the fields from the list just saved, then updates the wizard's current step.
			initializeFields();
			setCurrentStep();

			Map<String, Object> parameters = new HashMap<String, Object>();
			parameters.put("mailingListID", mailingListID);
			// submitAction is sent as null alongside mailingListID, so the MailnetMessage stage
			// reopens for this list with no action to run.
			parameters.put("submitAction", null);
			context.redirectTo(MailnetMessage.class.getSimpleName(), parameters);
		}
	}
}
