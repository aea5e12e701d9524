/* Stand-in for the host framework: a mail to send, executed through its pool's MailSender. */
package pt.bratevex.dif.utils.mail;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.mail.MessagingException;
import javax.mail.internet.AddressException;

import pt.bratevex.dif.utils.extensions.document.DocumentRepositoryEntry;
import pt.bratevex.utils.pools.AbstractAction;

public class MailAction extends AbstractAction {

    private static final long serialVersionUID = 1L;

    private String addressFrom;
    private String addressTo;
    private String addressCC;
    private String addressBCC;
    private String subject;
    private String body;
    private MailType type = MailType.TEXT;
    private Map<String, Object> businessKeys = new HashMap<String, Object>();
    private List<DocumentRepositoryEntry> documentRepositoryEntries;
    private transient MailSender mailSender;

    @Override
    protected AbstractAction doExecute() throws AddressException, MessagingException {
        mailSender.send(this);
        return this;
    }

    public String getAddressFrom() {
        return addressFrom;
    }

    public void setAddressFrom(String addressFrom) {
        this.addressFrom = addressFrom;
    }

    public String getAddressTo() {
        return addressTo;
    }

    public void setAddressTo(String addressTo) {
        this.addressTo = addressTo;
    }

    public String getAddressCC() {
        return addressCC;
    }

    public void setAddressCC(String addressCC) {
        this.addressCC = addressCC;
    }

    public String getAddressBCC() {
        return addressBCC;
    }

    public void setAddressBCC(String addressBCC) {
        this.addressBCC = addressBCC;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public MailType getType() {
        return type;
    }

    public void setType(MailType type) {
        this.type = type;
    }

    public Map<String, Object> getBusinessKeys() {
        return businessKeys;
    }

    public List<DocumentRepositoryEntry> getDocumentRepositoryEntries() {
        return documentRepositoryEntries;
    }

    public void setDocumentRepositoryEntries(List<DocumentRepositoryEntry> documentRepositoryEntries) {
        this.documentRepositoryEntries = documentRepositoryEntries;
    }

    public MailSender getMailSender() {
        return mailSender;
    }

    public void setMailSender(MailSender mailSender) {
        this.mailSender = mailSender;
    }
}
