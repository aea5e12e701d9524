/* Stand-in for the host framework: the settings of a mail server and its pool. */
package pt.bratevex.dif.utils.mail;

import pt.bratevex.utils.config.IConfigurations;

public interface IMailConfiguration {

    IConfigurations getConfigurations();

    void setConfigurations(IConfigurations configurations);

    String getDebugEnabled();

    String getDefaultFromAddress();

    String getEncoding();

    Long getExecutedActionsPurgeTime();

    Long getExpirationMonitorInterval();

    Long getExpirationTime();

    Long getExpiredActionsPurgeTime();

    int getGapBetweenMails();

    Long getInExecutionActionsFailTime();

    int getLimitMaxEmails();

    int getLimitTimeInterval();

    String getMailServer();

    String getMailServerPassword();

    int getMailServerPort();

    String getMailServerUsername();

    Long getMaxAttemptsUntilFail();

    Boolean getUseSSL();

    void writeConfiguration() throws Exception;
}
