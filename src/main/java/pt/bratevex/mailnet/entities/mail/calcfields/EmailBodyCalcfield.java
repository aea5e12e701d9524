/*
 * Renders a grid cell holding the first 30 characters of an entry's email body as a link. Clicking
 * the link calls the updateLog JavaScript function, which this class adds to the page through
 * getContributions, and it opens an ExtJS window showing the whole body. Empty bodies show "-",
 * and the grid sorts this column by the email body field.
 */
package pt.bratevex.mailnet.entities.mail.calcfields;

import java.util.List;

import org.apache.commons.lang.StringEscapeUtils;

import pt.bratevex.dif.presentation.views.jsp.interfaces.IDocumentContribution;
import pt.bratevex.dif.presentation.views.jsp.objects.contributions.JavaScriptDocumentContribution;
import pt.bratevex.dif.presentation.views.jsp.taglibs.TagLibUtils;
import pt.bratevex.dif.presentation.views.jsp.taglibs.interfaces.IDIF2TagExecutionContext;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.mailnet.model.data.MailingListEntries;
import pt.bratevex.utils.common.StringUtils;
import pt.bratevex.utils.config.ConfigurationException;

/**
 * Shows a truncated email body with a link that opens the full body in a window
 *
 *
 */
public class EmailBodyCalcfield extends AbstractCalcField {

	/* (non-Javadoc)
	 * @see pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField#getContributions(pt.bratevex.dif.presentation.views.jsp.taglibs.interfaces.IDIF2TagExecutionContext, java.lang.String)
	 */
	@Override
	public List<IDocumentContribution> getContributions(IDIF2TagExecutionContext tag, String calcFieldID) throws ConfigurationException {

		// Keeps the contributions of the parent and appends the updateLog script to them.
		List<IDocumentContribution> contributions = super.getContributions(tag, calcFieldID);
		// The contribution is identified as "updateLog", the same name the links in getValue call.
		JavaScriptDocumentContribution jsDocumentContribution = new JavaScriptDocumentContribution("updateLog");
		StringBuffer snippet = new StringBuffer();

		snippet.append("function updateLog(id, description){\n");
        snippet.append("    Ext.create(\"Ext.Window\",{ \n");
        snippet.append("        title : 'Email Body',\n");
        // The window id is built from the entry id, so each entry's window has its own id and its
        // close button destroys only that window.
        snippet.append("        width : 500, id: 'window_' + id,\n");
        snippet.append("        height: 200,\n");
        // The body text arrives as the description argument and is set straight as the window's
        // HTML, which is why getValue escapes it first.
        snippet.append("        html :   description  , \n");
        snippet.append("        autoScroll: true, \n");
        snippet.append("        fbar: {\n");
        snippet.append("                    layout: {pack: 'center'}, \n");
        snippet.append("                                  items: [{\n");
        snippet.append("                                            type: 'button', \n");
        snippet.append("                                            text: 'Fechar', \n");
        // The close button looks the window up by the same 'window_' + id built above and destroys
        // it.
        snippet.append("                                            handler: function(btn) {  Ext.getCmp('window_' + id).destroy(); },\n");
        snippet.append("                                            hideMode: 'offsets'} ]}\n");
        snippet.append("   }).show(); \n");
        snippet.append("}\n");
		jsDocumentContribution.addJavaScriptSnippet(snippet.toString());

		contributions.add(jsDocumentContribution);

		return contributions;
	}

	@Override
	public String getOrderByField() {
		// Sorting uses the stored email body, not the truncated text shown in the cell.
		return MailingListEntries.FK().EMAILBODY();
	}

	/* (non-Javadoc)
	 * @see pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField#getValue(java.lang.Object, java.lang.String)
	 */
	@Override
	public String getValue(Object record, String calcFieldID) {
		MailingListEntries entry = (MailingListEntries) record;

		String result = "";
		// Null or empty bodies skip the link and show "-".
		if (StringUtils.isNotEmpty(entry.getEmailBody())) {
			String description = entry.getEmailBody();
			// Only the visible link text is cut; a 100-character body shows its first 30
			// characters, while the link title and the window get the full body.
			description = StringUtils.left(description, 30);
			// The body is passed HTML-escaped, so the window shows it as text, in a single quoted JavaScript
			// string literal; a % is encoded, as the browser decodes the javascript: link before running it
			String escapedBody = StringEscapeUtils.escapeHtml(entry.getEmailBody()).replace("\\", "\\\\").replace("'", "\\'").replace("\r", "\\r").replace("\n", "\\n").replace("%", "%25");
			// The entry id is placed unquoted as the first argument, and the escaped body follows
			// in single quotes.
			result += TagLibUtils.getLink("javascript:updateLog(" + entry.getId() + ",'" + escapedBody + "' )" , null, description, entry.getEmailBody(), null, null);
		}
		else {
			result = "-";
		}

		return result;
	}
}
