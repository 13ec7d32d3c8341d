/*
 * Static helpers that log a localized error through an environment's diagnostic logger and pack
 * tag/ticket string pairs into an NFuse Tickets object.
 */
package com.pelvaro.wing.core.xmlclient.util;

import com.pelvaro.wing.MessageType;
import com.pelvaro.wing.StaticEnvironmentAdaptor;
import com.pelvaro.wing.util.LocalizableString;
import com.pelvaro.xml.NFuseProtocol.Ticket;
import com.pelvaro.xml.NFuseProtocol.Tickets;

import java.util.Iterator;
import java.util.List;

/**
 * This class contains a set of static utilities used to
 * help get common information and handle common tasks in the 
 * management interface.
 */
public class Utilities {

	private Utilities() {
	}
	
	public static void logEventLogMessage(StaticEnvironmentAdaptor environment, String sourceName, String messageId, Object[] params) {
		LocalizableString text = new LocalizableString (environment.getResourceBundleFactory(sourceName), messageId, params);
		// Every message from this helper is logged at ERROR level, whatever its id.
		environment.getDiagnosticLogger().log(MessageType.ERROR, text);
	}

	/**
	 * Each list element must be a String[] with the tag at index 0 and the ticket at index 1; a
	 * null or empty list returns null rather than an empty Tickets.
	 */
	public static Tickets ticketsAndTagsFromList(List tickets) {
		if(tickets != null && tickets.size() > 0) {
			Tickets ticketsInfo = new Tickets();
			ticketsInfo.Ticket = new Ticket[tickets.size()];
			int i=0;
			for (Iterator iterator = tickets.iterator(); iterator.hasNext();i++) {
				String[] pair = (String[]) iterator.next();
				ticketsInfo.Ticket[i] = new Ticket();
				ticketsInfo.Ticket[i].tag = pair[0];
				ticketsInfo.Ticket[i].Ticket = pair[1];
			}
			return ticketsInfo;
		}
		return null;
	}
}
