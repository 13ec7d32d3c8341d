package com.pelvaro.wing.core.xmlclient.types;

import java.util.Enumeration;
import java.util.Vector;

/**
 * This class is used by the XML Service Client to contain a list of App
 * objects.
 */
public class AppDataList {

    /**
     * The list of apps. Note that this vector's pointer never changes.
     */
    private Vector appList = null;

    public AppDataList() {
        this(null, true);
    }

    /**
     * Creates a list backed by the given vector.
     * @param appList Vector of apps to use.  Can be null.
     * @param copyVector unused.
     */
    public AppDataList(Vector appList, boolean copyVector) {
        // The given vector is used directly, not copied, so the caller and this list share it.
        // copyVector has no effect, and null gives a new empty vector.
        this.appList = appList;
        if (this.appList == null) {
            this.appList = new Vector();
        }
    }

    /**
     * Builds an enumerator over the apps of this list.
     * @return A new app enumerator for this list.
     */
    public synchronized AppEnumerator getAppEnumerator() {
        // The enumerator builds its own folder tree from the apps present now; apps added later do
        // not appear in it.
        return new AppEnumerator(appList, true);
    }

    /**
     * Adds the apps of the passed in list to this object,
     * keeps the one vector object.
     * @param apps list comprising a set of apps.
     */
    public void addAppList(AppDataList apps) {
        // hold the source list's lock while copying its apps
        synchronized (apps) {
            // Non-App elements are skipped. There is no duplicate check, so an app already present
            // is added again. Only the source list is locked.
            Enumeration en = apps.getAppList().elements();
	        while (en.hasMoreElements()) {
	            Object obj = en.nextElement();
	            if (obj instanceof App) {
		            appList.addElement(obj);
	            }
            }
        }
    }

    /**
     * Returns the appList field.
     *
     * @return Value of appList field.
     */
    private Vector getAppList() {
	    return appList;
    }

    /**
     * Checks whether there is an app by the given name in this list.
     */
    public boolean contains(String appName) {
        for (int x = 0; x < appList.size(); x++) {
            if (((App)appList.elementAt(x)).getAppName().equalsIgnoreCase(appName)) {
                return true;
            }
        }
        return false;
    }

}
