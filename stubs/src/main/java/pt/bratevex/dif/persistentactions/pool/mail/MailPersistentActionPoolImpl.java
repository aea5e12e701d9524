/* Stand-in for the host framework: a mail pool: a thread executes queued mails, then hands each to every IMailActionLogger. */
package pt.bratevex.dif.persistentactions.pool.mail;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.utils.logging.DIFLogger;
import pt.bratevex.dif.utils.mail.IMailActionLogger;
import pt.bratevex.dif.utils.mail.MailAction;
import pt.bratevex.dif.utils.mail.MailSender;

public class MailPersistentActionPoolImpl<T extends MailAction> {

    private final String id;
    private final String name;
    private final MailSender mailSender;
    private final BlockingQueue<T> queue = new LinkedBlockingQueue<T>();

    public MailPersistentActionPoolImpl(String id, String name, MailSender mailSender) {
        this.id = id;
        this.name = name;
        this.mailSender = mailSender;
        Thread thread = new Thread(this::run, "MailPool-" + id);
        thread.setDaemon(true);
        thread.start();
    }

    public void addAction(T action) {
        queue.add(action);
    }

    private void run() {
        while (true) {
            T action;
            try {
                action = queue.take();
            } catch (InterruptedException e) {
                return;
            }
            execute(action);
            int gap = mailSender.getConfiguration().getGapBetweenMails();
            if (gap > 0) {
                try {
                    Thread.sleep(gap);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    /** Sends the mail; only a mail that went out is handed to the loggers. */
    private void execute(T action) {
        action.setMailSender(mailSender);
        try {
            action.execute();
        } catch (Exception e) {
            DIFLogger.getLogger().error("Mail pool " + name + ": sending \"" + action.getSubject() + "\" failed: " + e);
            return;
        }
        for (IMailActionLogger logger : DIFIoCRegistry.getRegistry().getImplementations(IMailActionLogger.class)) {
            try {
                logger.logMailAction(action);
            } catch (RuntimeException e) {
                DIFLogger.getLogger().error("Mail pool " + name + ": logger " + logger.getClass().getName() + " failed: " + e);
            }
        }
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public MailSender getMailSender() {
        return mailSender;
    }
}
