/* Stand-in for the host framework: content type of a mail. */
package pt.bratevex.dif.utils.mail;

public enum MailType {
    TEXT, HTML
}
