package pt.bratevex.mailnet.entities.mail;

import java.util.Properties;

import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.utils.mail.IMailConfiguration;
import pt.bratevex.mailnet.model.data.Account;
import pt.bratevex.utils.config.ConfigurationException;
import pt.bratevex.utils.config.ConfigurationsPreferencesImpl;
import pt.bratevex.utils.config.IConfigurations;
import pt.bratevex.utils.config.annotations.ConfigDefault;
import pt.bratevex.utils.config.annotations.ConfigID;
import pt.bratevex.utils.config.annotations.ConfigIgnore;
import pt.bratevex.utils.config.annotations.ConfigSectionID;

/**
 * Bulk mail settings for one account, stored in the "MailNet" configuration under a section named
 * per account. A single static instance is shared, so only the most recently requested account's
 * settings are held at a time.
 */
@ConfigID(value = "MailNet")
@ConfigSectionID(value = "bulkmail")
public class BulkMailConfiguration implements IMailConfiguration {

	/**
	 * The account whose settings are held in instance. Only its id is compared to decide whether a
	 * new read is needed.
	 */
	private static Account accountCache;
	public final static String CONFIG_ID = "MailNet";
	public final static String CONFIG_SECTION_ID = "bulkmail";
	@ConfigIgnore
	public static IMailConfiguration getInstance(Account account) throws ConfigurationException {
		boolean isNew = false;
		if((BulkMailConfiguration.accountCache == null) || (!account.getId().equals(BulkMailConfiguration.accountCache.getId()))) {
			isNew=true;
			BulkMailConfiguration.accountCache = account;
			BulkMailConfiguration.instance = null;
		}
		if((BulkMailConfiguration.instance == null) || isNew) {
			// Section name is built from id and name, for example id 12 and name "Sales" give
			// "bulkmail-12-Sales".
			String sectionId =  CONFIG_SECTION_ID+"-"+BulkMailConfiguration.accountCache.getId().toString() + "-" + BulkMailConfiguration.accountCache.getName();
			BulkMailConfiguration.instance = new ConfigurationsPreferencesImpl().readConfiguration(CONFIG_ID, sectionId, BulkMailConfiguration.class);
			// Keeps the raw properties of the same section next to the typed fields, as they were
			// when loaded.
			BulkMailConfiguration.instance.setOriginalConfs(BulkMailConfiguration.instance.getConfigurations().readConfiguration(CONFIG_ID, sectionId));
		}
		return BulkMailConfiguration.instance;
	}

	private Properties originalConfs = null;
	/**
	 * Static and shared by every caller; replaced whenever getInstance switches account.
	 */
	private static BulkMailConfiguration instance = null;

	private Boolean useSSL;

	private IConfigurations configurations;

	private int gapBetweenMails;
	private int limitMaxEmails;
	/**
	 * In hours, per getLimitTimeInterval.
	 */
	private int limitTimeInterval;
	private String debugEnabled;

	private String defaultFromAddress;

	private String encoding;

	private String mailServer;

	private int mailServerPort;
	private Long expirationTime;
	private String mailServerUsername;

	private String mailServerPassword;
	private Long expirationMonitorInterval;
	private Long maxAttemptsUntilFail;

	private Long maxAttemptsWaitTimeBetweenAttempts;
	private Long expiredActionsPurgeTime;
	private Long executedActionsPurgeTime;
	private Long inExecutionActionsFailTime;

	@Override
	@ConfigIgnore
	public IConfigurations getConfigurations() {
		// Looked up once from the IoC registry unless setConfigurations supplied one first.
		if(this.configurations == null) {
			this.configurations = DIFIoCRegistry.getRegistry().getImplementation(IConfigurations.class);
		}
		return this.configurations;
	}

	@ConfigIgnore
	public IMailConfiguration getCurrentInstance() throws ConfigurationException{
		return getInstance(BulkMailConfiguration.accountCache);
	}

	@Override
	@ConfigDefault(value = "false")
	public String getDebugEnabled() {
		return this.debugEnabled;
	}

	@Override
	@ConfigDefault(value = "no-reply@company.com")
	public String getDefaultFromAddress() {
		return this.defaultFromAddress;
	}

	@Override
	@ConfigDefault(value = "ISO-8859-1")
	public String getEncoding() {
		return this.encoding;
	}
	/**
	 * How often the action pool process to mark expired records as deleted
	 * 
	 * @return How often the action pool process to mark expired records as deleted
	 */
	@Override
	@ConfigDefault(value = "7200")
	public Long getExecutedActionsPurgeTime() {
		return this.executedActionsPurgeTime;
	}

	/**
	 * How often the action pool process expired actions
	 */
	@Override
	@ConfigDefault(value = "300000")
	public Long getExpirationMonitorInterval() {
		return this.expirationMonitorInterval;
	}

	/**
	 * How long, in seconds, an action remains in the pool
	 * 
	 * @return How long, in seconds, an action remains in the pool
	 */
	@Override
	@ConfigDefault(value = "259200")
	public Long getExpirationTime() {
		return this.expirationTime;
	}

	/**
	 * After how long, in seconds, can an action be deleted from the pool
	 * 
	 * @return After how long, in seconds, can an action be deleted from the pool
	 */
	@Override
	@ConfigDefault(value = "7200")
	public Long getExpiredActionsPurgeTime() {
		return this.expiredActionsPurgeTime;
	}

	/**
	 * The amount of time, in milliseconds, that should elapse between mails sent.
	 * 
	 * @return The amount of time, in milliseconds, that should elapse between mails sent.
	 */
	@Override
	@ConfigDefault(value = "0")
	public int getGapBetweenMails() {
		return this.gapBetweenMails;
	}

	/**
	 * After how long, in seconds, can an action status change to {@link ActionState#FAILED IN_EXECUTION}
	 */
	@Override
	@ConfigDefault(value = "7200")
	public Long getInExecutionActionsFailTime() {
		return this.inExecutionActionsFailTime;
	}

	/**
	 * The maximum number of mails that are allowed to be sent 
	 * in the specified #limitTimeInterval.
	 * 
	 * @return The maximum number of mails that are allowed to be sent.
	 */
	@Override
	@ConfigDefault(value = "0")
	public int getLimitMaxEmails() {
		return this.limitMaxEmails;
	}

	/**
	 * The duration of time in hours in which the #limitMaxEmails amount of mails 
	 * are allowed to be sent.
	 * 
	 * @return The duration of time in hours in which the #limitMaxEmails amount of mails can be sent.
	 */
	@Override
	@ConfigDefault(value = "0")
	public int getLimitTimeInterval() {
		return this.limitTimeInterval;
	}

	@Override
	@ConfigDefault(value = "mailserver.example")
	public String getMailServer() {
		return this.mailServer;
	}

	/**
	 * No default is declared for password, username and port, unlike the other settings.
	 */
	@Override
	public String getMailServerPassword() {
		return this.mailServerPassword;
	}

	@Override
	public int getMailServerPort() {
		return this.mailServerPort;
	}

	@Override
	public String getMailServerUsername() {
		return this.mailServerUsername;
	}

	/**
	 * The maximum number of times the sending of a mail will be attempted for the same notification.
	 * 
	 * @return The maximum number of times the sending of a mail will be attempted for the same notification.
	 */
	@Override
	@ConfigDefault(value = "5")
	public Long getMaxAttemptsUntilFail() {
		return this.maxAttemptsUntilFail;
	}

	/**
	 * The amount of time, in milliseconds, that should elapse between attemps to send a mail notification.
	 * 
	 * @return The amount of time, in milliseconds, that should elapse between attemps to send a mail notification.
	 */
	@ConfigDefault(value = "5000")
	public Long getMaxAttemptsWaitTimeBetweenAttempts() {
		return this.maxAttemptsWaitTimeBetweenAttempts;
	}

	public Properties getOriginalConfs() {
		return this.originalConfs;
	}
	
	@Override
	@ConfigDefault(value = "false")
	public Boolean getUseSSL() {
		return this.useSSL;
	}

	@Override
	public void setConfigurations(IConfigurations configurations) {
		this.configurations = configurations;		
	}
	
	public void setDebugEnabled(String debugEnabled) {
		this.debugEnabled = debugEnabled;
	}

	public void setDefaultFromAddress(String defaultFromAddress) {
		this.defaultFromAddress = defaultFromAddress;
	}
	
	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	public void setExecutedActionsPurgeTime(Long executedActionsPurgeTime) {
		this.executedActionsPurgeTime = executedActionsPurgeTime;
	}

	public void setExpirationMonitorInterval(Long expirationMonitorInterval) {
		this.expirationMonitorInterval = expirationMonitorInterval;
	}

	public void setExpirationTime(Long expirationTime) {
		this.expirationTime = expirationTime;
	}

	public void setExpiredActionsPurgeTime(Long expiredActionsPurgeTime) {
		this.expiredActionsPurgeTime = expiredActionsPurgeTime;
	}

	public void setGapBetweenMails(int gapBetweenMails) {
		this.gapBetweenMails = gapBetweenMails;
	}

	public void setInExecutionActionsFailTime(Long inExecutionActionsFailTime) {
		this.inExecutionActionsFailTime = inExecutionActionsFailTime;
	}

	public void setLimitMaxEmails(int limitMaxEmails) {
		this.limitMaxEmails = limitMaxEmails;
	}

	public void setLimitTimeInterval(int limitTimeInterval) {
		this.limitTimeInterval = limitTimeInterval;
	}

	public void setMailServer(String mailServer) {
		this.mailServer = mailServer;
	}

	public void setMailServerPassword(String mailServerPassword) {
		this.mailServerPassword = mailServerPassword;
	}

	public void setMailServerPort(int mailServerPort) {
		this.mailServerPort = mailServerPort;
	}
	
	public void setMailServerUsername(String mailServerUsername) {
		this.mailServerUsername = mailServerUsername;
	}

	public void setOriginalConfs(Properties originalConfs) {
		this.originalConfs = originalConfs;
	}

	
	public void setUseSSL(Boolean useSSL) {
		this.useSSL = useSSL;
	}

	@Override
	public void writeConfiguration() throws Exception {
		// Persists this instance's current field values through the configurations implementation.
		getConfigurations().writeConfiguration(this);
	}

}
