/* Stand-in for the survey platform: the profiles and targets of comquest.json in the settings folder. */
package pt.bratevex.comquest.business.api.impl;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.Gson;

import pt.bratevex.dif.utils.HostFolders;

public class ComQuestData {

    private List<JSONProfile> profiles = new ArrayList<JSONProfile>();
    private List<JSONTargetInstance> targets = new ArrayList<JSONTargetInstance>();

    /** Reads comquest.json as it is now and links each target to its profile. */
    public static ComQuestData read() {
        try (Reader reader = Files.newBufferedReader(HostFolders.getSettingsFile("comquest.json").toPath(), StandardCharsets.UTF_8)) {
            ComQuestData data = new Gson().fromJson(reader, ComQuestData.class);
            for (JSONTargetInstance target : data.targets) {
                target.setProfile(data.getProfile(target.getProfileID()));
            }
            return data;
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read comquest.json", e);
        }
    }

    public JSONProfile getProfile(String profileID) {
        for (JSONProfile profile : profiles) {
            if (profile.getId().equals(profileID)) {
                return profile;
            }
        }
        throw new IllegalArgumentException("Unknown profile " + profileID);
    }

    public JSONTargetInstance getTarget(Long targetID) {
        for (JSONTargetInstance target : targets) {
            if (target.getId().equals(targetID)) {
                return target;
            }
        }
        throw new IllegalArgumentException("Unknown target " + targetID);
    }
}
