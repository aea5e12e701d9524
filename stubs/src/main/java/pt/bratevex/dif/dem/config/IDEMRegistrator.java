/* Stand-in for the host framework: registers the packages that hold stages. */
package pt.bratevex.dif.dem.config;

public interface IDEMRegistrator {

    void registerMetaModelPackage(String packageName);
}
