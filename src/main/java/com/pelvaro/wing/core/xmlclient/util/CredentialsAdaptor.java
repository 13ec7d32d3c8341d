package com.pelvaro.wing.core.xmlclient.util;

import com.pelvaro.xml.NFuseProtocol.Credentials;
import com.pelvaro.xml.NFuseProtocol.Domain;
import com.pelvaro.xml.NFuseProtocol.ID;
import com.pelvaro.xml.NFuseProtocol.Password;

import java.util.ArrayList;

/**
 * This class converts management interface XML objects into comparable Java list
 * objects for easier manipulation.
 */
public class CredentialsAdaptor {
	/**
	 * The anonymous user string for the Credentials object.
	 */
	private String anonymousUser = null;
	/**
	 * The username string for the Credentials object.
	 */
	private String username = null;
	/**
	 * The domain string for the Credentials object.
	 */
	private String domain = null;
	/**
	 * The domain type string for the Credentials object.
	 */
	private String domainType = null;
	/**
	 * The link authenticated string for the Credentials object.
	 */
	private String linkAuthenticated = null;
	/**
	 * The password string for the Credentials object.
	 */
	private String password = null;
	/**
	 * The password encoding string for the Credentials object.
	 */
	private String passwordEncoding = null;
	/**
	 * The ID list for the Credentials object organized as type, value pairs within
	 * each sub-array.
	 */
	private ArrayList idList = new ArrayList(20);

	/**
	 * Create an empty CredentialsAdaptor containing no Credentials data.
	 */
	public CredentialsAdaptor() {
	}

	/**
	 * Create a CredentialsAdaptor with data loaded from a NFuseProtocol Credentials
	 * object.
	 * @param credentials The Credentials object to get data from
	 */
	public CredentialsAdaptor(Credentials credentials) {
		anonymousUser = credentials.AnonymousUser;
		username = credentials.UserName;
		if (credentials.Domain != null) {
			domain = credentials.Domain.Domain;
			domainType = credentials.Domain.type;
		}
		linkAuthenticated = credentials.LinkAuthenticated;
		if (credentials.Password != null) {
			password = credentials.Password.Password;
			passwordEncoding = credentials.Password.encoding;
		}
		if (credentials.ID != null) {
			for(int i=0; i<credentials.ID.length; ++i) {
				String[] id = new String[]{credentials.ID[i].type,credentials.ID[i].ID};
				idList.add(id);
			}
		}
	}

	/**
	 * Create a CredentialsAdaptor with data loaded from a PNAgentProtocol Credentials
	 * object.
	 * @param credentials The Credentials object to get data from
	 */
	public CredentialsAdaptor(com.pelvaro.xml.PNAgentProtocol.Credentials credentials) {
		anonymousUser = credentials.AnonymousUser;
		username = credentials.UserName;
		if (credentials.Domain != null) {
			domain = credentials.Domain.Domain;
			domainType = credentials.Domain.type;
		}
		if (credentials.Password != null) {
			password = credentials.Password.Password;
			passwordEncoding = credentials.Password.encoding;
		}
	}

	/**
	 * Create a CredentialsAdaptor with data loaded from a MachineControlProtocol Credentials
	 * object.
	 * @param credentials The Credentials object to get data from
	 */
	public CredentialsAdaptor(com.pelvaro.xml.MachineControlProtocol.Credentials credentials) {
		anonymousUser = credentials.AnonymousUser;
		username = credentials.UserName;
		if (credentials.Domain != null) {
			domain = credentials.Domain.Domain;
			domainType = credentials.Domain.type;
		}
		linkAuthenticated = credentials.LinkAuthenticated;
		if (credentials.Password != null) {
			password = credentials.Password.Password;
			passwordEncoding = credentials.Password.encoding;
		}
		if (credentials.ID != null) {
			for(int i=0; i<credentials.ID.length; ++i) {
				String[] id = new String[]{credentials.ID[i].type,credentials.ID[i].ID};
				idList.add(id);
			}
		}
	}
	
	/**
	 * Get the anonymous user string for this CredentialsAdaptor.
	 * @return String The anonymous user string
	 */
	public String getAnonymousUser() {return anonymousUser;}

	/**
	 * Set the anonymous user string for this CredentialsAdaptor.
	 * @param val The anonymous user string
	 */
	public void setAnonymousUser(String val) {anonymousUser = val;}
	
	/**
	 * Get the username string for this CredentialsAdaptor.
	 * @return String The username string
	 */
	public String getUsername() {return username;}
	
	/**
	 * Set the username string for this CredentialsAdaptor.
	 * @param val The username string
	 */
	public void setUsername(String val) {username = val;}
	
	/**
	 * Get the domain string for this CredentialsAdaptor.
	 * @return String The domain string
	 */
	public String getDomain() {return domain;}
	
	/**
	 * Set the domain string for this CredentialsAdaptor.
	 * @param val The domain string
	 */
	public void setDomain(String val) {domain = val;}
	
	/**
	 * Get the domain type string for this CredentialsAdaptor.
	 * @return String The domain type string
	 */
	public String getDomainType() {return domainType;}
	
	/**
	 * Set the domain type string for this CredentialsAdaptor.
	 * @param val The domain type string
	 */
	public void setDomainType(String val) {domainType = val;}
	
	/**
	 * Get the link authentication string for this CredentialsAdaptor.
	 * @return String The link authentication string
	 */
	public String getLinkAuthenticated() {return linkAuthenticated;}
	
	/**
	 * Set the link authentication string for this CredentialsAdaptor.
	 * @param val The link authentication type string
	 */
	public void setLinkAuthenticated(String val) {linkAuthenticated = val;}
	
	/**
	 * Get the password string for this CredentialsAdaptor.
	 * @return String The password string
	 */
	public String getPassword() {return password;}
	
	/**
	 * Set the password for this CredentialsAdaptor.
	 * @param val The password string
	 */
	public void setPassword(String val) {password = val;}

	/**
	 * Get the password encoding string for this CredentialsAdaptor.
	 * @return String The password encoding string
	 */
	public String getPasswordEncoding() {return passwordEncoding;}
	
	/**
	 * Set the password encoding for this CredentialsAdaptor.
	 * @param encoding The password encoding string
	 */
	public void setPasswordEncoding(String encoding) {passwordEncoding = encoding;}

	/**
	 * Add an ID of the given type to this CredentialsAdaptor.
	 * @param type The ID type
	 * @param id The ID value
	 */
	public void addId(String type,String id) {
		idList.add((new String[]{type, id}));
	}

	/**
	 * Get the IDs of this CredentialsAdaptor as type, value pairs.
	 * @return The IDs
	 */
	public String[][] getIds() {
		return (String[][])idList.toArray(new String[0][0]);
	}

	/**
	 * Get the NFuseProtocol Credentials object representing all the data in this
	 * CredentialsAdaptor object.
	 * All non-null properties will be converted. Null properties will be omitted.
	 * @return Credentials A new Credentials object with this object's data
	 */
	public Credentials getNFuseCredentials() {
		Credentials credentials = new Credentials();
		credentials.AnonymousUser = anonymousUser;
		if (domain != null) {
			credentials.Domain = new Domain();
			credentials.Domain.Domain = domain;
			credentials.Domain.type = domainType;
		}
		credentials.LinkAuthenticated = linkAuthenticated;
		if (password != null) {
			credentials.Password = new Password();
			credentials.Password.Password = password;
			credentials.Password.encoding = passwordEncoding;
		}
		credentials.UserName = username;
		if(!idList.isEmpty()) {
			ID ids[] = new ID[idList.size()];
			for(int i=0; i<idList.size(); ++i) {
				String [] id = (String[])idList.get(i);
				ID tmpId = new ID();
				tmpId.type = id[0];
				tmpId.ID = id[1];
				ids[i] = tmpId;
			}
			credentials.ID = ids;
		}
		return credentials;
	}

	/**
	 * Get the com.pelvaro.xml.PNAgentProtocol Credentials object representing all the data in this
	 * CredentialsAdaptor object.
	 * All non-null properties will be converted. Null properties will be omitted.
	 * @return com.pelvaro.xml.PNAgentProtocol.Credentials A new Credentials object with this object's data
	 */
	public com.pelvaro.xml.PNAgentProtocol.Credentials getPNAgentCredentials() {
		com.pelvaro.xml.PNAgentProtocol.Credentials credentials = new com.pelvaro.xml.PNAgentProtocol.Credentials();
		credentials.AnonymousUser = anonymousUser;
		if (domain != null) {
			credentials.Domain = new com.pelvaro.xml.PNAgentProtocol.Domain();
			credentials.Domain.Domain = domain;
			credentials.Domain.type = domainType;
		}
		if (password != null) {
			credentials.Password = new com.pelvaro.xml.PNAgentProtocol.Password();
			credentials.Password.Password = password;
			credentials.Password.encoding = passwordEncoding;
		}
		credentials.UserName = username;
		return credentials;
	}

	/**
	 * Get the MachineControlProtocol Credentials object representing all the data in this
	 * CredentialsAdaptor object.
	 * All non-null properties will be converted. Null properties will be omitted.
	 * @return Credentials A new Credentials object with this object's data
	 */
	public com.pelvaro.xml.MachineControlProtocol.Credentials getMachineControlCredentials() {
		com.pelvaro.xml.MachineControlProtocol.Credentials credentials = new com.pelvaro.xml.MachineControlProtocol.Credentials();
		credentials.AnonymousUser = anonymousUser;
		if (domain != null) {
			credentials.Domain = new com.pelvaro.xml.MachineControlProtocol.Domain();
			credentials.Domain.Domain = domain;
			credentials.Domain.type = domainType;
		}
		credentials.LinkAuthenticated = linkAuthenticated;
		if (password != null) {
			credentials.Password = new com.pelvaro.xml.MachineControlProtocol.Password();
			credentials.Password.Password = password;
			credentials.Password.encoding = passwordEncoding;
		}
		credentials.UserName = username;
		if(!idList.isEmpty()) {
			com.pelvaro.xml.MachineControlProtocol.ID[] ids = new com.pelvaro.xml.MachineControlProtocol.ID[idList.size()];
			for(int i=0; i<idList.size(); ++i) {
				String [] id = (String[])idList.get(i);
				com.pelvaro.xml.MachineControlProtocol.ID tmpId = new com.pelvaro.xml.MachineControlProtocol.ID();
				tmpId.type = id[0];
				tmpId.ID = id[1];
				ids[i] = tmpId;
			}
			credentials.ID = ids;
		}
		return credentials;
	}
}
