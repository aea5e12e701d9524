/*
 * Renders the consent column of a mailing list entry grid as an icon, a localized label and a
 * trailing space. The entry's stored status is compared with the database form of four
 * ConsentStatus values, and the first match picks the icon and the message key. An unmatched
 * status produces an empty cell.
 */
package pt.bratevex.mailnet.entities.mail.calcfields;

import java.util.Map;

import pt.bratevex.comquest.business.api.objects.ConsentStatus;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.mailnet.model.data.MailingListEntries;

/**
 *
 *
 */
public class ConsentStatusCalcField extends AbstractCalcField {

	/**
	 * Localized labels, read with the keys consentGiven, consentNotGiven, consentActive and
	 * consentInative.
	 */
	Map<String, String> messages;

	public ConsentStatusCalcField(Map<String, String> messages) {
		this.messages = messages;
	}

	/* (non-Javadoc)
	 * @see pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField#getOrderByField()
	 */
	@Override
	public String getOrderByField() {
		// No field is reported for ordering this column.
		return null;
	}

	/* (non-Javadoc)
	 * @see pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField#getValue(java.lang.Object, java.lang.String)
	 */
	@Override
	public String getValue(Object record, String calcFieldID) {

		MailingListEntries mailingListEntries = (MailingListEntries) record;
		String result = "";

		// The comparison starts from the constant, so an entry with a null status fails all four
		// checks and gets "".
		if (ConsentStatus.CONSENT_GRANTED.toDBRepresentation().equals(mailingListEntries.getConsentStatus())) {
			result = "<img src=\"img/positive.png\" width=\"15px\" alt=\"" + messages.get("consentGiven") + "\" title=\"" + messages.get("consentGiven") + "\"> " + messages.get("consentGiven")
					+ " ";
		}
		else if (ConsentStatus.CONSENT_NOT_GRANTED.toDBRepresentation().equals(mailingListEntries.getConsentStatus())) {
			result = "<img src=\"img/popup_error.png\" width=\"15px\" alt=\"" + messages.get("consentNotGiven") + "\" title=\"" + messages.get("consentNotGiven") + "\"> "
					+ messages.get("consentNotGiven")
					+ " ";
		}
		else if (ConsentStatus.ENABLED_FOR_ALL.toDBRepresentation().equals(mailingListEntries.getConsentStatus())) {
			// The active and inactive icons are drawn at 10px, the granted and not-granted ones at
			// 15px.
			result = "<img src=\"img/icontable_yes.png\"  width=\"10px\" alt=\"" + messages.get("consentActive") + "\" title=\"" + messages.get("consentActive") + "\"> " + messages.get("consentActive")
					+ " ";
		}
		else if (ConsentStatus.DISABLED_FOR_ALL.toDBRepresentation().equals(mailingListEntries.getConsentStatus())) {
			result = "<img src=\"img/icontable_no.png\" width=\"10px\"  alt=\"" + messages.get("consentInative") + "\" title=\"" + messages.get("consentInative") + "\"> "
					+ messages.get("consentInative")
					+ " ";
		}

		return result;
	}

}
