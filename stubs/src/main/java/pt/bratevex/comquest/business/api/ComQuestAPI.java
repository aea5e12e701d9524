/* Stand-in for the survey platform: the survey platform API over comquest.json in the settings folder. */
package pt.bratevex.comquest.business.api;

import pt.bratevex.comquest.business.api.interfaces.IProfile;
import pt.bratevex.comquest.business.api.interfaces.IProfileInstance;
import pt.bratevex.comquest.business.api.interfaces.ITargetBusinessExecutor;
import pt.bratevex.comquest.business.api.interfaces.ITargetInstance;
import pt.bratevex.utils.common.IBeanAttributes;

public class ComQuestAPI {

    public static Long getTargetTotal(Long targetID) {
        throw new UnsupportedOperationException("TODO");
    }

    public static <T extends IBeanAttributes> void processTargetList(Long targetID, ITargetBusinessExecutor<T> executor) {
        throw new UnsupportedOperationException("TODO");
    }

    public static IProfile<IBeanAttributes> getTargetProfile(Long targetID) {
        throw new UnsupportedOperationException("TODO");
    }

    public static IProfile<IBeanAttributes> getProfile(String profileID) {
        throw new UnsupportedOperationException("TODO");
    }

    public static String getTargetDescription(Long targetID, String language) {
        throw new UnsupportedOperationException("TODO");
    }

    public static ITargetInstance<IBeanAttributes, IProfile<IBeanAttributes>, IProfileInstance<IBeanAttributes>> getTargetInstance(Long targetID) {
        throw new UnsupportedOperationException("TODO");
    }
}
