package com.pelvaro.wing;

/**
 * The environment the library runs in: message bundles by name and the diagnostic logger. The
 * caller creates one and hands it to IOConfig and STAClientImpl.
 */
public class StaticEnvironmentAdaptor {
    private final DiagnosticLogger diagnosticLogger = new DiagnosticLogger();

    /**
     * @param bundleName base name of a resource bundle on the classpath, e.g. "xmlclient_strings"
     */
    public ResourceBundleFactory getResourceBundleFactory(String bundleName) {
        return new ResourceBundleFactory(bundleName);
    }

    public DiagnosticLogger getDiagnosticLogger() {
        return this.diagnosticLogger;
    }
}
