package pt.bratevex.mailnet.configurations;

import pt.bratevex.dif.dem.interfaces.IApplicationConfiguration;

/**
 * The application configuration MailNet gives the host.
 */
public class MailNetApplicationConfigurations implements IApplicationConfiguration {
}
