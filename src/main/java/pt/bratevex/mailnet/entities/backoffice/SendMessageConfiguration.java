/*
 * Lets a back-office user define, save and send a message to a mailing list. execute fills the
 * form from an existing list (mailingListID) or copies it from another list
 * (replicateMailingListID), and sends users without an account, or who don't own the list, back to
 * the consultation stage. Submitting the messageDefinition form saves the list in a Hibernate
 * transaction while it has no send date. The AJAX send process expands the target list and the
 * custom recipients into addresses, queues HTML mails in the account's bulk pool and stores totals
 * and a send date. getMailingList caches the loaded list, and saving clears that cache.
 */
package pt.bratevex.mailnet.entities.backoffice;

import com.google.inject.Inject;

import java.beans.PropertyVetoException;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Date;
import java.util.Map;

import org.hibernate.Session;

import pt.bratevex.comquest.business.api.ComQuestAPI;
import pt.bratevex.comquest.business.api.exceptions.DefinitionClassNotAnnotated;
import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.mailnet.InjectBackOfficeUser;
import pt.bratevex.dif.dem.annotations.mailnet.users.BackOfficeUserMailNet;
import pt.bratevex.dif.dem.annotations.parameter.InjectParameterErrors;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAX;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAXSubmit;
import pt.bratevex.dif.dem.annotations.presentation.OnSubmit;
import pt.bratevex.dif.dem.annotations.stage.Callback;
import pt.bratevex.dif.dem.annotations.stage.Context;
import pt.bratevex.dif.dem.annotations.stage.Execute;
import pt.bratevex.dif.dem.annotations.stage.InjectMessages;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.objects.parameters.errors.ParameterErrors;
import pt.bratevex.dif.exception.security.IdentityManagerException;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.JoinType;
import pt.bratevex.dif.model.dataset.Query;
import pt.bratevex.dif.model.hibernate.HibernateUtil;
import pt.bratevex.dif.persistentactions.pool.mail.MailPersistentActionPoolImpl;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.GenericServerProcessWorker;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.IServerProcessExecutor;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.ServerProcessResult;
import pt.bratevex.dif.rules.exceptions.MissingContextException;
import pt.bratevex.dif.rules.exceptions.flow.FlowException;
import pt.bratevex.dif.rules.exceptions.rules.RuleGroupException;
import pt.bratevex.dif.utils.mail.MailAction;
import pt.bratevex.dif.utils.mail.MailType;
import pt.bratevex.mailnet.config.MailNetConfiguration;
import pt.bratevex.mailnet.entities.backoffice.worker.SendMailTargetExecutor;
import pt.bratevex.mailnet.entities.mail.BulkMailPersistentPool;
import pt.bratevex.mailnet.exceptions.UserAccountInexistentException;
import pt.bratevex.mailnet.model.IMailNetService;
import pt.bratevex.mailnet.model.data.Account;
import pt.bratevex.mailnet.model.data.MailingList;
import pt.bratevex.utils.common.StringUtils;

@StageDefinition(name = "Send message configuration", service = "SendMessageConfigurationService")
@View(target = "mailnet/bo/sendMessageConfiguration.jsp")
@Callback
public class SendMessageConfiguration {

    /**
     * Session key under which execute stores the back-office user.
     */
    private static final String BACKOFFICE_USER         = "BACKOFFICE_USER";
    /**
     * Session key under which a submit with the send action stores the saved list.
     */
    private static final String MAILING_LIST_SESSION    = "mailingListSession";
    private static final String SEND_EMAILS_PROCESS_ID  = "sendEmailProcess";

    @Context
    protected IDIFContext       context;
    @InjectParameterErrors
    protected ParameterErrors   errors;

    /**
     * Lazily filled by getMailingList; reset to null after a save so the stored record is read
     * again.
     */
    private MailingList         mailingList;
    @Parameter
    protected Long              mailingListID;
    @Inject
    IMailNetService             mailNetService;
    @InjectMessages
    Map<String, String>         messages;
    @Parameter(constraints = "required", linkToForm = "messageDefinition")
    protected String            messageText;
    @Parameter(linkToForm = "messageDefinition")
    protected String            otherRecipients;
    @InjectParameterErrors
    protected ParameterErrors   parameterErrors;
    /**
     * Used only when mailingListID loads no list: its target, recipients, subject and body are
     * copied into the form, so saving creates a new list.
     */
    @Parameter
    protected Long              replicateMailingListID;
    @Parameter(constraints = "required,email", linkToForm = "sendTestMessageForm")
    protected String            sendTo;
    @Parameter(constraints = "required", linkToForm = "messageDefinition")
    protected String            subject;
    /**
     * Compared with the localized "sendMessage" text to tell which button submitted the form.
     */
    @Parameter
    protected String            submitAction;
    @Parameter
    protected Long              surveyID;
    @Parameter(linkToForm = "messageDefinition")
    protected Long              targetID;
    @InjectBackOfficeUser
    protected BackOfficeUserMailNet user;

	/**
	 * The stored list overwrites the request's target, recipients and subject. Its body is copied
	 * only when not null, so a request's messageText survives for a list with no body.
	 */
	@Execute
    public void execute() throws IdentityManagerException, DataSetException, SQLException, IOException, UserAccountInexistentException {
		
		// Starting with true when there is no account makes the later ownership checks
		// short-circuit before calling getId on a null account.
		boolean redirect = user.getAccount() == null;
		// The replicated list is loaded only when no list comes from mailingListID, so the two
		// sources never both apply.
		MailingList replicateMailingList = getMailingList() == null && replicateMailingListID != null ? getMailingList(replicateMailingListID) : null;
		
		if (getMailingList() != null) {
			
			redirect = redirect || !user.getAccount().getId().equals(getMailingList().getAccount().getId());
			
			targetID = getMailingList().getTargetId();
			otherRecipients = getMailingList().getCustomRecipients();
			subject = getMailingList().getName();
			
			if (getMailingList().getMailBody() != null) {
				messageText = getMailingList().getMailBody();
			}
			
		} else if (replicateMailingList != null) {
			
			redirect = redirect || !user.getAccount().getId().equals(replicateMailingList.getAccount().getId());
			
			targetID = replicateMailingList.getTargetId();
			otherRecipients = replicateMailingList.getCustomRecipients();
			subject = replicateMailingList.getName();
			
			if (replicateMailingList.getMailBody() != null) {
				messageText = replicateMailingList.getMailBody();
			}

		}	
		
		// redirectTo does not end the method, so the user is still put in the session after a
		// redirect.
		if (redirect) {
			context.redirectTo(MailingListConsultation.class.getSimpleName());
		}
		
		context.getSession().addAttribute(BACKOFFICE_USER, user);
    }
	
	public Account getAccount() throws UserAccountInexistentException {				
		return user.getAccount();
	}

	/**
	 * Returns null while mailingListID is null; otherwise queries once and reuses the cached
	 * result on later calls.
	 */
	public MailingList getMailingList() throws DataSetException {
		
		if (mailingList == null && mailingListID != null) {
			mailingList = getMailingList(mailingListID);
		}
		
		return mailingList;
	}

	/**
	 * The account join lets ownership checks read getAccount().getId() on the result. The id is
	 * matched as a string.
	 */
	private MailingList getMailingList(Long id) throws DataSetException {
		Query<MailingList> query = mailNetService.getMailingListDataSet().query();
		query.addJoin("account", JoinType.NORMAL);
		query.equals("id", id.toString());
		return query.singleValue();
	}

	/**
	 * A list is editable until the send process sets its send date, so sending locks the message
	 * against further saves.
	 */
	public Boolean getMailingListEditable() throws DataSetException {
		return getMailingList() == null || getMailingList().getSendDate() == null;
	}

	public String getMessageText() {
		return messageText;
	}
	
	/**
	 * Recipient text and the empty, invalid and sent counters are saved as placeholders (empty and
	 * zero), and the profile id as null. The send process later replaces them. The recipient total
	 * comes from ComQuestAPI for the chosen target.
	 */
	private void saveMailingList(String subject, String message, Long targetID, String otherRecipients) throws DataSetException, UserAccountInexistentException, DefinitionClassNotAnnotated, IdentityManagerException, MissingContextException, PropertyVetoException, SQLException, RuleGroupException {

		Account account = user.getAccount();
		StringBuffer recipients = new StringBuffer();
		Long profileID = null;
		
		Long totalRecipients = ComQuestAPI.getTargetTotal(targetID);
		Long totalEmptyEmail = 0L;
		Long totalInvalidEmail = 0L;
		Long totalSendEmail = 0L;
					
		Session session = mailNetService.getMailingListDAO().getSession();
		session.beginTransaction();
		
 		try {
 			
 			boolean newRecord = false;
 			
 			MailingList record = getMailingList();
 			
 			// A new record records the session user as creator and is persisted; an existing one
 			// keeps its creator and is merged.
 			if (record == null) {
 				newRecord = true;
 				record = new MailingList();
 				record.setCreationUser(context.getSession().getUser().getID());
 			}
 			
			
			record.setAccount(account);
			record.setName(subject);			
			
			if (messageText != null) {
				record.setMailBody(messageText);
			}
			
			record.setProfileId(profileID);
			record.setTargetId(targetID);
			record.setRecipients(recipients.toString());
			record.setCustomRecipients(otherRecipients);
			record.setTotalRecipients(totalRecipients);
			record.setTotalEmptyEmail(totalEmptyEmail);
			record.setTotalInvalidEmail(totalInvalidEmail);
			record.setTotalSendEmail(totalSendEmail);
			
			if (newRecord) {
				mailNetService.getMailingListDAO().persist(record);				
			} else {
				mailNetService.getMailingListDAO().merge(record);				
			}
			
			// Keeping the new id and clearing the cache makes the next getMailingList reload the
			// saved record with its account joined.
			this.mailingListID = record.getId();
			this.mailingList = null;
			
			session.getTransaction().commit();
		} catch (Exception e) {
			// The exception is not rethrown: the transaction is rolled back, a warning is shown
			// and the calling submit carries on.
			session.getTransaction().rollback();
            context.addResultMessage("warn", messages.get("saveMessageError"), HibernateUtil.getMessage(e, context.getLanguage()).getMessage(), true);
		}					
	}
	
    /* Process Send Emails */

    @OnAJAX(SEND_EMAILS_PROCESS_ID)
    public ServerProcessResult sendEmailProcess() throws DataSetException, MissingContextException, FlowException, RuleGroupException {
    	
		// The executor below does the sending inside the worker registered for this session under
		// SEND_EMAILS_PROCESS_ID. The AJAX call returns the worker's current result.
		return GenericServerProcessWorker.getInstance(new IServerProcessExecutor() {			
			
			@Override
			public void execute(GenericServerProcessWorker worker, Map<String, Object> params, String language) {
				
				try {
					
			    	// Progress first uses the recipient total stored at save time while the target
			    	// list is walked. A missing list throws here and ends in the failure branch.
			    	Integer totalTargets = getMailingList().getTotalRecipients().intValue();
			    	worker.setTotal(totalTargets);

			    	// The executor validates each target address, gathering valid recipients and
			    	// the empty, invalid and sent counters.
			    	SendMailTargetExecutor sendEmailExecutor = new SendMailTargetExecutor(worker, messages, totalTargets);
			    	ComQuestAPI.processTargetList(getMailingList().getTargetId(), sendEmailExecutor);
			    	
			    	// Custom recipients are split on commas and checked by the same executor, so
			    	// they count in its totals.
			    	if (StringUtils.isNotBlank(getMailingList().getCustomRecipients())) {
                        String[] mails = getMailingList().getCustomRecipients().split(",");
                        
                        for (String oriEmail : mails) {
                            sendEmailExecutor.validateEmail(oriEmail);
                        }
					}
								    			
					String addressTo = null;
					
					// addressTo is the executor's collected recipients followed by the stored
					// custom recipient string. For example, "a@x,b@x" plus "c@x" gives
					// "a@x,b@x,c@x"; it stays null when both are empty.
					if (StringUtils.isNotBlank(sendEmailExecutor.getRecipients().toString())) {
						addressTo = sendEmailExecutor.getRecipients().toString();
					}
									
					if (getMailingList().getCustomRecipients() != null) {
						if (addressTo == null) {
							addressTo = getMailingList().getCustomRecipients();
						} else {
							addressTo += "," + getMailingList().getCustomRecipients();
						}
					}
					
					if (addressTo != null) {
		
						// sendMessage reads these fields, so they are reloaded from the saved list
						// rather than taken from the request.
						subject = getMailingList().getName();
						messageText = getMailingList().getMailBody();
								
						String[] splitAddressList = addressTo.split(",");
					
						// i counts addresses in the current block and is reset after each block;
						// processed counts all addresses for progress.
						int i=0;
						int processed = 0;
						worker.setTotal(splitAddressList.length); 
						worker.notify(messages.get("sendEmails"), i, splitAddressList.length);
					
						String emailAddressTo = "";
						
						for (String address : splitAddressList) {
							i++;
							processed++;
											
							emailAddressTo = emailAddressTo + address + ",";
							
							// Without a block size each address gets its own mail, otherwise addresses are grouped in blocks
							if (MailNetConfiguration.getInstance().getAddressBlockListSize() == null) {
								sendMessage(address);
							} else {
								// With a block size of 2 and addresses a,b,c: after b, i equals 2,
								// so "a,b" is sent without its trailing comma and the buffer is
								// reset. c is left over for the final flush.
								if ((MailNetConfiguration.getInstance().getAddressBlockListSize() != null) && (MailNetConfiguration.getInstance().getAddressBlockListSize().equals(i))) {
									i = 0;
									emailAddressTo = emailAddressTo.substring(0, emailAddressTo.length() - 1);
									sendMessage(emailAddressTo);
									emailAddressTo = "";	
								}
							}
										
							worker.notify(messages.get("sendEmails"), processed, splitAddressList.length);
						}

						// Sends the last partial block, such as "c" in the example above,
						// stripping the trailing comma.
						if (MailNetConfiguration.getInstance().getAddressBlockListSize() != null && !emailAddressTo.isEmpty()) {
							sendMessage(emailAddressTo.substring(0, emailAddressTo.length() - 1));
						}
											
						// The executor's real counters replace the placeholders written by
						// saveMailingList. The send date makes the list no longer editable.
						getMailingList().setRecipients(sendEmailExecutor.getRecipients().toString());
						getMailingList().setTotalRecipients(sendEmailExecutor.getTotalRecipients());
						getMailingList().setTotalEmptyEmail(sendEmailExecutor.getTotalEmptyEmail());
						getMailingList().setTotalInvalidEmail(sendEmailExecutor.getTotalInvalidEmail());
						getMailingList().setTotalSendEmail(sendEmailExecutor.getTotalSendEmail());
						getMailingList().setSendDate(new Date());
						getMailingList().setSendUser(context.getSession().getUser().getID());
						
						// mailingList is the same object that getMailingList filled and that was
						// changed above.
						mailNetService.getMailingListDataSet().update(mailingList);
					}
					worker.setProcessEnded();
				} catch (Exception e) {
					// Any exception marks the process failed and leaves the stored list without a
					// send date or updated counters.
					worker.setProcessFailed();
                }
				
			}
		}, context.getSession(), SEND_EMAILS_PROCESS_ID, null).getResultAndCleanupAfterFinish();

    }

	/**
	 * The mail is queued in the account's bulk persistent pool rather than sent here, using the
	 * current subject and messageText fields as an HTML body.
	 */
	private void sendMessage(String addressTo) throws DataSetException, UserAccountInexistentException {
		Account account = user.getAccount();

		MailAction mail = new MailAction();
		mail.setSubject(subject);
		mail.setAddressTo(addressTo);
		mail.setBody(messageText);
		mail.setType(MailType.HTML);
		
		MailPersistentActionPoolImpl<MailAction> pool = BulkMailPersistentPool.getPool(account);
		pool.addAction(mail);
	}

	/**
	 * Sends only when sendTo passed its required and email constraints. The AJAX caller receives
	 * "success" or "failure", and a DataSetException also gives "failure".
	 */
	@OnAJAX("sendTestMessage")
	public String sendTestMessage() throws IdentityManagerException, DataSetException, UserAccountInexistentException {
		 
        String result = "failure";
        
        if (!errors.hasErrors()) {
        	
			try {
				
				sendMessage(sendTo);

				result = "success";
			} catch (DataSetException e) {
				e.printStackTrace();
			}
		} 

		return result;
	}	
	
	
	@OnSubmit("messageDefinition")
	public void submitMessageDefinition() throws DataSetException, IdentityManagerException, MissingContextException, FlowException, UserAccountInexistentException, DefinitionClassNotAnnotated, PropertyVetoException, SQLException, RuleGroupException {
		
		// && binds tighter than ||: redirect when there is no account, or when a loaded list
		// belongs to another account; return skips saving.
		if (user.getAccount() == null || getMailingList() != null && !user.getAccount().getId().equals(getMailingList().getAccount().getId())) {
			context.redirectTo(MailingListConsultation.class.getSimpleName());
			return;
		}
		
		// A list that was already sent is not saved. Its custom recipients are restored and
		// validation errors are discarded so the send branch below can still run.
		if (getMailingListEditable()) {
			if (!errors.hasErrors()) {
				saveMailingList(subject, messageText, targetID, otherRecipients);
			}
		} else {
			otherRecipients = getMailingList().getCustomRecipients();
			errors.discardAllErrors();
		}
		
		// getMailingList reloads the record saved above because saving cleared the cache, so the
		// session gets the stored version.
		if (messages.get("sendMessage").equals(submitAction) && !errors.hasErrors()) {
			
			context.getSession().addAttribute(MAILING_LIST_SESSION, getMailingList());
		}
	}

	/**
	 * The AJAX form submit runs the same checks, save and session handling as the normal submit.
	 */
	@OnAJAXSubmit("messageDefinition")
	public void submitMessageDefinitionOnAjax() throws DataSetException, IdentityManagerException, MissingContextException, FlowException, UserAccountInexistentException, DefinitionClassNotAnnotated, PropertyVetoException, SQLException, RuleGroupException {
		submitMessageDefinition();
	}
}
