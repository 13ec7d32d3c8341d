package com.pelvaro.wing.util.serviceselector;

/**
 * How a ServiceSelector picks among its services.
 */
public enum ServiceSelectorType {
    /** The first choice rotates across the services. */
    LOAD_BALANCER,
    /** The services are offered in list order. */
    FAILOVER
}
