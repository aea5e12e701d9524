/*
 * Sends a mail through the inherited MailAction logic and records the outcome on a mailing list
 * entry, looked up by ID through the IMailNetService taken from the IoC registry. A successful
 * send marks the entry SENT. An exception marks it FAILED and stores the message in its error log.
 */
package pt.bratevex.mailnet.utils;

import javax.mail.MessagingException;
import javax.mail.internet.AddressException;

import pt.bratevex.dif.exception.BusinessException;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.utils.logging.DIFLogger;
import pt.bratevex.dif.utils.mail.MailAction;
import pt.bratevex.mailnet.business.utils.MailingListEntryStatus;
import pt.bratevex.mailnet.model.IMailNetService;
import pt.bratevex.mailnet.model.data.MailingListEntries;
import pt.bratevex.utils.pools.AbstractAction;

/**
 * MAILnetMAILAction that keeps the status of an item inserted in <code> mailing_list_entries</code> table
 * 
 * @see MailAction
 * 
 */
public class MAILnetMAILAction extends MailAction {

	private static final long serialVersionUID = 1L;
	/**
	 * When null, the mail is still sent but no entry status is tracked.
	 */
	private Long mailingListEntryID = null;

	public MAILnetMAILAction(Long mailingListEntryID) {
		this.mailingListEntryID = mailingListEntryID;
	}

	/* (non-Javadoc)
	 * @see pt.bratevex.dif.utils.mail.MailAction#doExecute()
	 */
	@Override
	protected AbstractAction doExecute() throws AddressException,
			MessagingException {
		IMailNetService mailNetService = DIFIoCRegistry.getRegistry().getImplementation(IMailNetService.class);
		MailingListEntries entry = null;
		try {
			if (mailingListEntryID != null) {
				// The dataset is keyed by string, so the numeric ID is converted first.
				entry = mailNetService.getMailingListEntriesDataSet().get(mailingListEntryID.toString());
			}
			try {
				super.doExecute();
				if (entry != null) {
					entry.setStatus(MailingListEntryStatus.SENT.getId());
					mailNetService.getMailingListEntriesDataSet().update(entry);
				}
			} catch (Exception e) {
				// Catches every exception, including a DataSetException from the SENT update, so
				// that failure is logged and recorded as FAILED instead of propagating.
				DIFLogger.getLogger().error(new BusinessException(e).getMessage());
				if (entry != null) {
					entry.setStatus(MailingListEntryStatus.FAILED.getId());
					entry.setErrorLog(new BusinessException(e).getMessage());
					mailNetService.getMailingListEntriesDataSet().update(entry);
				}
			}
		} catch (DataSetException e) {
			// Only the lookup and the FAILED update reach here; their DataSetException is rethrown
			// as a MessagingException with an empty message.
			throw new MessagingException("", e);
		}
		return this;
	}

}
