/*
 * Drives a four-step wizard stage that creates, edits and sends a bulk mailing list: the message
 * type is chosen, a target is set in a separate stage, recipients are computed and reviewed, then
 * the message is written and sent. The mailing list id travels as a request parameter, while a
 * MailnetMessageDefinition kept in the HTTP session under that id caches the list and holds the
 * current step and change flags. getMailingList reads that cache and falls back to the database.
 * Submit handlers save through saveMailingList, then call initializeFields and setCurrentStep, and
 * may redirect to the step-two stage. Recipient calculation and sending run as background server
 * processes that write the list's counters back.
 */
package pt.bratevex.mailnet.entities.mail;

import com.google.inject.Inject;

import java.beans.PropertyVetoException;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.w3c.dom.events.EventException;

import pt.bratevex.comquest.business.api.ComQuestAPI;
import pt.bratevex.comquest.business.api.exceptions.DefinitionClassNotAnnotated;
import pt.bratevex.comquest.business.api.interfaces.IProfile;
import pt.bratevex.comquest.business.api.objects.AttributeDefinition;
import pt.bratevex.dif.controller.http.JSONResponseBuilder;
import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.controller.objects.RESTAction;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.mailnet.InjectBackOfficeUser;
import pt.bratevex.dif.dem.annotations.mailnet.users.BackOfficeUserMailNet;
import pt.bratevex.dif.dem.annotations.parameter.InjectParameterErrors;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAX;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAXSubmit;
import pt.bratevex.dif.dem.annotations.presentation.OnSubmit;
import pt.bratevex.dif.dem.annotations.presentation.OnSubmitValidationLogic;
import pt.bratevex.dif.dem.annotations.stage.Context;
import pt.bratevex.dif.dem.annotations.stage.Execute;
import pt.bratevex.dif.dem.annotations.stage.Init;
import pt.bratevex.dif.dem.annotations.stage.InjectMessages;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.objects.parameters.errors.ParameterError;
import pt.bratevex.dif.dem.objects.parameters.errors.ParameterErrorType;
import pt.bratevex.dif.dem.objects.parameters.errors.ParameterErrors;
import pt.bratevex.dif.exception.objects.ParameterException;
import pt.bratevex.dif.exception.security.IdentityManagerException;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.Filter;
import pt.bratevex.dif.model.dataset.FilterType;
import pt.bratevex.dif.model.dataset.JoinType;
import pt.bratevex.dif.model.dataset.Query;
import pt.bratevex.dif.model.hibernate.HibernateUtil;
import pt.bratevex.dif.presentation.ajax.IJSONResponse;
import pt.bratevex.dif.presentation.config.PresentationConfiguration;
import pt.bratevex.dif.presentation.restfull.RESTfullResponse;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.GenericServerProcessWorker;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.IServerProcessExecutor;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseComboBox;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseDataSetGrid;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseGrid;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.ServerProcessResult;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.Decode;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.FileUpload;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.NVL;
import pt.bratevex.dif.presentation.views.jsp.taglibs.objects.beans.Option;
import pt.bratevex.dif.rules.exceptions.MissingContextException;
import pt.bratevex.dif.rules.exceptions.flow.FlowException;
import pt.bratevex.dif.rules.exceptions.rules.RuleGroupException;
import pt.bratevex.dif.utils.extensions.document.DocumentRepositoryEntry;
import pt.bratevex.dif.utils.extensions.document.DocumentRepositoryException;
import pt.bratevex.dif.utils.extensions.document.IDocumentRepositoryManager;
import pt.bratevex.dif.utils.logging.DIFLogger;
import pt.bratevex.mailnet.api.CustomTargetListManager;
import pt.bratevex.mailnet.api.IMailnetWizard;
import pt.bratevex.mailnet.business.utils.MailingListEntryStatus;
import pt.bratevex.mailnet.config.MailNetConfiguration;
import pt.bratevex.mailnet.entities.backoffice.worker.CalculateRecipientsExecutor;
import pt.bratevex.mailnet.entities.backoffice.worker.SendMailExecutor;
import pt.bratevex.mailnet.entities.mail.calcfields.SelectRecipientsCalc;
import pt.bratevex.mailnet.entities.mail.objects.MailnetMessageDefinition;
import pt.bratevex.mailnet.exceptions.UserAccountInexistentException;
import pt.bratevex.mailnet.model.IMailNetService;
import pt.bratevex.mailnet.model.data.Account;
import pt.bratevex.mailnet.model.data.CustomTargetList;
import pt.bratevex.mailnet.model.data.MailingList;
import pt.bratevex.mailnet.model.data.MailingListDocuments;
import pt.bratevex.mailnet.model.data.MailingListEntries;
import pt.bratevex.utils.common.DateUtils;
import pt.bratevex.utils.common.IBeanAttributes;

@StageDefinition(name = "Message", service = "SendMessageConfigurationService")
@View(target = "mailnet/mail/mailnetMessage.jsp")
public class MailnetMessage {

	/**
	 * Session attribute key under which execute stores the injected back-office user for each
	 * request.
	 */
	protected static final String			BACKOFFICE_USER			= "BACKOFFICE_USER";

	/**
	 * Prefix of the background worker key; the mailing list id is appended, as in
	 * "calculateRecipientsProcess-42", so each list gets its own worker.
	 */
	protected static final String			CALCULATE_RECIPIENTS_PROCESS_ID	= "calculateRecipientsProcess";
	/**
	 * Wizard step numbers run from 1 to 4 and are stored in the session definition; setCurrentStep
	 * moves between them and getStep falls back to this first one.
	 */
	protected static final int				CHOOSE_TYPE_STEP		= 1;
	/**
	 * Anchored pattern used by validateEmail, so the whole trimmed address must match, not just
	 * part of it.
	 */
	protected static final String			MAIL_REGEX			= "^([\\w-]+(?:\\.[\\w-]+)*)@((?:[\\w-]+\\.)*\\w[\\w-]{0,66})\\.([a-zA-Z]{2,}(?:\\.[a-zA-Z]{2})?)$";

	/**
	 * Request parameter name used when redirecting to the step-two stage so that stage reopens the
	 * same list.
	 */
	protected static final String			MAILING_LIST_ID			= "mailingListID";

	protected static final int				MESSAGE_STEP			= 4;
	protected static final int				RECIPIENTS_STEP			= 3;

	/**
	 * Worker key prefix for the send process; as with recipient calculation, the list id is
	 * appended per list.
	 */
	protected static final String			SEND_EMAILS_PROCESS_ID		= "sendEmailProcess";
	protected static final int				TARGET_STEP			= 2;
	
	/**
	 * Rejects null, empty and whitespace-only input before the regex runs, so matches is never
	 * called on null; used on each comma-separated extra recipient in validateMessageDefinition.
	 */
	protected static boolean validateEmail(String email) {

		if (StringUtils.isBlank(email)) {
			return false;
		} else if (!email.matches(MAIL_REGEX)) {
			return false;
		}

		return true;
	}
	
	/**
	 * Form fields tagged with a form name are bound when that form is submitted; "required"
	 * constraints are reported through the injected parameter errors before the matching submit
	 * handler checks hasErrors.
	 */
	@Parameter(linkToForm = "step4")
	protected String					body;
	
	@Context
	protected IDIFContext					context;
	@Inject
	protected IDocumentRepositoryManager			docRepositoryManager;
	protected String					ENVIO_MAIL_SESSION		= "envioEmailSession";

	@InjectParameterErrors
	protected ParameterErrors				errors;

	@Parameter(linkToForm = "fileUpload")
	protected DocumentRepositoryEntry			fileID;
	
	@Parameter(linkToForm = "step4")
	protected String					fromAddress;

	/**
	 * Cache of the current list; getMailingList overwrites it from the session definition or
	 * reloads it, and saveMailingList and the recalculation process set it to null so the next
	 * read does not reuse it.
	 */
	protected MailingList					mailingList;

	/**
	 * Identifies both the database row and the session definition; it changes when a new list is
	 * created or a list is replicated.
	 */
	@Parameter
	protected Long						mailingListID;
	
	@Inject
	protected IMailNetService mailNetService;

	/**
	 * Resolved from the IoC registry when the stage object is built; supplies the type options and
	 * the custom-target stage name.
	 */
	protected IMailnetWizard				mailnetWizard			= DIFIoCRegistry.getRegistry().getImplementation(IMailnetWizard.class);

	@InjectMessages
	protected Map<String, String>				messages;

	@Parameter(linkToForm = "step4", constraints = "required")
	protected String					messageText;
	
	@Parameter(constraints = "required", linkToForm = "step1")
	protected String					messageType;

	@Parameter(linkToForm = "step4")
	protected String					otherRecipients;

	@InjectParameterErrors
	protected ParameterErrors				parameterErrors;
	/**
	 * Bound from the addRecipient form; the grid's REST POST and PUT in getRecipients read the
	 * request parameters directly instead of these fields.
	 */
	@Parameter(constraints = "required,email,maxsize=500", linkToForm = "addRecipient")
	protected String					recipient_Email;

	@Parameter(constraints = "required,maxsize=500", linkToForm = "addRecipient")
	protected String					recipient_Name;

	@Parameter
	protected String					recipientsEmailFilter;
	
	@Parameter
	protected String					recipientsNameFilter;
	
	@Parameter
	protected String					recipientsStatusFilter;

	/**
	 * When set, execute copies that list into a new one and switches mailingListID to the copy.
	 */
	@Parameter
	protected Long						replicateMailingListID;

	/**
	 * The string "true" clears the session definition for the list in execute and forces the
	 * step-two redirect check.
	 */
	@Parameter
	protected String					resetSession;

	@Parameter(constraints = "required", linkToForm = "addRecipient")
	protected String					send_Type;

	@Parameter(linkToForm = "sendTestMessageForm", constraints = "required")
	protected String					sendTo;

	@Parameter(linkToForm = "step4", constraints = "required")
	protected String					subject;
	
	/**
	 * Holds the label of the pressed button; setCurrentStep and the step-4 handlers compare it
	 * with the localized "previous" message to tell back from forward.
	 */
	@Parameter
	protected String					submitAction;
	
	
	@InjectBackOfficeUser
	protected BackOfficeUserMailNet				user;

	/**
	 * Counts the list's entries per status for the current account, one count query per
	 * MailingListEntryStatus value, plus a "TOTAL" key with their sum; with no list the map holds
	 * only TOTAL = 0.
	 */
	private Map<String, Long> calculateCounters()
			throws UserAccountInexistentException, DataSetException {

		Map<String, Long> result = new HashMap<String, Long>();
		Long total = 0L;

		if (getMailingList() != null) {

			for (MailingListEntryStatus mailingListEntryStatus : MailingListEntryStatus.values()) {

				Query<MailingListEntries> query = mailNetService.getMailingListEntriesDataSet().query();
				query.equals(MailingListEntries.FK().mailingList().account().ID(), user.getAccount().getId().toString());
				query.equals(MailingListEntries.FK().mailingList().ID(), getMailingList().getId().toString());
				
				// Pending counts only selected rows, so the figure matches what sendEmailProcess
				// will actually mail.
				if (mailingListEntryStatus == MailingListEntryStatus.PENDING) {
					query.equals("selected", "S");
					query.equals("status", mailingListEntryStatus.getId());
				} else if(mailingListEntryStatus == MailingListEntryStatus.CANCELED && getMailingList().getSendDate() == null){
					query.equals("status", MailingListEntryStatus.PENDING.getId());
					query.equals("selected", "N");
				} else {
					// Every other status, and CANCELED once a send date exists, is counted by
					// status alone regardless of selection.
					query.equals("status", mailingListEntryStatus.getId());
				}
				
				Long count = query.count();
				total += count;
				result.put(mailingListEntryStatus.getId(), count);
			}
		}

		result.put("TOTAL", total);
		return result;
	}

	/**
	 * Starts or polls the per-list background job that rebuilds the recipient entries from the
	 * list's target and stores the resulting totals on the list.
	 */
	@OnAJAX(CALCULATE_RECIPIENTS_PROCESS_ID)
	public ServerProcessResult calculateRecipientsProcess()
			throws DataSetException, MissingContextException, FlowException, RuleGroupException {

		return GenericServerProcessWorker
				.getInstance(new IServerProcessExecutor() {

					@Override
					public void execute(GenericServerProcessWorker worker, Map<String, Object> params, String language) {

						try {
							worker.notify(
									"Inicializar processamento",
									0, 1);

							// Generated recipients are dropped first so a recalculation does not
							// duplicate them; entries added by hand survive because
							// clearRecipients keeps rows marked addedByUser "S".
							clearRecipients();
							Integer totalTargets = 0;

							// A custom target list takes precedence; the ComQuest target id is
							// only used when no custom list is attached.
							if(getMailingList().getCustomTargetList() != null){
								GenerateRecipientsProcessor processor = new GenerateRecipientsProcessor(getMailingList(), mailNetService);
								
								// The count is set as the worker total before processing so
								// progress can be reported against it.
								totalTargets = CustomTargetListManager.getInstance().countTargetEntries(getMailingList().getCustomTargetList().getId()).intValue();
								worker.setTotal(totalTargets);

								CustomTargetListManager.getInstance().processTargetEntries(getMailingList().getCustomTargetList().getId(), processor);
								
								
								MailingList mailingList = getMailingList();
								mailingList.setTotalRecipients(processor.getTotalRecipients());
								mailingList.setTotalEmptyEmail(processor.getTotalEmptyEmail());
								mailingList.setTotalInvalidEmail(processor.getTotalInvalidEmail());
								// Nothing has been sent by a fresh calculation through a custom
								// list, so the sent counter restarts at zero.
								mailingList.setTotalSendEmail(0L);
							}else{
								
								// The profile is looked up from the target id before that id is
								// checked for null.
								IProfile<IBeanAttributes> profile = ComQuestAPI.getTargetProfile(getMailingList().getTargetId());
								
								if (getMailingList().getTargetId() != null) {

									// With no target id the total stays 0, and the processing
									// below is skipped.
									totalTargets = profile.getTargetInstance(getMailingList().getTargetId()).countGeneratedList().intValue();
								}
	
								worker.setTotal(totalTargets);

								CalculateRecipientsExecutor calculateRecipientsExecutor = 
										new CalculateRecipientsExecutor(worker, messages, totalTargets, 
										getMailingList(), mailNetService, profile.getParameterKeys(), profile);
								
								if(getMailingList().getTargetId() != null){
									
									// The ComQuest target walk runs inside one transaction on the
									// entries session, which is committed and closed here; on
									// failure the catch below rolls it back if still active.
									Session session = mailNetService.getMailingListEntriesDAO().getSession();
		
									Transaction tx = session.beginTransaction();
									
									ComQuestAPI.processTargetList(getMailingList().getTargetId(), calculateRecipientsExecutor);
									
									tx.commit();
									if (session.isOpen()) {
										session.close();
									}
								}
								
								// The list object returned by getMailingList is the cached field,
								// so these setters change the same instance that is written by the
								// update below.
								MailingList mailingList = getMailingList();
								mailingList.setTotalRecipients(calculateRecipientsExecutor.getTotalRecipients());
								mailingList.setTotalEmptyEmail(calculateRecipientsExecutor.getTotalEmptyEmail());
								mailingList.setTotalInvalidEmail(calculateRecipientsExecutor.getTotalInvalidEmail());
								mailingList.setTotalSendEmail(calculateRecipientsExecutor.getTotalSendEmail());
							}
							
							// Persists the new counters; the field is then cleared so later reads
							// go through the session definition again.
							mailNetService.getMailingListDataSet().update(mailingList);
							mailingList = null;
							
							// Once recalculated the definition is marked unchanged and no longer
							// just created, which getHasChanged and getJustCreated then report to
							// the view.
							MailnetMessageDefinition def = MailnetMessageDefinition.getInstanceFromSession(context
									.getSession(), mailingListID);
							def.setHasChanged(false);
							def.setJustCreated(false);
							worker.setProcessEnded();
						} catch (Exception e) {

							// Any failure rolls back an open transaction on the entries session
							// and flags the worker as failed so the polling client sees the error.
							Session session = mailNetService.getMailingListEntriesDAO().getSession();
							if (session.getTransaction().isActive()) {
								session.getTransaction().rollback();
							}
							worker.setProcessFailed();
							e.printStackTrace();
						}
					}

				}, context.getSession(), CALCULATE_RECIPIENTS_PROCESS_ID + "-" + getMailingList().getId(), null)
				.getResultAndCleanupAfterFinish();
	}

	/**
	 * Deletes, in its own committed transaction, the entries of the current list that were not
	 * added by hand (addedByUser other than "S"); called before recalculation and when
	 * saveMailingList sees the target or email type change.
	 */
	private void clearRecipients() throws DataSetException {

		mailNetService.getMailingListEntriesDAO().getSession().beginTransaction();

		String hqlDelete = "delete " + MailingListEntries.class.getCanonicalName() + " where "
				+ MailingListEntries.FK().mailingList().ID() + " = :mailingListID  " + " and "
				+ "addedByUser" + " <> :addedByUser ";

		org.hibernate.Query deleteQuery = mailNetService.getMailingListEntriesDAO().getSession().createQuery(hqlDelete);

		deleteQuery.setLong("mailingListID", getMailingList().getId());
		deleteQuery.setString("addedByUser", "S");
		deleteQuery.executeUpdate();

		mailNetService.getMailingListEntriesDAO().getSession().getTransaction().commit();
	}
	
	@Execute
	public void execute() throws UserAccountInexistentException, DefinitionClassNotAnnotated,
			IdentityManagerException, MissingContextException, DocumentRepositoryException, DataSetException,
			PropertyVetoException, SQLException, RuleGroupException {

		// Replication runs first so the rest of execute works on the new copy's id.
		if (replicateMailingListID != null) {
			MailingList replicateMailingList = replicateMailingList();
			mailingListID = replicateMailingList.getId();
		}

		// Clearing the session definition makes getMailingList reload the list from the database
		// and store a fresh definition.
		if ("true".equals(resetSession)) {
			MailnetMessageDefinition.clearSession(context.getSession(), mailingListID);
		}
		
		// Fields are filled from the list before the step is computed, and the step must be set
		// before verifyRedirectToStepTwo reads it.
		initializeFields();
		setCurrentStep();
		context.getSession().addAttribute(BACKOFFICE_USER, user);
		context.addHTTPHeader("X-Frame-Options", "GOFORIT");
		
		// Only a reset or a replication can jump straight to the target stage here; ordinary page
		// loads stay on this stage.
		if("true".equals(resetSession) || replicateMailingListID != null){
			verifyRedirectToStepTwo();
		}
	}

	public Account getAccount() throws UserAccountInexistentException {

		return user.getAccount();
	}

	/**
	 * May return null when no definition for mailingListID is in the session.
	 */
	public MailnetMessageDefinition getDefinition() {

		return MailnetMessageDefinition.getInstanceFromSession(context.getSession(), mailingListID);
	}
	
	/**
	 * Builds label/value pairs describing who the list goes to: a custom target list supplies its
	 * own map, a ComQuest target gives three entries keyed by localized labels, and a list with
	 * neither yields an empty map.
	 */
	public Map<String, String> getDescriptionSummary() throws DataSetException, 
			DefinitionClassNotAnnotated, UserAccountInexistentException, 
			IdentityManagerException, MissingContextException, PropertyVetoException, SQLException, RuleGroupException {
		
		// A LinkedHashMap keeps the target, email type and send type rows in insertion order for
		// display.
		Map<String, String> map = new LinkedHashMap<String, String>();
	
		if (getMailingList().getCustomTargetList() != null) {
			return CustomTargetListManager.getInstance().getTargetDescription(getMailingList().getCustomTargetList().getId());
		} else if (getMailingList().getTargetId() != null) {
			map.put(messages.get("target"), ComQuestAPI.getTargetDescription(getMailingList().getTargetId(), context.getLanguage()));
			map.put(messages.get("emailType"), getMailingList().getEmailType());
			map.put(messages.get("sendType"), getMailingList().getSendType());
		}

		return map;
	}
	
	public IDocumentRepositoryManager getDocRepositoryManager() {
	
		return docRepositoryManager;
	}
	
	/**
	 * Grid data for the attachments of the current list, with a calculated upload column; with no
	 * list an empty grid is returned.
	 */
	@OnAJAX(value = "documents")
	protected IJSONResponse getDocuments() throws DataSetException, EventException, IdentityManagerException {
		
		if (getMailingList() != null) {

			String[] fields = new String[] { "id", "description", "documentRepositoryId" };

			JSONResponseDataSetGrid<MailingListDocuments> response = new JSONResponseDataSetGrid<MailingListDocuments>(
					mailNetService.getMailingListDocumentsDataSet(), fields);
			
			response.setHandleRESTActions(true, true, false, true, null);
			response.addJoin(MailingListDocuments.FK().mailingList(), JoinType.NORMAL);
			// Restricts rows to the current list's documents by its id.
			response.addFilter(new Filter(MailingListDocuments.FK().mailingList().ID(), FilterType.EQUALS,
					getMailingList().getId() + ""));
			response.addCalculatedField("fileCalc", new FileUpload(context, "documentRepositoryId",
					MailingListDocuments.FK().mailingList().ID(), "fileUpload", "fileAction", "fileDocID",
					"fileBusinessID", "fileID", null, null, true, null, null));

			return response;
		}

		return new JSONResponseGrid();
	}

	/**
	 * Builds the choices for the sender address: the account's default address unless the account
	 * is restricted, then either addresses read from the user's "docente" profile or the
	 * comma-separated addresses from MailNet configuration.
	 */
	public List<Option<String>> getEmailFormAddressList() throws UserAccountInexistentException,
			IdentityManagerException, DefinitionClassNotAnnotated, DataSetException, SQLException,
			PropertyVetoException {

		List<Option<String>> values = new ArrayList<Option<String>>();

		if (StringUtils.isNotEmpty(BulkMailConfiguration.getInstance(user.getAccount()).getDefaultFromAddress())
				&& !user.isRestrictedAccount()) {
			values.add(new Option<String>(BulkMailConfiguration.getInstance(user.getAccount()).getDefaultFromAddress(),
					BulkMailConfiguration.getInstance(user.getAccount()).getDefaultFromAddress()));
		}

		// Users with the "docentes" profile get addresses from their own ComQuest record; any
		// lookup failure is logged at info level and leaves only the options gathered so far.
		if (context.getSession().getUser().getProfileID().equals("docentes")) {
			try {
				IProfile<IBeanAttributes> profile = ComQuestAPI.getProfile("docente");
				Map<String, String> map = new HashMap<String, String>();
				for (String emailAttributes : profile.getEmailAttributes()) {
					String value = profile
							.getInstance(user.getAccount().getComquestAccountId(), context.getSession().getUser())
							.getBusinessObject().getAttributeAsString(emailAttributes);
					// The map tracks addresses already added in this branch, so two email
					// attributes holding the same value produce one option.
					if (StringUtils.isNotEmpty(value) && !map.containsKey(value)) {
						values.add(new Option<String>(value, value));
						map.put(value, value);
					}
				}
			} catch (Exception e) {
				DIFLogger.getLogger().info(e);
			}
		} else if (StringUtils.isNotEmpty(MailNetConfiguration.getInstance().getFromAddress())) {
			String[] emails = MailNetConfiguration.getInstance().getFromAddress().split(",");
			for (String email : emails) {
				values.add(new Option<String>(email, email));
			}
		}

		return values;
	}

	public DocumentRepositoryEntry getFileID() {

		return fileID;
	}

	public String getFromAddress() {

		return fromAddress;
	}
	
	/**
	 * Reports false when no session definition exists for the current id.
	 */
	public boolean getHasChanged() throws DataSetException {

		MailnetMessageDefinition def = MailnetMessageDefinition.getInstanceFromSession(context.getSession(),
				mailingListID);
		if (def != null) {
			return def.isHasChanged();
		}
		return false;
	}
	
	public Boolean getIsTypeFreeMessage() throws DataSetException {

		return MailnetMessageDefinition.Types.FREE_MESSAGE.toString().equals(getMailingList().getType());
	}

	/**
	 * Reads the flag set by submitStep1 when it creates a list and cleared by the recalculation
	 * process.
	 */
	public Boolean getJustCreated() {

		MailnetMessageDefinition def = MailnetMessageDefinition.getInstanceFromSession(context.getSession(),
				mailingListID);
		return def.isJustCreated();
	}

	/**
	 * Resolves the current list: the session definition's cached list wins; when that leaves
	 * nothing and an id is known, the list is loaded from the database and a new definition for it
	 * is stored in the session, so later calls hit the cache.
	 */
	public MailingList getMailingList() throws DataSetException {
		
		MailnetMessageDefinition def = MailnetMessageDefinition.getInstanceFromSession(context.getSession(),
				mailingListID);
		if (def != null) {
			mailingList = def.getMailingList();
		}

		if (mailingList == null && mailingListID != null) {
			mailingList = getMailingList(mailingListID);
			def = new MailnetMessageDefinition(mailingList);
			def.persistToSession(context.getSession());
		}
		return mailingList;
	}

	/**
	 * Loads one list by id, joining its account and, through outer joins, its custom target list
	 * and entries so lists without them are still found.
	 */
	protected MailingList getMailingList(Long id) throws DataSetException {
		
		Query<MailingList> query = mailNetService.getMailingListDataSet().query();
		query.addJoin(MailingList.FK().account(), JoinType.NORMAL);
		query.addJoin(MailingList.FK().customTargetList(), JoinType.LEFT_OUTER_JOIN);
		query.addJoin(MailingList.FK().mailingListEntrieses(), JoinType.LEFT_OUTER_JOIN);
		query.equals("id", id.toString());
		
		return query.singleValue();
	}

	/**
	 * Resolves every document linked to the list into repository entries, used as attachments; a
	 * null id yields an empty list.
	 */
	protected List<DocumentRepositoryEntry> getMailingListDocuments(Long mailingListId) throws DataSetException, DocumentRepositoryException {

		List<DocumentRepositoryEntry> result = new ArrayList<DocumentRepositoryEntry>();

		if (mailingListId != null) {

			Query<MailingListDocuments> queryDocs = mailNetService.getMailingListDocumentsDataSet().query();
			queryDocs.addJoin(MailingListDocuments.FK().mailingList(), JoinType.NORMAL);
			queryDocs.addFilter(new Filter(MailingListDocuments.FK().mailingList().ID(), FilterType.EQUALS, mailingListId
					+ ""));

			for (MailingListDocuments mailingListDocument : queryDocs.asList()) {

				DocumentRepositoryEntry docRepEntry = docRepositoryManager.getDocument(mailingListDocument.getDocumentRepositoryId());				
				result.add(docRepEntry);
			}
		}
		return result;
	}

	/**
	 * A list stays editable until it has a send date; with no list yet it counts as editable.
	 */
	public Boolean getMailingListEditable() throws DataSetException {

		return getMailingList() == null || getMailingList().getSendDate() == null;
	}
	
	public String getMessageText() {

		return messageText;
	}

	public String getOtherRecipients() {

		return otherRecipients;
	}
	
	public ParameterErrors getParameterErrors() {
	
		return parameterErrors;
	}
	
	/**
	 * Grid data and REST handling for the current list's recipient entries, scoped to the user's
	 * account and list, with optional name, email and status filters.
	 */
	@OnAJAX(value = "recipients")
	public IJSONResponse getRecipients() throws DataSetException, UserAccountInexistentException {

		String[] fields = new String[] { "id", "creationDate", "recipientEmail", "recipientName", "selected",
				"sendDate", "status", "sendType", MailingListEntries.FK().mailingList().ID() };
		JSONResponseDataSetGrid<MailingListEntries> response = new JSONResponseDataSetGrid<MailingListEntries>(
				mailNetService.getMailingListEntriesDataSet(), fields);
			
		response.addJoin(MailingListEntries.FK().mailingList(), JoinType.NORMAL);
		response.setHandleRESTActions(true, true, true, true, null);

		response.addCalculatedField("recipientsEmailCalc", new NVL("recipientEmail", "-"));
		// Adds a calculated column built from the current list's state.
		response.addCalculatedField("selectRecipientsCalc", new SelectRecipientsCalc(getMailingList()));
		response.addFilter(new Filter(MailingListEntries.FK().mailingList().account().ID(), FilterType.EQUALS, user
				.getAccount().getId().toString()));
		response.addFilter(new Filter(MailingListEntries.FK().mailingList().ID(), FilterType.EQUALS, getMailingList()
				.getId().toString()));

		response.addCalculatedField("statusCalc",
				new Decode("status", MailingListEntryStatus.getStatusWithDescription(messages)));
		
		if (StringUtils.isNotBlank(recipientsNameFilter)) {
			// Name and email filters match substrings by wrapping the text in "%" for LIKE; "ana"
			// matches "Joana".
			response.addFilter(new Filter("recipientName", FilterType.LIKE, "%" + recipientsNameFilter + "%"));
		}
		
		if (StringUtils.isNotBlank(recipientsEmailFilter)) {
			response.addFilter(new Filter("recipientEmail", FilterType.LIKE, "%" + recipientsEmailFilter + "%"));
		}
		
		// The status filter is ignored when blank or "ALL", in any case.
		if(StringUtils.isNotBlank(recipientsStatusFilter) && !"ALL".equalsIgnoreCase(recipientsStatusFilter)) {
			response.addFilter(new Filter("status", FilterType.EQUALS, recipientsStatusFilter));
		}
		
		// A POST carrying send type, name and email creates a hand-added entry: the list total
		// grows by one and the row is inserted as selected, pending and marked addedByUser "S" so
		// clearRecipients keeps it.
		if (RESTAction.POST.equals(context.getRequest().getRestAction()) && context.getRequest().getParameters().get("sendtype") != null
				&& context.getRequest().getParameters().get("recipientname") != null && context.getRequest().getParameters().get("recipientemail") != null) {
			
			getMailingList().setTotalRecipients(getMailingList().getTotalRecipients() + 1);
			mailNetService.getMailingListDataSet().update(getMailingList());

			Map<String, String> newRecordValues = response.getBeanAttributesFromJSONRequestBody(context);
			newRecordValues.put("status", MailingListEntryStatus.PENDING.toString());
			newRecordValues.put("selected", "S");
			// The new entry is tied to mailingListID from the request, not taken from the posted
			// body.
			newRecordValues.put(MailingListEntries.FK().mailingList().ID(), (mailingListID.toString()));
			newRecordValues.put("creationDate", DateUtils.simpleDateToString(new Date()));
			newRecordValues.put("addedByUser", "S");
			RESTfullResponse restResponse = response.getRESTfulExecutor().insert(newRecordValues);
			response.setActionResponse(restResponse);
		} else if (RESTAction.PUT.equals(context.getRequest().getRestAction()) && context.getRequest().getParameters().get("id") != null
						&& (context.getRequest().getParameters().get("sendtype") != null
								|| context.getRequest().getParameters().get("recipientname") != null
								|| context.getRequest().getParameters().get("recipientemail") != null)) {

			Query<MailingListEntries> entryQuery = mailNetService.getMailingListEntriesDataSet().query();
			entryQuery.equals("id", context.getRequest().getParameters().get("id").toString());
			entryQuery.equals(MailingListEntries.FK().mailingList().account().ID(), user.getAccount().getId().toString());
			entryQuery.equals(MailingListEntries.FK().mailingList().ID(), getMailingList().getId().toString());
			MailingListEntries entry = entryQuery.singleValue();
			if (entry != null) {
				if(context.getRequest().getParameters().get("recipientemail") != null){
					entry.setRecipientEmail(context.getRequest().getParameters().get("recipientemail").toString());
				}
				if(context.getRequest().getParameters().get("recipientname") != null){
					entry.setRecipientName(context.getRequest().getParameters().get("recipientname").toString());
				}
				if(context.getRequest().getParameters().get("sendtype") != null){
					entry.setSendType(context.getRequest().getParameters().get("sendtype").toString());
				}

				// Once an entry has an address it goes back to pending, and the invalid-email or
				// empty-email counter it was counted under is lowered by one when that counter is
				// set.
				if (StringUtils.isNotEmpty(entry.getRecipientEmail())) {

					MailingList mList = getMailingList();
					if(entry.getStatus().equals(MailingListEntryStatus.INVALID_EMAIL.getId())
							&& mList.getTotalInvalidEmail() != null) {
						mList.setTotalInvalidEmail(mList.getTotalInvalidEmail() - 1);
					} else if(entry.getStatus().equals(MailingListEntryStatus.NO_EMAIL.getId())
							&& mList.getTotalEmptyEmail() != null) {
						mList.setTotalEmptyEmail(mList.getTotalEmptyEmail() - 1);
					}
					mailNetService.getMailingListDataSet().update(mList);
					entry.setStatus(MailingListEntryStatus.PENDING.toString());
				}

				mailNetService.getMailingListEntriesDataSet().update(entry);
				RESTfullResponse restFullResponse = new RESTfullResponse(true, entry);
				response.setActionResponse(restFullResponse);
			}

		} else if (RESTAction.DELETE.equals(context.getRequest().getRestAction())) {

			getMailingList().setTotalRecipients(getMailingList().getTotalRecipients() - 1);
			mailNetService.getMailingListDataSet().update(getMailingList());

		}

		return response;
	}

	/**
	 * Fills the {numberRecipients} placeholder of the localized message with the list total; any
	 * failure, such as a missing message or total, is swallowed and the value reached so far is
	 * returned.
	 */
	public String getRecipientsMessage() throws DataSetException {

		String message = "";
		try {
			message = messages.get("targetDefinedMessage");
			message = message.replace("{numberRecipients}", getMailingList().getTotalRecipients().toString());
		} catch (Exception e) {
		}

		return message;
	}

	public String getSendTo() {

		return sendTo;
	}

	public List<Option<String>> getSendType() {

		List<Option<String>> result = new ArrayList<Option<String>>();
		result.add(new Option<String>("TO", "TO"));
		result.add(new Option<String>("CC", "CC"));
		result.add(new Option<String>("BCC", "BCC"));
		return result;
	}

	/**
	 * Without a session definition the wizard starts at the type-choice step.
	 */
	public Integer getStep() throws DataSetException {

		MailnetMessageDefinition def = MailnetMessageDefinition.getInstanceFromSession(context.getSession(),
				mailingListID);
		if (def == null) {
			return CHOOSE_TYPE_STEP;
		}else{
			return def.getCurrentStep();
		}
	}

	public String getSubject() {

		return subject;
	}

	public String getSubmitAction() {

		return submitAction;
	}

	/**
	 * Lists the attribute definitions of the list's ComQuest target as id/description rows, for
	 * use in composing the message; an empty grid comes back when there is no list or target.
	 */
	@OnAJAX("targetFields")
	public IJSONResponse getTargetFields() throws DataSetException, UserAccountInexistentException,
			DefinitionClassNotAnnotated, IdentityManagerException, MissingContextException, SQLException,
			PropertyVetoException, RuleGroupException {

		JSONResponseGrid response = new JSONResponseGrid();
		if (getMailingList() != null) {
			if (getMailingList().getTargetId() != null) {
				Collection<AttributeDefinition> fields = ComQuestAPI.getTargetInstance(getMailingList().getTargetId())
						.getAttributeDefinitions();
				String[] values = { "description" };
				response.setRecords(new ArrayList<Object>(fields), "id", values);
			}
		}
		return response;
	}
	
	/**
	 * Fixed TO, CC and BCC choices; the LinkedHashMap keeps that order in the combo box.
	 */
	@OnAJAX(value = "sendType")
	public IJSONResponse getTiposEnvio(IDIFContext context) throws MissingContextException,
			RuleGroupException, DataSetException {

		JSONResponseComboBox result = new JSONResponseComboBox();
		Map<String, String> tiposEnvio = new LinkedHashMap<String, String>();
		tiposEnvio.put("TO", "TO");
		tiposEnvio.put("CC", "CC");
		tiposEnvio.put("BCC", "BCC");
		result.setRecords(tiposEnvio);
		return result;
	}

	public List<Option<String>> getTypeOptions() {

		return mailnetWizard.getTypeOptions(context);
	}
	
	/**
	 * Publishes the configured maximum document size in the session for the upload control.
	 */
	@Init
	public void init() {

		context.getSession().addAttribute("MaxDocumentSize",
				PresentationConfiguration.getInstance().getMaxDocumentSize());

	}

	/**
	 * Copies the stored list into the form fields; a list without a type is shown as TARGET, and
	 * when the list has no sender address, or there is no list, the account's default address is
	 * used.
	 */
	protected void initializeFields() throws DataSetException, UserAccountInexistentException, IdentityManagerException, DefinitionClassNotAnnotated, SQLException, PropertyVetoException {

		if (getMailingList() != null) {
			if (getMailingList().getType() == null) {
				messageType = MailnetMessageDefinition.Types.TARGET.toString();
			} else {
				messageType = getMailingList().getType();
			}

			otherRecipients = getMailingList().getCustomRecipients();
			subject = getMailingList().getName();
			fromAddress = getMailingList().getFromAddress();
			// A stored null body does not overwrite message text already bound from the request.
			if (getMailingList().getMailBody() != null) {
				messageText = getMailingList().getMailBody();
			}
			if (StringUtils.isEmpty(getMailingList().getFromAddress())) {
				fromAddress = BulkMailConfiguration.getInstance(user.getAccount()).getDefaultFromAddress();
			}
		} else {

			fromAddress = BulkMailConfiguration.getInstance(user.getAccount()).getDefaultFromAddress();
		}
	}

	/**
	 * Returns the counters from calculateCounters as raw JSON through the stage result; the
	 * returned empty string carries nothing.
	 */
	@OnAJAX(value = "refreshCounters")
	public String refreshCounters() throws UserAccountInexistentException, DataSetException {

		context.addStageResult("JSONRaw", JSONResponseBuilder.buildJSONResponse(calculateCounters()));
		return "";
	}
	
	/**
	 * Creates a new list copying name, body, custom recipients, type, email type and send type of
	 * another list, then links the same repository documents to the copy; target, sender address
	 * and custom target list are not copied.
	 */
	protected MailingList replicateMailingList() throws DataSetException, UserAccountInexistentException,
			DefinitionClassNotAnnotated, IdentityManagerException, MissingContextException, PropertyVetoException,
			SQLException, RuleGroupException, DocumentRepositoryException {

		MailingList replicateMailingList = getMailingList(replicateMailingListID);

		otherRecipients = replicateMailingList.getCustomRecipients();
		subject = replicateMailingList.getName();
		if (replicateMailingList.getMailBody() != null) {
			messageText = replicateMailingList.getMailBody();
		}
		messageType = replicateMailingList.getType();

		// saveMailingList resolves the current list from mailingListID; when that finds none it
		// creates a new row, and it sets mailingListID to the saved row's id, so getMailingList
		// below returns the copy.
		MailingList list = saveMailingList(subject, messageText, null, otherRecipients,
				replicateMailingList.getEmailType(), messageText, null, 
				null, replicateMailingList.getSendType(), messageType);
		
		List<DocumentRepositoryEntry> docEntries = getMailingListDocuments(replicateMailingListID);
		for (DocumentRepositoryEntry entry : docEntries) {

			MailingListDocuments document = new MailingListDocuments();
			document.setDescription("");
			document.setMailingList(getMailingList());
			
			// The copy points at the same repository document id instead of adding the file again.
			document.setDocumentRepositoryId(entry.getId());
			
			mailNetService.getMailingListDocumentsDataSet().insert(document);
		}

		return list;
	}

	/**
	 * Turns every SENT entry of the list back to PENDING in one committed HQL update, so a list
	 * that was already sent can be mailed again.
	 */
	private void resetSentToPending() throws DataSetException {
	
		mailNetService.getMailingListEntriesDAO().getSession().beginTransaction();

		StringBuffer hql = new StringBuffer();
		hql.append("update " + MailingListEntries.class.getCanonicalName() + "\n");
		hql.append("set status = :newStatus \n");
		hql.append("where " + MailingListEntries.FK().mailingList().ID() + "  = :mailingListID \n");
		hql.append("and status= :oldStatus ");

		org.hibernate.Query updateQuery = mailNetService.getMailingListEntriesDAO().getSession().createQuery(hql.toString());

		updateQuery.setLong("mailingListID", getMailingList().getId());
		updateQuery.setString("newStatus", MailingListEntryStatus.PENDING.getId());
		updateQuery.setString("oldStatus", MailingListEntryStatus.SENT.getId());
		updateQuery.executeUpdate();

		mailNetService.getMailingListEntriesDAO().getSession().getTransaction().commit();
	}

	/**
	 * Creates or updates the current list; each null argument leaves the stored value unchanged,
	 * except profile id and recipients, which are set to null and an empty string on every save.
	 * Returns the record even when the save failed.
	 */
	protected MailingList saveMailingList(String subject, String message, Long targetID, String otherRecipients,
			String emailType, String messageText, String fromAddress,
			CustomTargetList customTargetList, String sendType, String messageType) throws DataSetException, 
			UserAccountInexistentException, DefinitionClassNotAnnotated, IdentityManagerException,
			MissingContextException, PropertyVetoException, SQLException, RuleGroupException {

		Account account = user.getAccount();

		StringBuffer recipients = new StringBuffer();
		Long profileID = null;

		MailingList record = getMailingList();

		if (record != null) {

			// && binds before ||, so recipients are cleared when a non-null target differs or a
			// non-null email type differs; e.g. stored target 10 and new target 12 clears them,
			// while a null targetID never does.
			if (targetID != null && !targetID.equals(record.getTargetId())
					|| emailType != null && !emailType.equals(record.getEmailType())) {

				clearRecipients();
			}
		}

		Session session = mailNetService.getMailingListDAO().getSession();
		session.beginTransaction();

		try {
			boolean newRecord = false;
			if (record == null) {
				newRecord = true;
				record = new MailingList();
				// Only a new record gets the creating user.
				record.setCreationUser(context.getSession().getUser().getID());
			}

			if (account != null) {
				record.setAccount(account);
			}

			if (subject != null) {
				record.setName(subject);
			}
			
			if(messageText != null){
				record.setMailBody(messageText);
			}

			record.setProfileId(profileID);
	
			if (targetID != null) {
				record.setTargetId(targetID);
			}

			record.setRecipients(recipients.toString());

			if (otherRecipients != null) {
				record.setCustomRecipients(otherRecipients);
			}

			if (emailType != null) {
				record.setEmailType(emailType);
			}
			
			if (fromAddress != null) {
				record.setFromAddress(fromAddress);
			}

			if (sendType != null) {
				record.setSendType(sendType);
			}

			if (customTargetList != null) {
				record.setCustomTargetList(customTargetList);
			}

			if (messageType != null) {
				record.setType(messageType);
			}
			
			// New rows are persisted and existing ones merged, within the transaction begun above.
			if (newRecord) {
				mailNetService.getMailingListDAO().persist(record);
			} else {
				mailNetService.getMailingListDAO().merge(record);
			}

			// Pointing mailingListID at the saved row and dropping the cached field make the next
			// getMailingList read this record, which is how a freshly created list becomes
			// current.
			mailingListID = record.getId();
			mailingList = null;
			
			session.getTransaction().commit();

		} catch (Exception e) {

			// On failure the transaction is rolled back and a warning with the localized
			// persistence message is shown instead of throwing.
			session.getTransaction().rollback();
			context.addResultMessage("warn", messages.get("saveMessageError"), HibernateUtil.getMessage(e, context.getLanguage()).getMessage(), true);
		}

		return record;
	}

	/**
	 * Starts or polls the per-list background job that mails every selected pending entry, then
	 * records the totals and, if any recipients exist, the send date and user.
	 */
	@OnAJAX(SEND_EMAILS_PROCESS_ID)
	public ServerProcessResult sendEmailProcess() throws DataSetException, MissingContextException, FlowException,
			RuleGroupException {

		return GenericServerProcessWorker.getInstance(new IServerProcessExecutor() {

			@Override
			public void execute(GenericServerProcessWorker worker, Map<String, Object> params, String language) {

				try {
					// A list already sent is re-sent by returning its SENT entries to PENDING;
					// otherwise the comma-separated custom recipients become pending entries, one
					// per piece, without trimming.
					if (getMailingList().getSendDate() != null) {
						resetSentToPending();
					} else if (StringUtils.isNotBlank(getMailingList().getCustomRecipients())) {
						for (String email : getMailingList().getCustomRecipients().split(",")) {

							MailingListEntries instance = new MailingListEntries();
							instance.setMailingList(getMailingList());
							instance.setRecipientEmail(email);
							instance.setRecipientName(null);
							instance.setSendType(getMailingList().getSendType());
							instance.setSelected("S");
							instance.setCreationDate(new Date());
							instance.setSendDate(null);
							instance.setStatus(MailingListEntryStatus.PENDING.getId());
							mailNetService.getMailingListEntriesDataSet().insert(instance);

						}
					}

					// Unselected pending entries become canceled before the pending query, so only
					// selected ones are fetched and sent.
					updatePendingToCanceled();

					Query<MailingListEntries> query = mailNetService.getMailingListEntriesDataSet().query();
					query.equals(MailingListEntries.FK().mailingList().account().ID(), user.getAccount().getId().toString());
					query.equals(MailingListEntries.FK().mailingList().ID(), getMailingList().getId().toString());
					query.equals("status", MailingListEntryStatus.PENDING.getId());
					query.equals("selected", "S");
					
					int i = 0;
					List<MailingListEntries> listEntries = query.asList();
					int totalRecipients = listEntries.size();
					worker.setTotal(totalRecipients);

					worker.notify(messages.get("sendEmails"), i);

					List<DocumentRepositoryEntry> documentRepositoryList = getMailingListDocuments(getMailingList()
							.getId());

					// With a ComQuest target, SendMailExecutor walks the target list with the
					// fetched entries, and the progress counter continues from the count it
					// reports.
					if (getMailingList().getTargetId() != null) {

						IProfile<IBeanAttributes> profile = ComQuestAPI.getTargetProfile(getMailingList().getTargetId());

						SendMailExecutor sendEmailExecutor = new SendMailExecutor(worker, messages, totalRecipients,
								getMailingList(), mailNetService, user.getAccount(), documentRepositoryList,
								profile.getParameterKeys(), listEntries, context.getSession().getUser().getID());

						ComQuestAPI.processTargetList(getMailingList().getTargetId(), sendEmailExecutor);

						i = sendEmailExecutor.getCount();
					}

					// Entries without a business key, such as hand-added or custom recipients, are
					// sent one by one here; e.g. after 40 sent by the executor, three such entries
					// notify progress 41, 42 and 43.
					for (MailingListEntries entry : listEntries) {
						
						if (entry.getBusinessKey() == null) {
	
							i++;
							SendMailExecutor.sendMessage(user.getAccount(), getMailingList().getFromAddress(),
									entry.getId(), entry.getRecipientEmail(), getMailingList().getName(),
									getMailingList().getMailBody(), documentRepositoryList, entry.getSendType());
							worker.notify(messages.get("sendEmails"), i);
						}
					}

					// The stored total is replaced by the TOTAL of the recalculated status
					// counters.
					Map<String, Long> counters = calculateCounters();
					getMailingList().setTotalRecipients(counters.get("TOTAL"));

					// A send date is only set when the total is above zero.
					if (getMailingList().getTotalRecipients() > 0) {
						getMailingList().setSendDate(new Date());
						getMailingList().setSendUser(context.getSession().getUser().getID());
					}

					mailingList = mailNetService.getMailingListDataSet().update(getMailingList());
					
					worker.setProcessEnded();
				} catch (Exception e) {

					worker.setProcessFailed();
					e.printStackTrace();
				}

			}

		}, context.getSession(), SEND_EMAILS_PROCESS_ID + "-" + getMailingList().getId(), null)
				.getResultAndCleanupAfterFinish();
	}

	/**
	 * Mails the current subject and message text from the form to the sendTo address, with the
	 * saved list's attachments and sender when a list exists; returns "success" or "failure" as
	 * plain text, and a DataSetException during sending yields "failure".
	 */
	@OnAJAX(value = "sendTestMessage")
	public String sendTestMessage() throws IdentityManagerException, DataSetException,
			UserAccountInexistentException, DocumentRepositoryException, IOException {

		String result = "failure";

		if (!errors.hasErrors() && CalculateRecipientsExecutor.validateEmail(sendTo)) {

			try {
				List<DocumentRepositoryEntry> documentRepositoryList = getMailingListDocuments(getMailingList() != null ? getMailingList()
						.getId() : null);

				SendMailExecutor.sendMessage(user.getAccount(), getMailingList() != null ? getMailingList().getFromAddress() : null, null, sendTo,
						subject, messageText, documentRepositoryList, null);
				result = "success";
			} catch (DataSetException e) {
				e.printStackTrace();
			}
		}

		return result;
	}

	/**
	 * Moves the wizard step stored in the session definition; nothing happens without a
	 * definition. With a submitted button, "previous" (the localized label) goes back one step and
	 * any other button goes forward, e.g. step 3 plus "previous" gives step 2, while free messages
	 * go straight to the message step.
	 */
	public void setCurrentStep() throws DataSetException {

		MailnetMessageDefinition def = MailnetMessageDefinition.getInstanceFromSession(context.getSession(),
				mailingListID);
		
		if (def != null && submitAction != null) {

			if (MailnetMessageDefinition.Types.FREE_MESSAGE.toString().equals(getMailingList().getType())) {
				def.setCurrentStep(MESSAGE_STEP);
			} else if (def.getCurrentStep() == CHOOSE_TYPE_STEP) {
				if (submitAction.equals(messages.get("previous"))) {
					def.setCurrentStep(CHOOSE_TYPE_STEP);
				} else {
					def.setCurrentStep(TARGET_STEP);
				}
			} else if (def.getCurrentStep() == TARGET_STEP) {
				if (submitAction.equals(messages.get("previous"))) {
					def.setCurrentStep(CHOOSE_TYPE_STEP);
				} else {
					def.setCurrentStep(RECIPIENTS_STEP);
				}
			} else if (def.getCurrentStep() == RECIPIENTS_STEP) {
				if (submitAction.equals(messages.get("previous"))) {
					def.setCurrentStep(TARGET_STEP);
				} else {
					def.setCurrentStep(MESSAGE_STEP);
				}
			} else if (def.getCurrentStep() == MESSAGE_STEP) {
				if (submitAction.equals(messages.get("previous"))) {
					def.setCurrentStep(RECIPIENTS_STEP);
				} else {
					// The message step is the last one, so going forward keeps it there.
					def.setCurrentStep(MESSAGE_STEP);
				}
			} else if (def.getCurrentStep() == CHOOSE_TYPE_STEP) {
				if (MailnetMessageDefinition.Types.FREE_MESSAGE.toString().equals(getMailingList().getType())) {
					def.setCurrentStep(MESSAGE_STEP);
				} else if (MailnetMessageDefinition.Types.TARGET.equals(getMailingList().getType())) {
					def.setCurrentStep(TARGET_STEP);
				}
			}
		} else if (def != null
				&& (getMailingList() != null && !getMailingListEditable() || getMailingList() != null
						&& MailnetMessageDefinition.Types.FREE_MESSAGE.toString().equals(getMailingList().getType()))) {
			def.setCurrentStep(MESSAGE_STEP);
		} else if (def != null
				&& def.getCurrentStep() <= TARGET_STEP
				&& getMailingList() != null
				&& (MailnetMessageDefinition.Types.TARGET.toString().equals(getMailingList().getType()) || MailnetMessageDefinition.Types.CUSTOM_TARGET
						.toString().equals(getMailingList().getType()))) {
			def.setCurrentStep(TARGET_STEP);
		}

		// The step-two stage depends on the type: the built-in target stage for TARGET, or the
		// stage named by the wizard for CUSTOM_TARGET; verifyRedirectToStepTwo redirects there.
		if(def != null && MailnetMessageDefinition.Types.TARGET.toString().equals(getMailingList().getType())){
			def.setStepTwoName(MailnetMessageTarget.class.getSimpleName());
		} else if(def != null && MailnetMessageDefinition.Types.CUSTOM_TARGET.toString().equals(getMailingList().getType())){
			def.setStepTwoName(mailnetWizard.getStageCustomTarget(context));
		}
	}
	
	public void setDocRepositoryManager(IDocumentRepositoryManager docRepositoryManager) {
	
		this.docRepositoryManager = docRepositoryManager;
	}

	public void setFileID(DocumentRepositoryEntry fileID) {

		this.fileID = fileID;
	}

	public void setFromAddress(String fromAddress) {

		this.fromAddress = fromAddress;
	}

	public void setMessageText(String messageText) {

		this.messageText = messageText;
	}

	public void setOtherRecipients(String otherRecipients) {

		this.otherRecipients = otherRecipients;
	}
	
	public void setParameterErrors(ParameterErrors parameterErrors) {
	
		this.parameterErrors = parameterErrors;
	}

	public void setSendTo(String sendTo) {

		this.sendTo = sendTo;
	}

	public void setSubject(String subject) {

		this.subject = subject;
	}

	public void setSubmitAction(String submitAction) {

		this.submitAction = submitAction;
	}

	/**
	 * Stores the uploaded file in the document repository and links the new document id to the
	 * current list.
	 */
	@OnSubmit(value = "fileUpload")
	public void submitFileChange() throws ParameterException, DataSetException, EventException,
			DocumentRepositoryException {

		MailingListDocuments document = new MailingListDocuments();
		document.setDescription("");
		document.setMailingList(getMailingList());
		
		Long documentId = docRepositoryManager.addDocument(fileID, true).getId();
		document.setDocumentRepositoryId(documentId);
		
		mailNetService.getMailingListDocumentsDataSet().insert(document);
	}
	
	/**
	 * On a valid type choice, creates the list when none exists yet with only its type set, stores
	 * a new session definition flagged as just created, then fills the fields, advances the step
	 * and redirects to the target stage when step 2 is reached.
	 */
	@OnSubmit(value = "step1")
	public void submitStep1() throws DataSetException, UserAccountInexistentException, DefinitionClassNotAnnotated,
			IdentityManagerException, MissingContextException, PropertyVetoException, SQLException, RuleGroupException {

		if (!errors.hasErrors()) {

			MailnetMessageDefinition def = MailnetMessageDefinition.getInstanceFromSession(context.getSession(),
					mailingListID);
			if (getMailingList() == null) {
				
				MailingList mailingList = this.saveMailingList(null, null, null, null, null, null, null, null, null, messageType);
				def = new MailnetMessageDefinition(mailingList);
				def.persistToSession(context.getSession());
				
				// saveMailingList already set this id; it is assigned again from the returned
				// record.
				this.mailingListID = mailingList.getId();
				
				def.setJustCreated(true);
			}
			
			initializeFields();
			setCurrentStep();
			
			verifyRedirectToStepTwo();
		}
	}

	/**
	 * Recomputes fields and step after the recipients step and, when the result is step 2,
	 * redirects to the target stage.
	 */
	@OnSubmit(value = "step3")
	public void submitStep3() throws UserAccountInexistentException, DefinitionClassNotAnnotated,
			IdentityManagerException, MissingContextException, DataSetException, PropertyVetoException, SQLException,
			RuleGroupException {

		if (!errors.hasErrors()) {
			initializeFields();
			setCurrentStep();
			
			verifyRedirectToStepTwo();
		}
	}

	/**
	 * Saves the message step while the list is still editable, keeping its target and email type;
	 * once sent, the stored custom recipients replace the submitted ones. A "previous" button
	 * drops all validation errors first so going back never blocks.
	 */
	@OnSubmit(value = "step4")
	public void submitStep4() throws UserAccountInexistentException, DataSetException, DefinitionClassNotAnnotated,
			IdentityManagerException, MissingContextException, PropertyVetoException, SQLException, RuleGroupException {

		if (submitAction != null && submitAction.equals(messages.get("previous"))) {
			errors.discardAllErrors();
		}

		if (!errors.hasErrors()) {
			if (getMailingListEditable()) {

				saveMailingList(subject, messageText, getMailingList().getTargetId(), otherRecipients, getMailingList()
						.getEmailType(), messageText, fromAddress, getMailingList().getTargetId() != null ? getMailingList().getCustomTargetList() : null, sendTo, null);
			}else{
				otherRecipients = getMailingList().getCustomRecipients();
			}
			initializeFields();
			setCurrentStep();
		}
	}

	/**
	 * AJAX submission of the message form runs the same logic as the normal submit.
	 */
	@OnAJAXSubmit(value = "step4")
	public void submitStep4ByAjax() throws UserAccountInexistentException, DataSetException,
			DefinitionClassNotAnnotated, IdentityManagerException, MissingContextException, PropertyVetoException,
			SQLException, RuleGroupException {

		submitStep4();
	}

	/**
	 * Turns the list's PENDING entries that are not selected into CANCELED in one committed HQL
	 * update; sendEmailProcess runs it before gathering the entries to send.
	 */
	private void updatePendingToCanceled() throws DataSetException {
		
		mailNetService.getMailingListEntriesDAO().getSession().beginTransaction();

		StringBuffer hql = new StringBuffer();
		hql.append("update " + MailingListEntries.class.getCanonicalName() + "\n");
		hql.append("set status = :newStatus \n");
		hql.append("where " + MailingListEntries.FK().mailingList().ID() + "  = :mailingListID \n");
		hql.append("and status= :oldStatus ");
		hql.append("and selected= 'N' ");

		org.hibernate.Query updateQuery = mailNetService.getMailingListEntriesDAO().getSession().createQuery(hql.toString());

		updateQuery.setLong("mailingListID", getMailingList().getId());
		updateQuery.setString("newStatus", MailingListEntryStatus.CANCELED.getId());
		updateQuery.setString("oldStatus", MailingListEntryStatus.PENDING.getId());
		updateQuery.executeUpdate();

		mailNetService.getMailingListEntriesDAO().getSession().getTransaction().commit();
	}

	/**
	 * Validation for the message step: going back skips it; a free message, or a list whose
	 * recipient total is 0, needs extra recipients; otherwise each comma-separated extra recipient
	 * is checked after trimming.
	 */
	@OnSubmitValidationLogic(value = "step4")
	public void validateMessageDefinition() throws DataSetException, ParameterException, UserAccountInexistentException {

		// SE TIVER O BOTÃO VOLTAR NÃO DEVE SER VALIDADO
		if (submitAction != null && submitAction.equals(messages.get("previous"))) {

			errors.discardAllErrors();
		} else if ((getMailingList() != null && MailnetMessageDefinition.Types.FREE_MESSAGE.toString().equals(getMailingList().getType()) && StringUtils
				.isEmpty(otherRecipients))
				|| (getMailingList() != null && getMailingList().getTotalRecipients() != null
						&& getMailingList().getTotalRecipients() == 0 && StringUtils.isEmpty(otherRecipients))) {
			parameterErrors.addParameterError("otherRecipients", new ParameterError(messages.get("otherRecipients"),
					ParameterErrorType.MISSING));
		} else if (!StringUtils.isEmpty(otherRecipients)) {

			String[] emails = otherRecipients.split(",");
			String emailsInvalidos = "";
			for (String email : emails) {

				if (!validateEmail(email.trim())) {
					emailsInvalidos += email + ",";
				}
			}

			if (!StringUtils.isEmpty(emailsInvalidos)) {

				emailsInvalidos = emailsInvalidos.substring(0, emailsInvalidos.length() - 1);
				parameterErrors.addParameterError("otherRecipients", new ParameterError(messages
						.get("otherRecipientsInvalid") + emailsInvalidos, ParameterErrorType.CONSTRAINT));
			}
		}
	}
	
	/**
	 * Redirects to the step-two stage when the current step is 2, passing the list id and nulling
	 * submitAction and resetSession so the target stage does not repeat a step move or a session
	 * reset.
	 */
	private void verifyRedirectToStepTwo() {
		
		MailnetMessageDefinition def = MailnetMessageDefinition.getInstanceFromSession(context.getSession(), mailingListID);
		
		if (def != null && def.getCurrentStep() == TARGET_STEP) {

			Map<String, Object> parameters = new HashMap<String, Object>();
			parameters.put(MAILING_LIST_ID, mailingListID);
			parameters.put("submitAction", null);
			parameters.put("resetSession", null);
			context.redirectTo(def.getStepTwoName(), parameters);
		}
	}
}
