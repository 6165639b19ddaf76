package com.eltenix.core.data.metrics.simple;

import com.eltenix.core.data.metrics.Metric;

/** Time spent in the foreground, in seconds, code "ue". */
public final class UserEngagement extends Metric {
    private static final long serialVersionUID = 1L;

    public UserEngagement(long duration) {
        super("User Engagement", "ue");
        addParameter("duration", duration);
    }
}
