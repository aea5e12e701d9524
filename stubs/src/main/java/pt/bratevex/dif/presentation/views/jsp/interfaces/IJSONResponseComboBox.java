/* Stand-in for the host framework: a JSON response holding combo options. */
package pt.bratevex.dif.presentation.views.jsp.interfaces;

import pt.bratevex.dif.presentation.ajax.IJSONResponse;

public interface IJSONResponseComboBox extends IJSONResponse {
}
