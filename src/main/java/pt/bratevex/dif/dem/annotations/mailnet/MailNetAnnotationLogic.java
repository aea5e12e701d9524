/*
 * Generates source code for fields annotated with InjectBackOfficeUser while a class is being
 * enhanced. For each such field it appends one assignment statement to the stage's
 * injected-attributes init method. When that method runs, the field receives a new
 * BackOfficeUserMailNet built from the stage's own context.
 */
package pt.bratevex.dif.dem.annotations.mailnet;

import pt.bratevex.dif.codegen.util.ClassEnhancementContext;
import pt.bratevex.dif.dem.DEMAnnotationLogic;
import pt.bratevex.dif.exception.codegen.DIFCodeGenerationException;
import pt.bratevex.utils.bytecode.holders.AnnotationHolder;
import pt.bratevex.utils.bytecode.holders.AttributeHolder;
import pt.bratevex.utils.inspection.exception.ResourceNotFoundException;

public class MailNetAnnotationLogic extends DEMAnnotationLogic {

    public MailNetAnnotationLogic(String annotationFQName, String annotationName, boolean isPrimary) {
        super(annotationFQName, annotationName, isPrimary);
    }

    @Override
    public void addSourceCodeForAnnotation(ClassEnhancementContext classEnhancementContext,
            AnnotationHolder annotationHolder, AttributeHolder attributeHolder) throws ResourceNotFoundException,
            DIFCodeGenerationException {

        String currentAttributeName = attributeHolder.getName();
        String annotationRawName = annotationHolder.getName();

        // Any other annotation routed here adds nothing. The added text is a Java statement that
        // names UsersUtil by its full package path and calls getContext() on the enhanced class.
        if (annotationRawName.equals(InjectBackOfficeUser.class.getCanonicalName())) {
            classEnhancementContext.addEnhancement("CGStageInstance", "__Stage__InjectedAttributesInitMethod__",
                "this." + currentAttributeName
                + "=pt.bratevex.dif.dem.annotations.mailnet.users.UsersUtil.newBackOfficeUser(getContext());");
        }
    }

}
