package com.eltenix.core.logic.people;

import com.eltenix.core.data.consts.Gender;
import com.eltenix.core.data.metrics.aggregated.people.PeopleMetric;
import com.eltenix.core.data.metrics.aggregated.snapshot.AggregatedSnapshot;

import java.io.Serializable;
import java.util.HashMap;

/** The active player's properties set since the last send. */
public final class PlayerPreferences implements Serializable {
    private static final long serialVersionUID = 1L;
    private HashMap<String, Object> changed = new HashMap<>();

    public void setGender(Gender gender) {
        changed.put("gender", gender.ordinal());
    }

    public void setAge(int age) {
        changed.put("age", age);
    }

    public boolean hasPreferences() {
        return !changed.isEmpty();
    }

    /** Hands the changes over as one people metric, or null when nothing changed. */
    public AggregatedSnapshot getSnapshot() {
        if (changed.isEmpty()) return null;
        PeopleMetric snapshot = new PeopleMetric(changed);
        changed = new HashMap<>();
        return snapshot;
    }
}
