package com.pelvaro.wing.core.xmlclient.util;

import com.pelvaro.authentication.AccountIdentity;
import com.pelvaro.authentication.tokens.AccessToken;
import com.pelvaro.authentication.tokens.AllUserToken;
import com.pelvaro.authentication.tokens.GuestToken;
import com.pelvaro.authentication.tokens.NDSCredentials;
import com.pelvaro.authentication.tokens.PasswordBasedToken;
import com.pelvaro.authentication.tokens.SIDBasedToken;
import com.pelvaro.authentication.tokens.SupportsSidEnumeration;
import com.pelvaro.authentication.tokens.UPNCredentials;
import com.pelvaro.authentication.tokens.UserDomainPasswordCredentials;
import com.pelvaro.wing.core.xmlclient.types.TransactionStatusException;
import com.pelvaro.wing.util.CitrixCodec;
import com.pelvaro.wing.util.Strings;
import com.pelvaro.xml.AdminProtocol.Domain;
import com.pelvaro.xml.AdminProtocol.RequestChangePassword;
import com.pelvaro.xml.NFuseProtocol.Credentials;

import java.io.UnsupportedEncodingException;

/**
 * This class contains AccessToken utility methods.
 */
public class AccessTokenConverter {
	
    private AccessTokenConverter() {
    }

    /**
     * Converts an AccessToken to Credentials with password encoding, SIDs and no link validation
     */
    static public final Credentials accessTokenToNFuseCredentials( AccessToken at )
            throws TransactionStatusException {
        return accessTokenToNFuseCredentials( at, false, true, true );
    }

    /**
     * Converts an AccessToken to Credentials with password encoding
     * @param at the token to convert
     * @param validate if the links are to be validated
     * @param sids if SIDS are included
     */
    static public final Credentials accessTokenToNFuseCredentials( AccessToken at, boolean validate, boolean sids )
            throws TransactionStatusException {
        return accessTokenToNFuseCredentials( at, validate, sids, true );
    }

    /**
     * Converts an AccessToken to Credentials
     * @param at the token to convert
     * @param validate if the links are to be validated
     * @param sids if SIDS are included
     * @param encoded TRUE if the password should be encoded
     * @return an NFuseProtocol Credentials object containing the AccessToken's data,
     * or null for an AllUserToken
     */
    static public final Credentials accessTokenToNFuseCredentials( final AccessToken at, boolean validate, boolean sids, boolean encoded )
            throws TransactionStatusException {
        CredentialsAdaptor credentials = accessTokenToCredentials( at, validate, sids, encoded );
        if ( credentials == null ) {
            return null;
        }
        return credentials.getNFuseCredentials();
    }

    /**
     * Converts an AccessToken to Credentials (MachineControl) with password encoding.
     * @param at the token to convert
     * @param validate if the links are to be validated
     * @param sids if SIDS are included
     * @return a MachineControlProtocol Credentials object containing the AccessToken's data,
     * or null for an AllUserToken
     */
    static public final com.pelvaro.xml.MachineControlProtocol.Credentials accessTokenToMachineControlCredentials( final AccessToken at, boolean validate, boolean sids )
            throws TransactionStatusException {
        CredentialsAdaptor credentials = accessTokenToCredentials( at, validate, sids, true );
        if ( credentials == null ) {
            return null;
        }
        return credentials.getMachineControlCredentials();
    }

    /**
     * Converts an AccessToken to a CredentialsAdaptor.
     * @param at the token to convert
     * @param validate if the links are to be validated
     * @param sids if SIDS are included
     * @param encoded TRUE if the password should be encoded
     * @return a component independent class containing the AccessToken's data that need to be
     *         converted to a specific component using the CredentialsAdaptor, or null for an
     *         AllUserToken.
     */
    private static final CredentialsAdaptor accessTokenToCredentials( final AccessToken at, boolean validate, boolean sids,
            boolean encoded )
            throws TransactionStatusException {
        CredentialsAdaptor adaptor = new CredentialsAdaptor();

        String pwd = null;

        if ( at instanceof AllUserToken )
        {
            return null;
        }
        else if ( at instanceof GuestToken )
        {
            adaptor.setAnonymousUser( "" );
        }
        else if ( at instanceof NDSCredentials )
        {
            NDSCredentials ndsCreds = (NDSCredentials)at;
            adaptor.setUsername( ndsCreds.getName() );
            adaptor.setDomainType( "NDS" );
            adaptor.setDomain( ndsCreds.getTree() );
            pwd = ndsCreds.getPassword();
        }
        else if ( validate )
        {
            adaptor.setLinkAuthenticated( "" );
        }
        else if ( at instanceof UPNCredentials )
        {
            UPNCredentials upnCreds = (UPNCredentials)at;
            adaptor.setUsername( upnCreds.getUPN() );
            adaptor.setDomainType( "NT" );
            adaptor.setDomain( "" );
            pwd = upnCreds.getPassword();
        }
        else if ( at instanceof UserDomainPasswordCredentials )
        {
            UserDomainPasswordCredentials userDpCreds = (UserDomainPasswordCredentials)at;
            adaptor.setUsername( userDpCreds.getUser() );
            adaptor.setDomainType( "NT" );
            adaptor.setDomain( userDpCreds.getDomain() );
            pwd = userDpCreds.getPassword();
        }
        else if ( at instanceof SupportsSidEnumeration )
        {
            SIDBasedToken sidBasedCreds = (SIDBasedToken)at;
            addIDElements( adaptor, sidBasedCreds, sids );
        }

        // create the Password block
        if ( encoded && ( pwd != null ) )
        {
            adaptor.setPasswordEncoding( "ctx1" );
            adaptor.setPassword( ctx1ScramblePassword( pwd ) );
        }

        return adaptor;
    }

    private static void addIDElements( CredentialsAdaptor adaptor, SIDBasedToken creds, boolean sids ) throws TransactionStatusException
    {
        adaptor.addId( "SAM", ((AccessToken)creds).getUserIdentity() );

        if ( sids )
        {
            if ( ( creds.getUserSid() != null ) && ( creds.getGroupSids() != null ) )
            {
                // user sid
                adaptor.addId( "SID", creds.getUserSid() );

                // add group sids from token members, if there are any
                String groupSids[] = creds.getGroupSids();
                for ( int i = 0; i < groupSids.length; i++ )
                {
                    adaptor.addId( "SID", groupSids[i] );
                }
            }
            else
            {
                throw new TransactionStatusException( "SidEnumerationFailed" );
            }
        }
    }

    static public AccessToken credentialsToAccessToken( Credentials credentials )
    {
        return credentialsToAccessToken( new CredentialsAdaptor( credentials ) );
    }

    static public AccessToken credentialsToAccessToken( com.pelvaro.xml.PNAgentProtocol.Credentials credentials )
    {
        return credentialsToAccessToken( new CredentialsAdaptor( credentials ) );
    }

    static public AccessToken credentialsToAccessToken( com.pelvaro.xml.MachineControlProtocol.Credentials credentials )
    {
        return credentialsToAccessToken( new CredentialsAdaptor( credentials ) );
    }

    static private AccessToken credentialsToAccessToken( CredentialsAdaptor credentials )
    {
        AccessToken at = null;

        if ( credentials.getAnonymousUser() != null )
        {
            at = new GuestToken();
        }
        else if ( ( credentials.getUsername() == null ) && ( credentials.getPassword() == null )
                && ( credentials.getDomain() == null ) )
        {
            // username and domain is not provided -- possibly guest access
            at = new GuestToken();
        }
        else
        {
            String domain = "";
            String domainType = null;
            if ( credentials.getDomain() != null )
            {
                domain = credentials.getDomain();
                domainType = credentials.getDomainType();
            }

            String pwd = "";
            if ( credentials.getPassword() != null )
            {
                if ( "ctx1".equals( credentials.getPasswordEncoding() ) )
                {
                    pwd = ctx1UnscramblePassword( credentials.getPassword() );
                }
                else
                {
                    pwd = credentials.getPassword();
                }
            }
            at = credentialsToAccessToken( credentials.getUsername(), domain, pwd, domainType );
        }

        return at;
    }

    /**
     * Converts username, domain, and password to an AccessToken object.
     * @param username username, null is treated as empty
     * @param domain domain
     * @param password password
     * @param domainType domain type
     * @return the AccessToken containing the data, or null if the username is malformed
     */
    static public AccessToken credentialsToAccessToken( String username, String domain, String password, String domainType )
    {
        AccessToken at = null;

        String name = (username != null)? username : "";

        int n = name.indexOf( "\\" );
        if ( n >= 0 )
        {
            domain = name.substring( 0, n ).trim();
            name = name.substring( n + 1 ).trim();

            if ( ( name.length() == 0 ) || ( domain.length() == 0 ) )
            {
                // can't have empty input after the '\' or before it
                return null;
            }
        }

        if ( name.indexOf( "@" ) != -1 )
        {
            if ( name.startsWith( "@" ) || name.endsWith( "@" ) )
            {
                // can't have empty prefix or suffix
                return null;
            }
            at = new UPNCredentials( name, password );
        }
        else if ( "NDS".equalsIgnoreCase( domainType ) )
        {
            at = new NDSCredentials( name, domain, password );
        }
        else
        {
            if ( name.length() == 0 )
            {
                // no username provided
                return null;
            }
            at = new UserDomainPasswordCredentials( name, domain, password );
        }

        return at;
    }

    static public final boolean fillChangePasswordReq( AccessToken token, RequestChangePassword req )
            throws TransactionStatusException {
        if ( !( token instanceof PasswordBasedToken ) ) {
            return false;
        }

        Credentials credentials = accessTokenToNFuseCredentials( token );

        req.Domain = null;
        if ( credentials.Domain != null ) {
            req.Domain = new Domain();
            req.Domain.Domain = credentials.Domain.Domain;
            req.Domain.type = credentials.Domain.type;
        }
        req.UserName = credentials.UserName;
        req.OldPassword = ((PasswordBasedToken)token).getPassword();
        return true;
    }

    private static String ctx1ScramblePassword( String password )
    {
        byte bytes[] = null;
        try
        {
            bytes = password.getBytes( "UTF8" );
        }
        catch ( UnsupportedEncodingException e )
        {
            // should not be possible
            throw new RuntimeException( "Unsupported UTF8 encoding" );
        }
        bytes = CitrixCodec.encodeXOR( bytes, (byte)0xa5 );
        return CitrixCodec.encodeAtoP( bytes );
    }

    private static String ctx1UnscramblePassword( String scrambledPassword )
    {
        byte bytes[] = CitrixCodec.decodeAtoP( scrambledPassword );
        bytes = CitrixCodec.decodeXOR( bytes, (byte)0xa5 );
        return Strings.fromUTF16LEBytes( bytes );
    }

    public static AccountIdentity getRadeAccountIdentity( AccessToken token )
    {
        AccountIdentity accountIdentity = null;

        if ( token != null )
        {
            if ( token instanceof GuestToken )
            {
                accountIdentity = new AccountIdentity( "Anonymous", null, null );
            }
            else
            {
                // by default, assume NT authority type.
                String authType = null;

                accountIdentity = token.getAccountIdentity();
                if ( accountIdentity != null )
                {
                    authType = accountIdentity.getAuthorityType();
                    if ( ( authType == null ) || "".equals( authType ) )
                    {
                        authType = "NT";
                    }

                    accountIdentity = new AccountIdentity( accountIdentity.getAccount( "" ),
                            accountIdentity.getAuthority( "" ), authType );
                }
            }
        }

        return accountIdentity;
    }

}
