/* Stand-in for the host framework: the stage registry, filled from every IEntityRegistration's packages. */
package pt.bratevex.dif.dem.managers;

public class DEMManagerImpl implements IDEMManager {

    public IStage getStage(String stageID) {
        throw new UnsupportedOperationException("TODO");
    }

    public Class<?> getService(String serviceID) {
        throw new UnsupportedOperationException("TODO");
    }
}
