/* Stand-in for the host framework: a grid over a data set as JSON, with REST insert/update/delete. */
package pt.bratevex.dif.presentation.views.jsp.objects.ajax;

import java.util.Map;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.model.dataset.ConditionOperator;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.Filter;
import pt.bratevex.dif.model.dataset.FilterSet;
import pt.bratevex.dif.model.dataset.IDataSet;
import pt.bratevex.dif.model.dataset.JoinType;
import pt.bratevex.dif.model.dataset.Sort;
import pt.bratevex.dif.presentation.ajax.IJSONResponse;
import pt.bratevex.dif.presentation.restfull.RESTfullResponse;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;

public class JSONResponseDataSetGrid<T> implements IJSONResponse {

    /** Inserts a record from its attribute values. */
    public interface IRESTfulExecutor {

        RESTfullResponse insert(Map<String, String> values) throws DataSetException;
    }

    public JSONResponseDataSetGrid(IDataSet<T> dataSet, String[] fields) {
    }

    public void addJoin(Object path, JoinType joinType) {
        throw new UnsupportedOperationException("TODO");
    }

    public void addCalculatedField(String id, AbstractCalcField calcField) {
        throw new UnsupportedOperationException("TODO");
    }

    public void addFilter(Filter filter) {
        throw new UnsupportedOperationException("TODO");
    }

    public FilterSet addFilterSet(ConditionOperator operator) {
        throw new UnsupportedOperationException("TODO");
    }

    public void addDefaultSort(Sort sort) {
        throw new UnsupportedOperationException("TODO");
    }

    public void setHandleRESTActions(boolean insert, boolean update, boolean delete, boolean read, String idField) {
        throw new UnsupportedOperationException("TODO");
    }

    public Map<String, String> getBeanAttributesFromJSONRequestBody(IDIFContext context) {
        throw new UnsupportedOperationException("TODO");
    }

    public IRESTfulExecutor getRESTfulExecutor() {
        throw new UnsupportedOperationException("TODO");
    }

    public void setActionResponse(RESTfullResponse response) {
        throw new UnsupportedOperationException("TODO");
    }

    public String getResponse(IDIFContext context) throws Exception {
        throw new UnsupportedOperationException("TODO");
    }
}
