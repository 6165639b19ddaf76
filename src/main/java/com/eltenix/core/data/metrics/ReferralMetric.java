package com.eltenix.core.data.metrics;

/** Install referral; the profile keeps one. */
public final class ReferralMetric extends Metric {
    private static final long serialVersionUID = 1L;

    public ReferralMetric() {
        super("Referral", "rf");
    }
}
