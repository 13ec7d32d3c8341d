package com.pelvaro.wing.core.xmlclient.util;

import com.pelvaro.wing.types.AccessConditions;
import com.pelvaro.xml.NFuseProtocol.SessionContext;
import com.pelvaro.xml.NFuseProtocol.SessionContextEntry;

import java.util.ArrayList;

/**
 * This class contains AccessConditions utility methods.
 */
public class AccessConditionsConverter {

	public static final String KEY_SESSION_PROD_TYPE = "Citrix.SessionProductType";
	public static final String KEY_SESSION_PROD_VERSION = "Citrix.SessionProductVersion";
	public static final String KEY_FARM_NAME = "Citrix.FarmName";
	public static final String KEY_FARM_ID = "Citrix.FarmID";
	public static final String KEY_SESSION_ID = "Citrix.SessionID";
	public static final String KEY_CONDITION = "Citrix.Condition";

	public static final String VAL_PROD_TYPE = "MSAM";
	public static final String VAL_PROD_VERSION = "1";

	private AccessConditionsConverter() {
	}

	/**
	 * Converts an instance of AccessConditions into an instance of NFuseProtocol SessionContext.
	 * @param ac The AccessConditions object to convert
	 * @return The converted SessionContext object, or null if ac is null
	 */
	static public final SessionContext accessConditionsToNFuseSessionContext(final AccessConditions ac){
		if(ac == null){return null;}
		return accessConditionsToSessionContext(ac).getNFuseSessionContext();
	}

	/**
	 * Converts an instance of AccessConditions into an instance of MachineControlProtocol SessionContext.
	 * @param ac The AccessConditions object to convert
	 * @return The converted SessionContext object, or null if ac is null
	 */
	static public final com.pelvaro.xml.MachineControlProtocol.SessionContext accessConditionsToMachineControlSessionContext(final AccessConditions ac){
		if(ac == null){return null;}
		return accessConditionsToSessionContext(ac).getMachineControlSessionContext();
	}

	/**
	 * Converts an instance of AccessConditions into a SessionContextAdaptor to be
	 * converted by the caller into some other XML type.
	 * @param ac The AccessConditions object to convert
	 * @return The converted SessionContextAdaptor object
	 */
	static private final SessionContextAdaptor accessConditionsToSessionContext(final AccessConditions ac) {
		SessionContextAdaptor adaptor = new SessionContextAdaptor();
		adaptor.addEntry(KEY_SESSION_PROD_TYPE, VAL_PROD_TYPE);
		adaptor.addEntry(KEY_SESSION_PROD_VERSION, VAL_PROD_VERSION);
		adaptor.addEntry(KEY_FARM_NAME, ac.getFarmName());
		adaptor.addEntry(KEY_FARM_ID, ac.getFarmId());
		adaptor.addEntry(KEY_SESSION_ID, ac.getSessionId());
		String[] conditions = ac.getConditions();
		if(conditions!=null) {
			for(int i=0; i<conditions.length; ++i) {
				adaptor.addEntry(KEY_CONDITION, conditions[i]);
			}
		}
		return adaptor;
	}

	/**
	 * This class collects session context key-value pairs and converts them
	 * into the protocol specific XML objects.
	 */
	static private class SessionContextAdaptor {
		/**
		 * The internal data store for the information about the session context XML object.
		 */
		private ArrayList entries = new ArrayList(20);
		/**
		 * Create an empty SessionContextAdaptor containing no SessionContext data.
		 */
		public SessionContextAdaptor() {
		}

		/**
		 * Adds a SessionContextEntry to the session context array.
		 * @param key The key of the key-value pair to add
		 * @param value The value of the key-value pair to add
		 */
		public void addEntry(String key, String value) {
			entries.add(new String[]{key,value});
		}

		/**
		 * Returns a SessionContext object (NFuseProtocol) containing all the SessionContextEntry
		 * entries in a SessionContextEntry[] object, in the order they were added.
		 * @return The generated SessionContext object
		 */
		public SessionContext getNFuseSessionContext() {
			SessionContext sessionContext = new SessionContext();
			SessionContextEntry[] sceList = new SessionContextEntry[entries.size()];
			for(int i=0; i<entries.size(); ++i) {
				String[] kvPair = (String[])entries.get(i);
				sceList[i] = new SessionContextEntry();
				sceList[i].name = kvPair[0];
				sceList[i].SessionContextEntry = kvPair[1];
			}
			sessionContext.SessionContextEntry = sceList;
			return sessionContext;
		}

		/**
		 * Returns a SessionContext object (MachineControlProtocol) containing all the SessionContextEntry
		 * entries in a SessionContextEntry[] object, in the order they were added.
		 * @return The generated SessionContext object
		 */
		public com.pelvaro.xml.MachineControlProtocol.SessionContext getMachineControlSessionContext() {
			com.pelvaro.xml.MachineControlProtocol.SessionContext sessionContext = new com.pelvaro.xml.MachineControlProtocol.SessionContext();
			com.pelvaro.xml.MachineControlProtocol.SessionContextEntry[] sceList = new com.pelvaro.xml.MachineControlProtocol.SessionContextEntry[entries.size()];
			for(int i=0; i<entries.size(); ++i) {
				String[] kvPair = (String[])entries.get(i);
				sceList[i] = new com.pelvaro.xml.MachineControlProtocol.SessionContextEntry();
				sceList[i].name = kvPair[0];
				sceList[i].SessionContextEntry = kvPair[1];
			}
			sessionContext.SessionContextEntry = sceList;
			return sessionContext;
		}
	}
}
