/*
 * Maps the account table: each account has a database-generated key, a name, description, address
 * and email, and comquestAccountId, a plain number with no join. Other entities point to an
 * account through many-to-one joins on an account_id column. Its nested Path gives query names
 * under any join prefix, e.g. a Path on "mailingList.account" yields "mailingList.account.id" from
 * ID().
 */
package pt.bratevex.mailnet.model.data;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import pt.bratevex.mailnet.model.AttributePath;

/**
 * A MailNet account: the owner of mailing lists and custom target lists.
 */
@Entity
@Table(name = "account")
public class Account {

    /** Attribute paths of Account for queries. */
    public static class Path extends AttributePath {

        public Path(String path) {
            super(path);
        }

        public String ID() {
            return attribute("id");
        }
    }

    /**
     * An empty prefix makes names relative to Account itself, so FK().ID() is just "id".
     */
    public static Path FK() {
        return new Path("");
    }

    /**
     * IDENTITY has the database assign the key on insert, so a new Account's id stays null until
     * it is persisted.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private String name;

    private String description;

    private String address;

    private String email;

    /**
     * Stored as a plain number; the host test reads it back as the account id of a user created
     * for this account.
     */
    private Long comquestAccountId;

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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public Long getComquestAccountId() {
        return comquestAccountId;
    }

    public void setComquestAccountId(Long comquestAccountId) {
        this.comquestAccountId = comquestAccountId;
    }
}
