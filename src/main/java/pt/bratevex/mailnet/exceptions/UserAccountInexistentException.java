/*
 * Business exception raised when a user has no account, carrying the IDIFContext it came from.
 * Each constructor passes the message and cause to the superclass, then stores the context.
 */
package pt.bratevex.mailnet.exceptions;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.exception.AbstractCustomBusinessException;

/**
 * Exception for a user with no associated account. Carries the IDIFContext in which it occurred.
 */
public class UserAccountInexistentException extends AbstractCustomBusinessException {

	private static final long serialVersionUID = 1120934514453714926L;
	
	/**
	 * Settable after construction through setDifContext, so a handler can attach or replace the
	 * context.
	 */
	private IDIFContext difContext;
	
	public UserAccountInexistentException(Exception nestedThrowable, IDIFContext difContext) {
		super(nestedThrowable);
		this.difContext = difContext;
	}

	public UserAccountInexistentException(String msg, Exception nestedThrowable, IDIFContext difContext) {
		super(msg, nestedThrowable);
		this.difContext = difContext;
	}

	public UserAccountInexistentException(String msg, IDIFContext difContext) {
		super(msg);
		this.difContext = difContext;
	}

	public IDIFContext getDIFContext() {
		return difContext;
	}

	public void setDifContext(IDIFContext difContext) {
		this.difContext = difContext;
	}

}
