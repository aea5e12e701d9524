package pt.bratevex.mailnet.model;

import org.hibernate.Session;

/**
 * Persistence of one entity through the thread's current Hibernate session.
 */
public class MailNetDAO<T> {

    public Session getSession() {
        return MailNetModelManager.getSessionFactory().getCurrentSession();
    }

    public void persist(T object) {
        getSession().persist(object);
    }

    public T merge(T object) {
        @SuppressWarnings("unchecked")
        T merged = (T) getSession().merge(object);
        return merged;
    }
}
