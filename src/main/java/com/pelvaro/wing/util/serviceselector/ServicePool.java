package com.pelvaro.wing.util.serviceselector;

import java.util.List;

/**
 * A set of equivalent services (URL strings), handed out to each request by a selector of its own.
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
     * @return a new selector for one request, with tried marks of its own; the failures and the
     *         load balancer's rotation are the pool's, shared by every request
     */
    public ServiceSelector getServiceSelector() {
        return new ServiceSelector(selector);
    }
}
