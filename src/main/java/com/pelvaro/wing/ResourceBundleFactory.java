package com.pelvaro.wing;

import java.util.ResourceBundle;

/**
 * Loads one named resource bundle from the classpath.
 */
public class ResourceBundleFactory {
    private final String bundleName;

    ResourceBundleFactory(String bundleName) {
        this.bundleName = bundleName;
    }

    /**
     * @throws java.util.MissingResourceException if the bundle is not on the classpath
     */
    public ResourceBundle getBundle() {
        return ResourceBundle.getBundle(this.bundleName);
    }
}
