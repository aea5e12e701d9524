package pt.bratevex.mailnet.entities.mail.calcfields;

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
 * Calc fields caches {@link IDIFUser} objects for further use in other calc fields 
 *
 *
 */
public class DIFUserCacheDetailsCalcField extends AbstractCalcField {

	private static final String ALL_USERS_CACHE_FOR_CALCFIELD = "AllUsersCacheForCalcField";

	private static final String USERS_CACHE_FOR_CALCFIELD = "UsersCacheForCalcField";

	/**
	 * Return all users in this DIF instance using a cache
	 *
	 * @param session
	 * @return
	 * @throws IdentityManagerException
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
	 * Updates the given user in local cache as it may have been updated
	 *
	 * @param session
	 * @param user
	 */
	public static void updateUserInCache(IDIFSession session, IDIFUser user) {

		Map<String, IDIFUser> cachedUsers = (Map<String, IDIFUser>) session.getAttribute(USERS_CACHE_FOR_CALCFIELD);
		if (cachedUsers != null) {
			cachedUsers.put(user.getID(), user);
		}
		cachedUsers = (Map<String, IDIFUser>) session.getAttribute(ALL_USERS_CACHE_FOR_CALCFIELD);
		if (cachedUsers != null) {
			cachedUsers.put(user.getID(), user);
		}
	}

	/**
	 * The DIF session
	 */
	private IDIFSession session;

	/**
	 * The property to extract from the user object
	 */
	private String      desiredUserAttribute;

	/**
	 * The property on the data object used to retrieve the user id used to get cache from
	 */
	private String      userIDField;

	public DIFUserCacheDetailsCalcField(IDIFSession session, String desiredUserAttribute) {
		this(session, "username", desiredUserAttribute);
	}

	public DIFUserCacheDetailsCalcField(IDIFSession session, String userIDField, String desiredUserAttribute) {
		this.session = session;
		this.userIDField = userIDField;
		this.desiredUserAttribute = desiredUserAttribute;

	}

	@Override
	public String getOrderByField() {
		return null;
	}

	/**
	 * Return the desired user using a cache
	 *
	 * @param username
	 * @return
	 * @throws IdentityManagerException
	 */
	private IDIFUser getUser(String username) throws IdentityManagerException {
		Map<String, IDIFUser> cachedUsers = (Map<String, IDIFUser>) session.getAttribute(USERS_CACHE_FOR_CALCFIELD);
		IDIFUser userInCache = null;

		if (cachedUsers == null) {
			cachedUsers = new HashMap<>();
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

	@Override
	public String getValue(Object record, String calcFieldID) {
		IBeanAttributes bean = (IBeanAttributes) record;

		try {
			IDIFUser user = getUser(bean.getAttributeAsString(this.userIDField));

			if (user == null) {
				return null;
			}

			if ("profile".equalsIgnoreCase(desiredUserAttribute)) {
				return "AccountAdministrators".equalsIgnoreCase(user.getProfileID()) ? "a" : "bo";
			}
			else {
				return BeanUtils.getProperty(user, this.desiredUserAttribute);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

}
