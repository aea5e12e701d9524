/* Stand-in for the host framework: a data set over a Hibernate entity; values are given as strings and converted along the attribute path. */
package pt.bratevex.dif.model.dataset;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.util.Collection;
import java.util.Date;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.engine.spi.SharedSessionContractImplementor;
import org.hibernate.metadata.ClassMetadata;

import pt.bratevex.utils.common.DateUtils;

public class HibernateDataSet<T> implements IDataSet<T> {

    /** Work done with the thread's current session inside a transaction. */
    interface Work<R> {

        R run(Session session) throws Exception;
    }

    private final Class<T> entityClass;
    private final SessionFactory sessionFactory;

    public HibernateDataSet(Class<T> entityClass, SessionFactory sessionFactory) {
        this.entityClass = entityClass;
        this.sessionFactory = sessionFactory;
    }

    public Query<T> query() {
        return new HibernateQuery<T>(this);
    }

    public T get(String id) throws DataSetException {
        return execute(session -> session.get(entityClass, key(id)));
    }

    public T insert(T object) throws DataSetException {
        return execute(session -> {
            session.persist(object);
            return object;
        });
    }

    /**
     * Copies the object's values onto the stored object and returns it. Collections are left as
     * stored: a detached copy may still hold entries deleted since it was read.
     */
    @SuppressWarnings("unchecked")
    public T update(T object) throws DataSetException {
        return execute(session -> {
            ClassMetadata metadata = sessionFactory.getClassMetadata(entityClass);
            Serializable id = metadata.getIdentifier(object, (SharedSessionContractImplementor) session);
            T stored = id == null ? null : session.get(entityClass, id);
            if (stored == null || stored == object) {
                return (T) session.merge(object);
            }
            Object[] values = metadata.getPropertyValues(stored);
            Object[] newValues = metadata.getPropertyValues(object);
            for (int i = 0; i < values.length; i++) {
                if (!metadata.getPropertyTypes()[i].isCollectionType()) {
                    values[i] = newValues[i];
                }
            }
            metadata.setPropertyValues(stored, values);
            return stored;
        });
    }

    public void delete(String id) throws DataSetException {
        execute(session -> {
            T object = session.get(entityClass, key(id));
            if (object != null) {
                session.delete(object);
            }
            return null;
        });
    }

    public Class<T> getEntityClass() {
        return entityClass;
    }

    private Serializable key(String id) {
        return (Serializable) convert(id, field("id").getType());
    }

    /** Runs the work in the thread's open transaction, or in one of its own that it commits. */
    <R> R execute(Work<R> work) throws DataSetException {
        Session session = sessionFactory.getCurrentSession();
        if (session.getTransaction().isActive()) {
            try {
                return work.run(session);
            } catch (Exception e) {
                throw new DataSetException(e.getMessage(), e);
            }
        }
        Transaction transaction = session.beginTransaction();
        try {
            R result = work.run(session);
            transaction.commit();
            return result;
        } catch (Exception e) {
            if (transaction.getStatus().canRollback()) {
                transaction.rollback();
            }
            throw new DataSetException(e.getMessage(), e);
        }
    }

    /** The field a dotted attribute path ends at, walking relations (a collection by its element type). */
    Field field(String path) {
        Class<?> type = entityClass;
        Field field = null;
        for (String name : path.split("\\.")) {
            field = declaredField(type, name);
            type = field.getType();
            if (Collection.class.isAssignableFrom(type)) {
                type = (Class<?>) ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0];
            }
        }
        return field;
    }

    private static Field declaredField(Class<?> type, String name) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                return c.getDeclaredField(name);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new IllegalArgumentException("Unknown attribute " + name + " of " + type.getName());
    }

    /** Converts a value given as a string to the attribute's type; dates dd-MM-yyyy[ HH:mm:ss]. */
    public static Object convert(String value, Class<?> type) {
        if (value == null || type == String.class) {
            return value;
        }
        if (type == Long.class || type == long.class) {
            return Long.valueOf(value.trim());
        }
        if (type == Integer.class || type == int.class) {
            return Integer.valueOf(value.trim());
        }
        if (type == Boolean.class || type == boolean.class) {
            return Boolean.valueOf(value.trim());
        }
        if (Date.class.isAssignableFrom(type)) {
            Date date = DateUtils.stringToDate(value);
            if (date == null) {
                throw new IllegalArgumentException("Invalid date: " + value);
            }
            return date;
        }
        return value;
    }
}
