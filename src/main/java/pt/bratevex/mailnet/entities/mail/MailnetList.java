/*
 * Serves the mailing list grid of a back-office page: the mailinglists AJAX handler builds a
 * data-set grid response over mailing lists joined to their account. The injected context,
 * service, messages and back-office user all feed that handler. Three session-scoped search
 * parameters add optional name, recipient and send-date filters that persist between requests. The
 * user's restricted flag picks between two filters: restricted users see only lists they created,
 * and others see every list except custom-target ones.
 */
package pt.bratevex.mailnet.entities.mail;

import com.google.inject.Inject;

import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.mailnet.InjectBackOfficeUser;
import pt.bratevex.dif.dem.annotations.mailnet.users.BackOfficeUserMailNet;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAX;
import pt.bratevex.dif.dem.annotations.stage.Callback;
import pt.bratevex.dif.dem.annotations.stage.Context;
import pt.bratevex.dif.dem.annotations.stage.InjectMessages;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.objects.parameters.ParameterScope;
import pt.bratevex.dif.model.dataset.ConditionOperator;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.Filter;
import pt.bratevex.dif.model.dataset.FilterType;
import pt.bratevex.dif.model.dataset.JoinType;
import pt.bratevex.dif.model.dataset.Sort;
import pt.bratevex.dif.model.dataset.SortMode;
import pt.bratevex.dif.presentation.ajax.IJSONResponse;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseDataSetGrid;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.NVL;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.ToDate;
import pt.bratevex.mailnet.entities.mail.calcfields.MailingListActionCalcField;
import pt.bratevex.mailnet.entities.mail.objects.MailnetMessageDefinition;
import pt.bratevex.mailnet.exceptions.UserAccountInexistentException;
import pt.bratevex.mailnet.model.IMailNetService;
import pt.bratevex.mailnet.model.data.MailingList;
import pt.bratevex.utils.common.DateUtils;

@StageDefinition(name = "Mail List Management", service = "SendMessageConfigurationService")
@View(target = "mailnet/mail/mailList.jsp")
@Callback
public class MailnetList {

	@Context
	protected IDIFContext context;
	@Inject
	IMailNetService mailNetService;

	@InjectMessages
	Map<String, String> messages;

	/**
	 * Session scope keeps these search values across requests until the form changes them.
	 */
	@Parameter(linkToForm = "mailingListSearch", scope = ParameterScope.SESSION)
	protected String nameFilter;

	@Parameter(linkToForm = "mailingListSearch", constraints = "date", scope = ParameterScope.SESSION)
	protected Date sendDateFilter;

	@Parameter(linkToForm = "mailingListSearch", scope = ParameterScope.SESSION)
	protected String targetIDFilter;

	@InjectBackOfficeUser
	protected BackOfficeUserMailNet user;

	/**
	 * Lets the view ask whether the current user's account is restricted.
	 */
	public Boolean getIsRestrictedAccount() {
		return this.user.isRestrictedAccount();
	}

	@OnAJAX("mailinglists")
	public IJSONResponse getMailingLists() throws DataSetException, UserAccountInexistentException {

		// The account id column comes through the foreign key, so it needs the join added below.
		String[] fieldsToGet = { "id", MailingList.FK().account().ID(), "name", "mailBody", "profileId", "targetId",
				"recipients", "customRecipients", "sendDate", "totalRecipients", "totalEmptyEmail", "totalInvalidEmail",
				"totalSendEmail" };

		JSONResponseDataSetGrid<MailingList> response = new JSONResponseDataSetGrid<MailingList>(
				this.mailNetService.getMailingListDataSet(), fieldsToGet);

		response.addJoin(MailingList.FK().account(), JoinType.NORMAL);

		// Null recipient and custom recipient values are shown as "-".
		response.addCalculatedField("recipientsCalc", new NVL("recipients", "-"));
		response.addCalculatedField("customRecipientsCalc", new NVL("customRecipients", "-"));
		// The third argument wraps the localized mailingListToSend message in a redtext span.
		response.addCalculatedField("sendDateCalc", new ToDate("sendDate", true,
				"<span class=\"redtext\">" + this.messages.get("mailingListToSend") + "</span>"));
		response.addCalculatedField("sentCalc", new NVL("sendDate", "-"));
		response.addCalculatedField("actionsCalc", new MailingListActionCalcField(this.messages));

		// Restricted users only see lists whose creationUser is their own session user id.
		if (this.user.isRestrictedAccount()) {
			response.addFilter(
					new Filter("creationUser", FilterType.EQUALS, this.context.getSession().getUser().getID()));
		}

		if (!this.user.isRestrictedAccount()) {

			// The IS_NULL branch keeps lists with no type, which the not-equals test alone would
			// not match in SQL.
			response.addFilterSet(ConditionOperator.OR)
					.addFilter(new Filter("type", FilterType.NOT_EQUALS,
							MailnetMessageDefinition.Types.CUSTOM_TARGET.toString()))
					.addFilter(new Filter("type", FilterType.IS_NULL));
		}
		// Every query, restricted or not, is limited to lists of the user's account.
		response.addFilter(new Filter(MailingList.FK().account().ID(), FilterType.EQUALS,
				this.user.getAccount().getId().toString()));
		if (this.nameFilter != null) {
			response.addFilter(new Filter("name", FilterType.LIKE, this.nameFilter));
		}
		if (this.targetIDFilter != null) {

			// One search text is matched against entry recipient names, entry recipient emails and
			// the list's customRecipients, and a list qualifies if any of the three matches.
			response.addFilterSet(ConditionOperator.OR)
					.addFilter(new Filter(
							MailingList.FK().mailingListEntrieses().RECIPIENTNAME(), FilterType.LIKE,
							this.targetIDFilter))
					.addFilter(new Filter(
							MailingList.FK().mailingListEntrieses().RECIPIENTEMAIL(), FilterType.LIKE,
							this.targetIDFilter))
					.addFilter(new Filter("customRecipients", FilterType.LIKE, this.targetIDFilter));

		}

		// Limits sendDate to a range starting at the chosen date and ending at 23:59:59 of that day.
		if (this.sendDateFilter != null) {

			// The lower bound is the filter value unchanged. The upper bound keeps its date and
			// milliseconds but sets the clock to 23:59:59, so a filter at 00:00 covers the whole
			// day.
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(this.sendDateFilter);
			calendar.set(Calendar.HOUR_OF_DAY, 23);
			calendar.set(Calendar.MINUTE, 59);
			calendar.set(Calendar.SECOND, 59);
			String limit = DateUtils.dateToTimestampString(calendar.getTime());

			response.addFilter(new Filter("sendDate", FilterType.BETWEEN,
					DateUtils.dateToTimestampString(this.sendDateFilter), limit));
		}
		// By default, newest send dates come first.
		response.addDefaultSort(new Sort(SortMode.DESCENDING, "sendDate"));

		response.setHandleRESTActions(false, false, false, true, "id");

		return response;
	}
}
