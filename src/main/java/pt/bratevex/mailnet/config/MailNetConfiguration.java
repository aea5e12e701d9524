package pt.bratevex.mailnet.config;

import pt.bratevex.utils.config.ConfigurationException;
import pt.bratevex.utils.config.ConfigurationsPreferencesImpl;
import pt.bratevex.utils.config.annotations.ConfigDefault;
import pt.bratevex.utils.config.annotations.ConfigID;
import pt.bratevex.utils.config.annotations.ConfigIgnore;
import pt.bratevex.utils.config.annotations.ConfigSectionID;

/**
 * General MailNet settings, stored in the "MailNet" configuration.
 */
@ConfigID(value = "MailNet")
@ConfigSectionID(value = "MailNet")
public class MailNetConfiguration {

    private static MailNetConfiguration instance = null;

    @ConfigIgnore
    public static synchronized MailNetConfiguration getInstance() throws ConfigurationException {
        if (instance == null) {
            instance = new ConfigurationsPreferencesImpl().readConfiguration("MailNet", "MailNet", MailNetConfiguration.class);
        }
        return instance;
    }

    private Integer addressBlockListSize;
    private Long blockSize;
    private String fromAddress;

    /**
     * Addresses per mail when a list is sent as one mail; none gives one mail per address.
     */
    public Integer getAddressBlockListSize() {
        return addressBlockListSize;
    }

    /**
     * Entries inserted between two flushes of the session while recipients are calculated.
     */
    @ConfigDefault(value = "100")
    public Long getBlockSize() {
        return blockSize;
    }

    /**
     * Comma-separated from-addresses offered to users.
     */
    public String getFromAddress() {
        return fromAddress;
    }

    public void setAddressBlockListSize(Integer addressBlockListSize) {
        this.addressBlockListSize = addressBlockListSize;
    }

    public void setBlockSize(Long blockSize) {
        this.blockSize = blockSize;
    }

    public void setFromAddress(String fromAddress) {
        this.fromAddress = fromAddress;
    }
}
