/*
 * Grid calculated field that builds the action links for each mailing list row, along with the
 * page script those links call. Every row gets a replicate link that calls mostraDialog, and the
 * contributed script forwards that call to funcreplicateMailingListDialog. Rows whose list has a
 * send date also get a link to the SendMessageConfiguration stage that carries the list ID. Labels
 * and titles are looked up in the stage messages map passed to the constructor.
 */
package pt.bratevex.mailnet.entities.backoffice.calcfields;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import pt.bratevex.dif.presentation.views.jsp.interfaces.IDocumentContribution;
import pt.bratevex.dif.presentation.views.jsp.objects.contributions.JavaScriptDocumentContribution;
import pt.bratevex.dif.presentation.views.jsp.taglibs.TagLibUtils;
import pt.bratevex.dif.presentation.views.jsp.taglibs.interfaces.IDIF2TagExecutionContext;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.mailnet.entities.backoffice.SendMessageConfiguration;
import pt.bratevex.mailnet.model.data.MailingList;
import pt.bratevex.utils.config.ConfigurationException;

/**
 * Calculated field to manage the mailingList
 */
public class MailingListActionCalcField extends AbstractCalcField {

	/**
	 * Placed only between two links, never before the first one.
	 */
	private final String ACTION_SEPARATOR = " | ";

	Map<String, String> stageMessages;

	public MailingListActionCalcField(Map<String, String> stageMessages) {
		this.stageMessages = stageMessages;
	}

	/**
	 * Appends to the inherited contributions a script that defines mostraDialog, which the
	 * replicate link from getValue relies on. The dialog function it calls is not defined in this
	 * script.
	 */
	@Override
	public List<IDocumentContribution> getContributions(IDIF2TagExecutionContext tag, String calcFieldID)
			throws ConfigurationException {
		List<IDocumentContribution> contributions = super.getContributions(tag,
				calcFieldID);
		JavaScriptDocumentContribution jsDocumentContribution = new JavaScriptDocumentContribution(
				"efectuarPedidoRevisaoNota");
		StringBuffer snippet = new StringBuffer();

		snippet.append("function mostraDialog(){\n");
		snippet.append("  funcreplicateMailingListDialog();\n");
		snippet.append("}\n");

		jsDocumentContribution.addJavaScriptSnippet(snippet.toString());
		contributions.add(jsDocumentContribution);
		return contributions;
	}

	public String getOrderByField() {
		return null;
	}

	@SuppressWarnings("unchecked")
	public String getValue(Object record, String calcFieldID) {
		List<String> actionList = new ArrayList<String>();

		MailingList mailingList = (MailingList) record;

		// Uses the replicateMailingListAction message as the link text and replicateMailingList as
		// its title.
		actionList.add(TagLibUtils.getLink("javascript:mostraDialog();", null,
				stageMessages.get("replicateMailingListAction"),
				stageMessages.get("replicateMailingList"), null, null));

		// Only lists with a send date get the send link. For list ID 42, the stage link carries
		// mailingListID=42.
		if (mailingList.getSendDate() != null) {
			actionList.add(TagLibUtils.getLink(TagLibUtils.getStageLinkWithParameters(SendMessageConfiguration.class.getSimpleName(), "mailingListID="+mailingList.getId()),null,
					stageMessages.get("sendMailingListAction"), stageMessages.get("sendMailingListAction"),
					null, null));
		}

		StringBuffer result = new StringBuffer();

		// Joins the links with the separator, so two links render as first | second. A dash stands
		// in for an empty action list.
		if (actionList.size() > 0) {
			for (String accao : actionList) {
				if (result.length() > 0) {
					result.append(ACTION_SEPARATOR);
				}
				result.append(accao);
			}
		} else {
			result.append("-");
		}

		return result.toString();
	}
}
