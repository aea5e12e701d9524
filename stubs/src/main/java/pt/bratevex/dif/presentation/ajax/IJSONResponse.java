/* Stand-in for the host framework: a response an AJAX event answers with, written as JSON. */
package pt.bratevex.dif.presentation.ajax;

import pt.bratevex.dif.controller.interfaces.IDIFContext;

public interface IJSONResponse {

    /** The JSON text of this response for the given request. */
    String getResponse(IDIFContext context) throws Exception;
}
