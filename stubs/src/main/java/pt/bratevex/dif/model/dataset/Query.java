/* Stand-in for the host framework: a query over a data set; filters, joins and sorting, executed over Hibernate. */
package pt.bratevex.dif.model.dataset;

import java.util.List;

public interface Query<T> {

    /** Joins a relation given by its dotted path (a String or a model path object). */
    Query<T> addJoin(Object path, JoinType joinType);

    Query<T> equals(String attributeName, String value);

    Query<T> addFilter(Filter filter);

    FilterSet addFilterSet(ConditionOperator operator);

    Query<T> sortBy(Sort sort);

    Query<T> setPage(int offset, int rowsPerPage);

    T singleValue() throws DataSetException;

    List<T> asList() throws DataSetException;

    long count() throws DataSetException;
}
