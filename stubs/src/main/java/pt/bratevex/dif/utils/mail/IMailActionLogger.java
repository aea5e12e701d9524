/* Stand-in for the host framework: told of every mail a pool executed. */
package pt.bratevex.dif.utils.mail;

public interface IMailActionLogger {

    void logMailAction(MailAction mailAction);
}
