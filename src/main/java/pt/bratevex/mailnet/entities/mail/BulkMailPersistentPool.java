/*
 * Keeps one mail action pool and one mail sender in static fields, shared by every caller, for the
 * most recently used account. Both entry points compare the given account's id with the cached
 * account and replace the cache when it differs. Each call to either one builds a fresh MailSender
 * from BulkMailConfiguration. getPool then rebuilds the pool when the account changed or no pool
 * exists.
 */
package pt.bratevex.mailnet.entities.mail;

import pt.bratevex.dif.persistentactions.pool.mail.MailPersistentActionPoolImpl;
import pt.bratevex.dif.utils.mail.IMailConfiguration;
import pt.bratevex.dif.utils.mail.MailAction;
import pt.bratevex.dif.utils.mail.MailSender;
import pt.bratevex.mailnet.model.data.Account;
import pt.bratevex.utils.config.ConfigurationException;

public class BulkMailPersistentPool {
	
	private static Account accountCache;
	
	static MailSender mailSender;
	
	public static IMailConfiguration getConfiguration(Account account) throws ConfigurationException{
		if((BulkMailPersistentPool.accountCache == null) || (!account.getId().equals(BulkMailPersistentPool.accountCache.getId()))) {
			BulkMailPersistentPool.accountCache = account;
			// Dropping the pool here means a later getPool for this same account finds isNew false
			// but pool null, and so still builds a new pool.
			BulkMailPersistentPool.pool = null;
		}
		BulkMailPersistentPool.mailSender = new MailSender(BulkMailConfiguration.getInstance(BulkMailPersistentPool.accountCache));
		return BulkMailPersistentPool.mailSender.getConfiguration();
	}
	
	private static MailPersistentActionPoolImpl<MailAction> pool;
	
	public static MailPersistentActionPoolImpl<MailAction> getPool(Account account) throws ConfigurationException{
		boolean isNew = false;
		if((BulkMailPersistentPool.accountCache == null) || (!account.getId().equals(BulkMailPersistentPool.accountCache.getId()))) {
			isNew=true;
			BulkMailPersistentPool.accountCache = account;
		}
		BulkMailPersistentPool.mailSender = new MailSender(BulkMailConfiguration.getInstance(BulkMailPersistentPool.accountCache));
		if( (BulkMailPersistentPool.pool == null) || isNew) {
			BulkMailPersistentPool.pool = new MailPersistentActionPoolImpl<MailAction>("MailnetBulkMail", "Mailnet Pool", BulkMailPersistentPool.mailSender);
		}
		
		return BulkMailPersistentPool.pool;
	}
	
}
