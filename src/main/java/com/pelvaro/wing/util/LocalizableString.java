package com.pelvaro.wing.util;

import com.pelvaro.wing.ResourceBundleFactory;

import java.text.MessageFormat;
import java.util.MissingResourceException;

/**
 * A message given by a key in a resource bundle and its arguments, formatted when toString is
 * called; or a literal text.
 */
public class LocalizableString {
    private final ResourceBundleFactory bundleFactory;
    private final String key;
    private final Object[] args;

    public LocalizableString(String literalText) {
        this.bundleFactory = null;
        this.key = literalText;
        this.args = null;
    }

    public LocalizableString(ResourceBundleFactory bundleFactory, String key) {
        this(bundleFactory, key, new Object[0]);
    }

    public LocalizableString(ResourceBundleFactory bundleFactory, String key, Object arg) {
        this(bundleFactory, key, new Object[]{arg});
    }

    /**
     * @param args the {n} inserts, may be null; a LocalizableString insert is formatted first
     */
    public LocalizableString(ResourceBundleFactory bundleFactory, String key, Object[] args) {
        this.bundleFactory = bundleFactory;
        this.key = key;
        this.args = args == null ? new Object[0] : args;
    }

    /**
     * MessageFormat.format of the key's text with the arguments; a key the bundle lacks is its
     * own text.
     */
    public String toString() {
        if (this.bundleFactory == null) {
            return this.key;
        }
        String text;
        try {
            text = this.bundleFactory.getBundle().getString(this.key);
        } catch (MissingResourceException e) {
            text = this.key;
        }
        Object[] inserts = new Object[this.args.length];
        for (int i = 0; i < inserts.length; ++i) {
            inserts[i] = this.args[i] instanceof LocalizableString ? this.args[i].toString() : this.args[i];
        }
        return MessageFormat.format(text, inserts);
    }
}
