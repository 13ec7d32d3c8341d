package com.pelvaro.wing.util.serviceselector;

import java.util.List;

/**
 * A set of equivalent services (URL strings) with the one selector that hands them out.
 */
public class ServicePool {

    private ServiceSelector selector;

    /**
     * @param type failover or load balancing
     * @param services the service URLs, in failover order
     * @param bypassDuration how long (milliseconds) a failed service is skipped
     */
    public ServicePool(ServiceSelectorType type, List services, long bypassDuration) {
        selector = new ServiceSelector(type, services, bypassDuration);
    }

    /**
     * @return the pool's selector; every call returns the same one
     */
    public ServiceSelector getServiceSelector() {
        return selector;
    }
}
