/*
 * Serves a back-office stage whose AJAX "mailinglists" request returns a grid of the mailing lists
 * that belong to the logged-in user's account. The three search fields are bound to the
 * "mailingListSearch" form and kept in the session, so the grid request reads whatever the user
 * last searched for. Any filter that is set narrows the grid. Calculated fields show placeholders
 * where recipients or a send date are missing, and add an action column built from the injected
 * messages.
 */
package pt.bratevex.mailnet.entities.backoffice;

import com.google.inject.Inject;

import java.util.Date;
import java.util.Map;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.mailnet.InjectBackOfficeUser;
import pt.bratevex.dif.dem.annotations.mailnet.users.BackOfficeUserMailNet;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.parameter.Persist;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAX;
import pt.bratevex.dif.dem.annotations.stage.Callback;
import pt.bratevex.dif.dem.annotations.stage.Context;
import pt.bratevex.dif.dem.annotations.stage.InjectMessages;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.objects.parameters.ParameterScope;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.Filter;
import pt.bratevex.dif.model.dataset.FilterType;
import pt.bratevex.dif.model.dataset.JoinType;
import pt.bratevex.dif.model.dataset.Sort;
import pt.bratevex.dif.model.dataset.SortMode;
import pt.bratevex.dif.presentation.ajax.IJSONResponse;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseDataSetGrid;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.NVL;
import pt.bratevex.mailnet.entities.backoffice.calcfields.MailingListActionCalcField;
import pt.bratevex.mailnet.exceptions.UserAccountInexistentException;
import pt.bratevex.mailnet.model.IMailNetService;
import pt.bratevex.mailnet.model.data.MailingList;
import pt.bratevex.utils.common.DateUtils;

@StageDefinition(name = "Mailing List Management", service = "SendMessageConfigurationService")
@View(target = "mailnet/bo/mailingListConsultation.jsp")
@Callback
public class MailingListConsultation {

	@Context
	protected IDIFContext context;

	@Inject
	IMailNetService mailNetService;

	@InjectMessages
	Map<String, String> messages;

	/**
	 * Stays null until the search form sends it; while null, no name filter is added.
	 */
	@Parameter(linkToForm = "mailingListSearch")
	@Persist(scope = ParameterScope.SESSION)
	protected String nameFilter;

	@Parameter(linkToForm = "mailingListSearch", constraints = "date")
	@Persist(scope = ParameterScope.SESSION)
	protected Date sendDateFilter;

	@Parameter(linkToForm = "mailingListSearch")
	@Persist(scope = ParameterScope.SESSION)
	protected String targetIDFilter;

	@InjectBackOfficeUser
	protected BackOfficeUserMailNet        user;

	@OnAJAX("mailinglists")
	public IJSONResponse getMailingLists() throws DataSetException, UserAccountInexistentException {
		// The calculated fields below read "recipients", "customRecipients" and "sendDate", so
		// these must stay in the list.
		String[] fields = { "id", "account.id", "name", "mailBody", "profileId", "targetId", "recipients",
				"customRecipients", "sendDate", "totalRecipients", "totalEmptyEmail", "totalInvalidEmail",
				"totalSendEmail" };
		JSONResponseDataSetGrid<MailingList> response = new JSONResponseDataSetGrid<MailingList>(
				mailNetService.getMailingListDataSet(), fields);
		// Joining "account" lets the "account.id" field and the ownership filter resolve.
		response.addJoin("account", JoinType.NORMAL);
		response.addCalculatedField("recipientsCalc", new NVL("recipients", "-"));
		response.addCalculatedField("customRecipientsCalc", new NVL("customRecipients", "-"));
		// A list with no send date has not been sent yet, so this column shows the highlighted
		// "mailingListToSend" message; "sentCalc" shows "-" for the same case.
		response.addCalculatedField("sendDateCalc",
				new NVL("sendDate", "<span class=\"redtext\">" + messages.get("mailingListToSend") + "</span>"));
		response.addCalculatedField("sentCalc", new NVL("sendDate", "-"));
		response.addCalculatedField("actionsCalc", new MailingListActionCalcField(messages));
		// Every request is limited to the current user's account, so this needs an injected user
		// that has an account.
		response.addFilter(new Filter("account.id", FilterType.EQUALS, user.getAccount().getId().toString()));
		if (nameFilter != null) {
			response.addFilter(new Filter("name", FilterType.LIKE, nameFilter));
		}
		if (targetIDFilter != null) {
			// The target ID is matched against the "recipients" column, not "targetId".
			response.addFilter(new Filter("recipients", FilterType.LIKE, targetIDFilter));
		}
		if (sendDateFilter != null) {
			// The date is turned into a string and compared for equality, not as a range.
			response.addFilter(new Filter("sendDate", FilterType.EQUALS, DateUtils.simpleDateToString(sendDateFilter)));
		}
		// Lists with the latest send date come first.
		response.addDefaultSort(new Sort(SortMode.DESCENDING, "sendDate"));
		response.setHandleRESTActions(false, false, false, true, "id");
		return response;
	}

}
