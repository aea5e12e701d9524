/*
 * Maps account_user, which links a user id string to one account through the account_id column.
 * The account is fetched eagerly, so loading an AccountUser also loads its Account. Its Path
 * reaches the account's attributes: FK() has an empty prefix, account() turns it into "account",
 * and ID() on that gives "account.id".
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
 * A user of an account.
 */
@Entity
@Table(name = "account_user")
public class AccountUser {

    /** Attribute paths of AccountUser for queries. */
    public static class Path extends AttributePath {

        public Path(String path) {
            super(path);
        }

        public Account.Path account() {
            return new Account.Path(attribute("account"));
        }
    }

    public static Path FK() {
        return new Path("");
    }

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "account_id")
    private Account account;

    /**
     * Kept as plain text, not a join to another table.
     */
    private String userId;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Account getAccount() {
        return account;
    }

    public void setAccount(Account account) {
        this.account = account;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
