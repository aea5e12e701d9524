/*
 * Grid calculated field that renders a selection checkbox for each pending recipient entry of a
 * mailing list that has not been sent yet.
 */
package pt.bratevex.mailnet.entities.backoffice.calcfields;

import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.mailnet.business.utils.MailingListEntryStatus;
import pt.bratevex.mailnet.model.data.MailingList;
import pt.bratevex.mailnet.model.data.MailingListEntries;

public class SelectRecipientsCalc extends
		AbstractCalcField {

	private MailingList mailingList;

	public SelectRecipientsCalc(final MailingList mailingList) {
		this.mailingList = mailingList;
	}

	/**
	 * Sorting this column uses the entries' selected property.
	 */
	public String getOrderByField() {
		return "selected";
	}

	public String getValue(Object record, final String calcFieldID) {

		MailingListEntries item = (MailingListEntries) record;
		String action = "-";
		// Shows a dash when the list is missing, when it already has a send date, when the entry
		// is not PENDING, or when reading the entry throws.
		if (mailingList != null && mailingList.getSendDate() == null) {
			try {
				if (MailingListEntryStatus.PENDING.getId().equalsIgnoreCase(
						item.getStatus())) {
					// The checkbox name carries the entry ID, a click calls toogleItem with that
					// ID, and the box starts checked when selected is S in any letter case.
					action = "<input class=\"valignmiddle\" name=\"recipientId-"
							+ item.getId()
							+ "\""
							+ " onclick=\"toogleItem(this, '"
							+ item.getId()
							+ "')\""
							+ ("S".equalsIgnoreCase(item.getSelected()) ? " checked=\"true\""
									: "") + " type=\"checkbox\"/> ";
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return action;
	}

}
