package com.pelvaro.wing.core.mpssource;

import com.pelvaro.wing.config.MPSConnectionConfig;

import java.util.List;

/**
 * An XML service: how to reach it, and the capability ids it reported once discovered.
 */
public class MPSService {

    private MPSConnectionConfig connectionConfig;

    private List capabilities;

    public MPSService(MPSConnectionConfig connectionConfig) {
        this.connectionConfig = connectionConfig;
    }

    public MPSConnectionConfig getConnectionConfig() {
        return connectionConfig;
    }

    /**
     * @return the capability ids (Strings), or null until they are discovered
     */
    public synchronized List getCapabilities() {
        return capabilities;
    }

    /**
     * Records the capability ids (Strings) the service reported.
     */
    public synchronized void setCapabilities(List capabilityIds) {
        this.capabilities = capabilityIds;
    }

    /**
     * @return true if the discovered capabilities include the given one; false before discovery
     */
    public synchronized boolean hasCapability(MPSServiceCapabilityType type) {
        return capabilities != null && capabilities.contains(type.toString());
    }
}
