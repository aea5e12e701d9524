/*
 * Updates a stored mailing-list entry after the mail layer reports a mail action whose business
 * keys carry that entry's id. The entry is loaded with its mailing list joined and marked SENT
 * with the current time, and the mail body is stored only when it differs from the list's body. If
 * anything in that update throws, the entry instead gets a failure note appended to its detail and
 * is set to FAILED. A DataSetException from the lookup or from the failure update is logged with
 * the entry id and entry as context.
 */
package pt.bratevex.mailnet.entities.backoffice.worker;

import java.sql.Timestamp;
import java.util.Calendar;

import pt.bratevex.dif.exception.BusinessException;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.JoinType;
import pt.bratevex.dif.model.dataset.Query;
import pt.bratevex.dif.utils.logging.DIFLogger;
import pt.bratevex.dif.utils.mail.IMailActionLogger;
import pt.bratevex.dif.utils.mail.MailAction;
import pt.bratevex.log.LogLevel;
import pt.bratevex.mailnet.business.utils.MailingListEntryStatus;
import pt.bratevex.mailnet.model.IMailNetService;
import pt.bratevex.mailnet.model.data.MailingListEntries;
import pt.bratevex.utils.common.StringUtils;

public class MailNetMailActionLogger implements IMailActionLogger {
	
	/**
	 * SendMailExecutor.sendMessage puts the entry id into each mail's business keys under this
	 * key.
	 */
	public static final String MAILING_LIST_ENTRY_ID = "mailingListEntryID";
	
	public void logMailAction(MailAction mailAction) {
		// Actions without this key give null and are ignored.
		String mailingListEntryID = StringUtils.toStringOrNull(mailAction.getBusinessKeys().get(MAILING_LIST_ENTRY_ID));
		MailingListEntries entry = null;
		
		if (mailingListEntryID != null) {
			try {
				IMailNetService mailNetService = DIFIoCRegistry.getRegistry().getImplementation(IMailNetService.class);
				Query<MailingListEntries> queryEntry = mailNetService.getMailingListEntriesDataSet().query();
				// The join loads the mailing list with the entry, so its mail body can be compared
				// below.
				queryEntry.addJoin(MailingListEntries.FK().mailingList(), JoinType.NORMAL);
				queryEntry.equals("id", mailingListEntryID);
	            entry = queryEntry.singleValue();
	            try{
	            	if (entry!=null){
		                entry.setStatus(MailingListEntryStatus.SENT.getId());
		                entry.setSendDate(new Timestamp(Calendar.getInstance().getTimeInMillis()));
                        // Only a body that differs from the list's body, for example one with
                        // template variables filled in, is kept on the entry.
                        if(!mailAction.getBody().equals(entry.getMailingList().getMailBody())){
                            entry.setEmailBody(mailAction.getBody());
                        }
		                mailNetService.getMailingListEntriesDataSet().update(entry);
	                }
                }
                catch (Exception e) {
            		// Any exception from the SENT update lands here; the failure text is appended
            		// to any existing detail, separated by "<br />".
            		DIFLogger.getLogger().error(new BusinessException("Error updating the mailing list entry", e).getMessage());
                    if (entry != null) {
                        if (StringUtils.isEmpty(entry.getDetalhe()))
                            entry.setDetalhe("Email failed to sent<br />" + new BusinessException("Error updating the mailing list entry", e).getMessage());
                        else
                            entry.setDetalhe(entry.getDetalhe() + "Email failed to sent" + "<br />" + new BusinessException("Error updating the mailing list entry", e).getMessage());
                        entry.setStatus(MailingListEntryStatus.FAILED.getId());
                        // If this update also fails, its DataSetException is caught below and
                        // logged.
                        mailNetService.getMailingListEntriesDataSet().update(entry);
                    }
                }
			} catch (DataSetException e) {
				BusinessException cause = new BusinessException("Error updating the mailing list entry", e);
				cause.addToExceptionContext("MailingListEntryID", mailingListEntryID);
				cause.addToExceptionContext("MailingListEntry", entry);
				cause.log(LogLevel.ERROR);
			}
		}
	}

}
