/* Stand-in for the survey platform: the docente custom target profile that the hosting application hands in. */
package pt.bratevex.comquest.business.api.impl;

import java.util.Map;

import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.IListProcessor;
import pt.bratevex.mailnet.api.ICustomTargetProfile;
import pt.bratevex.mailnet.model.data.CustomTargetList;
import pt.bratevex.utils.common.IBeanAttributes;

public class DocenteCustomTargetProfile implements ICustomTargetProfile<IBeanAttributes> {

    public Long countTargetEntries(CustomTargetList customTarget) throws DataSetException {
        throw new UnsupportedOperationException("TODO");
    }

    public Map<String, String> getCustomTargetValues(CustomTargetList customTarget) {
        throw new UnsupportedOperationException("TODO");
    }

    public IBeanAttributes getProfileInstanceConfiguration(String profileID) {
        throw new UnsupportedOperationException("TODO");
    }

    public String getProfileInstanceConfiguration(IBeanAttributes config) {
        throw new UnsupportedOperationException("TODO");
    }

    public Map<String, String> getTargetDescription(CustomTargetList customTarget) {
        throw new UnsupportedOperationException("TODO");
    }

    public void processTargetEntries(CustomTargetList customTarget, IListProcessor<? extends IBeanAttributes> processor) throws DataSetException {
        throw new UnsupportedOperationException("TODO");
    }
}
