package pt.bratevex.mailnet.model;

import pt.bratevex.dif.utils.configurations.IApplicationModelConfigurations;

/**
 * The model configuration MailNet gives the host.
 */
public class MailNetApplicationModelConfiguration implements IApplicationModelConfigurations {
}
