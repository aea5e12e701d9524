/* Stand-in for the host framework: sends mails with javax.mail to the configured server. */
package pt.bratevex.dif.utils.mail;

import javax.mail.MessagingException;

public class MailSender {

    private final IMailConfiguration configuration;

    public MailSender(IMailConfiguration configuration) {
        this.configuration = configuration;
    }

    public IMailConfiguration getConfiguration() {
        return configuration;
    }

    public void send(MailAction mail) throws MessagingException {
        throw new UnsupportedOperationException("TODO");
    }
}
