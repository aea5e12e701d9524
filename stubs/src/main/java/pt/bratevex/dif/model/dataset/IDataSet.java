/* Stand-in for the host framework: a typed data set: queries and CRUD over one entity. */
package pt.bratevex.dif.model.dataset;

public interface IDataSet<T> {

    Query<T> query();

    T get(String id) throws DataSetException;

    T insert(T object) throws DataSetException;

    /** Stores the object's values and returns the stored object. */
    T update(T object) throws DataSetException;

    void delete(String id) throws DataSetException;

    Class<T> getEntityClass();
}
