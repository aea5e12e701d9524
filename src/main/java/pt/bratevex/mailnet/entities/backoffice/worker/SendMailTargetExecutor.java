/*
 * Collects EMAIL attributes from business instances reported to it, building a comma-separated
 * list of distinct valid addresses and keeping counts of empty, invalid and accepted values. Each
 * reported instance also advances a progress counter sent to the worker. execute does no work, so
 * callers read the recipients and counters after the passes.
 */
package pt.bratevex.mailnet.entities.backoffice.worker;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import pt.bratevex.comquest.business.api.impl.AbstractProfileSQLDataSetImpl;
import pt.bratevex.comquest.business.api.interfaces.IProfile;
import pt.bratevex.comquest.business.api.interfaces.IProfileGeneratorAccount;
import pt.bratevex.comquest.business.api.interfaces.IProfileInstance;
import pt.bratevex.comquest.business.api.interfaces.ITargetBusinessExecutor;
import pt.bratevex.comquest.business.api.interfaces.ITargetInstance;
import pt.bratevex.comquest.model.data.TargetGenerator;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.GenericServerProcessWorker;
import pt.bratevex.utils.common.IBeanAttributes;
import pt.bratevex.utils.common.StringUtils;

public class SendMailTargetExecutor implements ITargetBusinessExecutor<IBeanAttributes>{
	
	/**
	 * A dot and a top-level part of two or more letters are required after the domain, so "x@host"
	 * is rejected.
	 */
	private static final String MAIL_REGEX = "^([\\w-]+(?:\\.[\\w-]+)*)@((?:[\\w-]+\\.)*\\w[\\w-]{0,66})\\.([a-zA-Z]{2,}(?:\\.[a-zA-Z]{2})?)$";
	
	/**
	 * Post-incremented when notifying, so the first notification reports 0.
	 */
	int currentEmailsProcessed = 0;
	private Set<String> emailsSet = new HashSet<String>();
	
	Map<String, String> messages;
	/**
	 * Addresses are joined with commas, with no leading or trailing comma.
	 */
	StringBuffer recipients = new StringBuffer();
	Integer totalEmailsToProcess;
	private Long totalEmptyEmail = 0l;
	private Long totalInvalidEmail = 0l;
	private Long totalRecipients = 0l;
	private Long totalSendEmail = 0l;
	GenericServerProcessWorker worker;

	public SendMailTargetExecutor(GenericServerProcessWorker worker, Map<String, String> messages,
		Integer totalEmailsToProcess) {
		super();

		this.worker = worker;
		this.messages = messages;
		this.totalEmailsToProcess = totalEmailsToProcess;
	}

	/**
	 * Ignores its arguments and always returns true.
	 */
	@Override
	public boolean execute(
		IBeanAttributes businessInstance,
		IProfileInstance<IBeanAttributes> profileInstance,
		ITargetInstance<IBeanAttributes, IProfile<IBeanAttributes>, IProfileInstance<IBeanAttributes>> targetInstance,
		IProfileGeneratorAccount<? extends IBeanAttributes, AbstractProfileSQLDataSetImpl, ? extends IBeanAttributes> profileGeneratorInstance,
		IBeanAttributes profileGeneratorBeanInstance,
		TargetGenerator targetGenerator) {
		return true;
	}
	
	public Set<String> getEmailsSet() {
		return emailsSet;
	}

	public StringBuffer getRecipients() {
		return recipients;
	}

	public Integer getTotalEmailsToProcess() {
		return totalEmailsToProcess;
	}

	public Long getTotalEmptyEmail() {
		return totalEmptyEmail;
	}

	public Long getTotalInvalidEmail() {
		return totalInvalidEmail;
	}

	public Long getTotalRecipients() {
		return totalRecipients;
	}

	public Long getTotalSendEmail() {
		return totalSendEmail;
	}

	@Override
	public void reportBusinessInstancePass(IBeanAttributes businessInstance) {
		// A non-String EMAIL value would fail this cast.
		String email = (String) businessInstance.getAttribute("EMAIL");
		// Added before validation, so the set also holds blank and invalid values. Duplicates are
		// counted on every pass but appended once.
		boolean firstPass = emailsSet.add(email);
		
		if (this.validateEmail(email) && firstPass) {
			if (recipients.length() > 0) {
				recipients.append(",");
			}

			recipients.append(email);
		}

		// The progress message comes from the "initializingData" key.
		worker.notify(messages.get("initializingData"), currentEmailsProcessed++, totalEmailsToProcess);
		
	}
	
	/**
	 * emailsSet is not cleared here, so addresses seen before still won't be appended to the new
	 * buffer.
	 */
	public void setRecipients(StringBuffer recipients) {
		this.recipients = recipients;
	}
	
	public void setTotalEmailsToProcess(Integer totalEmailsToProcess) {
		this.totalEmailsToProcess = totalEmailsToProcess;
	}

	public void setTotalEmptyEmail(Long totalEmptyEmail) {
		this.totalEmptyEmail = totalEmptyEmail;
	}

	public void setTotalInvalidEmail(Long totalInvalidEmail) {
		this.totalInvalidEmail = totalInvalidEmail;
	}

	public void setTotalRecipients(Long totalRecipients) {
		this.totalRecipients = totalRecipients;
	}

	public void setTotalSendEmail(Long totalSendEmail) {
		this.totalSendEmail = totalSendEmail;
	}

	/**
	 * Validates the email and updates the recipient counters.
	 * @param email
	 * @return true if it is not empty and it is valid, false if it is otherwise
	 */
	public boolean validateEmail(String email) {
		// Every call counts once, so totalRecipients equals the sum of the empty, invalid and send
		// counters.
		totalRecipients++;

		if (StringUtils.isBlank(email)) {
			totalEmptyEmail++;
			return false;
		} else {
			// String.matches needs the whole string to fit the pattern, not just a part of it.
			if (!email.matches(MAIL_REGEX)) {
				totalInvalidEmail++;
				return false;
			} else {
				totalSendEmail++;
			}
		}

		return true;
	}

}
