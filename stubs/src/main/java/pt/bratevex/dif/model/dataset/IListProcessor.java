/* Stand-in for the host framework: processes the records of a list page by page. */
package pt.bratevex.dif.model.dataset;

import java.util.List;

public interface IListProcessor<T> {

    Integer getFetchPageSize();

    boolean needsToConvertBeansToObjectArray();

    void processAllRecords(List<?> records) throws Exception;

    void processRecord(Object record) throws Exception;
}
