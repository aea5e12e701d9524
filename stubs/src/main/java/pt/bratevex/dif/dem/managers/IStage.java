/* Stand-in for the host framework: a registered stage. */
package pt.bratevex.dif.dem.managers;

public interface IStage {

    String getID();

    Class<?> getStageClass();

    /** Simple name of the service class the stage belongs to. */
    String getService();
}
