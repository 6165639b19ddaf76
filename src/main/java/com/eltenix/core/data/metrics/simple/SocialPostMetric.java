/*
 * Records a post to a named social network, keeping the network both as a field and as the sent
 * "name" parameter.
 */
package com.eltenix.core.data.metrics.simple;

import com.eltenix.core.data.metrics.Metric;

/** A post to a social network, code "sp". */
public final class SocialPostMetric extends Metric {
    private static final long serialVersionUID = 1L;
    private final String networkName;

    public SocialPostMetric(String networkName) {
        super("Social Post", "sp");
        this.networkName = networkName;
        addParameter("name", networkName);
    }

    public String getNetworkName() {
        return networkName;
    }
}
