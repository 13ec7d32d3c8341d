package com.pelvaro.wing.core.xmlclient.types;

import java.util.Vector;

/**
 * One folder in the tree that AppEnumerator builds. The fields are read and written directly by
 * AppEnumerator.
 */
class FolderNode {
    /**
     * True only for the tree's root, which has no name and no parent.
     */
    boolean isRoot = false;

    /**
     * Marks the folder where a flat enumeration started, so the walk stops there instead of
     * climbing to the parent.
     */
    boolean isFlatEnumStart = false;

    /**
     * Name of this folder alone, without its parents' names or separators.
     */
    String folderName = null;

    /**
     * The containing folder, null for the root.
     */
    FolderNode parentFolder = null;

    /**
     * Subfolders (FolderNode), sorted by name; null until the first one is added.
     */
    Vector folders = null;

    /**
     * Apps (App) directly in this folder, sorted by display name; null until the first one is
     * added.
     */
    Vector apps = null;

    /**
     * Number of apps in this folder and all its subfolders.
     */
    int numContainedApps = 0;

    /**
     * Flat enumeration position: the next index in apps.
     */
    int currentApp = 0;

    /**
     * Flat enumeration position: the number of subfolders already entered.
     */
    int currentFolder = 0;
}
