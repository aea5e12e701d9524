/*
 * Turns each target object reported through reportBusinessInstancePass into a stored mailing-list
 * entry and tallies how its email address was classified. An address that is blank is counted as
 * empty, one that fails the pattern as invalid, and the rest as sendable; every object adds one to
 * totalRecipients. Each entry is inserted through the mail service's data set, and the Hibernate
 * session is flushed and cleared at configured block boundaries. The counters live on the
 * instance, so the caller reads them through the getters once the pass ends. execute only returns
 * true, so all per-object work happens in the report callback.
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
import pt.bratevex.comquest.model.data.SurveyInstance;
import pt.bratevex.comquest.model.data.TargetGenerator;
import pt.bratevex.dif.controller.http.JSONResponseBuilder;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.GenericServerProcessWorker;
import pt.bratevex.mailnet.business.utils.MailingListEntryStatus;
import pt.bratevex.mailnet.config.MailNetConfiguration;
import pt.bratevex.mailnet.entities.mail.MailnetConstants;
import pt.bratevex.mailnet.model.IMailNetService;
import pt.bratevex.mailnet.model.data.MailingList;
import pt.bratevex.mailnet.model.data.MailingListEntries;
import pt.bratevex.utils.common.IBeanAttributes;
import pt.bratevex.utils.common.StringUtils;
import pt.bratevex.utils.config.ConfigurationException;

public class CalculateRecipientsLegacyExecutor implements ITargetBusinessExecutor<IBeanAttributes> {
    
    private static final String MAIL_REGEX = "^([\\w-]+(?:\\.[\\w-]+)*)@((?:[\\w-]+\\.)*\\w[\\w-]{0,66})\\.([a-zA-Z]{2,}(?:\\.[a-zA-Z]{2})?)$";
    
    /**
     * The blank check comes first, so matches is never called on null; String.matches must match
     * the whole string, not just a substring.
     */
    public static boolean validateEmail(String email){
        if (StringUtils.isBlank(email)){
            return false;
        }
        else if (!email.matches(MAIL_REGEX)){
            return false;
        }
        return true;
    }
 
    /**
     * Counts entries whose insert (and any flush) succeeded; it drives the progress figure, while
     * totalRecipients is incremented before the insert and so also counts an entry whose insert
     * then fails.
     */
    int currentEmailsProcessed = 0;
    /**
     * Gets every email value read, including blank and invalid ones; being a set, a repeated
     * address is held once.
     */
    private Set<String> emailsSet = new HashSet<String>();
    private MailingList mailingList;
    
    private IMailNetService mailNetService;
    /**
     * Localized texts; the "calculatingRecipients" entry prefixes each progress message.
     */
    Map<String, String> messages;
    /**
     * Attribute names whose values form each entry's business key; SendMailExecutor rebuilds the
     * key from the same names to find the entry again.
     */
    List<String> parameterKeys;
    Integer totalEmailsToProcess;
    private Long totalEmptyEmail = 0L;
    private Long totalInvalidEmail = 0L;
    /**
     * After a pass, totalRecipients equals totalEmptyEmail + totalInvalidEmail + totalSendEmail,
     * since each object increments exactly one of the three.
     */
    private Long totalRecipients = 0L;
    private Long totalSendEmail = 0L;
    GenericServerProcessWorker worker;
    
    public CalculateRecipientsLegacyExecutor(GenericServerProcessWorker worker, Map<String, String> messages, Integer totalEmailsToProcess, MailingList mailingList,
            IMailNetService mailNetService, List<String> parameterKeys) {
        this.worker = worker;
        this.messages = messages;
        this.totalEmailsToProcess = totalEmailsToProcess;
        this.mailingList = mailingList;
        this.mailNetService = mailNetService;
        this.parameterKeys = parameterKeys;
    }
    
    /**
     * Accepts every object without inspecting any argument; the entry is built in
     * reportBusinessInstancePass.
     */
    public boolean execute(IBeanAttributes instance, IProfileInstance<IBeanAttributes> profileInstance,
            ITargetInstance<IBeanAttributes, IProfile<IBeanAttributes>, IProfileInstance<IBeanAttributes>> targetInstance,
            IProfileGeneratorAccount<? extends IBeanAttributes, AbstractProfileSQLDataSetImpl, ? extends IBeanAttributes> profileGenerator,
            IBeanAttributes targetObject, TargetGenerator targetDef, List<SurveyInstance> participations) {
        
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
    
    public void reportBusinessInstancePass(IBeanAttributes targetObject) {
        try {
            
            // The attribute holding the address is named by the list's email type, falling back to
            // "email" when that type is empty.
            String email = (String) targetObject.getAttribute(StringUtils.isEmpty(mailingList.getEmailType()) ? "email" : mailingList.getEmailType());
            // "NOME" is tried first, and "name" is used only when "NOME" gives an empty value.
            String name = (String) targetObject.getAttribute("NOME");
            if(StringUtils.isEmpty(name)){
                name = (String) targetObject.getAttribute("name");
            }
            
            // The address is recorded before classification, so blank and invalid values end up in
            // the set too.
            emailsSet.add(email);
                        
            MailingListEntryStatus status = MailingListEntryStatus.PENDING;
            Boolean selected = true;
            if(StringUtils.isBlank(email)){
                status = MailingListEntryStatus.NO_EMAIL;
                selected = false;
                totalEmptyEmail++;
            }
            else if (!validateEmail(email)){
                status = MailingListEntryStatus.INVALID_EMAIL;
                selected = false;
                totalInvalidEmail++;
            } else {
                totalSendEmail++;
            }
            totalRecipients++;
                        
            // Each configured key maps to the object's attribute as a string, and the map is
            // serialized to JSON as the entry's business key.
            Map<String, String> businessKeys = new HashMap<String, String>();
            for(String key : parameterKeys){
                businessKeys.put(key, targetObject.getAttributeAsString(key));
            }
            
            MailingListEntries instance = new MailingListEntries();            
            instance.setMailingList(mailingList);
            instance.setRecipientEmail(email);
            instance.setRecipientName(name);
            // The selected flag is stored as "S" or "N".
            instance.setSelected(selected ? "S" : "N");
            instance.setCreationDate(new Timestamp(Calendar.getInstance().getTimeInMillis()));
            instance.setSendDate(null);
            instance.setStatus(status.getId());
            instance.setAddedByUser("N");
            // A list without a send type gives its entries the TO send type.
            if(mailingList.getSendType()==null)
                instance.setSendType(MailnetConstants.SEND_TYPE.TO.toString());
            else 
                instance.setSendType(mailingList.getSendType());
            
            instance.setBusinessKey(JSONResponseBuilder.buildJSONResponse(businessKeys));
            
            mailNetService.getMailingListEntriesDataSet().insert(instance);
            
            // Flush and clear the session every block of inserted entries (or always when no block size is set)
            if (MailNetConfiguration.getInstance().getBlockSize() == 0
		|| (totalRecipients % MailNetConfiguration.getInstance().getBlockSize()) == 0) {
		// With a block size of 500, the flush and clear run after recipients 500, 1000 and so on;
		// with 0 they run after every insert. Clearing detaches the inserted entries, so the
		// session does not keep growing over a long list.
		mailNetService.getMailingListEntriesDAO().getSession().flush();
		mailNetService.getMailingListEntriesDAO().getSession().clear();
            }
            
            // Progress moves only after the insert and flush succeed; a failure is rethrown, so the
            // pass stops and its caller sees it.
            currentEmailsProcessed++;
            // The message reads like "<text>: 3 / 120", and the processed count is passed as the
            // numeric progress value.
            worker.notify(messages.get("calculatingRecipients")+": "+currentEmailsProcessed+" / "+totalEmailsToProcess, currentEmailsProcessed);
        } catch (DataSetException e) {
            // The method declares no checked exceptions, so data set, Hibernate and configuration
            // failures are rethrown unchecked with the original as cause.
            throw new IllegalStateException(e);
        } catch (HibernateException e) {
            throw new IllegalStateException(e);
        } catch (ConfigurationException e) {
            throw new IllegalStateException(e);
        }
        
    }
    
    /**
     * Setting the counters lets a caller reset or preset them between passes on the same instance.
     */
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
