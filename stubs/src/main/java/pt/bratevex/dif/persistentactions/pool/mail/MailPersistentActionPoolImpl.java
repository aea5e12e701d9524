/* Stand-in for the host framework: a mail pool: a thread executes queued mails, then hands each to every IMailActionLogger. */
package pt.bratevex.dif.persistentactions.pool.mail;

import pt.bratevex.dif.utils.mail.MailAction;
import pt.bratevex.dif.utils.mail.MailSender;

public class MailPersistentActionPoolImpl<T extends MailAction> {

    private final String id;
    private final String name;
    private final MailSender mailSender;

    public MailPersistentActionPoolImpl(String id, String name, MailSender mailSender) {
        this.id = id;
        this.name = name;
        this.mailSender = mailSender;
    }

    public void addAction(T action) {
        throw new UnsupportedOperationException("TODO");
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
