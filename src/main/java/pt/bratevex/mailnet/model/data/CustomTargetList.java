/*
 * Maps custom_target_list: a named record owned by one account, holding a profile id, two large
 * text columns for the profile's settings and the list's own configuration, and the user who
 * created it. Mailing lists refer to it through customTargetList_id. Its Path declares no
 * attribute methods of its own, so it only carries a prefix reached from MailingList.Path, such as
 * "customTargetList".
 */
package pt.bratevex.mailnet.model.data;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import pt.bratevex.mailnet.model.AttributePath;

/**
 * A named recipient selection of a custom target profile.
 */
@Entity
@Table(name = "custom_target_list")
public class CustomTargetList {

    /** Attribute paths of CustomTargetList for queries. */
    public static class Path extends AttributePath {

        public Path(String path) {
            super(path);
        }
    }

    public static Path FK() {
        return new Path("");
    }

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private String name;

    /**
     * The EAGER fetch loads the owning account with each list, so its fields can be read once the
     * session has closed.
     */
    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "account_id")
    private Account account;

    /**
     * Kept as text here, while MailingList holds its own profileId as a Long.
     */
    private String profileId;

    /**
     * For a String, JPA uses this length only when it generates the schema; it asks for a column
     * that can hold that many characters, and it is not checked against a table that already
     * exists.
     */
    @Column(length = 1048576)
    private String profileConfiguration;

    /**
     * Sized like the profile configuration, so both hold whole text documents rather than short
     * codes.
     */
    @Column(length = 1048576)
    private String configuration;

    private String creationUser;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Account getAccount() {
        return account;
    }

    public void setAccount(Account account) {
        this.account = account;
    }

    public String getProfileId() {
        return profileId;
    }

    public void setProfileId(String profileId) {
        this.profileId = profileId;
    }

    public String getProfileConfiguration() {
        return profileConfiguration;
    }

    public void setProfileConfiguration(String profileConfiguration) {
        this.profileConfiguration = profileConfiguration;
    }

    public String getConfiguration() {
        return configuration;
    }

    public void setConfiguration(String configuration) {
        this.configuration = configuration;
    }

    public String getCreationUser() {
        return creationUser;
    }

    public void setCreationUser(String creationUser) {
        this.creationUser = creationUser;
    }
}
