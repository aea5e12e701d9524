/* Stand-in for the host framework: a grid over a data set as JSON, with REST insert/update/delete. */
package pt.bratevex.dif.presentation.views.jsp.objects.ajax;

import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.PropertyUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.controller.objects.RESTAction;
import pt.bratevex.dif.model.dataset.ConditionOperator;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.Filter;
import pt.bratevex.dif.model.dataset.FilterSet;
import pt.bratevex.dif.model.dataset.HibernateDataSet;
import pt.bratevex.dif.model.dataset.IDataSet;
import pt.bratevex.dif.model.dataset.JoinType;
import pt.bratevex.dif.model.dataset.Query;
import pt.bratevex.dif.model.dataset.Sort;
import pt.bratevex.dif.model.dataset.SortMode;
import pt.bratevex.dif.presentation.ajax.IJSONResponse;
import pt.bratevex.dif.presentation.restfull.RESTfullResponse;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;

public class JSONResponseDataSetGrid<T> implements IJSONResponse {

    /** Inserts a record from its attribute values. */
    public interface IRESTfulExecutor {

        RESTfullResponse insert(Map<String, String> values) throws DataSetException;
    }

    private final IDataSet<T> dataSet;
    private final String[] fields;
    private final List<Object> joinPaths = new ArrayList<Object>();
    private final List<JoinType> joinTypes = new ArrayList<JoinType>();
    private final Map<String, AbstractCalcField> calcFields = new LinkedHashMap<String, AbstractCalcField>();
    private final List<Filter> filters = new ArrayList<Filter>();
    private final List<FilterSet> filterSets = new ArrayList<FilterSet>();
    private final List<Sort> defaultSorts = new ArrayList<Sort>();
    private boolean insert;
    private boolean update;
    private boolean delete;
    private boolean read = true;
    private String idField = "id";
    private RESTfullResponse actionResponse;

    public JSONResponseDataSetGrid(IDataSet<T> dataSet, String[] fields) {
        this.dataSet = dataSet;
        this.fields = fields;
    }

    public void addJoin(Object path, JoinType joinType) {
        joinPaths.add(path);
        joinTypes.add(joinType);
    }

    public void addCalculatedField(String id, AbstractCalcField calcField) {
        calcFields.put(id, calcField);
    }

    public void addFilter(Filter filter) {
        filters.add(filter);
    }

    public FilterSet addFilterSet(ConditionOperator operator) {
        FilterSet filterSet = new FilterSet(operator);
        filterSets.add(filterSet);
        return filterSet;
    }

    public void addDefaultSort(Sort sort) {
        defaultSorts.add(sort);
    }

    public void setHandleRESTActions(boolean insert, boolean update, boolean delete, boolean read, String idField) {
        this.insert = insert;
        this.update = update;
        this.delete = delete;
        this.read = read;
        this.idField = idField == null ? "id" : idField;
    }

    /**
     * The record's attributes sent by the request: the fields of its JSON body, else its parameters; names
     * are matched case-insensitively to the entity's properties (or "relation.id") and others are left out.
     */
    public Map<String, String> getBeanAttributesFromJSONRequestBody(IDIFContext context) {
        Map<String, String> raw = new LinkedHashMap<String, String>();
        String body = context.getRequest().getBody();
        JsonElement json = body == null || body.isBlank() ? null : JsonParser.parseString(body);
        if (json != null && json.isJsonObject()) {
            for (Map.Entry<String, JsonElement> field : ((JsonObject) json).entrySet()) {
                JsonElement value = field.getValue();
                if (value.isJsonNull() || value.isJsonPrimitive()) {
                    raw.put(field.getKey(), value.isJsonNull() ? null : value.getAsString());
                }
            }
        } else {
            for (Map.Entry<String, Object> parameter : context.getRequest().getParameters().entrySet()) {
                if (parameter.getValue() == null || parameter.getValue() instanceof String) {
                    raw.put(parameter.getKey(), (String) parameter.getValue());
                }
            }
        }
        Map<String, String> attributes = new LinkedHashMap<String, String>();
        for (Map.Entry<String, String> attribute : raw.entrySet()) {
            String path = propertyPath(attribute.getKey());
            if (path != null) {
                attributes.put(path, attribute.getValue());
            }
        }
        return attributes;
    }

    public IRESTfulExecutor getRESTfulExecutor() {
        return values -> {
            T record = newRecord();
            setAttributes(record, values);
            T stored = dataSet.insert(record);
            // Read back so that relations given by id come loaded.
            Object id = AbstractCalcField.getFieldValue(stored, "id");
            return new RESTfullResponse(true, id == null ? stored : dataSet.get(id.toString()));
        };
    }

    public void setActionResponse(RESTfullResponse response) {
        this.actionResponse = response;
    }

    public String getResponse(IDIFContext context) throws Exception {
        RESTAction action = context.getRequest().getRestAction();
        if (actionResponse == null && action == RESTAction.POST && insert) {
            actionResponse = getRESTfulExecutor().insert(getBeanAttributesFromJSONRequestBody(context));
        } else if (actionResponse == null && (action == RESTAction.PUT && update || action == RESTAction.DELETE && delete)) {
            actionResponse = updateOrDelete(context, action);
        }
        if (actionResponse != null) {
            Object record = actionResponse.getRecord();
            List<Map<String, Object>> rows = record == null ? Collections.<Map<String, Object>>emptyList()
                    : Collections.singletonList(toRow(record));
            return JSONResponseGrid.toJSON(actionResponse.isSuccess(), rows.size(), rows);
        }
        if (action != null && action != RESTAction.GET || !read) {
            return JSONResponseGrid.toJSON(false, 0, Collections.<Map<String, Object>>emptyList());
        }

        Map<String, Object> parameters = context.getRequest().getParameters();
        long total = buildQuery().count();
        Query<T> query = buildQuery();
        String sortField = sortField(parameters.get("sort"));
        if (sortField != null) {
            SortMode mode = "DESC".equalsIgnoreCase(String.valueOf(parameters.get("dir"))) ? SortMode.DESCENDING
                    : SortMode.ASCENDING;
            query.sortBy(new Sort(mode, sortField));
        } else {
            for (Sort sort : defaultSorts) {
                query.sortBy(sort);
            }
        }
        if (parameters.get("limit") != null) {
            int start = parameters.get("start") == null ? 0 : Integer.parseInt(parameters.get("start").toString());
            query.setPage(start, Integer.parseInt(parameters.get("limit").toString()));
        }
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (T record : query.asList()) {
            rows.add(toRow(record));
        }
        return JSONResponseGrid.toJSON(true, total, rows);
    }

    /** The requested sort field when it is a grid field, or the order field of a calculated one. */
    private String sortField(Object requested) {
        if (requested == null) {
            return null;
        }
        if (calcFields.containsKey(requested.toString())) {
            return calcFields.get(requested.toString()).getOrderByField();
        }
        return Arrays.asList(fields).contains(requested.toString()) ? requested.toString() : null;
    }

    private Query<T> buildQuery() {
        Query<T> query = dataSet.query();
        for (int i = 0; i < joinPaths.size(); i++) {
            query.addJoin(joinPaths.get(i), joinTypes.get(i));
        }
        for (Filter filter : filters) {
            query.addFilter(filter);
        }
        for (FilterSet filterSet : filterSets) {
            FilterSet queryFilterSet = query.addFilterSet(filterSet.getOperator());
            for (Filter filter : filterSet.getFilters()) {
                queryFilterSet.addFilter(filter);
            }
        }
        return query;
    }

    private Map<String, Object> toRow(Object record) {
        Map<String, Object> row = new LinkedHashMap<String, Object>();
        for (String field : fields) {
            row.put(field, JSONResponseGrid.jsonValue(AbstractCalcField.getFieldValue(record, field)));
        }
        for (Map.Entry<String, AbstractCalcField> calcField : calcFields.entrySet()) {
            row.put(calcField.getKey(), calcField.getValue().getValue(record, calcField.getKey()));
        }
        return row;
    }

    /** Updates or deletes the grid's record whose id the request names; records outside the grid's filters are not found. */
    private RESTfullResponse updateOrDelete(IDIFContext context, RESTAction action) throws DataSetException {
        Object id = context.getRequest().getParameters().get(idField.toLowerCase());
        T record = id == null ? null : buildQuery().equals(idField, id.toString()).singleValue();
        if (record == null) {
            return new RESTfullResponse(false, null);
        }
        if (action == RESTAction.DELETE) {
            dataSet.delete(AbstractCalcField.getFieldValue(record, "id").toString());
            return new RESTfullResponse(true, record);
        }
        setAttributes(record, getBeanAttributesFromJSONRequestBody(context));
        return new RESTfullResponse(true, dataSet.update(record));
    }

    private T newRecord() throws DataSetException {
        try {
            return dataSet.getEntityClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new DataSetException(e);
        }
    }

    private static PropertyDescriptor property(Class<?> type, String name) {
        for (PropertyDescriptor descriptor : PropertyUtils.getPropertyDescriptors(type)) {
            if (descriptor.getName().equalsIgnoreCase(name) && descriptor.getWriteMethod() != null) {
                return descriptor;
            }
        }
        return null;
    }

    /** The entity's property path for an attribute name ("name" or "relation.id", any case), or null. */
    private String propertyPath(String name) {
        String[] parts = name.split("\\.");
        PropertyDescriptor property = property(dataSet.getEntityClass(), parts[0]);
        if (property == null || parts.length > 2) {
            return null;
        }
        if (parts.length == 1) {
            return property.getName();
        }
        PropertyDescriptor relationId = property(property.getPropertyType(), parts[1]);
        return relationId != null && relationId.getName().equals("id") ? property.getName() + ".id" : null;
    }

    /** Sets the record's attributes (but its id) from their text; a "relation.id" attribute sets that relation. */
    private void setAttributes(T record, Map<String, String> values) throws DataSetException {
        try {
            for (Map.Entry<String, String> value : values.entrySet()) {
                String path = propertyPath(value.getKey());
                if (path == null || path.equals("id") || path.equals(idField)) {
                    continue;
                }
                PropertyDescriptor property = property(dataSet.getEntityClass(), path.split("\\.")[0]);
                Object converted;
                if (path.endsWith(".id")) {
                    Class<?> relation = property.getPropertyType();
                    Object id = convert(value.getValue(), property(relation, "id").getPropertyType());
                    converted = id == null ? null : relation.getDeclaredConstructor().newInstance();
                    if (converted != null) {
                        PropertyUtils.setProperty(converted, "id", id);
                    }
                } else {
                    converted = convert(value.getValue(), property.getPropertyType());
                }
                PropertyUtils.setProperty(record, property.getName(), converted);
            }
        } catch (ReflectiveOperationException | IllegalArgumentException e) {
            throw new DataSetException(e);
        }
    }

    /** A text converted to a property type; a blank text is no value. */
    private static Object convert(String text, Class<?> type) {
        return type != String.class && (text == null || text.isBlank()) ? null : HibernateDataSet.convert(text, type);
    }
}
