/*
 * Serves the model by wrapping each entity class in a new Hibernate data set over the shared
 * session factory from MailNetModelManager, and by handing out new DAOs for mailing lists and
 * entries. Nothing is cached: every getter builds a new object, and the first call of any data set
 * getter triggers the factory's one-time build.
 */
package pt.bratevex.mailnet.model;

import pt.bratevex.dif.model.dataset.HibernateDataSet;
import pt.bratevex.dif.model.dataset.IDataSet;
import pt.bratevex.mailnet.model.data.Account;
import pt.bratevex.mailnet.model.data.AccountUser;
import pt.bratevex.mailnet.model.data.CustomTargetList;
import pt.bratevex.mailnet.model.data.MailingList;
import pt.bratevex.mailnet.model.data.MailingListDocuments;
import pt.bratevex.mailnet.model.data.MailingListEntries;

/**
 * The MailNet model over the model manager's Hibernate session factory.
 */
public class MailNetServiceImpl implements IMailNetService {

    /**
     * The one place that ties an entity class to the model's session factory; the type parameter
     * keeps each getter's data set typed to its entity.
     */
    private <T> IDataSet<T> dataSet(Class<T> entity) {
        return new HibernateDataSet<T>(entity, MailNetModelManager.getSessionFactory());
    }

    public IDataSet<Account> getAccountDataSet() {
        return dataSet(Account.class);
    }

    public IDataSet<AccountUser> getAccountUserDataSet() {
        return dataSet(AccountUser.class);
    }

    public IDataSet<CustomTargetList> getCustomTargetListDataSet() {
        return dataSet(CustomTargetList.class);
    }

    public IDataSet<MailingList> getMailingListDataSet() {
        return dataSet(MailingList.class);
    }

    public IDataSet<MailingListEntries> getMailingListEntriesDataSet() {
        return dataSet(MailingListEntries.class);
    }

    public IDataSet<MailingListDocuments> getMailingListDocumentsDataSet() {
        return dataSet(MailingListDocuments.class);
    }

    /**
     * A DAO has no fields, so a new one per call holds no state apart from the thread's current
     * session, which all of them share.
     */
    public MailNetDAO<MailingList> getMailingListDAO() {
        return new MailNetDAO<MailingList>();
    }

    public MailNetDAO<MailingListEntries> getMailingListEntriesDAO() {
        return new MailNetDAO<MailingListEntries>();
    }
}
