package pt.bratevex.mailnet.api;

import java.util.Map;

import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.IListProcessor;
import pt.bratevex.mailnet.model.data.CustomTargetList;
import pt.bratevex.utils.common.IBeanAttributes;

/**
 * Common interface for all custom target profiles.
 */
public interface ICustomTargetProfile<T extends IBeanAttributes> {

  /**
   * Counts the entries that the given custom target list selects.
   */
  public Long countTargetEntries(CustomTargetList customTarget) throws DataSetException;

  /**
   * Backs CustomTargetListManager.getCustomTargetValues for lists of this profile.
   */
  public Map<String, String> getCustomTargetValues(CustomTargetList customTarget);

  /**
   * Overloads the method below with the types reversed: a String goes in and a configuration bean
   * comes out.
   */
  public T getProfileInstanceConfiguration(String profileID);

  /**
   * Builds the profile configuration string for the given configuration bean
   *
   * @param config
   *            the profile configuration bean
   * @return the profile configuration as a string
   */
  public String getProfileInstanceConfiguration(T config);

  /**
   * Retrieves the custom target description regarding the configuration
   *
   * @param customTarget
   *            the custom target list
   * @return custom description
   */
  public Map<String, String> getTargetDescription(CustomTargetList customTarget);

  /**
   * Processes all the entries of the given custom target with the given processor
   */
  public void processTargetEntries(CustomTargetList customTarget, IListProcessor<? extends IBeanAttributes> processor) throws DataSetException;

}
