/*
 * Holds the state of the message wizard for one mailing list, and keeps it in the DIF session
 * under a fixed prefix followed by a list ID. persistToSession takes that ID from the attached
 * mailing list's getId(), while getInstanceFromSession and clearSession take it as an argument, so
 * a caller must pass the same list's ID to read or clear an entry. The step counter starts at 1.
 * determineCurrentStepFromData sends it back to 1 only when no mailing list is attached.
 */
package pt.bratevex.mailnet.entities.mail.objects;

import com.google.inject.Inject;

import pt.bratevex.dif.controller.interfaces.IDIFSession;
import pt.bratevex.dif.utils.extensions.document.IDocumentRepositoryManager;
import pt.bratevex.mailnet.model.data.MailingList;

public class MailnetMessageDefinition {

	public enum Types {

		CUSTOM_TARGET, FREE_MESSAGE, TARGET
	}

	/**
	 * Key prefix for the session attribute; for example, list 42 is stored under this prefix
	 * followed by "42".
	 */
	private static final String MAILNET_MESSAGE_ID = "mailnetMessageID";

	public static void clearSession(IDIFSession session, Long mailingListID) {
		// Clears the entry by writing null under the same per-list key rather than by removing the
		// attribute.
		session.addAttribute(MAILNET_MESSAGE_ID + mailingListID, null);
	}

	public static MailnetMessageDefinition getInstanceFromSession(IDIFSession session, Long mailingListID) {

		// A null ID returns before the session is read; string concatenation would otherwise build
		// a key ending in "null".
		if (mailingListID == null) {
			return null;
		}

		return (MailnetMessageDefinition) session.getAttribute(MAILNET_MESSAGE_ID + mailingListID);
	}

	/**
	 * Wizard step number, starting at 1.
	 */
	private int		 currentStep = 1;

	@Inject
	IDocumentRepositoryManager docRepositoryManager;
	
	private boolean	 hasChanged;

	/**
	 * Package-private flag; isJustCreated and isStep1Available both return it.
	 */
	boolean			 isJustCreated	= false;

	private MailingList	mailingList;

	private Long		mailingListID;

	private String		stepTwoName;

	public MailnetMessageDefinition(MailingList mailingList) {

		this.mailingList = mailingList;

	}

	/**
	 * Determines the current step according to data available
	 */
	public int determineCurrentStepFromData() {

		MailingList mailing = getMailingList();

		// Only a missing mailing list changes the step; with a list attached, the stored step is
		// returned as it is.
		if (mailing == null) {
			setCurrentStep(1);
		}

		return getCurrentStep();

	}


	public int getCurrentStep() {

		return currentStep;

	}

	

	public MailingList getMailingList() {

		return mailingList;

	}

	public Long getMailingListID() {
		return mailingListID;
	}

	public String getStepTwoName() {

		return stepTwoName;

	}

	public boolean isHasChanged() {

		return hasChanged;

	}

	public boolean isJustCreated() {

		return isJustCreated;

	}

	/**
	 * Step 1 is offered exactly when the definition is flagged as just created.
	 */
	public boolean isStep1Available() {
		return isJustCreated;
	}

	public void persistToSession(IDIFSession session) {
		// Needs a non-null mailing list; the key uses that list's getId(), not the mailingListID
		// field.
		session.addAttribute(MAILNET_MESSAGE_ID + getMailingList().getId(), this);
	}

	public void setCurrentStep(int currentStep) {

		this.currentStep = currentStep;

	}

	public void setHasChanged(boolean hasChanged) {

		this.hasChanged = hasChanged;

	}

	public void setJustCreated(boolean isJustCreated) {

		this.isJustCreated = isJustCreated;

	}

	public void setMailingList(MailingList mailingList) {

		this.mailingList = mailingList;

	}

	public void setMailingListID(Long mailingListID) {

		this.mailingListID = mailingListID;

	}

	public void setStepTwoName(String stepTwoName) {

		this.stepTwoName = stepTwoName;

	}

}
