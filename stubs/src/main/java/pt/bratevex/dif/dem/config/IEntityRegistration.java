/* Stand-in for the host framework: an application's entity registration, called at boot. */
package pt.bratevex.dif.dem.config;

public interface IEntityRegistration {

    void registerEntitys(IDEMRegistrator registrator);
}
