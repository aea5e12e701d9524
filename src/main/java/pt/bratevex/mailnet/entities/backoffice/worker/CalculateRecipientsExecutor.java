/*
 * Target-business executor that turns each business instance visited during target calculation
 * into an entry of a mailing list. Each call to reportBusinessInstancePass handles one instance:
 * it resolves the instance's emails through the profile, inserts a PENDING or NO_EMAIL entry
 * through the mail net service, and updates counters that are read back through the getters. It
 * also flushes and clears the Hibernate session in blocks and reports progress to the worker.
 * execute only returns true. Counters and the email set are plain instance fields, so one executor
 * accumulates the totals of a single run.
 */
package pt.bratevex.mailnet.entities.backoffice.worker;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.hibernate.HibernateException;

import pt.bratevex.comquest.business.api.impl.AbstractProfileSQLDataSetImpl;
import pt.bratevex.comquest.business.api.interfaces.IProfile;
import pt.bratevex.comquest.business.api.interfaces.IProfileGeneratorAccount;
import pt.bratevex.comquest.business.api.interfaces.IProfileInstance;
import pt.bratevex.comquest.business.api.interfaces.ITargetBusinessExecutor;
import pt.bratevex.comquest.business.api.interfaces.ITargetInstance;
import pt.bratevex.comquest.business.api.objects.ProcessedEmails;
import pt.bratevex.comquest.model.data.SurveyInstance;
import pt.bratevex.comquest.model.data.TargetGenerator;
import pt.bratevex.dif.controller.http.JSONResponseBuilder;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.GenericServerProcessWorker;
import pt.bratevex.dif.rgpd.api.exceptions.RGPDException;
import pt.bratevex.mailnet.business.utils.MailingListEntryStatus;
import pt.bratevex.mailnet.config.MailNetConfiguration;
import pt.bratevex.mailnet.entities.mail.MailnetConstants;
import pt.bratevex.mailnet.model.IMailNetService;
import pt.bratevex.mailnet.model.data.MailingList;
import pt.bratevex.mailnet.model.data.MailingListEntries;
import pt.bratevex.utils.common.IBeanAttributes;
import pt.bratevex.utils.common.StringUtils;
import pt.bratevex.utils.config.ConfigurationException;

public class CalculateRecipientsExecutor implements
		ITargetBusinessExecutor<IBeanAttributes> {

	/**
	 * Matches a local part of word characters and hyphens in dot-separated runs, an at sign, and
	 * domain labels. These end in a final label of at least two letters, optionally followed by a
	 * dot and two letters.
	 */
	private static final String MAIL_REGEX =  "^([\\w-]+(?:\\.[\\w-]+)*)@((?:[\\w-]+\\.)*\\w[\\w-]{0,66})\\.([a-zA-Z]{2,}(?:\\.[a-zA-Z]{2})?)$";
	
	/**
	 * Blank input is rejected before matching, and otherwise matches() requires the whole string
	 * to fit the pattern.
	 */
	public static boolean validateEmail(final String email) {
		
		if (StringUtils.isBlank(email)) {
			return false;
		}
		if(!email.matches(MAIL_REGEX)) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * Number of instances handled so far, shown in progress messages against totalEmailsToProcess.
	 */
	int 				currentEmailsProcessed = 0;
	/**
	 * Being a HashSet, it collapses repeated email strings. A null is added for instances without
	 * an email.
	 */
	private Set<String> emailsSet              = new HashSet<String>();

	private MailingList    	mailingList;
	private IMailNetService mailNetService;

	Map<String, String> messages;
	List<String>        parameterKeys;
	IProfile<IBeanAttributes>	  profile  = null;
	
	Integer totalEmailsToProcess;

	private Long totalEmptyEmail   = 0L;
	private Long totalInvalidEmail = 0L;
	private Long totalRecipients   = 0L;
	private Long totalSendEmail    = 0L;

	GenericServerProcessWorker worker;

	/**
	 * parameterKeys names the instance attributes copied into each entry's JSON business key, and
	 * profile resolves each instance's emails.
	 */
	public CalculateRecipientsExecutor(GenericServerProcessWorker worker,
			Map<String, String> messages, Integer totalEmailsToProcess,
			MailingList mailingList, IMailNetService mailNetService, List<String> parameterKeys, IProfile<IBeanAttributes> profile) {

		this.worker        			 = worker;
		this.messages        		 = messages;
		this.totalEmailsToProcess 	 = totalEmailsToProcess;
		this.mailingList    		 = mailingList;
		this.mailNetService 		 = mailNetService;
		this.parameterKeys  		 = parameterKeys;
		this.profile = profile;
	}

	/**
	 * Does no work and returns true; entries are created in reportBusinessInstancePass.
	 */
	public boolean execute(IBeanAttributes businessInstance,
			IProfileInstance<IBeanAttributes> profileInstance,
			ITargetInstance<IBeanAttributes, IProfile<IBeanAttributes>, IProfileInstance<IBeanAttributes>> targetInstance,
			IProfileGeneratorAccount<? extends IBeanAttributes, AbstractProfileSQLDataSetImpl, ? extends IBeanAttributes> profileGeneratorAccount,
			IBeanAttributes record, TargetGenerator targetGenerator,
			List<SurveyInstance> surveyInstances) {

		return true;
	}

	public Set<String> getEmailsSet() {
		return emailsSet;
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

	public void reportBusinessInstancePass(IBeanAttributes businessInstance) {
		try {
			// Asks the profile for the instance's emails, filtered by the list's email type. The
			// result also carries an error log, joined with line breaks into the detail, and a
			// consent status, stored in its database form when present.
			ProcessedEmails	   destinationEmails    = profile.getEmailsAccordingToOptionsForInstance(businessInstance, mailingList.getEmailType());
			MailingListEntries instance 			= new MailingListEntries();
			String 			   email 				= null;

			instance.setDetalhe(destinationEmails.getErrorLogAsString("<br />"));
			if (destinationEmails.getStatus() != null) {
				instance.setConsentStatus(destinationEmails.getStatus().toDBRepresentation());
			}

			// The email stays null when there is nothing to send, and the blank check below then
			// marks the entry as NO_EMAIL.
			if (destinationEmails.hasMailsToSend()) {
				email = destinationEmails.getEmailsAsString();
			}

			// Reads the name from NOME and falls back to name when that is empty.
			String name = (String) businessInstance.getAttribute("NOME");
			if (StringUtils.isEmpty(name)) {
				name = (String) businessInstance.getAttribute("name");
			}

			emailsSet.add(email);
			MailingListEntryStatus status   = MailingListEntryStatus.PENDING;
			Boolean selected = true;

			// A blank email gives an unselected NO_EMAIL entry counted as empty. Any other email
			// gives a selected PENDING entry counted in both the send and the recipient totals.
			if (StringUtils.isBlank(email)){
				status = MailingListEntryStatus.NO_EMAIL;
				selected = false;
				totalEmptyEmail++;
			} else {
				totalSendEmail++;
				totalRecipients++;
			}

			Map<String, String> businessKeys   = new HashMap<String, String>();
			// With the keys [id_curso], for example, that attribute is copied as a string into the
			// map that is serialised as the JSON business key.
			for(String key: parameterKeys) {
				businessKeys.put(key, businessInstance.getAttributeAsString(key));
			}

			instance.setMailingList(mailingList);
			instance.setRecipientEmail(email);
			instance.setRecipientName(name);
			instance.setSelected(selected ? "S" : "N");
			instance.setCreationDate(new Timestamp(Calendar.getInstance().getTimeInMillis()));
			instance.setSendDate(null);
			instance.setStatus(status.getId());
			instance.setAddedByUser("N");
			instance.setAditionalBusinessId(businessInstance.getAttributeAsString("id_individuo")); 
			// A list without a send type gives its entries the TO type.
			if(mailingList.getSendType() == null) {
				instance.setSendType(MailnetConstants.SEND_TYPE.TO.toString());
			} else {
				instance.setSendType(mailingList.getSendType());
			}
			instance.setBusinessKey(JSONResponseBuilder.buildJSONResponse(businessKeys));
			mailNetService.getMailingListEntriesDataSet().insert(instance);

			// A block size of 0 flushes and clears on every pass; otherwise this happens whenever
			// totalRecipients is a multiple of the block size. Because empty-email passes do not
			// raise totalRecipients, with a block size of 100 a flush happens at 100, 200 and so
			// on. It also happens on every empty-email pass while the count sits at such a
			// multiple, including 0 at the start.
			if (MailNetConfiguration.getInstance().getBlockSize() == 0L ||  totalRecipients % MailNetConfiguration.getInstance().getBlockSize() == 0) {
				mailNetService.getMailingListEntriesDAO().getSession().flush();
				mailNetService.getMailingListEntriesDAO().getSession().clear();
			}

			currentEmailsProcessed++;

			// Sends text such as calculatingRecipients label: 3 / 10, with the processed count
			// also passed as the numeric progress.
			worker.notify(messages.get("calculatingRecipients") + ": " + currentEmailsProcessed + " / " + totalEmailsToProcess, currentEmailsProcessed);
		} catch (DataSetException e) {
			throw new IllegalStateException(e);
		} catch (RGPDException e) {
			throw new IllegalStateException(e);
		} catch (HibernateException e) {
			throw new IllegalStateException(e);
		} catch (ConfigurationException e) {
			throw new IllegalStateException(e);
		}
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

}
