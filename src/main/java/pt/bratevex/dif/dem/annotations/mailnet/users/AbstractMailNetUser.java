/*
 * Base class for MailNet user objects. It keeps the context given at construction and fetches the
 * MailNet service from the IoC registry only when first asked, then keeps it per instance.
 */
package pt.bratevex.dif.dem.annotations.mailnet.users;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.mailnet.model.IMailNetService;

public abstract class AbstractMailNetUser {

    private IDIFContext context;
    private IMailNetService dbService = null;

    public AbstractMailNetUser(IDIFContext context) {

        this.context = context;
    }

    protected IDIFContext getContext() {

        return context;
    }

    public IMailNetService getDBServiceInstance() {

        // The registry is consulted once per instance; later calls return the cached service.
        if (dbService == null) {
            dbService = DIFIoCRegistry.getRegistry().getImplementation(IMailNetService.class);
        }

        return dbService;
    }
}
