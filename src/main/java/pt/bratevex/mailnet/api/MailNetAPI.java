/*
 * Static entry points for MailNet accounts: creating one, looking one up by ID or name, and
 * registering one for an application. All of them go through a MailNet service fetched lazily from
 * the IoC registry. The class also holds the restricted-account settings read by
 * BackOfficeUserMailNet. These are a map from group or profile ID to account ID, plus a default
 * restricted account ID. This state is static and shared by every caller.
 */
package pt.bratevex.mailnet.api;

import java.util.HashMap;
import java.util.Map;

import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.IDataSet;
import pt.bratevex.dif.model.dataset.Query;
import pt.bratevex.mailnet.model.IMailNetService;
import pt.bratevex.mailnet.model.data.Account;

public class MailNetAPI {

  private static IMailNetService      mailNetService            = null;
  /**
   * getRestrictedAccountByGroup returns this live map itself, so callers see later changes.
   * setRestrictedAccountByGroup replaces the whole map.
   */
  private static Map<String, Long>    restrictedAccountByGroup  = new HashMap<String, Long>();
  private static Long                 restrictedAccountID       = null;

  /**
   * Merges entries into the current map; an existing group ID is overwritten by the new account
   * ID.
   */
  static void addRestrictedAccountModeByGroup(Map<String, Long> map) {

    restrictedAccountByGroup.putAll(map);
  }

  static void addRestrictedAccountModeByGroup(String groupID, Long accountID) {

    restrictedAccountByGroup.put(groupID, accountID);
  }

  public static Account createAccount(String name, String description, String address, String email,
      Long comquestAccountId) throws DataSetException {

    IDataSet<Account> ds      = getMailNetService().getAccountDataSet();
    Account           account = new Account();

    account.setName(name);
    account.setDescription(description);
    account.setAddress(address);
    account.setEmail(email);
    account.setComquestAccountId(comquestAccountId);

    return ds.insert(account);
  }

  public static Account getAccountByID(String id) throws DataSetException {

    return getMailNetService().getAccountDataSet().get(id);
  }

  /**
   * Matches the name attribute exactly and expects at most one account.
   */
  public static Account getAccountByName(String name) throws DataSetException {

    IDataSet<Account> ds    = getMailNetService().getAccountDataSet();
    Query<Account> query = ds.query();

    query.equals("name", name);
    return query.singleValue();
  }

  protected static IMailNetService getMailNetService() {
    if (mailNetService == null) {
      mailNetService = DIFIoCRegistry.getRegistry().getImplementation(IMailNetService.class);
    }
    return mailNetService;
  }

  public static Map<String, Long> getRestrictedAccountByGroup() {
    return restrictedAccountByGroup;
  }

  public static Long getRestrictedAccountID() {
    return restrictedAccountID;
  }

  public static Long registerAccountForApplication(Long accountID, String applicationID) throws DataSetException {
    return registerAccountForApplication(accountID, applicationID, null);
  }

  /**
   * The lookup by applicationID name always runs, but a non-null accountID overrides its result.
   * Only when both yield nothing is a new account created, with applicationID as name and
   * description and "None" as address and email. comquestAccountID is used only for that new
   * account.
   */
  public static Long registerAccountForApplication(Long accountID, String applicationID, Long comquestAccountID) throws DataSetException {

    Account account = getAccountByName(applicationID);
    if (accountID != null) {
      account = getMailNetService().getAccountDataSet().get(accountID.toString());
    }

    if (account == null) {
      account = createAccount(applicationID, applicationID, "None", "None", comquestAccountID);
    }

    return account.getId();
  }

  public static void setRestrictedAccountByGroup(Map<String, Long> restrictedAccountByGroup) {
    MailNetAPI.restrictedAccountByGroup = restrictedAccountByGroup;
  }

  public static void setRestrictedAccountID(Long restrictedAccountID) {
    MailNetAPI.restrictedAccountID = restrictedAccountID;
  }

  /**
   * Same effect as setRestrictedAccountID, but visible only inside this package.
   */
  static void setRestrictedAccountMode(Long accountID) {
    restrictedAccountID = accountID;
  }
}
