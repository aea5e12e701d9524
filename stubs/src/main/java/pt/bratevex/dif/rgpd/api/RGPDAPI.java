/* Stand-in for the host framework: consent (RGPD) states read from rgpd.properties in the settings folder (business id = state). */
package pt.bratevex.dif.rgpd.api;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Properties;

import pt.bratevex.dif.rgpd.api.exceptions.RGPDException;
import pt.bratevex.dif.utils.HostFolders;

public class RGPDAPI {

    /** The consent state of a business id, or null when it has none. */
    public static String getConsentState(String businessID) throws RGPDException {
        Properties states = new Properties();
        try (InputStream in = Files.newInputStream(HostFolders.getSettingsFile("rgpd.properties").toPath())) {
            states.load(in);
        } catch (IOException e) {
            throw new RGPDException("Cannot read rgpd.properties", e);
        }
        return states.getProperty(businessID);
    }
}
