/* Stand-in for the survey platform: the survey platform's persistence session. */
package pt.bratevex.comquest.model;

import org.hibernate.Session;

public class ComQuestFactory {

    public static Session getSession() {
        throw new UnsupportedOperationException("TODO");
    }
}
