/*
 * Holds three enums of fixed values for the mail list code. The two consent enums give each
 * constant a string id, read through getId, that equals the constant's own name.
 */
package pt.bratevex.mailnet.entities.mail;

public class MailnetConstants {
	
	public static enum CONSENT_STATUS{
		
		CONSENT_AUTHORIZED_ALL_USERS("CONSENT_AUTHORIZED_ALL_USERS"),
		
		CONSENT_DISABLE("CONSENT_DISABLE"),
		
		CONSENT_ENABLE("CONSENT_ENABLE"),
		
		NO_CONSENTS("NO_CONSENTS")
		;
		private String id;
		
		private CONSENT_STATUS(String id){
			this.id = id;
		}
		
		public String getId(){
			return id;
		}
		
	}
	
	public static enum RECIPIENT_CONSENT_STATUS{
		
		ACTIVE("ACTIVE"),
		
		ALL("ALL"),
		
		GIVEN("GIVEN"),
		
		INACTIVE("INACTIVE"),
		
		NOT_GIVEN("NOT_GIVEN")
		;
		private String id;
		
		private RECIPIENT_CONSENT_STATUS(String id){
			this.id = id;
		}
		
		public String getId(){
			return id;
		}
		
	}
	
	/**
	 * Unlike the two enums above, this enum has no id field.
	 */
	public static enum SEND_TYPE {
		BCC,
		
		CC,
		
		TO;
	}
	
	

}
