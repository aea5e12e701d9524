/* Stand-in for the host framework: an application's configuration. */
package pt.bratevex.dif.dem.interfaces;

public interface IApplicationConfiguration {
}
