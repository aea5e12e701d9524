/* Stand-in for the survey platform: a profile of comquest.json: its records, parameter keys and e-mail attributes. */
package pt.bratevex.comquest.business.api.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import pt.bratevex.comquest.business.api.interfaces.IProfile;
import pt.bratevex.comquest.business.api.interfaces.IProfileInstance;
import pt.bratevex.comquest.business.api.interfaces.ITargetInstance;
import pt.bratevex.comquest.business.api.objects.AttributeDefinition;
import pt.bratevex.comquest.business.api.objects.ConsentStatus;
import pt.bratevex.comquest.business.api.objects.ProcessedEmails;
import pt.bratevex.dif.controller.security.objects.IDIFUser;
import pt.bratevex.dif.model.sql.GenericBeanAttributes;
import pt.bratevex.dif.presentation.views.jsp.taglibs.objects.beans.Option;
import pt.bratevex.utils.common.IBeanAttributes;
import pt.bratevex.utils.common.StringUtils;

public class JSONProfile implements IProfile<IBeanAttributes> {

    private String id;
    private List<String> parameterKeys = new ArrayList<String>();
    private List<String> emailAttributes = new ArrayList<String>();
    private List<Option<String>> emailOptions = new ArrayList<Option<String>>();
    private String privateEmailConsentID;
    private String userAttribute;
    private List<AttributeDefinition> attributes = new ArrayList<AttributeDefinition>();
    private List<Map<String, String>> records = new ArrayList<Map<String, String>>();

    public String getId() {
        return id;
    }

    public List<AttributeDefinition> getAttributes() {
        return attributes;
    }

    /** The records whose attributes equal every filter entry. */
    public List<GenericBeanAttributes> getRecords(Map<String, String> filter) {
        List<GenericBeanAttributes> selected = new ArrayList<GenericBeanAttributes>();
        for (Map<String, String> record : records) {
            if (record.entrySet().containsAll(filter.entrySet())) {
                selected.add(new GenericBeanAttributes(record));
            }
        }
        return selected;
    }

    public List<String> getParameterKeys() {
        return parameterKeys;
    }

    public List<String> getEmailAttributes() {
        return emailAttributes;
    }

    public List<Option<String>> getEmailOptions(String language) {
        return emailOptions;
    }

    public String getPrivateEmailConcentID() {
        return privateEmailConsentID;
    }

    public ITargetInstance<IBeanAttributes, IProfile<IBeanAttributes>, IProfileInstance<IBeanAttributes>> getTargetInstance(Long targetID) {
        return ComQuestData.read().getTarget(targetID);
    }

    /** The record whose user attribute is the user's id, or null when there is none. */
    public IProfileInstance<IBeanAttributes> getInstance(Long accountID, IDIFUser user) {
        List<GenericBeanAttributes> found = getRecords(Collections.singletonMap(userAttribute, user.getID()));
        return found.isEmpty() ? null : () -> found.get(0);
    }

    /**
     * The record's addresses in the attribute the option names (all e-mail attributes when blank); its consent
     * attribute is the status, and a consent not granted or disabled for all leaves nothing to send.
     */
    public ProcessedEmails getEmailsAccordingToOptionsForInstance(IBeanAttributes instance, String emailOption) {
        ProcessedEmails result = new ProcessedEmails();
        String consent = instance.getAttributeAsString("consent");
        if (StringUtils.isNotBlank(consent)) {
            result.setStatus(ConsentStatus.valueOf(consent));
        }
        if (result.getStatus() == ConsentStatus.CONSENT_NOT_GRANTED || result.getStatus() == ConsentStatus.DISABLED_FOR_ALL) {
            result.addError("Sem consentimento para envio de e-mail (" + consent + ")");
            return result;
        }
        List<String> attributeNames = StringUtils.isBlank(emailOption) ? emailAttributes : Collections.singletonList(emailOption);
        for (String attributeName : attributeNames) {
            String email = instance.getAttributeAsString(attributeName);
            if (StringUtils.isNotBlank(email) && !result.getEmails().contains(email)) {
                result.addEmail(email);
            }
        }
        return result;
    }
}
