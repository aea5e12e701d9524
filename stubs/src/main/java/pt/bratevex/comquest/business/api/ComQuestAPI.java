/* Stand-in for the survey platform: the survey platform API over comquest.json in the settings folder. */
package pt.bratevex.comquest.business.api;

import java.util.ArrayList;

import pt.bratevex.comquest.business.api.impl.ComQuestData;
import pt.bratevex.comquest.business.api.impl.JSONTargetInstance;
import pt.bratevex.comquest.business.api.interfaces.IProfile;
import pt.bratevex.comquest.business.api.interfaces.IProfileInstance;
import pt.bratevex.comquest.business.api.interfaces.ITargetBusinessExecutor;
import pt.bratevex.comquest.business.api.interfaces.ITargetInstance;
import pt.bratevex.comquest.model.data.SurveyInstance;
import pt.bratevex.dif.model.sql.GenericBeanAttributes;
import pt.bratevex.utils.common.IBeanAttributes;

public class ComQuestAPI {

    /** The number of records of the target; no target has none. */
    public static Long getTargetTotal(Long targetID) {
        return targetID == null ? 0L : getTargetInstance(targetID).countGeneratedList();
    }

    /** Calls the executor for each record of the target, and reports the record's pass when it accepts it. */
    @SuppressWarnings("unchecked")
    public static <T extends IBeanAttributes> void processTargetList(Long targetID, ITargetBusinessExecutor<T> executor) {
        ITargetBusinessExecutor<IBeanAttributes> recordExecutor = (ITargetBusinessExecutor<IBeanAttributes>) executor;
        JSONTargetInstance target = ComQuestData.read().getTarget(targetID);
        for (GenericBeanAttributes record : target.getRecords()) {
            if (recordExecutor.execute(record, () -> record, target, null, record, null, new ArrayList<SurveyInstance>())) {
                recordExecutor.reportBusinessInstancePass(record);
            }
        }
    }

    public static IProfile<IBeanAttributes> getTargetProfile(Long targetID) {
        return ComQuestData.read().getTarget(targetID).getProfile();
    }

    public static IProfile<IBeanAttributes> getProfile(String profileID) {
        return ComQuestData.read().getProfile(profileID);
    }

    public static String getTargetDescription(Long targetID, String language) {
        return ComQuestData.read().getTarget(targetID).getDescription();
    }

    public static ITargetInstance<IBeanAttributes, IProfile<IBeanAttributes>, IProfileInstance<IBeanAttributes>> getTargetInstance(Long targetID) {
        return ComQuestData.read().getTarget(targetID);
    }
}
