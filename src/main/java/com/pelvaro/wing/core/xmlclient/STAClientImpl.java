package com.pelvaro.wing.core.xmlclient;

import com.pelvaro.authentication.AccountIdentity;
import com.pelvaro.authentication.tokens.AccessToken;
import com.pelvaro.wing.MessageType;
import com.pelvaro.wing.SourceIOException;
import com.pelvaro.wing.StaticEnvironmentAdaptor;
import com.pelvaro.wing.config.STAGroup;
import com.pelvaro.wing.core.xmlclient.transactions.sta.STATicketTransaction;
import com.pelvaro.wing.core.xmlclient.types.TransactionStatusException;
import com.pelvaro.wing.core.xmlclient.types.WireException;
import com.pelvaro.wing.core.xmlclient.util.URL;
import com.pelvaro.wing.types.ServiceAddress;
import com.pelvaro.wing.types.ServiceAddressTicket;
import com.pelvaro.wing.util.LocalizableString;
import com.pelvaro.wing.util.serviceselector.ServicePool;
import com.pelvaro.wing.util.serviceselector.ServiceSelector;
import com.pelvaro.wing.util.serviceselector.ServiceSelectorType;

import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Implementation of STAClient.
 */
public class STAClientImpl implements STAClient {

    final static private String TICKET_SEPARATOR = ";";

    final static private String STA_VERSION1 = "STA-v1";
    final static private String STA_VERSION4 = "STA-v4";

    final static private String PROTOCOL = "ICA";

    /* this is used when there is no non-anonymous acct name */
    final static private String ANONYMOUS = "Anonymous";

    /**
     * Strings to add to requests if using v4 tickets */
    final static private String VALUENAME_ICA_ADDRESS = "ICAAddress";

    final static private String VALUENAME_CGP_ADDRESS = "CGPAddress";

    final static private String VALUENAME_SSLRELAY_ADDRESS = "SSLRelayAddress";

    final static private String VALUENAME_XDATA = "XData";

    final static private String VALUENAME_REFRESHABLE = "Refreshable";

    final static private String RESBUNDLE = "xmlclient_strings";

    private IOConfig ioconfig;

    private StaticEnvironmentAdaptor envAdaptor;

    /* If false, we won't attempt to request v4 tickets */
    private boolean v4TicketCapable;

    /**
     * Maps each STAGroup to its ServicePool. Every access is under synchronized(servicePools), and
     * entries are never removed, so each group keeps one pool for the client's lifetime.
     */
    private HashMap servicePools;

    /* String prefix used when logging failure messages */
    private LocalizableString STAFailMessage;

    /**
     * Constructor for the STAClient.
     *
     * @param ioconfig IO Layer configuration parameters
     * @param envAdaptor static environment object
     */
    public STAClientImpl(IOConfig ioconfig, StaticEnvironmentAdaptor envAdaptor) {
        this.ioconfig = ioconfig;
        this.envAdaptor = envAdaptor;

        // Starts true and is set false the first time an STA rejects a v4 request. It is never
        // reset, so from then on every group gets v1 requests.
        v4TicketCapable = true;

        servicePools = new HashMap(5);

        STAFailMessage = new LocalizableString(
            envAdaptor.getResourceBundleFactory(RESBUNDLE),
            "STAClientImpl.STAFailed");
    }

    /**
     * Retrieve the ServiceSelector for a given STAGroup. This method
     * manages a set of ServicePools associated with given STAGroups,
     * and will create a new ServicePool if necessary.
     *
     * @param group The STAGroup that will serve as the key into our
     *              ServicePool map.
     *
     * @return The ServiceSelector corresponding to the given STAGroup.
     */
    private ServiceSelector getServiceSelector(STAGroup group) {

        ServiceSelector s;

        // Lookup and insert happen under one lock, so concurrent calls for the same group share
        // one pool instead of each creating its own.
        synchronized (servicePools) {

            ServicePool pool = (ServicePool)servicePools.get(group);

            if(pool == null) {
                pool = new ServicePool(
                               (group.getUseLoadBalancing()
                                      ? ServiceSelectorType.LOAD_BALANCER
                                      : ServiceSelectorType.FAILOVER),
                               group.getSTAURLs(),
                               group.getBypassDuration());

                // The key is a new STAGroup built from group, not the caller's object. The get
                // above finds it only through STAGroup equality, not identity.
                servicePools.put(new STAGroup(group),pool);
            }

            s = pool.getServiceSelector();
        }

        return s;
    }

    /* See STAClient.getTicket.
     */
    public ServiceAddressTicket getTicket(
                                    STAGroup group,
                                    ServiceAddress icaAddress,
                                    ServiceAddress cgpAddress,
                                    ServiceAddress cgpPort,
                                    ServiceAddress sslRelayAddress,
                                    AccessToken accessToken,
                                    String dataForTicket,
                                    boolean refreshable,
                                    boolean redundant) throws SourceIOException {

        // cgpAddress, cgpPort and sslRelayAddress may be null; the others are required. After
        // dispose, ioconfig is null and every call fails at the check below.
        if (icaAddress == null || accessToken == null || dataForTicket == null) {
            throw new IllegalArgumentException(
                "STAClient cannot have null arguments for getTicket");
        }

        if (group == null) {
            throw new IllegalStateException(
                "Need to set STAs before getting ticket"
            );
        }

        if (ioconfig == null) {
            throw new IllegalStateException(
                "Need to set IOConfig before getting ticket");
        }

        // Without an account identity, both the user name and the domain in the connection
        // document are "Anonymous".
        String accountName = ANONYMOUS;
        String authorityID = ANONYMOUS;
        AccountIdentity acctIdentity = accessToken.getAccountIdentity();
        if (acctIdentity != null) {
            accountName = acctIdentity.getAccount("");
            authorityID = acctIdentity.getAuthority("");
        }
        /* use the new tickets for refreshable or redundant addresses */
        boolean v4Tickets = refreshable || redundant;
        String ctxConnInfoDoc = generateCtxConnInfoDoc(
                        icaAddress, accountName, authorityID, dataForTicket,
                        PROTOCOL);

        /* List of arrays, each of which is a triplet consisting of:
         *   1. ticket version number
         *   2. server authority ID
         *   3. actual ticket
         */
        List tickets = new LinkedList();

        ServiceSelector s = getServiceSelector(group);
        // The loop stops as soon as this many tickets are collected, so buildTicket sees one or
        // two entries.
        int desiredAddresses = redundant ? 2 : 1;

        try {
            /* keep trying addresses until we
             * 1. find enough (1 or 2) addresses
             * or
             * 2. run out of STAs to try and have at least one address.
             */
            while(tickets.size() < desiredAddresses) {
                /* if no TA servers could be located */
                String uri = (String)s.getService(tickets.isEmpty());
                // The selector has nothing left to offer. If one ticket is already held, which
                // only a redundant request can reach, it is returned alone rather than failing.
                // With none, the request fails.
                if(uri == null) {
                    if(!tickets.isEmpty()) {
                        break;
                    }

                    LocalizableString ls =
                        new LocalizableString(
                            envAdaptor.getResourceBundleFactory(RESBUNDLE),
                            "STAClientImpl.AllSTAsFailed");

                    envAdaptor.getDiagnosticLogger().log(MessageType.ERROR,ls);
                    throw new SourceIOException("No functioning STAs could be found");
                }

                try {
                    String[] ticket = tryTATransaction(
                                                uri, icaAddress,
                                                cgpAddress, cgpPort,
                                                sslRelayAddress,
                                                ctxConnInfoDoc,
                                                (v4Tickets & v4TicketCapable));

                    /* if the response couldn't be understood */
                    if(ticket == null) {
                        // A mismatched ticket or authority type counts as a failure, and continue
                        // skips markTried.
                        s.markFailed(uri);
                        continue;
                    }

                    s.markTried(uri);

                    /* add the ticket information to the list */
                    tickets.add(ticket);
                }
                catch(MalformedURLException mue) {
                    LocalizableString ls =
                        new LocalizableString(
                           envAdaptor.getResourceBundleFactory(RESBUNDLE),
                           "STAClientImpl.InvalidSTAAddress",
                           new Object[]{uri,STAFailMessage});

                    envAdaptor.getDiagnosticLogger().log(MessageType.ERROR,ls);
                    // A malformed STA URL is logged with the URL and marked failed, the same as an
                    // unreachable server.
                    s.markFailed(uri);
                }
                catch(WireException we) {
                    /* occurs if our v4 ticket request is not understood */
                    if (v4Tickets && v4TicketCapable &&
                        we.getErrorId().equals("CharlotteErrorBadRequest")) {
                        LocalizableString ls =
                            new LocalizableString(
                                envAdaptor.getResourceBundleFactory(RESBUNDLE),
                                "STAClientImpl.V4TicketsNotSupported",
                                uri);

                        envAdaptor.getDiagnosticLogger()
                                  .log(MessageType.INFORMATION,ls);
                        // This falls back to v1 for good. The uri is not marked failed, so the
                        // loop asks the selector again, now sending v1 requests.
                        v4TicketCapable = false;
                    }
                    else {
                        /* if the uri hasn't already been marked failed,
                         * log the error, then mark it failed
                         */
                        if(!s.isFailed(uri))
                            we.logException(uri,STAFailMessage,envAdaptor);
                        s.markFailed(uri);
                    }
                }
                catch(TransactionStatusException se) {
                    /* if the uri hasn't already been marked failed,
                     * log the error, then mark it failed
                     */
                    if(!s.isFailed(uri))
                        se.logException(uri,STAFailMessage,envAdaptor);
                    s.markFailed(uri);
                }
            }
        }
        finally {
            // Tried marks apply to this request only. Clearing them in finally keeps them out of
            // the next getTicket call, even when this one throws.
            s.clearTriedServices();
        }

        // tickets holds at least one entry here, because an empty list leaves the loop only by
        // throwing.
        return buildTicket(tickets,redundant);
    }

    /* Build the composite ticket whose syntax is
     *
     *  ";"<v> ";"<n1> ";"<t1> [";"<n2> ";"<t2>]
     *
     * where:
     *   <v> = version of the first ticket, or "42" if two tickets
     *         were obtained for a redundant request,
     *   <n1> = authority ID of 1st STA queried
     *   <t1> = first (and possibly only) ticket obtained from STA
     *   <n2> = authority ID of 2nd STA queried
     *   <t2> = 2nd ticket (if one was returned)
     */
    private ServiceAddressTicket buildTicket(List tickets,
                                             boolean redundant) {

        int ticketCount = tickets.size();
        Iterator i = tickets.iterator();
        // Each entry is {version, authority ID, ticket}. The list is never empty, so this first
        // next() always succeeds.
        String[] ticket = (String[])i.next();

        StringBuffer sb = new StringBuffer(TICKET_SEPARATOR);
        // For example, entries {"1","A","T1"} and {"1","B","T2"} on a redundant request give
        // ";42;A;T1;B;T2", and a single entry gives ";1;A;T1". A redundant request that got only
        // one ticket keeps that ticket's version.
        sb.append( (redundant && (ticketCount == 2)) ? "42" : ticket[0]);
        /* first ticket */
        sb.append(TICKET_SEPARATOR).append(ticket[1]);
        sb.append(TICKET_SEPARATOR).append(ticket[2]);

        /* if there was a second ticket */
        if(redundant && i.hasNext()) {
            ticket = (String[])i.next();
            /* second ticket chunk */
            sb.append(TICKET_SEPARATOR).append(ticket[1]);
            sb.append(TICKET_SEPARATOR).append(ticket[2]);
        }

        return new ServiceAddressTicket(sb.toString());
    }

    public void dispose() {
        if(ioconfig != null) {
            ioconfig.dispose();
            ioconfig = null;
        }
    }

    /* tryTATransaction - issue a ticket transaction on the STA server
     * @return
     *   a triplet of Strings [version, authority, ticket], or null if
     *   the returned ticket or authority type is not the requested one.
     */
    private String[] tryTATransaction(
        String uri, ServiceAddress icaAddress, ServiceAddress cgpAddress,
        ServiceAddress cgpPort, ServiceAddress sslRelayAddress,
        String ctxConnInfoDoc, boolean useV4Tickets)
                  throws MalformedURLException,
                         WireException,
                         TransactionStatusException {

        URL lurl = new URL(uri);
        // The authority ID type is always v1, for both v1 and v4 ticket requests.
        String cAuthID = STA_VERSION1; // v1 server authority type

        // The request path always gets a leading '/' in front of what getPath returns.
        STATicketTransaction task =
            new STATicketTransaction(
                ioconfig,
                lurl.getTransport(),
                lurl.getHost(),
                lurl.getPort(),
                '/' + lurl.getPath());

        String desiredAuthorityType;
        if (useV4Tickets) {
            desiredAuthorityType = STA_VERSION4;

            /* addresses and connection info for the ticket */
            Map ticketData = new HashMap();
            ticketData.put(VALUENAME_ICA_ADDRESS, icaAddress.getAddress());
            // CGP is sent as one "host:port" value, and only when both parts are present. For
            // example, addresses "h" and "p" give "h:p".
            if (cgpAddress != null && cgpPort != null) {
                StringBuffer sb = new StringBuffer();
                sb.append(cgpAddress.getAddress());
                sb.append(':');
                sb.append(cgpPort.getAddress());
                ticketData.put(VALUENAME_CGP_ADDRESS, sb.toString());
            }
            if (sslRelayAddress != null) {
                ticketData.put(VALUENAME_SSLRELAY_ADDRESS,
                               sslRelayAddress.getAddress());
            }
            ticketData.put(VALUENAME_XDATA, ctxConnInfoDoc);
            // we have to specifically ask for non-refreshing tickets
            ticketData.put(VALUENAME_REFRESHABLE, "false");
            task.setValues(ticketData);
            task.setRefreshable(Boolean.FALSE);
        }
        else {
            // not using v4 tickets so send only addr and xdata
            desiredAuthorityType = STA_VERSION1;
            // A v1 request carries only the ICA address and the connection document. CGP and SSL
            // Relay addresses are not sent.
            task.setData(icaAddress.getAddress());
            task.setXData(ctxConnInfoDoc);
        }

        task.setAllowedTicketType(desiredAuthorityType);
        task.setAllowedAuthorityIDType(cAuthID);
        task.Transact();

        // Both the ticket type and the authority type must match what was asked for. Otherwise the
        // result is logged and null is returned, which the caller treats as a failed STA.
        String ticketType = task.getTicketType();
        String authIDType = task.getAuthorityType();
        // If the STA wants to use something else then stop
        if (!desiredAuthorityType.equals(ticketType) ||
            !cAuthID.equals(authIDType))
        {
            LocalizableString ls = new LocalizableString(
                 envAdaptor.getResourceBundleFactory(RESBUNDLE),
                 "STAClientImpl.BadTicket",
                 new Object[]{uri,STAFailMessage,
                              desiredAuthorityType, ticketType,
                              cAuthID, authIDType});

            envAdaptor.getDiagnosticLogger().log(MessageType.ERROR,ls);
            return null;
        }

        return new String[] { task.getTicketVersion(),
                              task.getAuthorityID(),
                              task.getTicket() };
    }

    /**
     * Builds the CtxConnInfo XML document sent as ticket data.
     */
    private static String generateCtxConnInfoDoc(ServiceAddress serverAddress,
        String userName, String userDomain, String applicationName,
        String protocole) {

        // Every value goes through escape, so none may be null. For example, user name "a&b"
        // becomes <UserName>a&amp;b</UserName>.
        String s = "<?xml version=\"1.0\"?>" +
            "<!--DOCTYPE CtxConnInfoProtocol SYSTEM \"CtxConnInfo.dtd\"-->" +
            "<CtxConnInfo version=\"1.0\">";
        s += "<ServerAddress>" + escape(serverAddress.getAddress()) +
            "</ServerAddress>";
        s += "<UserName>" + escape(userName) + "</UserName>";
        s += "<UserDomain>" + escape(userDomain) + "</UserDomain>";
        s += "<ApplicationName>" + escape(applicationName) +
            "</ApplicationName>";
        s += "<Protocol>" + escape(protocole) + "</Protocol>";
        s += "</CtxConnInfo>";
        return s;
    }

    /**
     * Escapes XML special characters.
     */
    private static String escape(String s) {
        // Replaces the five XML special characters with entity references, so "a<b" gives
        // "a&lt;b". All other characters pass through unchanged, and a null argument throws
        // NullPointerException.
        StringBuffer buf = new StringBuffer();

        for (int i=0; i<s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
             case '<':
                 buf.append('&');
                 buf.append('l');
                 buf.append('t');
                 buf.append(';');
                 break;

             case '>':
                 buf.append('&');
                 buf.append('g');
                 buf.append('t');
                 buf.append(';');
                 break;

             case '"':
                 buf.append('&');
                 buf.append('q');
                 buf.append('u');
                 buf.append('o');
                 buf.append('t');
                 buf.append(';');
                 break;

             case '&':
                 buf.append('&');
                 buf.append('a');
                 buf.append('m');
                 buf.append('p');
                 buf.append(';');
                 break;

             case '\'':
                 buf.append('&');
                 buf.append('a');
                 buf.append('p');
                 buf.append('o');
                 buf.append('s');
                 buf.append(';');
                 break;

             default:
                 buf.append(c);
                 break;
            }
        }
        return buf.toString();
    }
}
