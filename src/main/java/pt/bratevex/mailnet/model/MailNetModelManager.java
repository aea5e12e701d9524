/*
 * Registers the MailNet model under a fixed id and builds, once, the Hibernate session factory
 * that every data set and DAO of the model shares. The factory maps the six annotated entity
 * classes, and its connection settings come from Hibernate's own configuration lookup, since
 * Configuration gets no properties here.
 */
package pt.bratevex.mailnet.model;

import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;

import pt.bratevex.dif.controller.interfaces.IModelManager;
import pt.bratevex.mailnet.model.data.Account;
import pt.bratevex.mailnet.model.data.AccountUser;
import pt.bratevex.mailnet.model.data.CustomTargetList;
import pt.bratevex.mailnet.model.data.MailingList;
import pt.bratevex.mailnet.model.data.MailingListDocuments;
import pt.bratevex.mailnet.model.data.MailingListEntries;

/**
 * The MailNet model: its entities and the Hibernate session factory built from hibernate.properties.
 */
public class MailNetModelManager implements IModelManager {

    /**
     * The registry binds this manager under this id, and the host test looks it up the same way.
     */
    public static final String MODEL_ID = "mailnet";

    private static SessionFactory sessionFactory;

    /**
     * synchronized makes the null check and the build one step, so concurrent first callers share
     * one factory; if the build throws, the field stays null and the next call tries again.
     */
    public static synchronized SessionFactory getSessionFactory() {
        if (sessionFactory == null) {
            sessionFactory = new Configuration().addAnnotatedClass(Account.class).addAnnotatedClass(AccountUser.class)
                    .addAnnotatedClass(CustomTargetList.class).addAnnotatedClass(MailingList.class)
                    .addAnnotatedClass(MailingListEntries.class).addAnnotatedClass(MailingListDocuments.class)
                    .buildSessionFactory();
        }
        return sessionFactory;
    }

    public String getModelID() {
        return MODEL_ID;
    }
}
