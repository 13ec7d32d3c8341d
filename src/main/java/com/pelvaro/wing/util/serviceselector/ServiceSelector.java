package com.pelvaro.wing.util.serviceselector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Hands out the services of a pool for one request at a time.
 * <p>
 * A service marked tried or failed is not offered again until clearTriedServices(). A service
 * marked failed is also skipped by later requests until the bypass duration has passed.
 * getService searches the list in order from a start index, which is always 0 for FAILOVER; for
 * LOAD_BALANCER each call asking for a first choice moves the start index one place on (wrapping
 * round), and other calls search from the last first choice's index.
 */
public class ServiceSelector {

    private ServiceSelectorType type;

    private List services;

    private long bypassDuration;

    /** Services tried or failed since the last clearTriedServices. */
    private HashSet tried = new HashSet();

    /** Failed service to the time (System.currentTimeMillis) its bypass ends. */
    private HashMap failedUntil = new HashMap();

    /** Where the current search starts. */
    private int start = 0;

    /** Where the next first choice starts (LOAD_BALANCER). */
    private int nextStart = 0;

    ServiceSelector(ServiceSelectorType type, List services, long bypassDuration) {
        this.type = type;
        this.services = new ArrayList(services);
        this.bypassDuration = bypassDuration;
    }

    /**
     * Offers the next service to try.
     *
     * @param firstChoice true when the caller holds no result yet and wants its first choice
     *                    (a load balancer then rotates where the search starts); false when it
     *                    wants a further service besides those it already has
     * @return a service not tried, not failed and not bypassed, or null when none is left
     */
    public synchronized Object getService(boolean firstChoice) {
        int n = services.size();
        if (n == 0) {
            return null;
        }
        if (type == ServiceSelectorType.LOAD_BALANCER) {
            if (firstChoice) {
                start = nextStart;
                nextStart = (nextStart + 1) % n;
            }
        } else {
            start = 0;
        }
        for (int i = 0; i < n; ++i) {
            Object service = services.get((start + i) % n);
            if (!tried.contains(service) && !isFailed(service)) {
                return service;
            }
        }
        return null;
    }

    /**
     * Marks a service tried: it is not offered again until clearTriedServices().
     */
    public synchronized void markTried(Object service) {
        tried.add(service);
    }

    /**
     * Marks a service failed: it is not offered again until clearTriedServices(), and is
     * bypassed until the bypass duration has passed.
     */
    public synchronized void markFailed(Object service) {
        tried.add(service);
        failedUntil.put(service, Long.valueOf(System.currentTimeMillis() + bypassDuration));
    }

    /**
     * @return true if the service was marked failed and its bypass has not yet ended
     */
    public synchronized boolean isFailed(Object service) {
        Long until = (Long)failedUntil.get(service);
        if (until == null) {
            return false;
        }
        if (System.currentTimeMillis() < until.longValue()) {
            return true;
        }
        failedUntil.remove(service);
        return false;
    }

    /**
     * Ends a request: every service may be offered again, except those still bypassed.
     */
    public synchronized void clearTriedServices() {
        tried.clear();
    }
}
