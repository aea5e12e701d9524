/*
 * Loads a mailing list by id, fetches a localized progress message, then walks the list's target
 * through ComQuestAPI with a generator subclass that reports progress and splits the work into
 * batched commits on the shared ComQuest session. The run method opens the transaction before
 * processing and commits it afterwards; the subclass commits and reopens it along the way.
 * Progress counts advance through reportBusinessInstancePass calling incrementCurrent.
 */
package pt.bratevex.mailnet.entities.backoffice.worker;

import java.util.Map;

import pt.bratevex.comquest.business.api.ComQuestAPI;
import pt.bratevex.comquest.business.api.impl.AbstractProfileSQLDataSetImpl;
import pt.bratevex.comquest.business.api.interfaces.IProfile;
import pt.bratevex.comquest.business.api.interfaces.IProfileGeneratorAccount;
import pt.bratevex.comquest.business.api.interfaces.IProfileInstance;
import pt.bratevex.comquest.business.api.interfaces.ITargetInstance;
import pt.bratevex.comquest.business.api.objects.TargetBusinessExecutorSurveyGenerator;
import pt.bratevex.comquest.model.ComQuestFactory;
import pt.bratevex.dif.dem.annotations.mailnet.users.BackOfficeUserMailNet;
import pt.bratevex.dif.dem.managers.IDEMManager;
import pt.bratevex.dif.dem.managers.IMessageManager;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.JoinType;
import pt.bratevex.dif.model.dataset.Query;
import pt.bratevex.dif.model.sql.GenericBeanAttributes;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.ServerProcessResult;
import pt.bratevex.mailnet.entities.backoffice.SendMessageConfiguration;
import pt.bratevex.mailnet.model.IMailNetService;
import pt.bratevex.mailnet.model.data.MailingList;
import pt.bratevex.utils.common.IBeanAttributes;

public class SendMailInstancesWorker extends AbstractServerProcessWorker {
	/**
	 * Wraps the survey generator so each processed instance updates this worker's progress text
	 * and count.
	 */
	private class CustomTargetBusinessExecutorSurveyGenerator extends TargetBusinessExecutorSurveyGenerator {
		
		private SendMailInstancesWorker worker;

		public CustomTargetBusinessExecutorSurveyGenerator(Long targetId, SendMailInstancesWorker worker) throws DataSetException {
			super(targetId);
			this.worker = worker;
		}
		
		@Override
		protected boolean internalExecute(IBeanAttributes businessInstance,
				IProfileInstance<IBeanAttributes> profileInstance,
				ITargetInstance<IBeanAttributes, IProfile<IBeanAttributes>, IProfileInstance<IBeanAttributes>> targetInstance,
				IProfileGeneratorAccount<GenericBeanAttributes, AbstractProfileSQLDataSetImpl, ? extends IBeanAttributes> profileGeneratorInstance,
				IBeanAttributes profileGeneratorBeanInstance) throws Exception {
			
			ServerProcessResult result = worker.getResult();
			// Shows, for example, "message (250/4000)" using the running message set by run.
			worker.setActionDescription(this.worker.runningMessage + " (" +result.getCurrentCount()+"/"+result.getTotalCount()+")");
			
			// Commit periodically so large mailing lists don't accumulate in a single transaction
			if ((result.getCurrentCount().intValue()%1000) == 0) {
				// Beginning a new transaction right after the commit keeps one active for
				// super.internalExecute and for the final commit in run; counts of 0, 1000, 2000
				// and so on trigger this.
				ComQuestFactory.getSession().getTransaction().commit();
				ComQuestFactory.getSession().beginTransaction();
			}
						
			return super.internalExecute(businessInstance, profileInstance,
					targetInstance, profileGeneratorInstance,
					profileGeneratorBeanInstance);
		}
		
		@Override
		public void reportBusinessInstancePass(IBeanAttributes businessInstance) {
			// Advances the worker's counter before delegating, so the next internalExecute sees
			// the updated count.
			this.worker.incrementCurrent(businessInstance);
			super.reportBusinessInstancePass(businessInstance);
		}
	}
	
	BackOfficeUserMailNet backofficeUser;
	private String language;
	private Long mailingListId;
	/**
	 * Read by the inner generator and null until run assigns it.
	 */
	public String runningMessage;
	
	/**
	 * Only stores the arguments; all querying and processing happen in run.
	 */
	public SendMailInstancesWorker(Long mailingListId, String language, BackOfficeUserMailNet backOfficeUser) {
		this.mailingListId = mailingListId;
		this.language      = language;
		this.backofficeUser = backOfficeUser;
	}
	
	public Long getMailingListId() {
		return mailingListId;
	}

	@Override
	public void run() {
		try {
			Query<MailingList> query = DIFIoCRegistry.getRegistry().getImplementation(IMailNetService.class).getMailingListDataSet().query();
			
			// The join on account is added before filtering so the single returned list carries
			// its account.
			query.addJoin("account", JoinType.NORMAL);
			
			// The id is compared in its string form.
			query.equals("id", mailingListId.toString());
			
			MailingList mailingList = query.singleValue();
			
			IDEMManager demManager = DIFIoCRegistry.getRegistry().getImplementation(IDEMManager.class);
			IMessageManager messageManager = DIFIoCRegistry.getRegistry().getImplementation(IMessageManager.class);
			
			// Messages come from the stage named after SendMessageConfiguration, in the language
			// given to the constructor.
			Map<String, String> messages = messageManager.getMessages(demManager.getStage(SendMessageConfiguration.class.getSimpleName()), this.language);
			
			runningMessage = messages.get("processarListaDestinatarios");
			this.setActionDescription(runningMessage);
			
			this.setCurrent(0);
			// The total comes from the target's size, giving the denominator shown in the progress
			// text.
			this.setTotal(ComQuestAPI.getTargetTotal(mailingList.getTargetId()).intValue());
			
			// This must precede processTargetList because the generator commits and reopens this
			// same transaction.
			ComQuestFactory.getSession().beginTransaction();
			ComQuestAPI.processTargetList(mailingList.getTargetId(), new CustomTargetBusinessExecutorSurveyGenerator(mailingList.getTargetId(), this));
			ComQuestFactory.getSession().getTransaction().commit();
			
			setProcessEnded();
		}
		catch (Exception e) {
			// Failures are printed, roll back the open transaction and are flagged through
			// setProcessFailed; nothing is rethrown to the caller.
			e.printStackTrace();
			// The check is needed since the failure may come before beginTransaction or after the
			// final commit, when no transaction is active.
			if (ComQuestFactory.getSession().getTransaction().isActive()) {
				ComQuestFactory.getSession().getTransaction().rollback();
			}
			
			setProcessFailed();
		}
	}
}
