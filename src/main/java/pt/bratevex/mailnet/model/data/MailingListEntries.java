/*
 * Maps mailing_list_entries, one row per recipient of a mailing list: the name and address,
 * whether it is selected, the send type and status with their times, the user who added it,
 * business keys, consent, and the mail body and error text kept for that recipient. The
 * mailingList field is the owning side of the link whose inverse is MailingList's entry set. The
 * nested Path gives the recipient fields under any join prefix, so a search over a list can filter
 * on them.
 */
package pt.bratevex.mailnet.model.data;

import java.util.Date;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import pt.bratevex.mailnet.model.AttributePath;

/**
 * One recipient of a mailing list and the outcome of its mail.
 */
@Entity
@Table(name = "mailing_list_entries")
public class MailingListEntries {

    /** Attribute paths of MailingListEntries for queries. */
    public static class Path extends AttributePath {

        public Path(String path) {
            super(path);
        }

        /**
         * Leads back to the list, e.g. FK().mailingList().ID() gives "mailingList.id".
         */
        public MailingList.Path mailingList() {
            return new MailingList.Path(attribute("mailingList"));
        }

        /**
         * The upper-case methods return attribute names under this path's prefix: from
         * MailingList.FK().mailingListEntrieses(), RECIPIENTNAME() gives
         * "mailingListEntrieses.recipientName".
         */
        public String RECIPIENTNAME() {
            return attribute("recipientName");
        }

        public String RECIPIENTEMAIL() {
            return attribute("recipientEmail");
        }

        public String EMAILBODY() {
            return attribute("emailBody");
        }
    }

    public static Path FK() {
        return new Path("");
    }

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * Owning side of the link: setting this field is what writes mailingList_id, so an entry added
     * only to the list's set stays unlinked.
     */
    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "mailingList_id")
    private MailingList mailingList;

    private String recipientName;

    /**
     * The address column gets the same large length as the bodies, far beyond one address, and no
     * format is checked in this class.
     */
    @Column(length = 1048576)
    private String recipientEmail;

    /**
     * Stored as text; this class fixes no allowed values.
     */
    private String selected;

    /**
     * Plain text: MailingListEntryStatus ids are its constants' names, so a status saved from it
     * reads e.g. "SENT", but the column accepts any text.
     */
    private String status;

    private String sendType;

    /**
     * Both dates keep the time of day; sendDate stays null until something sets it.
     */
    @Temporal(TemporalType.TIMESTAMP)
    private Date creationDate;

    @Temporal(TemporalType.TIMESTAMP)
    private Date sendDate;

    private String addedByUser;

    private String aditionalBusinessId;

    /**
     * The business key gets a large column while aditionalBusinessId keeps the default length.
     */
    @Column(length = 1048576)
    private String businessKey;

    private String consentStatus;

    @Column(length = 1048576)
    private String detalhe;

    /**
     * A body per entry lets each recipient keep a text that differs from the list's mailBody.
     */
    @Column(length = 1048576)
    private String emailBody;

    /**
     * Large enough to keep a long failure text for one recipient.
     */
    @Column(length = 1048576)
    private String errorLog;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public MailingList getMailingList() {
        return mailingList;
    }

    public void setMailingList(MailingList mailingList) {
        this.mailingList = mailingList;
    }

    public String getRecipientName() {
        return recipientName;
    }

    public void setRecipientName(String recipientName) {
        this.recipientName = recipientName;
    }

    public String getRecipientEmail() {
        return recipientEmail;
    }

    public void setRecipientEmail(String recipientEmail) {
        this.recipientEmail = recipientEmail;
    }

    public String getSelected() {
        return selected;
    }

    public void setSelected(String selected) {
        this.selected = selected;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getSendType() {
        return sendType;
    }

    public void setSendType(String sendType) {
        this.sendType = sendType;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    public Date getSendDate() {
        return sendDate;
    }

    public void setSendDate(Date sendDate) {
        this.sendDate = sendDate;
    }

    public String getAddedByUser() {
        return addedByUser;
    }

    public void setAddedByUser(String addedByUser) {
        this.addedByUser = addedByUser;
    }

    public String getAditionalBusinessId() {
        return aditionalBusinessId;
    }

    public void setAditionalBusinessId(String aditionalBusinessId) {
        this.aditionalBusinessId = aditionalBusinessId;
    }

    public String getBusinessKey() {
        return businessKey;
    }

    public void setBusinessKey(String businessKey) {
        this.businessKey = businessKey;
    }

    public String getConsentStatus() {
        return consentStatus;
    }

    public void setConsentStatus(String consentStatus) {
        this.consentStatus = consentStatus;
    }

    public String getDetalhe() {
        return detalhe;
    }

    public void setDetalhe(String detalhe) {
        this.detalhe = detalhe;
    }

    public String getEmailBody() {
        return emailBody;
    }

    public void setEmailBody(String emailBody) {
        this.emailBody = emailBody;
    }

    public String getErrorLog() {
        return errorLog;
    }

    public void setErrorLog(String errorLog) {
        this.errorLog = errorLog;
    }
}
