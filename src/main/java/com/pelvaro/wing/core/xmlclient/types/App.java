package com.pelvaro.wing.core.xmlclient.types;

import com.pelvaro.wing.Icon;
import com.pelvaro.wing.core.xmlclient.util.NameValueTargetTriplet;
import com.pelvaro.wing.types.FileType;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

/**
 * This class is used by the XML Service Client to store data from responses to
 * GetAppList or EnumerateApps requests. It uses the AppSettings class to
 * provide the application level settings.
 */
public class App {
    /**
     * Unique string for this application within this server farm.
     */
    private String appName;

    /**
     * Name of the application as it will be displayed to the user. App lists
     * are sorted by this name.
     */
    private String displayName;
    /**
     * The entity that hosts the application.
     */
    private String hostId;

    /**
     * Type of the hosting entity.
     */
    private String hostIdType;

    /**
     * Session ID for a session on hostId if the app was resolved.
     */
    private String sessionId;

    /**
     * Sequence number of this application, compared together with the app
     * name in equals().
     */
    private int sequenceNum;

    /**
     * Whether this is currently disabled
     */
    private boolean disabled;

    /**
     * String specifying what type of server publishes this application.
     * (can be null)
     */
    private String serverType;

    /**
     * Array of client types that are allowed to use this application.
     * (can be null)
     */
    private String[] clientTypes;

    /**
     * RADE offline mode of this application. (can be null)
     */
    private String radeOfflineMode;

    /**
     * RADE license type of this application. (can be null)
     */
    private String radeLicenseType;

    /**
     * The address of the content for a CONTENT app, with surrounding quotes
     * removed.
     */
    private String contentAdr;

    /**
     * This class stores application settings specific to the app that it represents.
     */
    private AppSettings appSettings;

    /**
     * Bit used to indicate that the app associated with this instance of the
     * App class is an application to load remote desktops.
     */
    private static final int APP_IS_DESKTOP = 1;

    /**
     * Bit used to indicate that the app associated with this instance of the
     * App class is a CONTENT app.
     */
    private static final int APP_IS_CONTENT = 2;

    /**
     * Storage field used for holding bit flags that store information such as
     * whether this app is a CONTENT app or a desktop.
     */
    private int typeFlag;


    /**
     * The list of file types supported by this application. Can be
     * null.
     */
    private FileType[] fileTypes = null;

    /**
     * The array of name/value/target triples made up of the client cookies.
     */
    private NameValueTargetTriplet[] clientCookies = null;

    /**
     * The permissions for this app. Can be null.
     */
    private List permissions = null;

    /**
     * Common constructor for App that handles creating from XML data from
     * GetAppList or EnumerateApps.
     */
    public App(String appName, String displayName, int sequenceNum,
	       boolean disabled, boolean appIsDesktop, String contentAdr,
           FileType[] fileTypes,
           NameValueTargetTriplet[] clientCookies,
           String serverType,
           String[] clientTypes,
           String radeOfflineMode,
           String radeLicenseType) {
	// List responses carry no host, host type or session, so those stay null; only the
	// resolve-result constructor sets them.
	this(false,
	     appName, displayName,
	     null, null, null, sequenceNum, disabled, appIsDesktop, contentAdr,
         fileTypes,
         clientCookies,
         serverType,
         clientTypes,
         radeOfflineMode,
         radeLicenseType);
    }

    /**
     * Constructor for App that handles creating from a resolve result.
     */
    public App(String appName, String displayName, String hostId,
	       String hostIdType, String sessionId,
           String serverType) {
	    // A resolve result carries no list data: sequence number 0, enabled, not a desktop and no
	    // content address, so the content bit is never set on this path.
	    this(false,
	         appName, displayName,
	         hostId, hostIdType, sessionId,
	         0, false, false, null,
             null, // fileTypes
             null, // clientCookies
             serverType,
             null, // clientTypes,
             null, // radeOfflineMode
             null  // radeLicenseType
        );
    }

    /**
     * Private constructor that all the other constructors defer to. In
     * addition to setting all the values, it also creates a new AppSettings
     * instance to hold settings.
     */
    private App(boolean unused,
		String appName, String displayName,
		String hostId, String hostIdType, String sessionId, int sequenceNum,
		boolean disabled, boolean appIsDesktop, String contentAdr, 
                FileType[] fileTypes,
                NameValueTargetTriplet[] clientCookies,
                String serverType,
                String[] clientTypes,
                String radeOfflineMode,
                String radeLicenseType) {
        // Each string is interned so equal values across many App instances share one String
        // object. The null checks are needed because intern() on null throws NullPointerException,
        // and absent values must stay null.
        if (appName != null) {
            this.appName = appName.intern();
        }
        if (displayName != null) {
            this.displayName = displayName.intern();
        }
        if (hostId != null) {
            this.hostId = hostId.intern();
        }
        if (hostIdType != null) {
            this.hostIdType = hostIdType.intern();
        }
        if (sessionId != null) {
            this.sessionId = sessionId.intern();
        }
        this.sequenceNum = sequenceNum;
        this.disabled = disabled;
        // Desktop and content are separate bits of typeFlag, which starts at 0. A desktop that
        // also has a content address is flagged as both.
        setAppIsDesktop(appIsDesktop);
        // setContentAdr both stores the address and sets the content bit. A non-null contentAdr
        // alone makes this a CONTENT app, even if it trims to nothing.
        if (contentAdr != null) {
            setContentAdr(contentAdr.intern());
        }
        // fileTypes and clientCookies are stored as given, not copied, so the caller's arrays are
        // shared with this object.
        this.fileTypes = fileTypes;
        this.clientCookies = clientCookies;
        if (serverType != null) {
            this.serverType = serverType.intern();
        }
        // Unlike the other arrays, clientTypes is copied so that its elements can be interned.
        // Every element must be non-null or intern() throws.
        if (clientTypes != null) {
            this.clientTypes = new String[clientTypes.length];
            for (int i = 0; i < clientTypes.length; ++i) {
                this.clientTypes[i] = clientTypes[i].intern();
            }
        }
        if (radeOfflineMode != null) {
            this.radeOfflineMode = radeOfflineMode.intern();
        }
        if (radeLicenseType != null) {
            this.radeLicenseType = radeLicenseType.intern();
        }
                
        // Create new AppSettings object for this App.
        this.appSettings = new AppSettings(true);
    }

    /**
     * Copies the "volatile" app details from the given app object into this
     * object.
     *
     * @param app
     */
    public void setDetails(App app) {
        // Only these fields are replaced. Name, display name, sequence number, host, session,
        // server and client types, RADE fields, client cookies and permissions keep this object's
        // values. The AppSettings object and the fileTypes array are shared by reference, not
        // copied, so changes made through either App are seen by both. A null app throws
        // NullPointerException.
        this.disabled = app.disabled;
        this.contentAdr = app.contentAdr;
        this.appSettings = app.appSettings;
        this.typeFlag = app.typeFlag;
        this.fileTypes = app.fileTypes;
    }

    /**
     * Returns the appName field.
     *
     * @return Value of appName field.
     */
    public String getAppName() {
        return appName;
    }

    /**
     * Returns the displayName field.
     *
     * @return Value of displayName field.
     */
    public String getDisplayName() {
	return displayName;
    }

    /**
     * Returns the serverType field.
     *
     * @return Value of serverType field.
     */
    public String getServerType() {
	return serverType;
    }

    /**
     * Returns the clientTypes field.
     *
     * @return Value of clientTypes field.
     */
    public String[] getClientTypes() {
	return clientTypes;
    }

    /**
     * Returns the radeOfflineMode field.
     *
     * @return Value of radeOfflineMode field.
     */
    public String getRadeOfflineMode() {
	return radeOfflineMode;
    }

    /**
     * Returns the radeLicenseType field.
     *
     * @return Value of radeLicenseType field.
     */
    public String getRadeLicenseType() {
	return radeLicenseType;
    }

    /**
     * Returns host ID for this application.
     *
     * @return Host ID.
     */
    public String getHostId () {
        return hostId;
    }

    /**
     * Returns host type for this application.
     *
     * @return Host type.
     */
    public String getHostIdType () {
        return hostIdType;
    }

    /**
     * Returns ID of the session for this application if active.
     *
     * @return ID of the session for this application.
     */
    public String getSessionId () {
        return sessionId;
    }

    /**
     * Returns sequence number for this application.
     *
     * @return sequence number.
     */
    public int getSequenceNum() {
	return sequenceNum;
    }

    /**
     * Returns the disabled field.
     *
     * @return Value of disabled field.
     */

    public boolean getDisabled() {
        return disabled;
    }

    /**
     * Sets whether this app is a desktop.
     *
     * @param appIsDesktop Whether this app is a desktop.
     */
    private void setAppIsDesktop (boolean appIsDesktop) {
        // Only the desktop bit changes; the content bit keeps its value.
        if (appIsDesktop) {
            typeFlag |= APP_IS_DESKTOP;
        }
        else {
            typeFlag &= ~APP_IS_DESKTOP;
        }
    }

    /**
     * Indicates whether this app is a desktop.
     *
     * @return Whether this app is a desktop.
     *
     * @see #setAppIsDesktop
     */
    public boolean getAppIsDesktop () {
        return (typeFlag & APP_IS_DESKTOP) != 0;
    }

    /**
     * Sets whether this app is to be treated as content.
     *
     * @param appIsContent Whether this app is content.
     */
    private void setAppIsContent (boolean appIsContent) {
        // Only the content bit changes; the desktop bit keeps its value.
        if (appIsContent) {
            typeFlag |= APP_IS_CONTENT;
        }
        else {
            typeFlag &= ~APP_IS_CONTENT;
        }
    }

    /**
     * Indicates whether this app is to be treated as content.
     *
     * @return Whether this app is content.
     */
    public boolean getAppIsContent () {
        return (typeFlag & APP_IS_CONTENT) != 0;
    }

    /**
     * Sets the URL of the content for this Content app. Also marks this app
     * instance as a Content app.
     *
     * @param adr URL of the content for this Content app.
     */
    private void setContentAdr(String adr) {
	// Filter quotes from field.
	adr = adr.trim();
	// Whitespace is trimmed only before the quotes are removed, so spaces inside the quotes are
	// kept. The content bit is set before any stripping, so an address made only of quotes still
	// marks the app as content, with an empty contentAdr.
	int adrLen = adr.length();

	setAppIsContent(true);

	// Skip any leading quotes
	int skipFront = 0;
	// Single and double quotes are removed in any mix and number. adrLen bounds the loop, so an
	// all-quote string stops at its end.
	while (skipFront < adrLen &&
	    (adr.charAt(skipFront) == '"' || adr.charAt(skipFront) == '\'')
	    ) {
	    ++skipFront;
	}
	adr = adr.substring(skipFront);

	// Skip any trailing quotes.
	int skipBack = adr.length() - 1;
	// skipBack stops at index 0, so this loop never strips the first remaining character; the
	// leading loop has already removed any quote there. Example: 'a.txt" becomes a.txt. An
	// all-quote input leaves an empty string, skipBack is -1, and substring(0, 0) gives an empty
	// result.
	while (skipBack > 0 && (adr.charAt(skipBack) == '"' || adr.charAt(skipBack) == '\'')) {
	    --skipBack;
	} 
	adr = adr.substring(0, skipBack + 1);

	contentAdr = adr;
    }

    /**
     * Returns url for this content app
     *
     * @return URL for this content app.
     */
    public String getContentAdr() {
        return contentAdr;
    }

    //
    //
    // code relating to AppSettings data
    //
    //

    /**
     * Returns the window percentage for this application.
     *
     * @return window percentage for this application
     */
    public int getWindowPercentage () {
        return appSettings.getWindowPercent();
    }

    /**
     * Returns the window width for this application.
     *
     * @return window width for this application.
     */
    public int getWindowWidth () {
        return appSettings.getWindowWidth();
    }

    /**
     * Returns the window height for this application.
     *
     * @return window height for this application.
     */
    public int getWindowHeight () {
        return appSettings.getWindowHeight();
    }

    /**
     * Returns the Color Depth for this application.
     *
     * @return Color Depth for this application.
     */
    public int getColorDepth () {
        return appSettings.getColorDepth();
    }

    /**
     * Returns the Sound Type for this application.
     *
     * @return Sound Type for this application.
     */
    public String getSoundType () {
        return appSettings.getSoundType();
    }

    /**
     * Returns the Encryption Level for this application.
     *
     * @return Encryption Level for this application.
     */
    public String getEncryptionLevel () {
        return appSettings.getEncryptionLevel();
    }

    /**
     * Returns the Start Menu flag for this application.
     *
     * @return Start Menu flag for this application.
     */
    public boolean getStartmenu () {
        return appSettings.getStartmenu();
    }

    /**
     * Returns the Start Menu Root for this application.
     *
     * @return Start Menu Root for this application.
     */
    public String getStartmenuRoot () {
        return appSettings.getStartmenuRoot();
    }

    /**
     * Returns the Start Menu Path for this application.
     *
     * @return Start Menu Path for this application.
     */
    public String getStartmenuPath () {
        return appSettings.getStartmenuPath();
    }

    /**
     * Returns the Desktop flag of this application.
     *
     * @return Desktop flag of this application.
     */
    public boolean getDesktop () {
        return appSettings.getDesktop();
    }

    /**
     * Returns the Folder of this application.
     *
     * @return Folder of this application.
     */
    public String getFolder () {
        return appSettings.getFolder();
    }

    /**
     * Returns the Publisher name for this application.
     *
     * @return Publisher name for this application.
     */
    public String getPublisherName () {
        return appSettings.getPublisherName();
    }

    /**
     * Returns the SSL Enabled flag of this application.
     *
     * @return SSL Enabled flag for this application.
     */
    public boolean getSSLEnabled () {
        // A missing setting reads as false. The value is compared with "true" ignoring case, so
        // "TRUE" reads as true while "yes" or "1" read as false.
        if (appSettings.getSSLEnabled() == null) {
            return false;
        }
        return appSettings.getSSLEnabled().equalsIgnoreCase("true");
    }

    /**
     * Returns the Remote Access Enabled flag of this application.
     *
     * @return Remote Access Enabled flag for this application.
     */
    public boolean getRemoteAccessEnabled () {
        return appSettings.getRemoteAccessEnabled();
    }

    /**
     * Returns the Description of this application.
     *
     * @return Description of this application.
     */
    public String getDescription () {
        return appSettings.getDescription();
    }

    /**
     * Returns the Icon for this application.
     *
     * @return Icon for this application.
     */
    public Icon getIcon () {
        return appSettings.getIcon();
    }

    /**
     * Sets the Icon for this application
     *
     * @param icon the icon to use for this app
     */
    public void setIcon(Icon icon) {
        appSettings.setIcon(icon);
    }

    /**
     * Returns the raw icon data for this app.
     * @return raw icon data for this application.
     */
    public Vector getIconData () {
        return appSettings.getIconData();
    }  
    
    /**
     * This allows the calling code to access the AppSettings just for the
     * app represented by this App object.
     */
    public AppSettings getSettings() {
        return appSettings;
    }
    
    /**
     * Overlays the given settings onto the settings of this app.
     * @param newSettings the new settings to apply.
     */
    public void applySettings(AppSettings newSettings) {
        appSettings.overlaySettings(newSettings);
    }
    
    /**
     * Gets the window type of this application.
     * @return window type for this application
     */
    public String getWindowType() {
        return appSettings.getWindowType();
    }

    /**
     * Two apps are equal when their names match ignoring case and their sequence numbers are
     * equal; display name, host and session are not compared. The argument's appName must be
     * non-null or this throws NullPointerException; a null name on this side makes the result
     * false. A null argument fails instanceof and returns false.
     */
    public boolean equals(Object o) {
        if (o instanceof App) {
            App other = (App)o;
            if (other.getAppName().equalsIgnoreCase(getAppName())) {
                if (other.getSequenceNum() == getSequenceNum()) {
                    return true;
                }
                else {
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Agrees with equals: the name's characters folded the way equalsIgnoreCase compares them,
     * and the sequence number.
     */
    public int hashCode() {
        int hash = getSequenceNum();
        if (getAppName() != null) {
            hash += 31 * Arrays.hashCode(getAppName().codePoints()
                .map(c -> Character.toLowerCase(Character.toUpperCase(c))).toArray());
        }
        return hash;
    }

    /**
     * Gets the first registered file type supporting the given extension.
     * @param extension file extension to look for
     * @return first file type with given extension, or null if none found
     */
    public FileType getFileTypeByExtension(String extension) {
        FileType result = null;
        if (fileTypes == null) {
            return result;
        }
        // The loop ends at the first match, so when several file types support the extension, the
        // earliest in the array wins.
        for (int i = 0; i < fileTypes.length && result == null; ++i) {
            if (fileTypes[i].supportsExtension(extension)) {
                result = fileTypes[i];
            }
        }
        return result;
    }

    /**
     * Gets the first registered file type supporting the given MIME type.
     * @param mime MIME type to look for
     * @return first file type with given MIME type, or null if none found
     */
    public FileType getFileTypeByMimeType(String mime) {
        FileType result = null;
        if (fileTypes == null) {
            return result;
        }
        // As in getFileTypeByExtension, the first match in array order wins.
        for (int i = 0; i < fileTypes.length && result == null; ++i) {
            if (fileTypes[i].supportsMimeType(mime)) {
                result = fileTypes[i];
            }
        }
        return result;
    }

    /**
     * Return the array of client cookies.  The pointer is shared with this object.
     * The caller must not modify the array.
     * Can return null if there are no client cookies.
     * @return NameValueTargetTriplet[] the array of name/value/target triples.
     */
    public NameValueTargetTriplet[] getClientCookies() {
        return clientCookies;
    }

    /**
     * Return the array of file types.  The pointer is shared with this object.
     * The caller must not modify the array.
     * Can return null if there are no file types
     * @return FileType[] the array of file types
     */
    public FileType[] getFileTypes() {
        return fileTypes;
    }

    /**
     * Gets the initial desktop app name used by the RADE runtime engine.  May
     * be null.
     * @return initial desktop app name.
     */
    public String getRadeInitialApp() {
        return appSettings.getRadeInitialApp();
    }
    
    /**
     * Gets extra commands to append to the command line when starting the RADE
     * runtime engine
     * @return RADE extra command line.
     */
    public String getRadeExtraCmdLine() {
        return appSettings.getRadeExtraCmdLine();
    }
    
    /**
     * Gets the RADE RunSafer level.
     * @return RunSafer level
     */
    public String getRadeRunSaferLevel() {
        return appSettings.getRadeRunSaferLevel();
    }

    /**
     * Gets the permissions of this app.
     * @return a list of permissions, or null
     */
    public  List getPermissions() {
        return permissions;
    }

    /**
     * Sets the permissions of this app.
     * @param perms the list of permissions.
     */
    public void setPermissions(List perms) {
        permissions = perms;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    public String toString() {
        // Only identity and status fields are listed. Settings, content address, type flags, file
        // types and cookies are left out.
        String result = "App details:\n";
        result += "appName = " + appName + "\n";
        result += "displayName = " + displayName + "\n";
        result += "hostId = " + hostId + "\n";
        result += "hostIdType = " + hostIdType + "\n";
        result += "sessionId = " + sessionId + "\n";
        result += "sequenceNum = " + sequenceNum + "\n";
        result += "disabled = " + disabled + "\n";
        return result;
    }
}
