/* Stand-in for the host framework: generates a stage's subclass from the code its field annotations' logic classes contribute (javassist). */
package pt.bratevex.dif.codegen;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javassist.ClassPool;
import javassist.CtClass;
import javassist.CtNewConstructor;
import javassist.CtNewMethod;
import javassist.LoaderClassPath;
import pt.bratevex.dif.codegen.util.ClassEnhancementContext;
import pt.bratevex.dif.dem.DEMAnnotationLogic;
import pt.bratevex.dif.dem.annotations.metaannotations.AnnotationLogicClass;
import pt.bratevex.dif.dem.annotations.metaannotations.Primary;
import pt.bratevex.dif.dem.annotations.stage.Context;
import pt.bratevex.utils.bytecode.holders.AnnotationHolder;
import pt.bratevex.utils.bytecode.holders.AttributeHolder;

public class StageClassGenerator {

    public static final String INIT_METHOD = "__Stage__InjectedAttributesInitMethod__";

    private static final Map<Class<?>, Class<?>> CLASSES = new ConcurrentHashMap<Class<?>, Class<?>>();

    /** The class to instantiate for a stage: its generated subclass, or the stage class when no annotation adds code. */
    public static Class<?> getInstanceClass(Class<?> stageClass) {
        return CLASSES.computeIfAbsent(stageClass, StageClassGenerator::generate);
    }

    private static Class<?> generate(Class<?> stageClass) {
        try {
            ClassEnhancementContext enhancement = new ClassEnhancementContext();
            String contextField = null;
            for (Class<?> c = stageClass; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (contextField == null && field.isAnnotationPresent(Context.class)) {
                        contextField = field.getName();
                    }
                    for (Annotation annotation : field.getAnnotations()) {
                        AnnotationLogicClass logic = annotation.annotationType().getAnnotation(AnnotationLogicClass.class);
                        if (logic != null) {
                            Class<?> type = annotation.annotationType();
                            DEMAnnotationLogic logicObject = (DEMAnnotationLogic) Class.forName(logic.value())
                                    .getConstructor(String.class, String.class, boolean.class)
                                    .newInstance(type.getName(), type.getSimpleName(), type.isAnnotationPresent(Primary.class));
                            logicObject.addSourceCodeForAnnotation(enhancement, new AnnotationHolder(type.getName()),
                                    new AttributeHolder(field.getName()));
                        }
                    }
                }
            }
            String source = enhancement.getEnhancement("CGStageInstance", INIT_METHOD);
            if (source.isEmpty()) {
                return stageClass;
            }
            ClassPool pool = new ClassPool(true);
            pool.appendClassPath(new LoaderClassPath(stageClass.getClassLoader()));
            CtClass generated = pool.makeClass(stageClass.getName() + "$$DIFStage", pool.get(stageClass.getName()));
            generated.addConstructor(CtNewConstructor.defaultConstructor(generated));
            generated.addMethod(CtNewMethod.make("public pt.bratevex.dif.controller.interfaces.IDIFContext getContext() { return this."
                    + contextField + "; }", generated));
            generated.addMethod(CtNewMethod.make("public void " + INIT_METHOD + "() {\n" + source + "}", generated));
            return generated.toClass(stageClass);
        } catch (Exception e) {
            throw new IllegalStateException("Cannot generate the stage class of " + stageClass.getName(), e);
        }
    }
}
