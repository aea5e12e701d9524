/* Stand-in for the host framework: keeps a parameter in a scope. */
package pt.bratevex.dif.dem.annotations.parameter;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface Persist {
    pt.bratevex.dif.dem.objects.parameters.ParameterScope scope() default pt.bratevex.dif.dem.objects.parameters.ParameterScope.SESSION;
}
