/* Stand-in for the host framework: the answer to a REST action on a grid. */
package pt.bratevex.dif.presentation.restfull;

public class RESTfullResponse {

    private final boolean success;
    private final Object record;

    public RESTfullResponse(boolean success, Object record) {
        this.success = success;
        this.record = record;
    }

    public boolean isSuccess() {
        return success;
    }

    public Object getRecord() {
        return record;
    }
}
