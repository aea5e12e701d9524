/*
 * Builds the actions cell of a mailing list grid as HTML links joined by " | ". A replicate link
 * is always added and calls mostraDialog, a JavaScript function this class adds to the page
 * through getContributions. A send link to the MailnetMessage stage is added only when the list
 * has a send date.
 */
package pt.bratevex.mailnet.entities.mail.calcfields;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import pt.bratevex.dif.presentation.views.jsp.interfaces.IDocumentContribution;
import pt.bratevex.dif.presentation.views.jsp.objects.contributions.JavaScriptDocumentContribution;
import pt.bratevex.dif.presentation.views.jsp.taglibs.TagLibUtils;
import pt.bratevex.dif.presentation.views.jsp.taglibs.interfaces.IDIF2TagExecutionContext;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.mailnet.entities.mail.MailnetMessage;
import pt.bratevex.mailnet.model.data.MailingList;
import pt.bratevex.utils.config.ConfigurationException;

/**
 * Builds the action links for a mailing list
 *
 *
 */
public class MailingListActionCalcField extends AbstractCalcField {

	/**
	 * Placed only between links, never before the first one.
	 */
	private final String ACTION_SEPARATOR = " | ";

	/**
	 * Localized labels read with the keys replicateMailingListAction, replicateMailingList and
	 * sendMailingListAction.
	 */
	Map<String, String>  stageMessages;

	public MailingListActionCalcField(Map<String, String> stageMessages) {
		this.stageMessages = stageMessages;
	}

	@Override
	public List<IDocumentContribution> getContributions(IDIF2TagExecutionContext tag, String calcFieldID) throws ConfigurationException {

		List<IDocumentContribution> contributions = super.getContributions(tag, calcFieldID);
		JavaScriptDocumentContribution jsDocumentContribution = new JavaScriptDocumentContribution("efectuarPedidoRevisaoNota");
		StringBuffer snippet = new StringBuffer();

		// mostraDialog is the name the replicate link calls; it only forwards to
		// funcreplicateMailingListDialog.
		snippet.append("function mostraDialog(){\n");
		snippet.append("  funcreplicateMailingListDialog();\n");
		snippet.append("}\n");
		jsDocumentContribution.addJavaScriptSnippet(snippet.toString());

		contributions.add(jsDocumentContribution);

		return contributions;
	}

	@Override
	public String getOrderByField() {
		return null;
	}

	@Override
	public String getValue(Object record, String calcFieldID) {

		List<String> actionList = new ArrayList<String>();
		MailingList mailingList = (MailingList) record;

		// The replicate link has no condition, so every row shows it, with replicateMailingList as
		// its title.
		actionList.add(TagLibUtils.getLink("javascript:mostraDialog();", null, stageMessages.get("replicateMailingListAction"), stageMessages.get("replicateMailingList"), null, null));

		// Send button
		if (mailingList.getSendDate() != null) {
			// The link opens the MailnetMessage stage with mailingListID set to this list's id;
			// the same message serves as text and title.
			actionList.add(TagLibUtils.getLink(TagLibUtils.getStageLinkWithParameters(MailnetMessage.class.getSimpleName(), "mailingListID=" + mailingList.getId()), null, stageMessages.get("sendMailingListAction"), stageMessages.get("sendMailingListAction"), null, null));
		}

		StringBuffer result = new StringBuffer();

		if (actionList.size() > 0) {
			for (String accao : actionList) {
				// Example: with both links the result is "replicate | send"; with one, the link
				// alone.
				if (result.length() > 0) {
					result.append(ACTION_SEPARATOR);
				}

				result.append(accao);
			}
		}
		else {
			result.append("-");
		}

		return result.toString();
	}

}
