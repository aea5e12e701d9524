/* Stand-in for the host framework: the registry of stages and services. */
package pt.bratevex.dif.dem.managers;

public interface IDEMManager {

    IStage getStage(String stageID);

    /** Null when the service is unknown. */
    Class<?> getService(String serviceID);
}
