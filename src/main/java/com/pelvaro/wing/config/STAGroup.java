package com.pelvaro.wing.config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A group of STA servers (URL strings), served either in failover order or load balanced, with
 * the time a failed STA is bypassed. Compares by value, as it is used as a map key.
 */
public class STAGroup {

    private List staURLs;

    private boolean useLoadBalancing;

    private long bypassDuration;

    /**
     * @param staURLs the STA URLs (Strings), in failover order
     * @param useLoadBalancing true to spread requests across the STAs
     * @param bypassDurationMillis how long a failed STA is skipped
     */
    public STAGroup(List staURLs, boolean useLoadBalancing, long bypassDurationMillis) {
        this.staURLs = Collections.unmodifiableList(new ArrayList(staURLs));
        this.useLoadBalancing = useLoadBalancing;
        this.bypassDuration = bypassDurationMillis;
    }

    /**
     * Copy constructor.
     */
    public STAGroup(STAGroup group) {
        this(group.staURLs, group.useLoadBalancing, group.bypassDuration);
    }

    /**
     * @return the STA URLs, read-only
     */
    public List getSTAURLs() {
        return staURLs;
    }

    public boolean getUseLoadBalancing() {
        return useLoadBalancing;
    }

    /**
     * @return the bypass duration in milliseconds
     */
    public long getBypassDuration() {
        return bypassDuration;
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof STAGroup)) {
            return false;
        }
        STAGroup g = (STAGroup)o;
        return useLoadBalancing == g.useLoadBalancing
            && bypassDuration == g.bypassDuration
            && staURLs.equals(g.staURLs);
    }

    public int hashCode() {
        int h = staURLs.hashCode();
        h = 31 * h + (useLoadBalancing ? 1 : 0);
        h = 31 * h + (int)(bypassDuration ^ (bypassDuration >>> 32));
        return h;
    }
}
