package com.pelvaro.wing.core.xmlclient.types;

import java.util.Vector;

/**
 * One folder in the tree that AppEnumerator builds; AppEnumerator reads and writes the fields.
 */
class FolderNode {
    boolean isRoot = false;

    /** Where a flat enumeration started: the walk stops here instead of climbing further. */
    boolean isFlatEnumStart = false;

    /** This folder's own name, without its parents'. */
    String folderName = null;

    FolderNode parentFolder = null;

    /** Subfolders (FolderNode) and apps (App), each sorted by name; null until the first is added. */
    Vector folders = null;
    Vector apps = null;

    /** Apps in this folder and all its subfolders. */
    int numContainedApps = 0;

    /** Flat enumeration position: next index in apps, number of subfolders entered. */
    int currentApp = 0;
    int currentFolder = 0;
}
