/* Stand-in for the host framework: a data set over a Hibernate entity; values are given as strings and converted along the attribute path. */
package pt.bratevex.dif.model.dataset;

import org.hibernate.SessionFactory;

public class HibernateDataSet<T> implements IDataSet<T> {

    private final Class<T> entityClass;
    private final SessionFactory sessionFactory;

    public HibernateDataSet(Class<T> entityClass, SessionFactory sessionFactory) {
        this.entityClass = entityClass;
        this.sessionFactory = sessionFactory;
    }

    public Query<T> query() {
        throw new UnsupportedOperationException("TODO");
    }

    public T get(String id) throws DataSetException {
        throw new UnsupportedOperationException("TODO");
    }

    public T insert(T object) throws DataSetException {
        throw new UnsupportedOperationException("TODO");
    }

    public T update(T object) throws DataSetException {
        throw new UnsupportedOperationException("TODO");
    }

    public void delete(String id) throws DataSetException {
        throw new UnsupportedOperationException("TODO");
    }

    public Class<T> getEntityClass() {
        return entityClass;
    }
}
