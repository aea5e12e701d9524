/* Stand-in for the host framework: a data set query built as HQL with named parameters; joins, filters, sorting and paging. */
package pt.bratevex.dif.model.dataset;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HibernateQuery<T> implements Query<T> {

    private final HibernateDataSet<T> dataSet;
    private final Map<String, JoinType> joins = new LinkedHashMap<String, JoinType>();
    private final FilterSet filters = new FilterSet(ConditionOperator.AND);
    private final List<FilterSet> filterSets = new ArrayList<FilterSet>();
    private Sort sort;
    private int offset;
    private int rowsPerPage;

    public HibernateQuery(HibernateDataSet<T> dataSet) {
        this.dataSet = dataSet;
    }

    public Query<T> addJoin(Object path, JoinType joinType) {
        joins.put(path.toString(), joinType);
        return this;
    }

    public Query<T> equals(String attributeName, String value) {
        return addFilter(new Filter(attributeName, FilterType.EQUALS, value));
    }

    public Query<T> addFilter(Filter filter) {
        filters.addFilter(filter);
        return this;
    }

    public FilterSet addFilterSet(ConditionOperator operator) {
        FilterSet filterSet = new FilterSet(operator);
        filterSets.add(filterSet);
        return filterSet;
    }

    public Query<T> sortBy(Sort sort) {
        this.sort = sort;
        return this;
    }

    public Query<T> setPage(int offset, int rowsPerPage) {
        this.offset = offset;
        this.rowsPerPage = rowsPerPage;
        return this;
    }

    public T singleValue() throws DataSetException {
        List<T> result = asList();
        return result.isEmpty() ? null : result.get(0);
    }

    public List<T> asList() throws DataSetException {
        return dataSet.execute(session -> {
            Hql hql = new Hql(false);
            String where = hql.where();
            String order = " order by " + (sort == null ? "r.id"
                    : hql.attribute(sort.getAttribute()) + (sort.getMode() == SortMode.DESCENDING ? " desc" : " asc")
                            + ", r.id");
            org.hibernate.query.Query<T> query = session.createQuery(
                    "select " + (hql.distinct ? "distinct " : "") + "r" + hql.from + where + order,
                    dataSet.getEntityClass());
            hql.params.forEach(query::setParameter);
            if (rowsPerPage > 0) {
                query.setFirstResult(offset).setMaxResults(rowsPerPage);
            }
            return query.list();
        });
    }

    public long count() throws DataSetException {
        return dataSet.execute(session -> {
            Hql hql = new Hql(true);
            String where = hql.where();
            org.hibernate.query.Query<Long> query = session.createQuery("select count(distinct r)" + hql.from + where,
                    Long.class);
            hql.params.forEach(query::setParameter);
            return query.uniqueResult();
        });
    }

    /** The HQL of one execution: joins (fetched unless counting), conditions and their parameters. */
    private final class Hql {

        private final Map<String, String> aliases = new HashMap<String, String>();
        private final StringBuilder from = new StringBuilder();
        private final Map<String, Object> params = new HashMap<String, Object>();
        private boolean distinct;

        Hql(boolean count) {
            aliases.put("", "r");
            from.append(" from ").append(dataSet.getEntityClass().getName()).append(" r");
            for (Map.Entry<String, JoinType> join : joins.entrySet()) {
                alias(join.getKey(), join.getValue(), !count);
            }
        }

        /** The alias of a relation path, joining it (and its parents) when the query has not yet. */
        private String alias(String path, JoinType joinType, boolean fetch) {
            String alias = aliases.get(path);
            if (alias == null) {
                int dot = path.lastIndexOf('.');
                String parent = alias(dot < 0 ? "" : path.substring(0, dot), joinType, fetch);
                alias = "j" + aliases.size();
                from.append(joinType == JoinType.NORMAL ? " inner join " : " left join ").append(fetch ? "fetch " : "")
                        .append(parent).append('.').append(path.substring(dot + 1)).append(' ').append(alias);
                aliases.put(path, alias);
                distinct |= Collection.class.isAssignableFrom(dataSet.field(path).getType());
            }
            return alias;
        }

        /** An attribute path in HQL; a relation not joined by the query is joined as a left outer join. */
        private String attribute(String path) {
            int dot = path.lastIndexOf('.');
            String owner = dot < 0 ? "r" : alias(path.substring(0, dot), JoinType.LEFT_OUTER_JOIN, false);
            return owner + "." + path.substring(dot + 1);
        }

        private String param(Object value) {
            String name = "p" + params.size();
            params.put(name, value);
            return ":" + name;
        }

        private String where() {
            List<String> conditions = new ArrayList<String>();
            List<FilterSet> sets = new ArrayList<FilterSet>(filterSets);
            sets.add(0, filters);
            for (FilterSet set : sets) {
                List<String> parts = new ArrayList<String>();
                for (Filter filter : set.getFilters()) {
                    parts.add("(" + condition(filter) + ")");
                }
                if (!parts.isEmpty()) {
                    conditions.add("(" + String.join(set.getOperator() == ConditionOperator.OR ? " or " : " and ", parts)
                            + ")");
                }
            }
            return conditions.isEmpty() ? "" : " where " + String.join(" and ", conditions);
        }

        private String condition(Filter filter) {
            String attribute = attribute(filter.getAttributeName());
            Class<?> type = dataSet.field(filter.getAttributeName()).getType();
            String value = filter.getValue();
            switch (filter.getFilterType()) {
                case IS_NULL:
                    return attribute + " is null";
                case IS_NOT_NULL:
                    return attribute + " is not null";
                case NOT_EQUALS:
                    return attribute + " <> " + param(HibernateDataSet.convert(value, type));
                case LIKE:
                    return "lower(" + attribute + ") like "
                            + param((value.contains("%") ? value : "%" + value + "%").toLowerCase());
                case BETWEEN:
                    return attribute + " between " + param(HibernateDataSet.convert(value, type)) + " and "
                            + param(HibernateDataSet.convert(filter.getValue2(), type));
                default:
                    if (Date.class.isAssignableFrom(type) && value != null && value.trim().indexOf(' ') < 0) {
                        Calendar day = Calendar.getInstance();
                        day.setTime((Date) HibernateDataSet.convert(value, type));
                        String start = param(day.getTime());
                        day.add(Calendar.DAY_OF_MONTH, 1);
                        return attribute + " >= " + start + " and " + attribute + " < " + param(day.getTime());
                    }
                    return attribute + " = " + param(HibernateDataSet.convert(value, type));
            }
        }
    }
}
