/* Stand-in for the survey platform: a recipient's consent state. */
package pt.bratevex.comquest.business.api.objects;

public enum ConsentStatus {
    CONSENT_GRANTED, CONSENT_NOT_GRANTED, ENABLED_FOR_ALL, DISABLED_FOR_ALL;

    public String toDBRepresentation() {
        return name();
    }
}
