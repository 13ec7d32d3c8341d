package com.pelvaro.wing.core.xmlclient.types;

import com.pelvaro.wing.Icon;

import java.util.Vector;

/**
 * Application level settings of one published application: window, colour, sound, encryption,
 * folder, start menu and desktop placement, RADE values and icons. Every value starts unset
 * (0, false or null) until a setter or overlaySettings gives it one. The setters take the text
 * of the response: numbers are read as decimal integers (0 when absent or not a number) and
 * flags are true only for "true" in any case.
 */
public class AppSettings {
    /**
     * Whether String values are interned when stored. An App holds its settings for as long as
     * it lives and many Apps share the same folders and types, so App interns them like its own
     * strings; the short-lived settings built from a response do not.
     */
    private boolean internStrings;

    private String windowType;
    private int windowPercent;
    private int windowWidth;
    private int windowHeight;
    private int colorDepth;
    private String soundType;
    private String encryptionLevel;
    private String folder;
    private String description;
    private String publisherName;
    private String sslEnabled;
    private boolean remoteAccessEnabled;
    private boolean desktop;
    private boolean startmenu;
    private String startmenuPath;
    private String startmenuRoot;
    private String radeInitialApp;
    private String radeExtraCmdLine;
    private String radeRunSaferLevel;
    private Icon icon;
    private Vector iconData;

    /**
     * Creates empty settings whose strings are stored as given.
     */
    public AppSettings() {
        this(false);
    }

    /**
     * Creates empty settings.
     *
     * @param internStrings true to intern every String value stored, so equal values across many
     * App instances share one String object (null values stay null).
     */
    public AppSettings(boolean internStrings) {
        this.internStrings = internStrings;
    }

    /**
     * Copies every value of the given settings into these, replacing what was here, unset values
     * included. A null argument throws NullPointerException.
     *
     * @param newSettings the settings to copy from.
     */
    public void overlaySettings(AppSettings newSettings) {
        this.windowType = keep(newSettings.windowType);
        this.windowPercent = newSettings.windowPercent;
        this.windowWidth = newSettings.windowWidth;
        this.windowHeight = newSettings.windowHeight;
        this.colorDepth = newSettings.colorDepth;
        this.soundType = keep(newSettings.soundType);
        this.encryptionLevel = keep(newSettings.encryptionLevel);
        this.folder = keep(newSettings.folder);
        this.description = keep(newSettings.description);
        this.publisherName = keep(newSettings.publisherName);
        this.sslEnabled = keep(newSettings.sslEnabled);
        this.remoteAccessEnabled = newSettings.remoteAccessEnabled;
        this.desktop = newSettings.desktop;
        this.startmenu = newSettings.startmenu;
        this.startmenuPath = keep(newSettings.startmenuPath);
        this.startmenuRoot = keep(newSettings.startmenuRoot);
        this.radeInitialApp = keep(newSettings.radeInitialApp);
        this.radeExtraCmdLine = keep(newSettings.radeExtraCmdLine);
        this.radeRunSaferLevel = keep(newSettings.radeRunSaferLevel);
        this.icon = newSettings.icon;
        this.iconData = newSettings.iconData;
    }

    /**
     * Interns a non-null value when this object interns its strings.
     */
    private String keep(String value) {
        if (internStrings && value != null) {
            return value.intern();
        }
        return value;
    }

    /**
     * Reads a decimal integer, ignoring surrounding white space; null or anything else gives 0.
     */
    private static int toInt(String value) {
        if (value == null) {
            return 0;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * True only for "true" in any case, ignoring surrounding white space; e.g. "TRUE" gives true,
     * "yes" and null give false.
     */
    private static boolean toBoolean(String value) {
        return value != null && value.trim().equalsIgnoreCase("true");
    }

    public String getWindowType() {
        return windowType;
    }

    public void setWindowType(String windowType) {
        this.windowType = keep(windowType);
    }

    /**
     * Returns the window size as a percentage of the screen.
     */
    public int getWindowPercent() {
        return windowPercent;
    }

    public void setWindowPercentage(String windowPercent) {
        this.windowPercent = toInt(windowPercent);
    }

    public int getWindowWidth() {
        return windowWidth;
    }

    public int getWindowHeight() {
        return windowHeight;
    }

    /**
     * Sets the window size in pixels.
     */
    public void setWindowPixels(String windowWidth, String windowHeight) {
        this.windowWidth = toInt(windowWidth);
        this.windowHeight = toInt(windowHeight);
    }

    public int getColorDepth() {
        return colorDepth;
    }

    public void setColorDepth(String colorDepth) {
        this.colorDepth = toInt(colorDepth);
    }

    public String getSoundType() {
        return soundType;
    }

    public void setSoundType(String soundType) {
        this.soundType = keep(soundType);
    }

    public String getEncryptionLevel() {
        return encryptionLevel;
    }

    public void setEncryptionLevel(String encryptionLevel) {
        this.encryptionLevel = keep(encryptionLevel);
    }

    /**
     * Returns the folder path, with '\\' between folder names, or null.
     */
    public String getFolder() {
        return folder;
    }

    public void setFolder(String folder) {
        this.folder = keep(folder);
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = keep(description);
    }

    public String getPublisherName() {
        return publisherName;
    }

    public void setPublisherName(String publisherName) {
        this.publisherName = keep(publisherName);
    }

    /**
     * Returns the SSL setting as sent ("true"/"false"), or null when it was never set.
     */
    public String getSSLEnabled() {
        return sslEnabled;
    }

    public void setSSLEnabled(String sslEnabled) {
        this.sslEnabled = keep(sslEnabled);
    }

    public boolean getRemoteAccessEnabled() {
        return remoteAccessEnabled;
    }

    public void setRemoteAccessEnabled(String remoteAccessEnabled) {
        this.remoteAccessEnabled = toBoolean(remoteAccessEnabled);
    }

    /**
     * Returns whether the app is placed on the desktop.
     */
    public boolean getDesktop() {
        return desktop;
    }

    public void setDesktop(String desktop) {
        this.desktop = toBoolean(desktop);
    }

    /**
     * Returns whether the app is placed in the start menu.
     */
    public boolean getStartmenu() {
        return startmenu;
    }

    public void setStartmenu(String startmenu) {
        this.startmenu = toBoolean(startmenu);
    }

    public String getStartmenuPath() {
        return startmenuPath;
    }

    public void setStartmenuPath(String startmenuPath) {
        this.startmenuPath = keep(startmenuPath);
    }

    public String getStartmenuRoot() {
        return startmenuRoot;
    }

    public void setStartmenuRoot(String startmenuRoot) {
        this.startmenuRoot = keep(startmenuRoot);
    }

    public String getRadeInitialApp() {
        return radeInitialApp;
    }

    public void setRadeInitialApp(String radeInitialApp) {
        this.radeInitialApp = keep(radeInitialApp);
    }

    public String getRadeExtraCmdLine() {
        return radeExtraCmdLine;
    }

    public void setRadeExtraCmdLine(String radeExtraCmdLine) {
        this.radeExtraCmdLine = keep(radeExtraCmdLine);
    }

    public String getRadeRunSaferLevel() {
        return radeRunSaferLevel;
    }

    public void setRadeRunSaferLevel(String radeRunSaferLevel) {
        this.radeRunSaferLevel = keep(radeRunSaferLevel);
    }

    /**
     * Returns the composite icon, or null.
     */
    public Icon getIcon() {
        return icon;
    }

    public void setIcon(Icon icon) {
        this.icon = icon;
    }

    /**
     * Returns the raw icons (a Vector of icon objects), stored as given, or null.
     */
    public Vector getIconData() {
        return iconData;
    }

    public void setIconData(Vector iconData) {
        this.iconData = iconData;
    }
}
