/* Stand-in for the survey platform: the docente custom target profile that the hosting application hands in; a list's configuration (a JSON map) filters the docente records of comquest.json. */
package pt.bratevex.comquest.business.api.impl;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.IListProcessor;
import pt.bratevex.dif.model.sql.GenericBeanAttributes;
import pt.bratevex.mailnet.api.CustomTargetListManager;
import pt.bratevex.mailnet.api.ICustomTargetProfile;
import pt.bratevex.mailnet.model.data.CustomTargetList;
import pt.bratevex.utils.common.IBeanAttributes;

public class DocenteCustomTargetProfile implements ICustomTargetProfile<IBeanAttributes> {

    /** The configuration entry that chooses the e-mail attribute; it does not filter. */
    private static final String EMAIL_OPTION = "emailOption";

    public Long countTargetEntries(CustomTargetList customTarget) throws DataSetException {
        return (long) getRecords(customTarget).size();
    }

    public Map<String, String> getCustomTargetValues(CustomTargetList customTarget) {
        return parse(customTarget.getConfiguration());
    }

    public IBeanAttributes getProfileInstanceConfiguration(String profileID) {
        return new GenericBeanAttributes(parse(profileID));
    }

    public String getProfileInstanceConfiguration(IBeanAttributes config) {
        return new Gson().toJson(((GenericBeanAttributes) config).getAttributes());
    }

    public Map<String, String> getTargetDescription(CustomTargetList customTarget) {
        return parse(customTarget.getConfiguration());
    }

    /** Hands the records to the processor in pages of its fetch page size. */
    public void processTargetEntries(CustomTargetList customTarget, IListProcessor<? extends IBeanAttributes> processor) throws DataSetException {
        List<GenericBeanAttributes> records = getRecords(customTarget);
        int pageSize = processor.getFetchPageSize();
        try {
            for (int first = 0; first < records.size(); first += pageSize) {
                processor.processAllRecords(records.subList(first, Math.min(first + pageSize, records.size())));
            }
        } catch (DataSetException e) {
            throw e;
        } catch (Exception e) {
            throw new DataSetException(e);
        }
    }

    private static List<GenericBeanAttributes> getRecords(CustomTargetList customTarget) {
        Map<String, String> filter = parse(customTarget.getConfiguration());
        filter.remove(EMAIL_OPTION);
        return ComQuestData.read().getProfile(CustomTargetListManager.PROFILE_DOCENTE).getRecords(filter);
    }

    private static Map<String, String> parse(String json) {
        return new Gson().fromJson(json, new TypeToken<LinkedHashMap<String, String>>() {}.getType());
    }
}
