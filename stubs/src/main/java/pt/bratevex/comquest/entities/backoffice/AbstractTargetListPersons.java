/* Stand-in for the survey platform: the survey platform's stage listing the persons of a target. */
package pt.bratevex.comquest.entities.backoffice;

import java.util.Map;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.dem.annotations.stage.Context;
import pt.bratevex.dif.dem.annotations.stage.InjectMessages;

public abstract class AbstractTargetListPersons {

    @Context
    protected IDIFContext context;

    @InjectMessages
    protected Map<String, String> stageMessages;
}
