/* Stand-in for the survey platform: the generator definition of a target. */
package pt.bratevex.comquest.model.data;

public class TargetGenerator {
}
