/*
 * Declares a contract that uses a DIF context to supply selectable string-valued type options and
 * a custom stage target string.
 */
package pt.bratevex.mailnet.api;

import java.util.List;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.presentation.views.jsp.taglibs.objects.beans.Option;

public interface IMailnetWiazard {
	
	
	public List<Option<String>> getTypeOptions(IDIFContext difContext);
	
	public String getStageCustomTarget(IDIFContext difContext);

}
