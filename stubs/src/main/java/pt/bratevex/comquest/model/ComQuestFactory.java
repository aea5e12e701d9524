/* Stand-in for the survey platform: the survey platform's persistence session, which shares the host's database. */
package pt.bratevex.comquest.model;

import org.hibernate.Session;

import pt.bratevex.mailnet.model.MailNetModelManager;

public class ComQuestFactory {

    /** The thread's current session. */
    public static Session getSession() {
        return MailNetModelManager.getSessionFactory().getCurrentSession();
    }
}
