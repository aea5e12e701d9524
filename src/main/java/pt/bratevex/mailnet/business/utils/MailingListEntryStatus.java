package pt.bratevex.mailnet.business.utils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The states of a mailing list entry. The id is the constant's name, since some callers store
 * toString().
 */
public enum MailingListEntryStatus {

    PENDING, NO_EMAIL, INVALID_EMAIL, SENT, FAILED, CANCELED;

    /**
     * Each status id with its description from the given messages, keyed by the id.
     */
    public static Map<String, String> getStatusWithDescription(Map<String, String> messages) {
        Map<String, String> result = new LinkedHashMap<String, String>();
        for (MailingListEntryStatus status : values()) {
            result.put(status.getId(), messages.get(status.getId()));
        }
        return result;
    }

    public String getId() {
        return name();
    }
}
