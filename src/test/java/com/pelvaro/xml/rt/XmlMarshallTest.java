/*
 * Runs NFuseProtocolMarshaller both ways: a nested RequestTicket is written, checked as text and
 * read back, a response document is read into its messages, and bad input must throw
 * XmlMarshallException, whose isBadXml flag tells text that is not XML from XML that cannot be
 * mapped.
 */
package com.pelvaro.xml.rt;

import static org.junit.jupiter.api.Assertions.*;

import com.pelvaro.xml.NFuseProtocol.*;
import java.nio.charset.StandardCharsets;
import org.junit.jupiter.api.Test;

class XmlMarshallTest
{
	/**
	 * The two numbers become the root's version attribute "5.1".
	 */
	private final NFuseProtocolMarshaller marshaller = new NFuseProtocolMarshaller (5, 1);

	@Test
	void requestIsWrittenAndReadBack () throws Exception
	{
		RequestTicket request = new RequestTicket ();
		request.TicketTag = "tag";
		request.Credentials = new Credentials ();
		request.Credentials.UserName = "alice";
		request.Credentials.Domain = new Domain ();
		request.Credentials.Domain.type = "NT";
		request.Credentials.Domain.Domain = "CORP";
		request.Credentials.ID = new ID[] { new ID (), new ID () };
		request.Credentials.ID[0].ID = "S-1";
		request.Credentials.ID[1].ID = "S-2";

		byte[] bytes = marshaller.marshall (request);
		String text = new String (bytes, StandardCharsets.UTF_8);
		assertTrue (text.startsWith ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"), text);
		assertTrue (text.contains ("<NFuseProtocol version=\"5.1\"><RequestTicket>"), text);
		assertTrue (text.contains ("<Domain type=\"NT\">CORP</Domain>"), text);
		// TimetoLive was never set, so it gets no element and reads back as null.
		assertFalse (text.contains ("TimetoLive"), text);

		XmlMessage[] read = marshaller.unmarshall (bytes);
		// The result holds each message followed by a null: one RequestTicket gives length 2.
		assertEquals (2, read.length);
		assertNull (read[1]);
		RequestTicket back = (RequestTicket) read[0];
		assertEquals ("tag", back.TicketTag);
		assertNull (back.TimetoLive);
		assertEquals ("alice", back.Credentials.UserName);
		assertEquals ("NT", back.Credentials.Domain.type);
		assertEquals ("CORP", back.Credentials.Domain.Domain);
		assertEquals ("S-2", back.Credentials.ID[1].ID);
		assertEquals (2, back.Credentials.ID.length);
	}

	@Test
	void responseDocumentGivesMessagesInOrderThenNull () throws Exception
	{
		XmlMessage[] read = marshaller.unmarshall (("<?xml version=\"1.0\"?><NFuseProtocol version=\"5.1\">"
				+ "<ResponseValidateCredentials><ShowPasswordExpiryWarning>true</ShowPasswordExpiryWarning>"
				+ "<DaysUntilPasswordExpiry> 3 </DaysUntilPasswordExpiry></ResponseValidateCredentials>\n"
				+ "<ResponseTicket><Ticket>T1</Ticket></ResponseTicket></NFuseProtocol>").getBytes (StandardCharsets.UTF_8));
		assertEquals (3, read.length);
		ResponseValidateCredentials first = (ResponseValidateCredentials) read[0];
		assertTrue (first.ShowPasswordExpiryWarning);
		// The spaces around 3 are trimmed before the int is parsed.
		assertEquals (3, first.DaysUntilPasswordExpiry);
		assertEquals ("T1", ((ResponseTicket) read[1]).Ticket);
		assertNull (read[2]);
	}

	@Test
	void badDocumentsGiveTheError ()
	{
		// A status line is not XML; the next two parse but fail on an unknown message element and
		// a non-numeric int.
		assertTrue (fails ("HTTP/1.1 500 not xml").isBadXml ());
		assertFalse (fails ("<NFuseProtocol version=\"5.1\"><ResponseNothing/></NFuseProtocol>").isBadXml ());
		assertFalse (fails ("<NFuseProtocol><ResponseValidateCredentials><DaysUntilPasswordExpiry>x"
				+ "</DaysUntilPasswordExpiry></ResponseValidateCredentials></NFuseProtocol>").isBadXml ());
	}

	private XmlMarshallException fails (String document)
	{
		return assertThrows (XmlMarshallException.class,
				() -> marshaller.unmarshall (document.getBytes (StandardCharsets.UTF_8)));
	}
}
