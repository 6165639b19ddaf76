/*
 * Records a connection to a named social network, keeping the network both as a readable field and
 * as the sent "name" parameter.
 */
package com.eltenix.core.data.metrics.simple;

import com.eltenix.core.data.metrics.Metric;

/** Connection to a social network, code "sc". */
public final class SocialConnectMetric extends Metric {
    private static final long serialVersionUID = 1L;
    private final String networkName;

    public SocialConnectMetric(String networkName) {
        super("Social Connect", "sc");
        this.networkName = networkName;
        addParameter("name", networkName);
    }

    public String getNetworkName() {
        return networkName;
    }
}
