/*
 * Maps mailing_list_documents: each row ties one mailing list, loaded eagerly through
 * mailingList_id, to a description and the numeric id of a stored document, so the file itself is
 * not held in this table. Its Path reaches the list's attributes, e.g. FK().mailingList().ID()
 * gives "mailingList.id".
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
 * A document attached to the mails of a mailing list.
 */
@Entity
@Table(name = "mailing_list_documents")
public class MailingListDocuments {

    /** Attribute paths of MailingListDocuments for queries. */
    public static class Path extends AttributePath {

        public Path(String path) {
            super(path);
        }

        public MailingList.Path mailingList() {
            return new MailingList.Path(attribute("mailingList"));
        }
    }

    public static Path FK() {
        return new Path("");
    }

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * MailingList declares no collection of documents, so a list's documents are found by querying
     * this table on the list, not by navigating from the list.
     */
    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "mailingList_id")
    private MailingList mailingList;

    private String description;

    /**
     * A plain number, not a join: nothing in this class checks that a document with this id
     * exists.
     */
    private Long documentRepositoryId;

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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Long getDocumentRepositoryId() {
        return documentRepositoryId;
    }

    public void setDocumentRepositoryId(Long documentRepositoryId) {
        this.documentRepositoryId = documentRepositoryId;
    }
}
