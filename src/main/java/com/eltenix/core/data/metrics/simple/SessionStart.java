package com.eltenix.core.data.metrics.simple;

import com.eltenix.core.data.metrics.Metric;

/** Session start metric, code "ss", stamped with the start time. */
public final class SessionStart extends Metric {
    private static final long serialVersionUID = 1L;

    public SessionStart(long startTime) {
        super("Session Start", "ss");
        addParameter("timestamp", startTime);
    }
}
