/*
 * Snapshot metric with code "pl" that holds player properties and merges newer values over older
 * ones by key.
 */
package com.eltenix.core.data.metrics.aggregated.people;

import com.eltenix.core.data.metrics.aggregated.snapshot.AggregatedSnapshot;

import java.util.HashMap;

/** The player's properties (gender, age, ...) as last set. */
public final class PeopleMetric extends AggregatedSnapshot {
    private static final long serialVersionUID = 1L;

    public PeopleMetric(HashMap<String, Object> values) {
        super("People", "pl", values);
    }
}
