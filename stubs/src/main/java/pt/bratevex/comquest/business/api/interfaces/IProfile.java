/* Stand-in for the survey platform: a profile: a kind of record with its e-mail attributes. */
package pt.bratevex.comquest.business.api.interfaces;

import java.util.List;

import pt.bratevex.comquest.business.api.objects.ProcessedEmails;
import pt.bratevex.dif.controller.security.objects.IDIFUser;
import pt.bratevex.dif.presentation.views.jsp.taglibs.objects.beans.Option;
import pt.bratevex.dif.rgpd.api.exceptions.RGPDException;
import pt.bratevex.utils.common.IBeanAttributes;

public interface IProfile<T extends IBeanAttributes> {

    List<String> getParameterKeys();

    List<String> getEmailAttributes();

    List<Option<String>> getEmailOptions(String language);

    String getPrivateEmailConcentID();

    ITargetInstance<T, IProfile<T>, IProfileInstance<T>> getTargetInstance(Long targetID);

    IProfileInstance<T> getInstance(Long accountID, IDIFUser user);

    ProcessedEmails getEmailsAccordingToOptionsForInstance(IBeanAttributes instance, String emailOption) throws RGPDException;
}
