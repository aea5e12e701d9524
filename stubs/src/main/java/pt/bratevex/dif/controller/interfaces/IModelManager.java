/* Stand-in for the host framework: a model of an application, known by its id. */
package pt.bratevex.dif.controller.interfaces;

public interface IModelManager {

    String getModelID();
}
