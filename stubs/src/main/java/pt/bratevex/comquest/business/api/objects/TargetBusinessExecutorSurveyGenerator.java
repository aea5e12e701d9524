/* Stand-in for the survey platform: the platform's executor that generates survey instances for a target. */
package pt.bratevex.comquest.business.api.objects;

import pt.bratevex.comquest.business.api.impl.AbstractProfileSQLDataSetImpl;
import pt.bratevex.comquest.business.api.interfaces.IProfile;
import pt.bratevex.comquest.business.api.interfaces.IProfileGeneratorAccount;
import pt.bratevex.comquest.business.api.interfaces.IProfileInstance;
import pt.bratevex.comquest.business.api.interfaces.ITargetBusinessExecutor;
import pt.bratevex.comquest.business.api.interfaces.ITargetInstance;
import pt.bratevex.comquest.model.data.TargetGenerator;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.sql.GenericBeanAttributes;
import pt.bratevex.utils.common.IBeanAttributes;

public class TargetBusinessExecutorSurveyGenerator implements ITargetBusinessExecutor<IBeanAttributes> {

    private final Long targetID;

    public TargetBusinessExecutorSurveyGenerator(Long targetID) throws DataSetException {
        this.targetID = targetID;
    }

    /** Runs internalExecute for the instance; a failure stops the pass. */
    @Override
    @SuppressWarnings("unchecked")
    public boolean execute(IBeanAttributes businessInstance, IProfileInstance<IBeanAttributes> profileInstance,
            ITargetInstance<IBeanAttributes, IProfile<IBeanAttributes>, IProfileInstance<IBeanAttributes>> targetInstance,
            IProfileGeneratorAccount<? extends IBeanAttributes, AbstractProfileSQLDataSetImpl, ? extends IBeanAttributes> profileGeneratorInstance,
            IBeanAttributes profileGeneratorBeanInstance, TargetGenerator targetGenerator) {
        try {
            return internalExecute(businessInstance, profileInstance, targetInstance,
                    (IProfileGeneratorAccount<GenericBeanAttributes, AbstractProfileSQLDataSetImpl, ? extends IBeanAttributes>) profileGeneratorInstance,
                    profileGeneratorBeanInstance);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    protected boolean internalExecute(IBeanAttributes businessInstance, IProfileInstance<IBeanAttributes> profileInstance,
            ITargetInstance<IBeanAttributes, IProfile<IBeanAttributes>, IProfileInstance<IBeanAttributes>> targetInstance,
            IProfileGeneratorAccount<GenericBeanAttributes, AbstractProfileSQLDataSetImpl, ? extends IBeanAttributes> profileGeneratorInstance,
            IBeanAttributes profileGeneratorBeanInstance) throws Exception {
        return true;
    }

    public void reportBusinessInstancePass(IBeanAttributes businessInstance) {
    }

    public Long getTargetID() {
        return targetID;
    }
}
