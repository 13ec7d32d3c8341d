/*
 * Holds the window, colour, sound, encryption, placement, start-menu and icon settings of one
 * published application, each as text, a number or a flag. Setters turn response text into numbers
 * with toInt and flags with toBoolean, and pass strings through keep, which interns them only when
 * the object was built with internStrings true. overlaySettings replaces every value with another
 * object's, so a field unset there clears the same field here.
 */
package com.pelvaro.wing.core.xmlclient.types;

import com.pelvaro.wing.Icon;

import java.util.Vector;

/**
 * Application level settings of one published application. The setters take the text of the
 * response: numbers are decimal (0 when absent or not a number), flags are true only for "true".
 */
public class AppSettings {
    /** App interns its settings' strings like its own; settings read from a response do not. */
    private boolean internStrings;

    private String windowType;
    /**
     * 0 when the text was absent or not a decimal integer.
     */
    private int windowPercent;
    private int windowWidth;
    private int windowHeight;
    private int colorDepth;
    private String soundType;
    private String encryptionLevel;
    private String folder;
    private String description;
    private String publisherName;
    /**
     * Kept as the raw text, unlike the three flags below, which hold only the result of toBoolean.
     */
    private String sslEnabled;
    private boolean remoteAccessEnabled;
    private boolean desktop;
    private boolean startmenu;
    private String startmenuPath;
    private String startmenuRoot;
    private String radeInitialApp;
    private String radeExtraCmdLine;
    private String radeRunSaferLevel;
    /**
     * Both are stored by reference: the setters and overlaySettings assign the caller's object
     * without copying it.
     */
    private Icon icon;
    private Vector iconData;

    /**
     * Strings are kept as given, not interned.
     */
    public AppSettings() {
        this(false);
    }

    public AppSettings(boolean internStrings) {
        this.internStrings = internStrings;
    }

    /**
     * Copies every value of the given settings into these, unset values included.
     */
    public void overlaySettings(AppSettings newSettings) {
        // Each string goes through this object's keep, so interning follows this object's flag,
        // not the source's.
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
        // Flags and numbers are copied already converted; an unset source gives false or 0 here.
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
     * Interning lets equal strings from many settings share one instance; null passes through
     * either way.
     */
    private String keep(String value) {
        if (internStrings && value != null) {
            return value.intern();
        }
        return value;
    }

    /**
     * The text is trimmed first, so " 16 " gives 16. "16px" and "" throw NumberFormatException and
     * give 0, and so does a value out of int range such as "3000000000".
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
     * Trimmed and case-insensitive: " TRUE " gives true; "yes", "1" and null give false.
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

    public int getWindowPercent() {
        return windowPercent;
    }

    /**
     * The setter is named Percentage while the getter is getWindowPercent; both use the one field,
     * and "75" stores 75.
     */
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
     * Width and height convert independently: ("800", "x") gives 800 by 0.
     */
    public void setWindowPixels(String windowWidth, String windowHeight) {
        this.windowWidth = toInt(windowWidth);
        this.windowHeight = toInt(windowHeight);
    }

    public int getColorDepth() {
        return colorDepth;
    }

    /**
     * Stored as the parsed number: the text "24" gives 24.
     */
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

    public String getSSLEnabled() {
        return sslEnabled;
    }

    /**
     * Unlike setDesktop, this keeps the text itself, so "True" and "true" stay distinct values.
     */
    public void setSSLEnabled(String sslEnabled) {
        this.sslEnabled = keep(sslEnabled);
    }

    public boolean getRemoteAccessEnabled() {
        return remoteAccessEnabled;
    }

    /**
     * Only the text true, in any case, sets the flag; a later call with null clears it to false.
     */
    public void setRemoteAccessEnabled(String remoteAccessEnabled) {
        this.remoteAccessEnabled = toBoolean(remoteAccessEnabled);
    }

    public boolean getDesktop() {
        return desktop;
    }

    public void setDesktop(String desktop) {
        this.desktop = toBoolean(desktop);
    }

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

    public Icon getIcon() {
        return icon;
    }

    /**
     * The icon is neither interned nor converted; null is stored as given.
     */
    public void setIcon(Icon icon) {
        this.icon = icon;
    }

    public Vector getIconData() {
        return iconData;
    }

    /**
     * Stored with no copy: a caller changing the Vector afterwards changes what getIconData
     * returns.
     */
    public void setIconData(Vector iconData) {
        this.iconData = iconData;
    }
}
