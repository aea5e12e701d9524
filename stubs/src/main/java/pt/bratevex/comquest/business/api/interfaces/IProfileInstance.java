/* Stand-in for the survey platform: one record of a profile. */
package pt.bratevex.comquest.business.api.interfaces;

import pt.bratevex.utils.common.IBeanAttributes;

public interface IProfileInstance<T extends IBeanAttributes> {

    T getBusinessObject();
}
