package com.pelvaro.wing.core.xmlclient;

import com.pelvaro.authentication.tokens.AccessToken;
import com.pelvaro.wing.SourceIOException;
import com.pelvaro.wing.config.STAGroup;
import com.pelvaro.wing.types.ServiceAddress;
import com.pelvaro.wing.types.ServiceAddressTicket;

/**
 * Client side object for the "STA Protocol", used to obtain tickets
 * from STA servers.  Redundant addresses of the STA servers allow
 * failures of individual servers to be survived.
 * <p>
 * Each STA server is addressed by a URL of the form HTTP-R://host:port/TAScript.
 *    e.g. HTTP-R://sta1.example/TAscript
 *         HTTP-R://sta2.example/TAscript
 */
public interface STAClient {

    /**
     * Get a ticket from an STA server.
     *
     * @param group the STA group.
     * @param icaAddress the address of the server that the client wishes to connect to.
     * @param cgpAddress the address of the CGP server that the client wishes to bootstrap from.
     * @param cgpPort the port of the CGP server that the client wishes to bootstrap from.
     * @param sslRelayAddress The IP address of the SSL Relay server that the client wishes to connect to.
     * @param accessToken the user's access credentials.
     * @param dataForTicket custom data to be associated with the ticket.
     * @param refreshable indicates whether the ticket needs to be "refreshable" or "non refreshable"
     * @param redundant indicates whether the ticket needs to contain redundant addresses.
     * @return ticket
     * @throws  SourceIOException if no functioning STA could be found
     */
    public ServiceAddressTicket getTicket(STAGroup group,
                  ServiceAddress icaAddress,
                  ServiceAddress cgpAddress,
                  ServiceAddress cgpPort,
                  ServiceAddress sslRelayAddress,
                  AccessToken accessToken,
                  String dataForTicket,
                  boolean refreshable,
                  boolean redundant) throws SourceIOException;

    /**
     * Releases the client's resources. STAClientImpl disposes here the IOConfig passed to its
     * constructor, so that IOConfig must not be shared with code that outlives this client. A
     * second call does nothing in STAClientImpl, and a later getTicket there throws
     * IllegalStateException because its IOConfig is gone.
     */
    public void dispose();
}
