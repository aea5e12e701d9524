/* Stand-in for the survey platform: a target of comquest.json: its profile's records whose attributes equal every filter entry. */
package pt.bratevex.comquest.business.api.impl;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import pt.bratevex.comquest.business.api.interfaces.IProfile;
import pt.bratevex.comquest.business.api.interfaces.IProfileInstance;
import pt.bratevex.comquest.business.api.interfaces.ITargetInstance;
import pt.bratevex.comquest.business.api.objects.AttributeDefinition;
import pt.bratevex.dif.model.sql.GenericBeanAttributes;
import pt.bratevex.utils.common.IBeanAttributes;

public class JSONTargetInstance implements ITargetInstance<IBeanAttributes, IProfile<IBeanAttributes>, IProfileInstance<IBeanAttributes>> {

    private Long id;
    private String profile;
    private String description;
    private Map<String, String> filter = new LinkedHashMap<String, String>();
    private transient JSONProfile profileDefinition;

    public Long getId() {
        return id;
    }

    public String getProfileID() {
        return profile;
    }

    public String getDescription() {
        return description;
    }

    public JSONProfile getProfile() {
        return profileDefinition;
    }

    void setProfile(JSONProfile profileDefinition) {
        this.profileDefinition = profileDefinition;
    }

    public List<GenericBeanAttributes> getRecords() {
        return profileDefinition.getRecords(filter);
    }

    public Collection<AttributeDefinition> getAttributeDefinitions() {
        return profileDefinition.getAttributes();
    }

    public Long countGeneratedList() {
        return (long) getRecords().size();
    }
}
