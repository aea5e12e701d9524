/* Stand-in for the survey platform: called for each record of a target. */
package pt.bratevex.comquest.business.api.interfaces;

import java.util.List;

import pt.bratevex.comquest.business.api.impl.AbstractProfileSQLDataSetImpl;
import pt.bratevex.comquest.model.data.SurveyInstance;
import pt.bratevex.comquest.model.data.TargetGenerator;
import pt.bratevex.utils.common.IBeanAttributes;

public interface ITargetBusinessExecutor<T extends IBeanAttributes> {

    default boolean execute(T businessInstance, IProfileInstance<T> profileInstance,
            ITargetInstance<T, IProfile<T>, IProfileInstance<T>> targetInstance,
            IProfileGeneratorAccount<? extends IBeanAttributes, AbstractProfileSQLDataSetImpl, ? extends IBeanAttributes> profileGeneratorInstance,
            IBeanAttributes profileGeneratorBeanInstance, TargetGenerator targetGenerator) {
        return true;
    }

    default boolean execute(T businessInstance, IProfileInstance<T> profileInstance,
            ITargetInstance<T, IProfile<T>, IProfileInstance<T>> targetInstance,
            IProfileGeneratorAccount<? extends IBeanAttributes, AbstractProfileSQLDataSetImpl, ? extends IBeanAttributes> profileGeneratorInstance,
            IBeanAttributes profileGeneratorBeanInstance, TargetGenerator targetGenerator, List<SurveyInstance> surveyInstances) {
        return execute(businessInstance, profileInstance, targetInstance, profileGeneratorInstance,
                profileGeneratorBeanInstance, targetGenerator);
    }

    void reportBusinessInstancePass(T businessInstance);
}
