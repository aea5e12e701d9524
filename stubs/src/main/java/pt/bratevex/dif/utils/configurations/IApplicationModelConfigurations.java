/* Stand-in for the host framework: an application's model configuration. */
package pt.bratevex.dif.utils.configurations;

public interface IApplicationModelConfigurations {
}
