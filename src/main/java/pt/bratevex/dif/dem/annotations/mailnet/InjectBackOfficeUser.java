/*
 * Runtime annotation for fields, marked as primary. Its processing goes to MailNetAnnotationLogic,
 * named by its fully qualified class name, which assigns the field a new back-office user when the
 * stage initializes.
 */
package pt.bratevex.dif.dem.annotations.mailnet;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import pt.bratevex.dif.dem.annotations.metaannotations.AnnotationLogicClass;
import pt.bratevex.dif.dem.annotations.metaannotations.Primary;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
@Primary
@AnnotationLogicClass("pt.bratevex.dif.dem.annotations.mailnet.MailNetAnnotationLogic")
public @interface InjectBackOfficeUser {

}
