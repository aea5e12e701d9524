/*
 * Manages custom target lists stored through the MailNet service. The count, value, description
 * and entry-processing calls all load the list by ID and pass it to the profile implementation
 * named by its profile ID. Saving either updates an existing list's configuration or inserts a new
 * list for an account. Profile implementations come from the IoC registry keyed by profile ID, and
 * only the "docente" profile resolves to one. One shared instance is created lazily on first
 * getInstance and can be replaced through setInstance.
 */
package pt.bratevex.mailnet.api;

import java.util.List;
import java.util.Map;

import pt.bratevex.dif.controller.http.JSONResponseBuilder;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.Filter;
import pt.bratevex.dif.model.dataset.FilterType;
import pt.bratevex.dif.model.dataset.IListProcessor;
import pt.bratevex.mailnet.model.IMailNetService;
import pt.bratevex.mailnet.model.data.CustomTargetList;
import pt.bratevex.utils.common.IBeanAttributes;

public class CustomTargetListManager {

  private static CustomTargetListManager  instance;

  public final static String              PROFILE_DOCENTE = "docente";

  public static CustomTargetListManager getInstance() {

    if (instance == null) {
      instance = new CustomTargetListManager();
    }
    return instance;
  }

  /**
   * Replaces the instance that getInstance returns; passing null makes the next getInstance create
   * a fresh one.
   */
  public static void setInstance(CustomTargetListManager instance) {

    CustomTargetListManager.instance = instance;
  }

  private CustomTargetListManager() {

  }

  /**
   * getProfileInstance returns null for any profile other than docente, so this call and its
   * siblings then throw NullPointerException. The same happens if the data set returns null for
   * the ID.
   */
  public Long countTargetEntries(Long customTargetID) throws DataSetException {

    CustomTargetList customTarget = getCustomTargetList(customTargetID);
    return getProfileInstance(customTarget.getProfileId()).countTargetEntries(customTarget);
  }

  protected CustomTargetList getCustomTargetList(Long customTargetListID) throws DataSetException {

    IMailNetService mailnetService = DIFIoCRegistry.getRegistry().getImplementation(IMailNetService.class);
    // A null customTargetListID throws NullPointerException on toString before any lookup.
    return mailnetService.getCustomTargetListDataSet().get(customTargetListID.toString());
  }

  public <T extends IBeanAttributes> List<CustomTargetList> getCustomTargetLists(String profileID,
                                                                                 String creationUser)
      throws DataSetException {

    IMailNetService mailnetService = DIFIoCRegistry.getRegistry().getImplementation(IMailNetService.class);
    // Keeps only lists created by the given user for the given profile that have a name; all three
    // filters must match.
    return mailnetService.getCustomTargetListDataSet().query().addFilter(
        new Filter("creationUser", FilterType.EQUALS, creationUser)).addFilter(
        new Filter("profileId", FilterType.EQUALS, profileID)).addFilter(
        new Filter("name", FilterType.IS_NOT_NULL)).asList();
  }

  public Map<String, String> getCustomTargetValues(Long customTargetID) throws DataSetException {

    CustomTargetList customTarget = getCustomTargetList(customTargetID);
    return getProfileInstance(customTarget.getProfileId()).getCustomTargetValues(customTarget);
  }

  public <T extends IBeanAttributes> ICustomTargetProfile<T> getProfileInstance(String profileID) {

    // A null profileID throws NullPointerException, since equals is called on it. The profile ID
    // doubles as the registry key for the implementation.
    if (profileID.equals(PROFILE_DOCENTE))
      return DIFIoCRegistry.getRegistry().getImplementation(ICustomTargetProfile.class, profileID);

    return null;
  }

  public Map<String, String> getTargetDescription(Long customTargetID) throws DataSetException {

    CustomTargetList customTarget = getCustomTargetList(customTargetID);
    return getProfileInstance(customTarget.getProfileId()).getTargetDescription(customTarget);
  }

  public void processTargetEntries(Long customTargetID, IListProcessor<? extends IBeanAttributes> processor)
      throws DataSetException {

    CustomTargetList customTarget = getCustomTargetList(customTargetID);
    getProfileInstance(customTarget.getProfileId()).processTargetEntries(customTarget, processor);
  }

  /**
   * Has three outcomes. An existing list with a configuration gets that configuration and, if one
   * is given, the new name, and is then updated. With no list, a new one is built from the profile
   * bean and inserted. An existing list with a null configuration is returned unchanged and not
   * saved.
   */
  public <T extends IBeanAttributes> CustomTargetList saveCustomTargetList(String profileID,
                                               T profileBean,
                                               Long accountID,
                                               String creationUser,
                                               Map<String, String> configuration,
                                               CustomTargetList customTargetList,
                                               String customTargetListName) throws DataSetException {

    IMailNetService mailnetService       = DIFIoCRegistry.getRegistry().getImplementation(IMailNetService.class);
    // The configuration is serialized before branching, so new and updated lists store the same
    // JSON form.
    String          jsonConfigurationString = JSONResponseBuilder.buildJSONResponse(configuration);

    if (customTargetList != null && configuration != null) {

      customTargetList.setConfiguration(jsonConfigurationString);
      if (customTargetListName != null) {
        customTargetList.setName(customTargetListName);
      }

      customTargetList = mailnetService.getCustomTargetListDataSet().update(customTargetList);
    } else if (customTargetList == null) {

      // The profile turns profileBean into the stored profile configuration. Only docente resolves
      // here, so other profile IDs throw NullPointerException on this path.
      ICustomTargetProfile<IBeanAttributes> profile                 = getProfileInstance(profileID);
      String                                      profileConfiguration = profile.getProfileInstanceConfiguration(profileBean);

      customTargetList = new CustomTargetList();
      if (customTargetListName != null) {
        customTargetList.setName(customTargetListName);
      }

      // accountID must be non-null on the insert path, because toString is called on it.
      customTargetList.setAccount(MailNetAPI.getAccountByID(accountID.toString()));
      customTargetList.setProfileId(profileID);
      customTargetList.setProfileConfiguration(profileConfiguration);
      customTargetList.setConfiguration(jsonConfigurationString);
      customTargetList.setCreationUser(creationUser);

      // The object returned by the data set replaces the local reference and is what the caller
      // receives; the update branch does the same.
      customTargetList = mailnetService.getCustomTargetListDataSet().insert(customTargetList);
    }

    return customTargetList;
  }

}
