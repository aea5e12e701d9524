/* Stand-in for the survey platform: the e-mails of one record, its consent state and why any were left out. */
package pt.bratevex.comquest.business.api.objects;

import java.util.ArrayList;
import java.util.List;

public class ProcessedEmails {

    private final List<String> emails = new ArrayList<String>();
    private final List<String> errorLog = new ArrayList<String>();
    private ConsentStatus status;

    public void addEmail(String email) {
        emails.add(email);
    }

    public void addError(String error) {
        errorLog.add(error);
    }

    public List<String> getEmails() {
        return emails;
    }

    public String getEmailsAsString() {
        return emails.isEmpty() ? null : String.join(",", emails);
    }

    public String getErrorLogAsString(String separator) {
        return String.join(separator, errorLog);
    }

    public ConsentStatus getStatus() {
        return status;
    }

    public void setStatus(ConsentStatus status) {
        this.status = status;
    }

    public boolean hasMailsToSend() {
        return !emails.isEmpty();
    }
}
