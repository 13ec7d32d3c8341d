package com.pelvaro.wing.util.serviceselector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Hands out the services of a pool to one request.
 * <p>
 * A service marked tried or failed is not offered again to this request until
 * clearTriedServices(). A service marked failed is also skipped by every request on the pool until
 * the bypass duration has passed. getService searches the list in order from a start index, which
 * is always 0 for FAILOVER; for LOAD_BALANCER each call asking for a first choice takes the pool's
 * next start index and moves it one place on (wrapping round), and other calls search from this
 * request's first choice's index.
 */
public class ServiceSelector {

    private ServiceSelectorType type;

    private List services;

    private long bypassDuration;

    /** The pool's selector, whose failures and first-choice rotation every request shares. */
    private ServiceSelector shared;

    /** Services tried or failed by this request since the last clearTriedServices. */
    private HashSet tried = new HashSet();

    /** Failed service to the time (System.currentTimeMillis) its bypass ends (shared's). */
    private HashMap failedUntil = new HashMap();

    /** Where the current search starts. */
    private int start = 0;

    /** Where the next first choice starts (LOAD_BALANCER); shared's is used. */
    private int nextStart = 0;

    ServiceSelector(ServiceSelectorType type, List services, long bypassDuration) {
        this.type = type;
        this.services = new ArrayList(services);
        this.bypassDuration = bypassDuration;
        shared = this;
    }

    /**
     * A selector for one request: its own tried marks, the failures and rotation of shared.
     */
    ServiceSelector(ServiceSelector shared) {
        type = shared.type;
        services = shared.services;
        bypassDuration = shared.bypassDuration;
        this.shared = shared;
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
                synchronized (shared) {
                    start = shared.nextStart;
                    shared.nextStart = (shared.nextStart + 1) % n;
                }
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
     * Marks a service failed: it is not offered again until clearTriedServices(), and every
     * request on the pool bypasses it until the bypass duration has passed.
     */
    public synchronized void markFailed(Object service) {
        tried.add(service);
        synchronized (shared) {
            shared.failedUntil.put(service,
                                   Long.valueOf(System.currentTimeMillis() + bypassDuration));
        }
    }

    /**
     * @return true if the service was marked failed and its bypass has not yet ended
     */
    public synchronized boolean isFailed(Object service) {
        synchronized (shared) {
            Long until = (Long)shared.failedUntil.get(service);
            if (until == null) {
                return false;
            }
            if (System.currentTimeMillis() < until.longValue()) {
                return true;
            }
            shared.failedUntil.remove(service);
            return false;
        }
    }

    /**
     * Ends this request's marks: every service may be offered again, except those still bypassed.
     */
    public synchronized void clearTriedServices() {
        tried.clear();
    }
}
