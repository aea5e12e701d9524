/*
 * Wires the Mailnet module into the IoC container. It registers the entity package, model manager,
 * license, configurations, the back-office user creator, the mail action logger, the wizard and
 * the service. Some bindings carry an ID or the singleton, override or final modifiers, and the
 * others are plain interface-to-class bindings.
 */
package pt.bratevex.mailnet.ioc;

import pt.bratevex.dif.codegen.templates.IInjectUserCreator;
import pt.bratevex.dif.controller.interfaces.IModelManager;
import pt.bratevex.dif.dem.annotations.comquest.users.BackOfficeUserComQuest;
import pt.bratevex.dif.dem.annotations.mailnet.users.BackOfficeUserComQuestMailnet;
import pt.bratevex.dif.dem.config.IEntityRegistration;
import pt.bratevex.dif.dem.interfaces.IApplicationConfiguration;
import pt.bratevex.dif.dem.objects.ILicense;
import pt.bratevex.dif.utils.configurations.IApplicationModelConfigurations;
import pt.bratevex.dif.utils.mail.IMailActionLogger;
import pt.bratevex.mailnet.api.IMailnetWizard;
import pt.bratevex.mailnet.api.MailnetWizardDefaultImpl;
import pt.bratevex.mailnet.configurations.MailNetApplicationConfigurations;
import pt.bratevex.mailnet.entities.backoffice.worker.MailNetMailActionLogger;
import pt.bratevex.mailnet.license.MailNetLicenseImpl;
import pt.bratevex.mailnet.model.MailNetApplicationModelConfiguration;
import pt.bratevex.mailnet.model.IMailNetService;
import pt.bratevex.mailnet.model.MailNetModelManager;
import pt.bratevex.mailnet.model.MailNetServiceImpl;
import pt.bratevex.utils.ioc.modules.IIoCModule;
import pt.bratevex.utils.ioc.modules.IoCBinder;

public class DefaultEntitiesModule implements IIoCModule{
	
	public void configure(IoCBinder binder) {
			
		// The ID "MailNetEntities" names this registration, and asSingleton marks it as a
		// singleton.
		binder.bind(IEntityRegistration.class,EntityRegistrator.class).withId("MailNetEntities").asSingleton();

		binder.bind(IApplicationModelConfigurations.class, MailNetApplicationModelConfiguration.class).override();
		
		// Registered under the model manager's own MODEL_ID constant, so lookups by that ID reach
		// MailNetModelManager.
		binder.bind(IModelManager.class, MailNetModelManager.class).withId(MailNetModelManager.MODEL_ID);

		// The license binding is marked final with asFinal.
		binder.bind(ILicense.class, MailNetLicenseImpl.class).asFinal();
		
		binder.bind(IApplicationConfiguration.class, MailNetApplicationConfigurations.class).override();
		
		// The ID is the simple name "BackOfficeUserComQuest", so the Mailnet user creator is
		// registered under the generic back-office user's ID, with override().
		binder
			.bind(IInjectUserCreator.class, BackOfficeUserComQuestMailnet.class)
			.withId(BackOfficeUserComQuest.class.getSimpleName())
			.override();
		
		// The logger is identified by its own simple class name, "MailNetMailActionLogger".
		binder
			.bind(IMailActionLogger.class, MailNetMailActionLogger.class)
			.withId(MailNetMailActionLogger.class.getSimpleName());
		
		// The wizard and service bindings carry no ID or modifier.
		binder.bind(IMailnetWizard.class,MailnetWizardDefaultImpl.class);
		binder.bind(IMailNetService.class, MailNetServiceImpl.class);
		
	}

}
