/*
 * Renders a selection checkbox for recipients of a mailing list that has no send date yet. Only
 * entries with PENDING status get one; every other case shows "-".
 */
package pt.bratevex.mailnet.entities.mail.calcfields;

import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.mailnet.business.utils.MailingListEntryStatus;
import pt.bratevex.mailnet.model.data.MailingList;
import pt.bratevex.mailnet.model.data.MailingListEntries;

public class SelectRecipientsCalc extends AbstractCalcField {

	private MailingList mailingList;

	public SelectRecipientsCalc(MailingList mailingList) {
		this.mailingList = mailingList;
	}
	@Override
	public String getOrderByField() {
		// Sorting uses the entries' "selected" field.
		return "selected";
	}

	@Override
	public String getValue(Object record, String calcFieldID) {
		MailingListEntries item = (MailingListEntries) record;
		String action = "-";

		if((mailingList != null) && (mailingList.getSendDate() == null)){

			try{

				// The status comparison ignores case.
				if(MailingListEntryStatus.PENDING.getId().equalsIgnoreCase(item.getStatus())){

					action = new StringBuilder()
						.append("<input class=\"valignmiddle\" name=\"recipientId-")
						.append(item.getId())
						.append("\"")
						.append(" onclick=\"toogleItem(this,")
						.append(item.getId())
						.append(")\"")
						.append(("S".equalsIgnoreCase(item.getSelected()) ? " checked=\"true\"" : ""))
						.append(" type=\"checkbox\"/> ")
						.toString();
				}

			} catch (Exception e) {
				// An exception is printed and the cell keeps "-".
				e.printStackTrace();
			}
		}

		return action;
	}
}
