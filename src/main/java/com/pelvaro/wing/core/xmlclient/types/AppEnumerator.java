package com.pelvaro.wing.core.xmlclient.types;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Class for enumerating over a list of apps. The constructor builds a
 * hierarchy of folders/apps from the "folder" property of each app, so
 * that apps and subfolders can be enumerated per folder. The nextAppFlat()
 * approach includes all the apps in a folder and its children, but not
 * folders.
 */
public class AppEnumerator {
    /**
     * This is the only instance of a FolderNode that won't have a parentFolder.
     */
    private FolderNode rootFolder = null;

    /**
     * Used by nextApp/hasMoreApps to store which index in
     * currentFolderNodeForAppEnum.apps will be next to return an element.
     */
    private int currentAppIndexForAppEnum;

    /**
     * Used by nextApp/hasMoreApps to store the folderName that the user
     * passed in last time. This allows the user to call these methods with
     * different folderNames, while we still get to do some caching.
     */
    private String currentFolderNameForAppEnum;

    /**
     * Used by nextApp/hasMoreApps to store the FolderNode in this Enumerator
     * which matches currentFolderNameForAppEnum, or null if no matching
     * FolderNode was found for that folder.
     */
    private FolderNode currentFolderNodeForAppEnum;

    /**
     * Used by nextAppFlat to store which App will be next to be returned.
     */
    private App currentAppForFlatAppEnum = null;

    /**
     * Used by nextAppFlat/hasMoreAppsFlat to store the folderName that the
     * user passed in last time. This allows the user to call these methods
     * with different folderNames, while we still get to do some caching.
     */
    private String currentFolderNameForFlatAppEnum;

    /**
     * Used by nextAppFlat/hasMoreAppsFlat to store the FolderNode currently
     * being walked by the flat enumeration, or null if no matching folder
     * was found.
     */
    private FolderNode currentFolderNodeForFlatAppEnum;

    /**
     * Used by nextFolder/hasMoreFolders to store which index in
     * currentFolderNodeForFolderEnum.folders will be next to return an
     * element.
     */
    private int currentSubfolderIndexForFolderEnum;

    /**
     * Used by nextFolder/hasMoreFolders to store the folderName that the user
     * passed in last time. This allows the user to call these methods with
     * different folderNames, while we still get to do some caching.
     */
    private String currentFolderNameForFolderEnum;

    /**
     * Used by nextFolder/hasMoreFolders to store the FolderNode
     * in this Enumerator which matches currentFolderNameForFolderEnum, or
     * null if no matching FolderNode was found for that folder.
     */
    private FolderNode currentFolderNodeForFolderEnum;

    /**
     * The default constructor. Package-level access so that we can restrict
     * access to the constructor to this package.
     */
    AppEnumerator(Vector apps) {
    	this(apps, false);
    }

    /**
     * Builds the folder hierarchy from the given apps. The flag is unused.
     */
    AppEnumerator(Vector apps, boolean copyAppsAndSaveInfo) {
        // Every element of apps must be an App, or the cast below throws ClassCastException. A
        // null or empty folder places the app directly in the root. One leading backslash is
        // skipped, so \Office\Tools and Office\Tools both build root, Office, Tools.
        rootFolder = new FolderNode();
        rootFolder.isRoot = true;
        Enumeration en = apps.elements();
        while (en.hasMoreElements()) {
            App app = (App)en.nextElement();
            String folderName = app.getFolder();
            if (folderName == null) {
                folderName = "";
            }
            int folderNameLength = folderName.length();
            FolderNode currentNode = rootFolder;
            int cursor = 0;
            if (folderNameLength > 0) {
                if (folderName.charAt(0) == '\\') cursor = 1;
            }
            while (cursor < folderNameLength) {
                int cursor2 = cursor;

                // Count the app in every folder along its path.
                currentNode.numContainedApps++;
                while (cursor2 < folderNameLength &&
                       folderName.charAt(cursor2) != '\\') {
                    ++cursor2;
                }
                String nextFolderName = folderName.substring(cursor, cursor2);
                cursor = cursor2;
                // A trailing backslash ends the path without adding a folder, so A\ and A reach
                // the same node.
                if (cursor < folderNameLength) ++cursor; // skip '\\' char
                if (currentNode.folders != null) {
                    Enumeration folderEnum = currentNode.folders.elements();
                    boolean foundFolder = false;
                    while (!foundFolder && folderEnum.hasMoreElements()) {
                        FolderNode folderNode = (FolderNode)folderEnum.nextElement();
                        // Folder names match ignoring case. The spelling from the first app seen
                        // for a folder is kept, and nextFolder() returns that spelling.
                        if (nextFolderName.equalsIgnoreCase(folderNode.folderName)) {
                            foundFolder = true;
                            currentNode = folderNode;
                        }
                    }
                    if (!foundFolder) {
                        FolderNode folderNode = new FolderNode();
                        folderNode.folderName = nextFolderName;
                        folderNode.parentFolder = currentNode;
                        currentNode.folders.addElement(folderNode);
                        // Siblings are re-sorted after every insertion, so folders are always in
                        // name order. The else branch below needs no sort because it creates a
                        // one-element list.
                        sortFoldersVector(currentNode.folders);
                        currentNode = folderNode;
                    }
                } else {
                    currentNode.folders = new Vector();
                    FolderNode folderNode = new FolderNode();
                    folderNode.folderName = nextFolderName;
                    folderNode.parentFolder = currentNode;
                    currentNode.folders.addElement(folderNode);
                    currentNode = folderNode;
                }
            }
            // This final increment counts the app in its own folder, so numContainedApps is
            // recursive. Example: an app in A\B adds 1 to root, A and B, but only B's apps vector
            // holds it.
            currentNode.numContainedApps++;
            if (currentNode.apps == null) {
                currentNode.apps = new Vector();
            }
            currentNode.apps.addElement(app);
        }
        // Folders are already sorted; this pass sorts only the apps of every node by display name.
        sortFolders(rootFolder);
    }

    /**
     * Sort the apps alphabetically at this level and below
     */
    private void sortFolders(FolderNode folderNode) {
        Vector appsVector = folderNode.apps;
        if (folderNode.folders != null) {
            for (int i=0; i<folderNode.folders.size(); i++) {
                FolderNode nextLevel = (FolderNode)folderNode.folders.elementAt(i);
                sortFolders(nextLevel);
            }
        }
        if (appsVector != null) {
            sortAppsVector(appsVector);
        }

    }

    /**
     * Returns the FolderNode matching the given path of folders from
     * rootFolder. Returns null if a folder of the specified path doesn't
     * exist. The path should be of the form
     * <nop>"folder1\folder3\folder5" (including <nop>"" if rootFolder is
     * desired). A leading backslash separator ('\\' char) is ignored and the
     * path is considered relative to the rootFolder anyway.
     */
    private FolderNode findFolder(String path) {
        // Parsing follows the constructor: one leading backslash is skipped and segments match
        // ignoring case. An empty path or a single backslash returns rootFolder, and a null path
        // throws NullPointerException.
        int cursor = 0;
        FolderNode currentNode = rootFolder;
        int folderNameLength = path.length();
        if (folderNameLength > 0) {
            if (path.charAt(0) == '\\') cursor = 1;
        }
        while (cursor < folderNameLength) {
            int cursor2 = cursor;
            while (cursor2 < folderNameLength &&
                   path.charAt(cursor2) != '\\') {
                ++cursor2;
            }
            String nextFolderName = path.substring(cursor, cursor2);
            cursor = cursor2;
            if (cursor < folderNameLength) ++cursor; // skip '\\' char
            if (currentNode.folders == null) {
                return null;
            }
            Enumeration folderEnum = currentNode.folders.elements();
            boolean foundFolder = false;
            while (!foundFolder && folderEnum.hasMoreElements()) {
                FolderNode folderNode = (FolderNode)folderEnum.nextElement();
                if (nextFolderName.equalsIgnoreCase(folderNode.folderName)) {
                    foundFolder = true;
                    currentNode = folderNode;
                }
            }
            if (!foundFolder) {
                return null;
            }
        }
        return currentNode;
    }

    /**
     * Returns the next App object in the specified folder, or null if there
     * is none. Apps are enumerated in order of their display names. The path
     * to the folder should be of the form "folder1\folder3\folder5"
     * (including <nop>"" if rootFolder is desired) relative to the
     * rootFolder. Will throw a NullPointerException if <nop>folderName is
     * null.
     */
    public App nextApp(String folderName) {
        return searchNextApp(folderName, true);
    }

    /**
     * Internal function for nextApp() and hasMoreApps().
     * The advance input parameter is used to allow hasMoreApps()
     * and nextApp() to avoid duplicating most of the code.
     */
    private App searchNextApp(String folderName, boolean advance) {
        // The cursor is tied to the last folder name asked for, compared ignoring case. Asking for
        // a different folder restarts at its first app, so alternating between two folders
        // restarts each one every time.
        if (currentFolderNameForAppEnum != null &&
            currentFolderNameForAppEnum.equalsIgnoreCase(folderName)) {
            // A call to search for this folder has been made earlier, so we
            // should have a match in currentFolderNodeForAppEnum
            if (currentFolderNodeForAppEnum.apps != null &&
                currentFolderNodeForAppEnum.apps.size() > currentAppIndexForAppEnum) {
                App app = (App)currentFolderNodeForAppEnum.apps.elementAt(currentAppIndexForAppEnum);
                if (advance) {
                    ++currentAppIndexForAppEnum;
                }
                return app;
            } else {
                return null;
            }
        } else {
            currentFolderNodeForAppEnum = findFolder(folderName);
            if (currentFolderNodeForAppEnum == null) {
                // The cached name is cleared on a miss so the next call searches again.
                // currentFolderNodeForAppEnum is null then and is never read under a cached name.
                currentFolderNameForAppEnum = null;
                return null;
            } else {
                currentFolderNameForAppEnum = folderName;
                // A folder that exists but has no apps still caches its name. Later calls take the
                // first branch and return null.
                if (currentFolderNodeForAppEnum.apps == null ||
                    currentFolderNodeForAppEnum.apps.size() < 1) {
                    return null;
                } else {
                    // hasMoreApps() leaves the index at 0, so the following nextApp() returns this
                    // same first app.
                    if (advance) {
                        currentAppIndexForAppEnum = 1;
                    } else {
                        currentAppIndexForAppEnum = 0;
                    }
                    return (App)currentFolderNodeForAppEnum.apps.elementAt(0);
                }
            }
        }
    }

    /**
     * Returns true if there are more app objects in the specified folder,
     * false if not. <nop>folderName has the same structure as for nextApp().
     */
    public boolean hasMoreApps(String folderName) {
        return searchNextApp(folderName, false) != null;
    }

    /**
     * Returns the total number of App objects in the specified folder,
     * 0 if nonexistent.
     */
    public int getNumApps(String folderName) {
        FolderNode node = findFolder(folderName);
        if (node == null || node.apps == null) {
            return 0;
        } else {
            return node.apps.size();
        }
    }

    /**
     * Returns the name of the next folder contained in the specified folder,
     * or null if there is none. Folders are enumerated in order of their
     * names. The path to the folder should be of the form
     * "folder1\folder3\folder5" (including <nop>"" if rootFolder is desired)
     * relative to the rootFolder. The returned names have no backslash added
     * at the end. Will throw a NullPointerException if folderName is null.
     */
    public String nextFolder(String folderName) {
        return searchNextFolder(folderName, true);
    }

    /**
     * Internal function for nextFolder() and hasMoreFolders().
     * The advance input parameter is used to allow hasMoreFolders()
     * and nextFolder() to avoid duplicating most of the code.
     */
    private String searchNextFolder(String folderName, boolean advance) {
        // These are the same cursor rules as searchNextApp(), kept in separate fields. App and
        // folder enumerations of one folder do not disturb each other.
        if (currentFolderNameForFolderEnum != null &&
            currentFolderNameForFolderEnum.equalsIgnoreCase(folderName)) {
            // A call to search for this folder has been made earlier, so we
            // should have a match in currentFolderNodeForFolderEnum
            if (currentFolderNodeForFolderEnum.folders != null &&
                currentFolderNodeForFolderEnum.folders.size() > currentSubfolderIndexForFolderEnum) {
                FolderNode node = (FolderNode)
                    currentFolderNodeForFolderEnum.folders.elementAt(currentSubfolderIndexForFolderEnum);
                if (advance) {
                    ++currentSubfolderIndexForFolderEnum;
                }
                return node.folderName;
            } else {
                return null;
            }
        } else {
            currentFolderNodeForFolderEnum = findFolder(folderName);
            if (currentFolderNodeForFolderEnum == null) {
                currentFolderNameForFolderEnum = null;
                return null;
            } else {
                currentFolderNameForFolderEnum = folderName;
                if (currentFolderNodeForFolderEnum.folders == null) {
                    return null;
                } else {
                    if (currentFolderNodeForFolderEnum.folders.size() < 1) {
                        return null;
                    } else {
                        if (advance) {
                            currentSubfolderIndexForFolderEnum = 1;
                        } else {
                            currentSubfolderIndexForFolderEnum = 0;
                        }
                        return ((FolderNode)currentFolderNodeForFolderEnum.folders.elementAt(0)).folderName;
                    }
                }
            }
        }
    }

    /**
     * Returns true if there are more folders in the specified folder, false
     * if not. <nop>folderName has the same structure as for nextFolder().
     * Will throw an NullPointerException if folderName is null.
     */
    public boolean hasMoreFolders(String folderName) {
        return searchNextFolder(folderName, false) != null;
    }

    /**
     * Returns the total number of folders in the specified folder,
     * 0 if nonexistent.
     */
    public int getNumFolders(String folderName) {
        FolderNode node = findFolder(folderName);
        if (node == null || node.folders == null) {
            return 0;
        } else {
            return node.folders.size();
        }
    }

    /**
     * Used by nextAppFlat() to advance to the next App or set it to be null
     * if there are no further App objects. For use only by nextAppFlat() and
     * hasMoreAppsFlat().
     */
    private boolean advanceAppFlat() {
        // This walk is pre-order: a node's apps come first in display-name order, then each
        // subfolder in name order. The position is kept in each FolderNode's currentApp and
        // currentFolder fields.
        while (true) {
            if (currentFolderNodeForFlatAppEnum.apps != null &&
                currentFolderNodeForFlatAppEnum.currentApp < currentFolderNodeForFlatAppEnum.apps.size()) {
                currentAppForFlatAppEnum = (App)currentFolderNodeForFlatAppEnum.apps.elementAt(currentFolderNodeForFlatAppEnum.currentApp);
                currentFolderNodeForFlatAppEnum.currentApp++;
                return true;
            } else if (currentFolderNodeForFlatAppEnum.folders != null &&
                       currentFolderNodeForFlatAppEnum.currentFolder < currentFolderNodeForFlatAppEnum.folders.size()) {
                // currentFolder is advanced on the parent before descending, so when the walk
                // climbs back, the parent resumes at the next sibling.
                currentFolderNodeForFlatAppEnum.currentFolder++;
                currentFolderNodeForFlatAppEnum = (FolderNode)
                    currentFolderNodeForFlatAppEnum.folders.elementAt(currentFolderNodeForFlatAppEnum.currentFolder - 1);
                // A node's counters and start flag are reset on entry because an earlier walk may
                // have left them at their ends, or stopped early in a walk that started here.
                currentFolderNodeForFlatAppEnum.currentApp = 0;
                currentFolderNodeForFlatAppEnum.currentFolder = 0;
                currentFolderNodeForFlatAppEnum.isFlatEnumStart = false;
            } else if (currentFolderNodeForFlatAppEnum.isFlatEnumStart) {
                currentFolderNodeForFlatAppEnum.isFlatEnumStart = false;
                currentAppForFlatAppEnum = null;
                return false;
            } else if (currentFolderNodeForFlatAppEnum.isRoot) {
                currentAppForFlatAppEnum = null;
                return false;
            } else {
                // A node with nothing left hands control back to its parent, whose counters still
                // hold its position.
                currentFolderNodeForFlatAppEnum = currentFolderNodeForFlatAppEnum.parentFolder;
            }
        }
    }

    /**
     * Like nextApp(), with two differences: 1) the App object returned
     * includes all apps contained in subfolders of the given folder, and
     * 2) the order of these is undefined. This gives a complete enumeration
     * of all applications from the rootFolder (i.e. ""). This method does
     * not find any folders, i.e. it will return null even in the case that
     * the given folder exists, but contains only folders and no apps.
     */
    public App nextAppFlat(String folderName) {
        // currentAppForFlatAppEnum is a look-ahead: it holds the app this call returns, and
        // advanceAppFlat() then loads the next one. Once it is null the walk has ended and nothing
        // advances.
        if (currentFolderNameForFlatAppEnum != null &&
            currentFolderNameForFlatAppEnum.equalsIgnoreCase(folderName)) {
            App app = currentAppForFlatAppEnum;
            if (app != null) {
                advanceAppFlat();
            }
            return app;
        } else {
            currentFolderNodeForFlatAppEnum = findFolder(folderName);
            if (currentFolderNodeForFlatAppEnum == null) {
                currentFolderNameForFlatAppEnum = null;
                return null;
            } else {
                currentFolderNameForFlatAppEnum = folderName;
                currentFolderNodeForFlatAppEnum.currentApp = 0;
                currentFolderNodeForFlatAppEnum.currentFolder = 0;
                currentFolderNodeForFlatAppEnum.isFlatEnumStart = true;
                // A new walk is primed twice. The first advance loads the app returned now, and
                // the second loads the look-ahead for the next call.
                advanceAppFlat();
                App app = currentAppForFlatAppEnum;
                advanceAppFlat();
                return app;
            }
        }
    }

    /**
     * Like hasMoreApps(), with two differences: 1) the hasMoreApps returns
     * true if there are App objects contained in any of the subfolders of
     * the given folder, and 2) the order of these is undefined.
     */
    public boolean hasMoreAppsFlat(String folderName) {
        if (currentFolderNameForFlatAppEnum != null &&
            currentFolderNameForFlatAppEnum.equalsIgnoreCase(folderName)) {
            return currentAppForFlatAppEnum != null;
        } else {
            currentFolderNodeForFlatAppEnum = findFolder(folderName);
            if (currentFolderNodeForFlatAppEnum == null) {
                currentFolderNameForFlatAppEnum = null;
                return false;
            } else {
                currentFolderNodeForFlatAppEnum.currentApp = 0;
                currentFolderNodeForFlatAppEnum.currentFolder = 0;
                currentFolderNameForFlatAppEnum = folderName;
                currentFolderNodeForFlatAppEnum.isFlatEnumStart = true;
                // A new folder is primed once, so the look-ahead holds its first app and the next
                // nextAppFlat() with the same name returns it.
                return advanceAppFlat();
            }
        }
    }

    /**
     * Like getNumApps(), with one difference: it includes all apps contained
     * in subfolders of the given folder recursively.
     */
    public int getNumAppsFlat(String folderName) {
        FolderNode node = findFolder(folderName);
        if (node == null) {
            return 0;
        } else {
            // numContainedApps was counted on every node along each app's path during
            // construction, so this includes all subfolders without walking them.
            return node.numContainedApps;
        }
    }

    private void sortAppsVector(Vector appsVector) {
        int maxSize = appsVector.size();
        // This is a selection sort by display name using String.compareTo, which is
        // case-sensitive: "Word" sorts before "excel" because uppercase letters have lower code
        // values. Equal names may change their relative order. Each apps vector holds at least one
        // app here, since it is created right before its first add.
        for (int i = 0; i != maxSize - 1; ++i) {
            int indexToSwap = i;
            for (int j = i + 1; j < appsVector.size(); ++j) {
                if (((App)appsVector.elementAt(j)).getDisplayName().compareTo(((App)appsVector.elementAt(indexToSwap)).getDisplayName()) < 0) {
                    indexToSwap = j;
                }
            }
            if (indexToSwap != i) {
                Object tempObject = appsVector.elementAt(indexToSwap);
                appsVector.setElementAt(appsVector.elementAt(i), indexToSwap);
                appsVector.setElementAt(tempObject, i);
            }
        }
    }

    private void sortFoldersVector(Vector folderVector) {
        int maxSize = folderVector.size();
        // This is the same selection sort, by case-sensitive folder name, so the order can differ
        // from the case-insensitive matching used for lookup. It is called only after a folder is
        // added to an existing list, so the vector holds at least two entries.
        for (int i = 0; i != maxSize - 1; ++i) {
            int indexToSwap = i;
            for (int j = i + 1; j < folderVector.size(); ++j) {
                if (((FolderNode)folderVector.elementAt(j)).folderName.compareTo(((FolderNode)folderVector.elementAt(indexToSwap)).folderName) < 0) {
                    indexToSwap = j;
                }
            }
            if (indexToSwap != i) {
                Object tempObject = folderVector.elementAt(indexToSwap);
                folderVector.setElementAt(folderVector.elementAt(i), indexToSwap);
                folderVector.setElementAt(tempObject, i);
            }
        }
    }

}
