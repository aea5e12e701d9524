/* Stand-in for the survey platform: an attribute of a profile's records. */
package pt.bratevex.comquest.business.api.objects;

public class AttributeDefinition {

    private String id;
    private String description;

    public AttributeDefinition(String id, String description) {
        this.id = id;
        this.description = description;
    }

    public String getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }
}
