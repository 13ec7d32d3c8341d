/*
 * Builds one application-list request from values gathered through the setters, sends it, and
 * turns each returned application entry into an App object. Names, desired attributes and desired
 * icon specs go into growable arrays that are trimmed to their counts when the request is built. A
 * server type, at least one client type and an access token must be set before TransactImpl runs,
 * or it throws InternalException. The response is walked from ResponseAppData to AppDataSet to
 * AppData and then to App, copying settings, content settings, icons, file types and permissions
 * along the way. Results are read afterwards through getAppData and getNumBadApps.
 */
package com.pelvaro.wing.core.xmlclient.transactions.nfuse;

import com.pelvaro.authentication.tokens.AccessToken;
import com.pelvaro.authentication.tokens.WindowsToken;
import com.pelvaro.wi.util.Trace;
import com.pelvaro.wing.Icon32Bpp;
import com.pelvaro.wing.Icon4Bpp;
import com.pelvaro.wing.core.mpssource.MPSService;
import com.pelvaro.wing.core.xmlclient.IOConfig;
import com.pelvaro.wing.core.xmlclient.types.App;
import com.pelvaro.wing.core.xmlclient.types.AppSettings;
import com.pelvaro.wing.core.xmlclient.types.InternalException;
import com.pelvaro.wing.core.xmlclient.types.TransactionStatusException;
import com.pelvaro.wing.core.xmlclient.types.WireException;
import com.pelvaro.wing.core.xmlclient.util.AccessConditionsConverter;
import com.pelvaro.wing.core.xmlclient.util.AccessTokenConverter;
import com.pelvaro.wing.core.xmlclient.util.NameValueTargetTriplet;
import com.pelvaro.wing.types.FileType;
import com.pelvaro.wing.util.CitrixCodec;
import com.pelvaro.xml.NFuseProtocol.AppData;
import com.pelvaro.xml.NFuseProtocol.AppDataSet;
import com.pelvaro.xml.NFuseProtocol.AppInStartmenu;
import com.pelvaro.xml.NFuseProtocol.ClientAddress;
import com.pelvaro.xml.NFuseProtocol.ClientCookie;
import com.pelvaro.xml.NFuseProtocol.ContentSettings;
import com.pelvaro.xml.NFuseProtocol.DesiredIconData;
import com.pelvaro.xml.NFuseProtocol.Details;
import com.pelvaro.xml.NFuseProtocol.IconData;
import com.pelvaro.xml.NFuseProtocol.RequestAppData;
import com.pelvaro.xml.NFuseProtocol.ResponseAppData;
import com.pelvaro.xml.NFuseProtocol.ResponseError;
import com.pelvaro.xml.NFuseProtocol.Scope;
import com.pelvaro.xml.NFuseProtocol.Settings;
import com.pelvaro.xml.rt.XmlMessage;

import java.util.Arrays;
import java.util.Vector;

public class ApplistTransaction extends NFuseAccessConditionTransaction {

    /**
     * Required by TransactImpl, which throws InternalException when it is null; a WindowsToken
     * also triggers the integrated-auth capability check.
     */
    private AccessToken accessToken;
    /**
     * Buffer paired with numDesiredAttributes; only slots below the count are sent.
     */
    private String[] desiredAttributes;
    private int numDesiredAttributes;
    /**
     * Buffer paired with numAppNames, grown and trimmed the same way as desiredAttributes.
     */
    private String[] appNames;
    private int numAppNames;
    private String serverType;
    private String[] clientTypes;
    /**
     * Copied into the request as it is, so it may be null when setCRC was never called.
     */
    private String CRC;

    private String clientName;
    private String clientAddress;
    private String clientAddressType;

    /**
     * Buffer paired with numDesiredIconData; it starts at 5 slots rather than 32.
     */
    private DesiredIconData[] desiredIconDataArray;
    private int numDesiredIconData;

    /** Output items related to the response from the server. */
    int numBadApps = 0;
    /**
     * Every TransactImpl call appends to this vector, and nothing in this class clears it.
     */
    Vector appDataList = null;

    /** Public constructor
     * @param ioConfig
     * @param accessToken as type WindowsToken implies integrated authentication should be used.
     */
    public ApplistTransaction(final IOConfig ioConfig, final AccessToken accessToken, final MPSService mpsService) throws WireException {

        super (ioConfig, mpsService);

        this.accessToken = accessToken;
        // Creating the vector here means getAppData returns an empty vector, not null, before any
        // transaction has run.
        appDataList = new Vector();
    }

    /**
     * Appends to a buffer that starts at 32 slots (also after an empty array was set) and doubles
     * when full. Only the first numDesiredAttributes slots are valid, not the whole array; e.g. the
     * 33rd call grows it to 64 and fills slot 32.
     */
    public void addDesiredAttribute(final String desiredAttribute) {

        // Without this reset, an empty array from setDesiredAttributes would grow to 0 * 2 = 0
        // slots, and the store at index 0 would throw.
        if (desiredAttributes == null || desiredAttributes.length == 0) {
            desiredAttributes = new String[32];
        }

        // After setDesiredAttributes the count equals the length, so the next add copies into a
        // new array first; for example, setting 3 names and adding one gives a 6-slot buffer, and
        // the caller's array is not written to.
        if (desiredAttributes.length == numDesiredAttributes) {
            final String tmpDesired[] = new String[numDesiredAttributes * 2];
            System.arraycopy(desiredAttributes, 0, tmpDesired, 0, numDesiredAttributes);
            desiredAttributes = tmpDesired;
        }
        desiredAttributes[numDesiredAttributes] = desiredAttribute;
        numDesiredAttributes++;
    }

    public void setDesiredAttributes(final String[] desiredatts) {
        desiredAttributes = desiredatts;
        // The given array is kept as the buffer itself, and every one of its slots is counted as
        // valid.
        numDesiredAttributes = desiredatts == null ? 0 : desiredatts.length;
    }

    public void addDesiredIconData(final String size, final String bpp, final String format) {
        // No setter can leave a zero-length array here, so a null check is enough; for example,
        // the sixth call grows the buffer from 5 to 10 slots.
        if (desiredIconDataArray == null) {
            desiredIconDataArray = new DesiredIconData[5];
        }
        if (desiredIconDataArray.length == numDesiredIconData) {
            final DesiredIconData tmpDesiredIconDataArray[] = new DesiredIconData[numDesiredIconData * 2];
            System.arraycopy(desiredIconDataArray, 0, tmpDesiredIconDataArray, 0, numDesiredIconData);
            desiredIconDataArray = tmpDesiredIconDataArray;
        }
        // Each call adds a new entry with the three strings exactly as given, and nothing is
        // checked for duplicates.
        final DesiredIconData dData = new DesiredIconData();
        dData.size = size;
        dData.bpp = bpp;
        dData.format = format;
        desiredIconDataArray[numDesiredIconData] = dData;
        numDesiredIconData++;
    }

    public void setClientName(final String clientName) {
        this.clientName = clientName;
    }

    /**
     * Sets the client address
     */
    public void setClientAddress(final String s) {
        this.clientAddress = s;
    }

    /**
     * Sets the client address type
     */
    public void setClientAddressType(final String s) {
        this.clientAddressType = s;
    }

    /**
     * Sets the client-side CRC value sent with the request.
     */
    public void setCRC(final String CRC) {
        this.CRC = CRC;
    }

    public void addAppName(final String appName) {
        // Uses the same 32-slot start and doubling as addDesiredAttribute, including the reset
        // after an empty array has been set.
        if (appNames == null || appNames.length == 0) {
            appNames = new String[32];
        }

        if (appNames.length == numAppNames) {
            final String tmpAppNames[] = new String[numAppNames * 2];
            System.arraycopy(appNames, 0, tmpAppNames, 0, numAppNames);
            appNames = tmpAppNames;
        }
        appNames[numAppNames] = appName;
        numAppNames++;
    }

    public void setAppNames(final String[] appNames) {
        this.appNames = appNames;
        // The count comes from the array length, so every slot of the given array is sent as a
        // name. A null array sets the count back to 0.
        this.numAppNames = this.appNames == null ? 0 : this.appNames.length;
    }

    public void setAppNames(final Vector appNames) {
        // A null or empty vector leaves the current names unchanged, whereas the array overload
        // with null clears them; copyInto throws ArrayStoreException if an element is not a
        // String.
        if (appNames != null && appNames.size() > 0) {
            final String[] tmp = new String[appNames.size()];
            appNames.copyInto(tmp);
            setAppNames(tmp);
        }
    }

    public void setServerType(final String serverType) {
        this.serverType = serverType;
    }

    public void setClientType(final String clientType) {
        // Replaces any earlier list of client types with this single entry.
        clientTypes = new String[1];
        clientTypes[0] = clientType;
    }

    public void addClientType(final String clientType) {
        String[] tmpClientTypes;
        // The array grows by exactly one slot per new type, and a type equal to one already
        // present is ignored; for example, adding "ica" twice leaves one entry.
        final int numberOfClientTypes = clientTypes == null ? 0 : clientTypes.length;

        // Check we don't have it already and bail if we do
        for (int ii=0; ii<numberOfClientTypes; ii++) {
            if (clientTypes[ii].equals(clientType)) {
                return;
            }
        }

        // Append the new client type
        tmpClientTypes = new String[numberOfClientTypes+1];
        if (clientTypes != null) {
            System.arraycopy (clientTypes, 0, tmpClientTypes, 0, numberOfClientTypes);
        }
        tmpClientTypes[numberOfClientTypes] = clientType;
        clientTypes = tmpClientTypes;
    }

    public void setClientTypes(final String[] clientTypes) {
        // The array is kept as given; a null or empty array makes TransactImpl throw
        // InternalException.
        this.clientTypes = clientTypes;
    }

    public void setAccessToken(final AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    /**
     * Fills the request in a fixed order and stops at the first missing required value: the server
     * type, then the client types, then the token. It then sends the request and processes every
     * returned message.
     */
    @Override
    public void TransactImpl() throws TransactionStatusException, WireException {

        /* Check the access token is a type we can make use of */
        if (accessToken instanceof WindowsToken) {
            // Only Windows tokens go through the capability check here.
            checkIntegratedAuthCapability(accessToken);
        }

        final RequestAppData request = new RequestAppData();

        final Scope scope = new Scope();
        // Every request built here asks for subtree traversal.
        scope.traverse = "subtree";
        request.Scope = scope;

        // Sent even when it is null, because setClientName is optional.
        request.ClientName = clientName;

        // This will only be used if both are non-null
        if (clientAddress != null && clientAddressType != null) {
            final ClientAddress ca = new ClientAddress();
            ca.ClientAddress = clientAddress;
            ca.addresstype = clientAddressType;
            request.ClientAddress = ca;
        }

        if (appNames != null) {
            // Trims the buffer to its count. For example, after 3 addAppName calls the buffer has
            // 32 slots and a 3-element copy is sent; after setAppNames the count equals the
            // length, so the array is sent without a copy.
            if (numAppNames != appNames.length) {
                final String tmp[] = new String[numAppNames];
                System.arraycopy(appNames, 0, tmp, 0, numAppNames);
                request.AppName = tmp;
            } else {
                request.AppName = appNames;
            }
        }

        if (desiredAttributes != null) {
            // Same trimming as for app names, so unused null slots are not sent as details.
            if (numDesiredAttributes != desiredAttributes.length) {
                final String tmp[] = new String[numDesiredAttributes];
                System.arraycopy(desiredAttributes, 0, tmp, 0, numDesiredAttributes);
                request.DesiredDetails = tmp;
            } else {
                request.DesiredDetails = desiredAttributes;
            }
        }

        if (desiredIconDataArray != null) {
            // This trims the icon data buffer the same way as the app names above.
            if (numDesiredIconData != desiredIconDataArray.length) {
                final DesiredIconData tmp[] = new DesiredIconData[numDesiredIconData];
                System.arraycopy(desiredIconDataArray, 0, tmp, 0, numDesiredIconData);
                request.DesiredIconData = tmp;
            } else {
                request.DesiredIconData = desiredIconDataArray;
            }
        }

        // Check that the required fields are set
        if (serverType == null) {
            throw new InternalException ("InternalError");  /* $MLD */
        }
        // The single server type is wrapped in a one-element array.
        request.ServerType = new String[1];
        request.ServerType[0] = serverType;
        request.CRC = CRC;

        // A null or empty client type list is rejected.
        if (clientTypes != null && clientTypes.length != 0) {
            request.ClientType = clientTypes;
        } else {
            throw new InternalException ("InternalError");  /* $MLD */
        }

        if (accessToken != null) {
            // The integrated-auth flag comes from the service's connection configuration, not from
            // the token type.
            final boolean integratedAuthentication = getMPSService().getConnectionConfig().getIntegratedAuthentication();
            final boolean queryServiceRequiresSids = queryServiceRequiresSids(accessToken);
            request.Credentials = AccessTokenConverter.accessTokenToNFuseCredentials (accessToken,
                        integratedAuthentication, queryServiceRequiresSids);

                // The session context is built from accessConditions and is attached only on this
                // path, when a token is present.
                request.SessionContext = AccessConditionsConverter.accessConditionsToNFuseSessionContext (accessConditions);
        } else {
            throw new InternalException ("InternalError");  /* $MLD */
        }

        final XmlMessage[] responseArray = sendAndReceiveXmlMessage(request, accessToken);

        // The trace string is only built when Network tracing is on.
        if (Trace.enabled("Network")) {
            Trace.trace (this, "TransactImpl: responseArray=" + responseArray +
                ", responseArray[0]=" + responseArray[0]); /* $NON-NLS-1$ */
        }

        // The loop ends at the first null entry, so the response array must contain a null after
        // its last message.
        for (int i=0; responseArray[i] != null; i++) {
            final XmlMessage responseMsg = responseArray[i];
            if (responseMsg instanceof ResponseAppData) {
                final ResponseAppData responseAppData = (ResponseAppData) responseMsg;
                // Error fields carried inside the data response go to handleResponseError; if that
                // call returns, the app data in the same message is still processed.
                if ((responseAppData.ErrorId != null) || (responseAppData.MPSError != null)) {
                    handleResponseError(responseMsg);
                }
                processResponseAppData(responseAppData);

            } else if (responseMsg instanceof ResponseError) {
                handleResponseError(responseMsg);
            } else {
                // wrong message type
                throw new WireException("BadCharlotteSyntax");
            }
        }
    }

    private void processResponseAppData(final ResponseAppData response) {
        // A missing set list adds nothing; null sets and sets without AppData are skipped.
        if (response.AppDataSet != null) {
            for (int i=0, length=response.AppDataSet.length; i<length; i++) {
                final AppDataSet set = response.AppDataSet[i];
                if (set != null && set.AppData != null) {
                    processAppDataSet(set);
                }
            }
        }
    }

    private void processAppDataSet(final AppDataSet set) {

        NameValueTargetTriplet[] appCookies = null;
        // The cookie array is built once per set, and every App from this set shares it; for
        // example, a set with 2 cookies and 3 apps gives 3 App objects that hold the same
        // 2-element array.
        if (set.ClientCookie != null) {
            final ClientCookie cc[] = set.ClientCookie;
            appCookies = new NameValueTargetTriplet[cc.length];
            for (int i=0; i<cc.length; i++) {
                appCookies[i] = new NameValueTargetTriplet (cc[i].name, cc[i].ClientCookie, cc[i].target);
            }
        }

        // The license type is read per set and passed to each app in it.
        final String radeLicenseType = set.RadeLicenseType;
        for (int i=0, length=set.AppData.length; i<length; i++) {
            final AppData appDataItem = set.AppData[i];

            if (appDataItem != null) {
                processAppData (appDataItem, appCookies, radeLicenseType);
            }
        }
    }

    private void processAppData (final AppData appDataItem, final NameValueTargetTriplet[] appCookies, final String radeLicenseType) {

        // Only allow through items where the <DataType> element isn't present or is specified as "app"
        if (appDataItem.DataType != null && appDataItem.DataType.value != null &&
                !appDataItem.DataType.value.equalsIgnoreCase("app")) { //$NON-NLS-1$
            // not an app
        } else {
            if (appDataItem.InName == null || appDataItem.InName.length() <= 0) {
                numBadApps++; // not much info in the <app> so skip it
            } else {
                // populate all the app fields
                appDataList.addElement(createAppObj(appDataItem, appCookies, radeLicenseType));
            }
        }
    }

    /**
     * Only the first Details element is read, and within it only the first Settings,
     * ContentSettings and Icon entries; an empty inner array would throw.
     */
    private App createAppObj (final AppData appdata, final NameValueTargetTriplet[] clientCookies, final String radeLicenseType) {
        boolean disabled = false;
        boolean desktop = false;
        String contentAddress = null;

        final AppSettings appSettings = new AppSettings();
        FileType[] fileTypes = null;

        // these fields are stored in the Details in an App object
        final Details[] det = appdata.Details;
        if ((det != null) && (det.length > 0) && (det[0] != null)) {
            if (det[0].Settings != null) {
                final Settings settings = det[0].Settings[0];
                disabled = settings.appisdisabled;
                desktop = settings.appisdesktop;
                copySettings (settings, appSettings);
            }

            // ContentSettings are applied after Settings, so their disabled flag and the folder,
            // description, remote access and desktop or start-menu values replace those copied
            // from Settings.
            if (det[0].ContentSettings != null) {
                final ContentSettings contentSettings = det[0].ContentSettings[0];
                disabled = contentSettings.appisdisabled;
                contentAddress = contentSettings.ContentAddress;
                copyContentSettings (contentSettings, appSettings);
            }

            if (det[0].Icon != null) {
                // composite icon
                final byte iconBytes[] = CitrixCodec.decodeAtoP(det[0].Icon[0]);
                appSettings.setIcon(new Icon4Bpp(iconBytes, 32));
            }

            if (det[0].FileType != null) {
                fileTypes = convertFileTypes(det[0].FileType);
            }
        }

        // The vector may be empty but is never null, because getIconData always returns a new
        // vector.
        appSettings.setIconData (getIconData(appdata));

        String realName;
        if (appdata.FName == null) { /* fall back to the internal name */
            realName = appdata.InName;
        } else {
            realName = appdata.FName;
        }

        // realName is the display name when one is present; otherwise it is the internal name.
        final App app = new App (appdata.InName, realName, appdata.SeqNo, disabled,
                desktop, contentAddress, fileTypes, clientCookies, appdata.ServerType,
                appdata.ClientType, appdata.RadeOfflineMode, radeLicenseType);

        app.applySettings(appSettings);

        // the auxiliary data for permissions could be in this list
        if (appdata.Permissions != null && appdata.Permissions.PermissionId != null) {
            // Arrays.asList gives a fixed-size list backed by the response array.
            app.setPermissions (Arrays.asList(appdata.Permissions.PermissionId));
        }

        return app;

    } // createAppObj()

    /**
     * The plain fields are copied even when they are null, so they replace earlier values; the
     * nested sound, encryption, desktop and start-menu values are copied only when present.
     */
    private void copySettings (final Settings settings, final AppSettings appSettings) {
        appSettings.setFolder(settings.Folder);
        appSettings.setDescription(settings.Description);
        appSettings.setWindowType(settings.WinType);
        appSettings.setWindowPercentage(settings.WinScale);
        appSettings.setWindowPixels(settings.WinWidth, settings.WinHeight);
        appSettings.setColorDepth(settings.WinColor);
        appSettings.setPublisherName(settings.PublisherName);
        appSettings.setSSLEnabled(settings.SSLEnabled);
        appSettings.setRemoteAccessEnabled(settings.RemoteAccessEnabled);

        // RADE settings
        appSettings.setRadeInitialApp(settings.RadeInitialApp);
        appSettings.setRadeExtraCmdLine(settings.RadeExtraCmdLine);
        appSettings.setRadeRunSaferLevel(settings.RadeRunSaferLevel);

        if (settings.SoundType!=null) {
            appSettings.setSoundType(settings.SoundType.SoundType);
        }
        if (settings.Encryption!=null) {
            appSettings.setEncryptionLevel(settings.Encryption.Encryption);
        }

        if (settings.AppOnDesktop!=null) {
            appSettings.setDesktop(settings.AppOnDesktop.value);
        }

        final AppInStartmenu appInStartmenu = settings.AppInStartmenu;
        if (appInStartmenu!=null) {
            appSettings.setStartmenu(appInStartmenu.value);
            appSettings.setStartmenuPath(appInStartmenu.AppInStartmenu);
            appSettings.setStartmenuRoot(appInStartmenu.root);
        }
    }

    /**
     * Copies only the subset of values that content entries carry, using the same null handling as
     * copySettings.
     */
    private void copyContentSettings (final ContentSettings contentSettings, final AppSettings appSettings) {
        appSettings.setFolder(contentSettings.Folder);
        appSettings.setDescription(contentSettings.Description);
        appSettings.setRemoteAccessEnabled(contentSettings.RemoteAccessEnabled);

        if (contentSettings.AppOnDesktop!=null) {
            appSettings.setDesktop(contentSettings.AppOnDesktop.value);
        }

        final AppInStartmenu appInStartmenu = contentSettings.AppInStartmenu;

        if (appInStartmenu!=null) {
            appSettings.setStartmenu(appInStartmenu.value);
            appSettings.setStartmenuPath(appInStartmenu.AppInStartmenu);
            appSettings.setStartmenuRoot(appInStartmenu.root);
        }
    }


    /**
     * Keeps only raw-format icons that are 4 bpp at size 32, or 32 bpp at size 16, 32 or 48. For
     * example, an 8 bpp entry is skipped before decoding, while a 32 bpp entry of size 24 is
     * decoded and then dropped because icon stays null.
     */
    private Vector getIconData(final AppData appdata) {
        final IconData idArray[] = appdata.IconData;
        final Vector returnval = new Vector();
        if (idArray != null && idArray.length > 0) {
            for (int i = 0; i < idArray.length; i++) {
                if ((idArray[i].bpp != 4 && idArray[i].bpp != 32) || !"raw".equalsIgnoreCase(idArray[i].format)) { //$NON-NLS-1$
                    continue;
                }
                final byte[] imageData = CitrixCodec.base64Decode(idArray[i].IconData.toCharArray());
                Object icon = null;
                switch (idArray[i].bpp) {
                case 4:
                    if (idArray[i].size != 32) {
                        continue;
                    }
                    icon = new Icon4Bpp(imageData, idArray[i].size);
                    break;
                case 32:
                    if (idArray[i].size == 16 || idArray[i].size == 32 || idArray[i].size == 48) {
                        icon = new Icon32Bpp(imageData, idArray[i].size);
                    }
                // Leaving case 32 by falling into default only exits the switch.
                default:
                    break;
                }
                if (icon != null) {
                    returnval.add(icon);
                }
            }
        }
        return returnval;
    }

    /**
     * The output keeps the input order and length, and each flag is true only for "true" in any
     * case; for example, "TRUE" gives true and "yes" gives false.
     */
    private static FileType[] convertFileTypes(final com.pelvaro.xml.NFuseProtocol.FileType[] fileTypes) {
        final FileType[] fTypes = new FileType[fileTypes.length];

        for (int i = 0; i < fTypes.length; ++i) {
            final boolean isDefault = fileTypes[i].isdefault.equalsIgnoreCase("true"); //$NON-NLS-1$
            final boolean overwrite = fileTypes[i].overwrite.equalsIgnoreCase("true"); //$NON-NLS-1$

            fTypes[i] = new FileType(fileTypes[i].name, isDefault, overwrite, fileTypes[i].Description,
                    fileTypes[i].Parameters, fileTypes[i].FileExtension, fileTypes[i].MimeType);
        }
        return fTypes;
    }

    // get the vector of the appdata received
    public Vector getAppData() {
        // Returns the live vector, so later transactions on this object add to what the caller
        // holds.
        return appDataList;
    }

    // get the bad apps count
    public int getNumBadApps() {
        return numBadApps;
    }

}
