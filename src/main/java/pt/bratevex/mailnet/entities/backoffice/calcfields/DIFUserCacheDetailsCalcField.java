/*
 * Grid calculated field that reads a user ID from each row, resolves that user through the
 * identity manager held by the IoC registry, and returns one property of the user as text.
 * Resolved users are kept in two session-scoped maps: one filled lazily by getUser and keyed by
 * the row value, and one loaded whole by getCachedAllUsers and keyed by user ID. updateUserInCache
 * writes a changed user into whichever of the two maps already exists, so later reads see it
 * without asking the provider again.
 */
package pt.bratevex.mailnet.entities.backoffice.calcfields;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.beanutils.BeanUtils;

import pt.bratevex.dif.controller.interfaces.IDIFSession;
import pt.bratevex.dif.controller.security.managers.IIdentityManager;
import pt.bratevex.dif.controller.security.objects.IDIFUser;
import pt.bratevex.dif.exception.security.IdentityManagerException;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.utils.common.IBeanAttributes;

/**
 * Calcfield que obtém detalhes de um utilizador utilizando um {@link IIdentityManager} associado
 * ao registo IoC. O objecto {@link IDIFUser} devolvido por esta implementação é
 * cacheado na sessão. Da próxima vez que for necessário aceder a outro atributo
 * de identidade do mesmo user não será necessário consultar o provedor.
 * 
 * @see IIdentityManager
 */
public class DIFUserCacheDetailsCalcField extends AbstractCalcField {
	
	/**
	 * These two session keys are shared by both static helpers and getUser, so each key must keep
	 * naming the same map in all three.
	 */
	private static final String ALL_USERS_CACHE_FOR_CALCFIELD = "AllUsersCacheForCalcField";
	private static final String USERS_CACHE_FOR_CALCFIELD     = "UsersCacheForCalcField";
	
	/**
	 * The first call in a session loads every user and keys them by getID(). Later calls return
	 * that same stored map, so users added to the provider afterwards appear only if
	 * updateUserInCache puts them there.
	 */
	public static Map<String, IDIFUser> getCachedAllUsers(IDIFSession session) throws IdentityManagerException {
		Map<String, IDIFUser> cachedAllUsers = (Map<String, IDIFUser>) session.getAttribute(ALL_USERS_CACHE_FOR_CALCFIELD);

		if (cachedAllUsers == null) {
			cachedAllUsers = new HashMap<String, IDIFUser>();

			for (IDIFUser user : DIFIoCRegistry.getRegistry().getImplementation(IIdentityManager.class).getAllUsers()) {
				cachedAllUsers.put(user.getID(), user);
			}

			session.addAttribute(ALL_USERS_CACHE_FOR_CALCFIELD, cachedAllUsers);
		}
		
		return cachedAllUsers;
	}

	/**
	 * Only maps already present in the session are updated, so if neither cache exists yet nothing
	 * is stored. In both maps the entry is keyed by the user's getID().
	 */
	public static void updateUserInCache(IDIFSession session, IDIFUser user) {
		Map<String, IDIFUser> cachedUsers;
		
		cachedUsers = (Map<String, IDIFUser>) session.getAttribute(USERS_CACHE_FOR_CALCFIELD);
		if (cachedUsers != null) {
			cachedUsers.put(user.getID(), user);
		}
		cachedUsers = (Map<String, IDIFUser>) session.getAttribute(ALL_USERS_CACHE_FOR_CALCFIELD);
		if (cachedUsers != null) {
			cachedUsers.put(user.getID(), user);
		}
	}

	private String desiredUserAttribute;

	private IDIFSession session;

	private String userIDField;
	
	/**
	 * Defaults the row attribute that holds the user ID to username.
	 */
	public DIFUserCacheDetailsCalcField(IDIFSession session, String desiredUserAttribute) {
		this(session, "username", desiredUserAttribute);
	}
	
	public DIFUserCacheDetailsCalcField(IDIFSession session, String userIDField, String desiredUserAttribute) {
		this.session	 		  = session;
		this.userIDField 		  = userIDField;
		this.desiredUserAttribute = desiredUserAttribute;
	}

	public String getOrderByField() {
		return null;
	}
	
	/**
	 * Creates and stores an empty map on first use, then reads from it. On a miss it asks the
	 * identity manager and caches only non-null results, so an unknown ID is queried again on
	 * every row that holds it.
	 */
	private IDIFUser getUser(String username) throws IdentityManagerException {
		Map<String, IDIFUser> cachedUsers;
		IDIFUser 			  userInCache = null;
		
		cachedUsers = (Map<String, IDIFUser>) session.getAttribute(USERS_CACHE_FOR_CALCFIELD);
		
		if (cachedUsers == null) {
			cachedUsers = new HashMap<String, IDIFUser>();
			session.addAttribute(USERS_CACHE_FOR_CALCFIELD, cachedUsers);
		}
		
		userInCache = cachedUsers.get(username);
		if (userInCache == null) {
			userInCache = DIFIoCRegistry.getRegistry().getImplementation(IIdentityManager.class).getUser(username);
			if (userInCache != null) {
				cachedUsers.put(username, userInCache);
			}
		}
		return userInCache;
	}
	
	/**
	 * Returns null when the user is not found or when any lookup or property read throws. The
	 * exception is printed, not rethrown, so one failing row gives an empty value instead of an
	 * error.
	 */
	public String getValue(Object record, String calcFieldID) {
		IBeanAttributes bean = (IBeanAttributes) record;
		
		try {
			IDIFUser user = getUser(bean.getAttributeAsString(userIDField));
			if (user == null) {
				return null;
			}
			// The profile attribute is mapped, not read: a profile ID of AccountAdministrators in
			// any letter case yields a, and any other yields bo.
			if("profile".equalsIgnoreCase(desiredUserAttribute)){
				return ("AccountAdministrators".equalsIgnoreCase(user.getProfileID()) ) ? "a" : "bo";
			}
			// Any other name is read as a bean property through Commons BeanUtils, so email calls
			// getEmail() and returns the value converted to a string.
			return BeanUtils.getProperty(user, desiredUserAttribute);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
}
