/*
 * Maps mailing_list, the central record of a send: the owning account, a custom target list, the
 * message name and body, type and send settings, the sender address, recipients in two large text
 * forms, counters, a send date and the users involved. Each recipient row in MailingListEntries
 * points back here, and the entry set on this class is only the inverse side of that link. The
 * nested Path chains from a list to its account, target list and entries and builds dotted names
 * for joins and filters.
 */
package pt.bratevex.mailnet.model.data;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import pt.bratevex.mailnet.model.AttributePath;

/**
 * A message and its recipients.
 */
@Entity
@Table(name = "mailing_list")
public class MailingList {

    /** Attribute paths of MailingList for queries. */
    public static class Path extends AttributePath {

        public Path(String path) {
            super(path);
        }

        public String ID() {
            return attribute("id");
        }

        /**
         * From the root, FK().account().ID() gives "account.id"; started from
         * MailingListEntries.FK().mailingList(), account() gives "mailingList.account" instead.
         */
        public Account.Path account() {
            return new Account.Path(attribute("account"));
        }

        public CustomTargetList.Path customTargetList() {
            return new CustomTargetList.Path(attribute("customTargetList"));
        }

        /**
         * Follows the collection, so a join by this path reaches each entry of the list:
         * FK().mailingListEntrieses().RECIPIENTEMAIL() gives
         * "mailingListEntrieses.recipientEmail".
         */
        public MailingListEntries.Path mailingListEntrieses() {
            return new MailingListEntries.Path(attribute("mailingListEntrieses"));
        }
    }

    /**
     * The root path has an empty prefix, so attribute names stand alone and FK().ID() is "id".
     */
    public static Path FK() {
        return new Path("");
    }

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * Joined through account_id and loaded eagerly with every list.
     */
    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "account_id")
    private Account account;

    /**
     * Joined through customTargetList_id; JPA leaves a join column nullable unless told otherwise,
     * so a list can be stored without a target list.
     */
    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "customTargetList_id")
    private CustomTargetList customTargetList;

    /**
     * The name gets the same large column as the body, so it is not limited to a short title.
     */
    @Column(length = 1048576)
    private String name;

    @Column(length = 1048576)
    private String mailBody;

    /**
     * Plain text; the host test reads "TARGET" here after that message type is chosen in the
     * wizard's first step.
     */
    private String type;

    /**
     * profileId and targetId are plain numbers, not joins, unlike customTargetList above.
     */
    private Long profileId;

    private Long targetId;

    private String emailType;

    private String sendType;

    private String fromAddress;

    /**
     * recipients and customRecipients are held as large text on the list itself; the per-recipient
     * rows are the MailingListEntries.
     */
    @Column(length = 1048576)
    private String recipients;

    @Column(length = 1048576)
    private String customRecipients;

    /**
     * The counters are Long objects, so a list not yet counted holds null rather than zero; code
     * that adds to them must handle null first.
     */
    private Long totalRecipients;

    private Long totalEmptyEmail;

    private Long totalInvalidEmail;

    private Long totalSendEmail;

    private String creationUser;

    /**
     * TIMESTAMP keeps the time of day as well as the date.
     */
    @Temporal(TemporalType.TIMESTAMP)
    private Date sendDate;

    private String sendUser;

    /**
     * mappedBy makes MailingListEntries.mailingList the owning side, so adding an entry to this
     * set alone writes nothing; the entry's own mailingList must be set. With no fetch type given,
     * the one-to-many default of lazy loading applies, so the set of a loaded list can only be
     * read while its session is open. The set starts empty, not null, so a new list can be filled
     * before it is saved.
     */
    @OneToMany(mappedBy = "mailingList")
    private Set<MailingListEntries> mailingListEntrieses = new HashSet<MailingListEntries>();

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

    public CustomTargetList getCustomTargetList() {
        return customTargetList;
    }

    public void setCustomTargetList(CustomTargetList customTargetList) {
        this.customTargetList = customTargetList;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMailBody() {
        return mailBody;
    }

    public void setMailBody(String mailBody) {
        this.mailBody = mailBody;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Long getProfileId() {
        return profileId;
    }

    public void setProfileId(Long profileId) {
        this.profileId = profileId;
    }

    public Long getTargetId() {
        return targetId;
    }

    public void setTargetId(Long targetId) {
        this.targetId = targetId;
    }

    public String getEmailType() {
        return emailType;
    }

    public void setEmailType(String emailType) {
        this.emailType = emailType;
    }

    public String getSendType() {
        return sendType;
    }

    public void setSendType(String sendType) {
        this.sendType = sendType;
    }

    public String getFromAddress() {
        return fromAddress;
    }

    public void setFromAddress(String fromAddress) {
        this.fromAddress = fromAddress;
    }

    public String getRecipients() {
        return recipients;
    }

    public void setRecipients(String recipients) {
        this.recipients = recipients;
    }

    public String getCustomRecipients() {
        return customRecipients;
    }

    public void setCustomRecipients(String customRecipients) {
        this.customRecipients = customRecipients;
    }

    public Long getTotalRecipients() {
        return totalRecipients;
    }

    public void setTotalRecipients(Long totalRecipients) {
        this.totalRecipients = totalRecipients;
    }

    public Long getTotalEmptyEmail() {
        return totalEmptyEmail;
    }

    public void setTotalEmptyEmail(Long totalEmptyEmail) {
        this.totalEmptyEmail = totalEmptyEmail;
    }

    public Long getTotalInvalidEmail() {
        return totalInvalidEmail;
    }

    public void setTotalInvalidEmail(Long totalInvalidEmail) {
        this.totalInvalidEmail = totalInvalidEmail;
    }

    public Long getTotalSendEmail() {
        return totalSendEmail;
    }

    public void setTotalSendEmail(Long totalSendEmail) {
        this.totalSendEmail = totalSendEmail;
    }

    public String getCreationUser() {
        return creationUser;
    }

    public void setCreationUser(String creationUser) {
        this.creationUser = creationUser;
    }

    public Date getSendDate() {
        return sendDate;
    }

    public void setSendDate(Date sendDate) {
        this.sendDate = sendDate;
    }

    public String getSendUser() {
        return sendUser;
    }

    public void setSendUser(String sendUser) {
        this.sendUser = sendUser;
    }

    public Set<MailingListEntries> getMailingListEntrieses() {
        return mailingListEntrieses;
    }

    public void setMailingListEntrieses(Set<MailingListEntries> mailingListEntrieses) {
        this.mailingListEntrieses = mailingListEntrieses;
    }
}
