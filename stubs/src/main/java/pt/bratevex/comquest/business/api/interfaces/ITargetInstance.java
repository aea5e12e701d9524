/* Stand-in for the survey platform: a target: the records of a profile that its filter selects. */
package pt.bratevex.comquest.business.api.interfaces;

import java.util.Collection;

import pt.bratevex.comquest.business.api.objects.AttributeDefinition;
import pt.bratevex.utils.common.IBeanAttributes;

public interface ITargetInstance<T extends IBeanAttributes, P extends IProfile<T>, I extends IProfileInstance<T>> {

    Collection<AttributeDefinition> getAttributeDefinitions();

    Long countGeneratedList();
}
