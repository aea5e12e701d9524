/* Stand-in for the survey platform: a toolbar action of a survey platform stage. */
package pt.bratevex.comquest.entities.backoffice;

public class Action {

    private final String label;
    private final String url;
    private final String type;

    public Action(String label, String url, String type) {
        this.label = label;
        this.url = url;
        this.type = type;
    }

    public String getLabel() {
        return label;
    }

    public String getUrl() {
        return url;
    }

    public String getType() {
        return type;
    }
}
