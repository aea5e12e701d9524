/* Stand-in for the host framework: an action executed by a pool. */
package pt.bratevex.utils.pools;

import java.io.Serializable;

public abstract class AbstractAction implements Serializable {

    private static final long serialVersionUID = 1L;

    protected abstract AbstractAction doExecute() throws Exception;

    /** Called by the pools, which live in other packages. */
    public AbstractAction execute() throws Exception {
        return doExecute();
    }
}
