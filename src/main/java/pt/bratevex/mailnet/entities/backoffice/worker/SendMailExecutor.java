/*
 * Sends one HTML mail per target object whose business key matches a mailing-list entry passed to
 * the constructor. The constructor indexes those entries by their stored business-key JSON, and
 * reportBusinessInstancePass rebuilds that JSON from the object's parameterKeys attributes to find
 * the matching entry. On a match, the list's name and body are filled in as templates from the
 * object's attributes, and the mail is added to the account's bulk pool through sendMessage. The
 * entry id travels in the mail's business keys, so MailNetMailActionLogger can later mark that
 * entry. The count and worker progress advance only when queueing succeeds.
 */
package pt.bratevex.mailnet.entities.backoffice.worker;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringEscapeUtils;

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
import pt.bratevex.dif.persistentactions.pool.mail.MailPersistentActionPoolImpl;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.GenericServerProcessWorker;
import pt.bratevex.dif.utils.extensions.document.DocumentRepositoryEntry;
import pt.bratevex.dif.utils.extensions.document.DocumentRepositoryException;
import pt.bratevex.dif.utils.mail.MailAction;
import pt.bratevex.dif.utils.mail.MailType;
import pt.bratevex.dif.utils.templates.TemplateUtils;
import pt.bratevex.mailnet.entities.mail.BulkMailPersistentPool;
import pt.bratevex.mailnet.entities.mail.MailnetConstants;
import pt.bratevex.mailnet.exceptions.UserAccountInexistentException;
import pt.bratevex.mailnet.model.IMailNetService;
import pt.bratevex.mailnet.model.data.Account;
import pt.bratevex.mailnet.model.data.MailingList;
import pt.bratevex.mailnet.model.data.MailingListEntries;
import pt.bratevex.utils.common.IBeanAttributes;
import pt.bratevex.utils.common.StringUtils;
import pt.bratevex.utils.config.ConfigurationException;

public class SendMailExecutor implements ITargetBusinessExecutor<IBeanAttributes> {
        
        /**
         * Builds the mail action and adds it to the account's bulk pool. sendType null or TO puts
         * the address in To, CC puts it in CC, and BCC puts it in BCC; any other value sets no
         * recipient address.
         */
        public static void sendMessage(Account account, String addressFrom, Long mailingListEntryID, String addressTo, String subject, String messageText, List<DocumentRepositoryEntry> documentRepositoryList, String sendType) throws DataSetException, UserAccountInexistentException, DocumentRepositoryException, IOException, ConfigurationException{
            MailAction mail = new MailAction();
            
            // This id lets MailNetMailActionLogger find and update the entry once the action is
            // logged.
            mail.getBusinessKeys().put(MailNetMailActionLogger.MAILING_LIST_ENTRY_ID, mailingListEntryID);
            
            // An empty sender leaves the action's from address unset.
            if(StringUtils.isNotEmpty(addressFrom))
                mail.setAddressFrom(addressFrom);
            mail.setSubject(subject);
            if(sendType != null && !sendType.equals(MailnetConstants.SEND_TYPE.TO.toString())){
                if(sendType.equals(MailnetConstants.SEND_TYPE.CC.toString()))
                    mail.setAddressCC(addressTo);
                else if(sendType.equals(MailnetConstants.SEND_TYPE.BCC.toString()))
                    mail.setAddressBCC(addressTo);
            }
            else{
                mail.setAddressTo(addressTo);
            }
            mail.setBody(messageText);
            mail.setType(MailType.HTML);
            // Attachments are set only when the list is non-null and non-empty.
            if (documentRepositoryList !=null && !documentRepositoryList.isEmpty())
                mail.setDocumentRepositoryEntries(documentRepositoryList);
            
            // The pool is chosen per account, and the mail is queued in it rather than sent in
            // this call.
            MailPersistentActionPoolImpl<MailAction> pool = BulkMailPersistentPool.getPool(account);
            pool.addAction(mail);
        }
        
        private Account account;
        private String businessUser;
        /**
         * Number of mails queued successfully; it is shown against totalEmailsToProcess in
         * progress messages.
         */
        private Integer count = 0;
        int currentEmailsProcessed = 0;
        private List<DocumentRepositoryEntry> documentRepositoryList;
        private Set<String> emailsSet = new HashSet<String>();
        /**
         * Entries keyed by their stored business-key JSON, so lookup needs the exact same JSON
         * string.
         */
        private Map<String, MailingListEntries> listEntries = new HashMap<String, MailingListEntries>();
        private MailingList mailingList;
        private Map<String, String> messages;
        private List<String> parameterKeys;
        private Integer totalEmailsToProcess;
        private GenericServerProcessWorker worker;
        
        public SendMailExecutor(GenericServerProcessWorker worker, Map<String, String> messages, Integer totalEmailsToProcess, MailingList mailingList,
                IMailNetService mailNetService, Account account, List<DocumentRepositoryEntry> documentRepositoryList,
                List<String> parameterKeys, List<MailingListEntries> mailingListEntriesList, String businessUser) throws DataSetException {
            this.worker = worker;
            this.messages = messages;
            this.totalEmailsToProcess = totalEmailsToProcess;
            this.parameterKeys = parameterKeys;
            this.documentRepositoryList = documentRepositoryList;
            this.mailingList = mailingList;
            this.account = account;
            this.businessUser = businessUser;
            
            // Entries with the same business key overwrite one another, so only the last one in
            // the list is kept.
            for(MailingListEntries entry : mailingListEntriesList){
                listEntries.put(entry.getBusinessKey(), entry);
            }
        }
        
        /**
         * Accepts every object unconditionally; sending happens in reportBusinessInstancePass.
         */
        public boolean execute(IBeanAttributes instance, IProfileInstance<IBeanAttributes> profileInstance,
                ITargetInstance<IBeanAttributes, IProfile<IBeanAttributes>, IProfileInstance<IBeanAttributes>> targetInstance,
                IProfileGeneratorAccount<? extends IBeanAttributes, AbstractProfileSQLDataSetImpl, ? extends IBeanAttributes> profileGenerator,
                IBeanAttributes attributes, TargetGenerator targetGenerator, List<SurveyInstance> surveyInstances) {
            
            return true;
        }
        
        public String getBusinessUser() {
            return businessUser;
        }
        
        public Integer getCount() {
            return count;
        }
        
        public Set<String> getEmailsSet() {
            return emailsSet;
        }
        
        public Integer getTotalEmailsToProcess() {
            return totalEmailsToProcess;
        }
        
        public void reportBusinessInstancePass(IBeanAttributes attributes) {
            
            // The key must be built from the same parameterKeys as when the entries were created,
            // or the JSON differs and no entry is found.
            Map<String, String> businessKeys = new HashMap<String, String>();
            for(String key : parameterKeys){
                businessKeys.put(key, attributes.getAttributeAsString(key));
            }
            
            MailingListEntries entry = listEntries.get(JSONResponseBuilder.buildJSONResponse(businessKeys));
            
            // Objects with no matching entry are skipped without any count or progress message.
            if(entry!=null){
                // The list's name serves as the subject template.
                String subject = mailingList.getName();
                String mailBody = mailingList.getMailBody();
                //Process subject and body to have the model variables instanciated.
                subject = TemplateUtils.parseTemplateLine(subject, attributes);
                // The stored body is HTML-unescaped before its template variables are filled from
                // the object's attributes.
                mailBody = TemplateUtils.parseTemplateLine(StringEscapeUtils.unescapeHtml(mailBody), attributes);
                
                try {
                    // The recipient and send type come from the entry, so each entry's own address
                    // and To/CC/BCC choice apply.
                    sendMessage(account, mailingList.getFromAddress(), entry.getId(), entry.getRecipientEmail(), subject, mailBody, documentRepositoryList,entry.getSendType());
                    count++;
                    worker.notify(messages.get("sendEmails")+": "+count+" / "+totalEmailsToProcess, count);
                }
                catch (Exception e) {
                    // A failure is only printed; the pass goes on with the next object, and count
                    // is not incremented.
                    e.printStackTrace();
                }
            }
        }
        
        /**
         * The business user is held for callers only; no other code here reads it.
         */
        public void setBusinessUser(String businessUser) {
            this.businessUser = businessUser;
        }
        
        public void setTotalEmailsToProcess(Integer totalEmailsToProcess) {
            this.totalEmailsToProcess = totalEmailsToProcess;
        }
}
