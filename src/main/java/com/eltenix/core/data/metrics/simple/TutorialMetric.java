/*
 * Records one completed tutorial step, kept both as a field and as the "step" parameter.
 */
package com.eltenix.core.data.metrics.simple;

import com.eltenix.core.data.metrics.Metric;

/** A completed tutorial step, code "tr". */
public final class TutorialMetric extends Metric {
    private static final long serialVersionUID = 1L;
    private final int step;

    public TutorialMetric(int step) {
        super("Tutorial", "tr");
        this.step = step;
        addParameter("step", step);
    }

    public int getStep() {
        return step;
    }
}
