/* Stand-in for the host framework: callback types of a stage. */
package pt.bratevex.dif.dem;

public enum CallbackType {
    SAVE_PARAMETERS
}
