/* Stand-in for the host framework: base of the classes that generate stage code for an annotation. */
package pt.bratevex.dif.dem;

import pt.bratevex.dif.codegen.util.ClassEnhancementContext;
import pt.bratevex.dif.exception.codegen.DIFCodeGenerationException;
import pt.bratevex.utils.bytecode.holders.AnnotationHolder;
import pt.bratevex.utils.bytecode.holders.AttributeHolder;
import pt.bratevex.utils.inspection.exception.ResourceNotFoundException;

public abstract class DEMAnnotationLogic {

    private final String annotationFQName;
    private final String annotationName;
    private final boolean primary;

    public DEMAnnotationLogic(String annotationFQName, String annotationName, boolean isPrimary) {
        this.annotationFQName = annotationFQName;
        this.annotationName = annotationName;
        this.primary = isPrimary;
    }

    public abstract void addSourceCodeForAnnotation(ClassEnhancementContext classEnhancementContext,
            AnnotationHolder annotationHolder, AttributeHolder attributeHolder)
            throws ResourceNotFoundException, DIFCodeGenerationException;

    public String getAnnotationFQName() {
        return annotationFQName;
    }

    public String getAnnotationName() {
        return annotationName;
    }

    public boolean isPrimary() {
        return primary;
    }
}
