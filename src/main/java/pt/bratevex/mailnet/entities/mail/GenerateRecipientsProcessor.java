/*
 * Turns each fetched person record into a MailingListEntries row for one mailing list and inserts
 * it through the mail service's data set. It counts how many rows got an address and how many did
 * not. The list and service come from the constructor, which also loads the "aluno" profile used
 * to resolve addresses. processAllRecords feeds each record to processRecord in order, and the
 * counters start at zero and grow across all records this instance sees.
 */
package pt.bratevex.mailnet.entities.mail;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import pt.bratevex.comquest.business.api.ComQuestAPI;
import pt.bratevex.comquest.business.api.interfaces.IProfile;
import pt.bratevex.comquest.business.api.objects.ProcessedEmails;
import pt.bratevex.dif.model.dataset.IListProcessor;
import pt.bratevex.dif.model.sql.GenericBeanAttributes;
import pt.bratevex.mailnet.api.CustomTargetListManager;
import pt.bratevex.mailnet.business.utils.MailingListEntryStatus;
import pt.bratevex.mailnet.model.IMailNetService;
import pt.bratevex.mailnet.model.data.MailingList;
import pt.bratevex.mailnet.model.data.MailingListEntries;
import pt.bratevex.utils.common.IBeanAttributes;
import pt.bratevex.utils.common.StringUtils;
import pt.bratevex.utils.config.ConfigurationException;

public class GenerateRecipientsProcessor implements IListProcessor<GenericBeanAttributes> {

	private static final String MAIL_REGEX = "^([\\w-]+(?:\\.[\\w-]+)*)@" + // user
			"((?:[\\w-]+\\.)*\\w[\\w-]{0,66})\\."
			+ // domain
			"([a-zA-Z]{2,}(?:\\.[a-zA-Z]{2})?)$"; // sld, tld

	/**
	 * Blank input returns false without running the pattern.
	 */
	public static boolean validateEmail(String email) {
		if (StringUtils.isBlank(email)) {
			return false;
		}

		if (!email.matches(MAIL_REGEX))
			return false;

		return true;
	}

	MailingList mailingList = null;
	IMailNetService mailNetService;
	private IProfile<IBeanAttributes> profileAlunos = null;
	
	private Long totalEmptyEmail = 0L;
	private Long totalInvalidEmail = 0L;
	
	
	private Long totalRecipients = 0L;

	public GenerateRecipientsProcessor(MailingList mailingList, IMailNetService mailNetService) throws ConfigurationException {
		this.mailingList = mailingList;
		this.mailNetService = mailNetService;

		this.profileAlunos = ComQuestAPI.getProfile("aluno");
	}

	

	/**
	 * Records are requested in pages of 50.
	 */
	public Integer getFetchPageSize() {
		return 50;
	}

	public Long getTotalEmptyEmail() {
		return this.totalEmptyEmail;
	}

	public Long getTotalInvalidEmail() {
		return this.totalInvalidEmail;
	}

	public Long getTotalRecipients() {
		return this.totalRecipients;
	}

	/**
	 * processRecord casts each record to GenericBeanAttributes, so records must arrive as beans.
	 */
	public boolean needsToConvertBeansToObjectArray() {
		return false;
	}

	public void processAllRecords(List<?> records) throws Exception {
		for (Object record : records) {
			processRecord(record);
		}
	}

	public void processRecord(Object record) throws Exception {
		GenericBeanAttributes entry = (GenericBeanAttributes) record;

		// Já que o utilizador não preencheu os recipientes por defeito iremos
		// colocar todos,
		// contudo caso tenha visitado os recipientes depois possa excluir
		// alguns.
		MailingListEntries mailingListEntry = new MailingListEntries();
		mailingListEntry.setAddedByUser("N");
		mailingListEntry.setCreationDate(new Timestamp(Calendar.getInstance().getTimeInMillis()));
		mailingListEntry.setMailingList(this.mailingList);
		
		// The custom target values are looked up again for every record, and their emailOption
		// entry picks which addresses the profile returns.
		Map<String,String> customTargetValues = CustomTargetListManager.getInstance().getCustomTargetValues(mailingList.getCustomTargetList().getId());
		
		ProcessedEmails destinationEmails = profileAlunos.getEmailsAccordingToOptionsForInstance(entry, customTargetValues.get("emailOption")); //$NON-NLS-1$
		
		String email = destinationEmails.getEmailsAsString();
                
		// Consent status is stored only when the profile reported one; otherwise the field is left
		// unset.
		if (destinationEmails.getStatus() != null)
			mailingListEntry.setConsentStatus(destinationEmails.getStatus().toDBRepresentation());

		mailingListEntry.setRecipientEmail(email);
		mailingListEntry.setRecipientName(entry.getAttributeAsString("nome")); //$NON-NLS-1$
		mailingListEntry.setSelected("S");
                
		mailingListEntry.setSendType(this.mailingList.getSendType());
		mailingListEntry.setAditionalBusinessId(entry.getAttributeAsString("id_individuo")); //$NON-NLS-1$

		// Any address resolution errors are joined with HTML line breaks into the detail text.
		mailingListEntry.setDetalhe(destinationEmails.getErrorLogAsString("<br />"));
		
		MailingListEntryStatus status = MailingListEntryStatus.PENDING;
		Boolean selected = true;

		// An entry with no address is still inserted, but as NO_EMAIL and unselected; only entries
		// with an address count toward totalRecipients and stay PENDING.
		if (StringUtils.isBlank(email)) {
			status = MailingListEntryStatus.NO_EMAIL;
			selected = false;
			this.totalEmptyEmail++;
		} else {
			this.totalRecipients++;
		}
                
		mailingListEntry.setSelected(selected ? "S" : "N");
		mailingListEntry.setStatus(status.toString());

		// There is one insert per record, so if it throws, processAllRecords stops with earlier
		// records already handed to insert.
		mailNetService.getMailingListEntriesDataSet().insert(mailingListEntry);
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

}
