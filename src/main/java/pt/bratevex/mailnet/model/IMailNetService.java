/*
 * Gives callers the MailNet model's two ways in: a queryable data set for each of its six
 * entities, and DAOs for mailing lists and their entries that write through the thread's current
 * Hibernate session and begin no transaction of their own.
 */
package pt.bratevex.mailnet.model;

import pt.bratevex.dif.model.dataset.IDataSet;
import pt.bratevex.mailnet.model.data.Account;
import pt.bratevex.mailnet.model.data.AccountUser;
import pt.bratevex.mailnet.model.data.CustomTargetList;
import pt.bratevex.mailnet.model.data.MailingList;
import pt.bratevex.mailnet.model.data.MailingListDocuments;
import pt.bratevex.mailnet.model.data.MailingListEntries;

/**
 * The MailNet model: a data set per entity and the DAOs the stages use for their own transactions.
 */
public interface IMailNetService {

    IDataSet<Account> getAccountDataSet();

    IDataSet<AccountUser> getAccountUserDataSet();

    IDataSet<CustomTargetList> getCustomTargetListDataSet();

    IDataSet<MailingList> getMailingListDataSet();

    IDataSet<MailingListEntries> getMailingListEntriesDataSet();

    IDataSet<MailingListDocuments> getMailingListDocumentsDataSet();

    /**
     * Only lists and entries have DAOs; the other entities are reached through their data sets
     * alone.
     */
    MailNetDAO<MailingList> getMailingListDAO();

    MailNetDAO<MailingListEntries> getMailingListEntriesDAO();
}
