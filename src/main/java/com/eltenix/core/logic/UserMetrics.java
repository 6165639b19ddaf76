/*
 * Collects one user's pending metrics: level resource data in LevelData, a list of simple metrics
 * and a map of aggregated metrics keyed by metric code. addMetric routes each metric by type and
 * merges an aggregated one into the entry already stored under its code. getMetricsCount adds list
 * entries, aggregated sizes and one for level data that has a timestamp. clone shares LevelData
 * and the metric objects inside new containers, while cloneWithoutMetrics copies LevelData and
 * starts with empty containers.
 */
package com.eltenix.core.logic;

import com.eltenix.core.data.metrics.Metric;
import com.eltenix.core.data.metrics.aggregated.AggregatedMetric;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class UserMetrics implements Serializable {

    private static final long serialVersionUID = 5L;

    private LevelData levelData;
    private ArrayList<Metric> simpleMetrics;
    private HashMap<String, AggregatedMetric> aggregatedMetrics;

    UserMetrics(int currentLevel, boolean isNew, HashMap<String, Integer> userBalance) {
        levelData = new LevelData(currentLevel, isNew);
        levelData.setBalance(userBalance);
        simpleMetrics = new ArrayList<>();
        aggregatedMetrics = new HashMap<>();
    }

    /**
     * Leaves every field null; only the copy methods use it, and they fill the fields themselves.
     */
    private UserMetrics() {
    }

    private void removeSimpleMetrics(String metricCode) {
        Iterator<Metric> metrics = simpleMetrics.iterator();
        while (metrics.hasNext()) {
            Metric metricForRemove = metrics.next();
            // Matches the code case-sensitively, whereas hasMetric ignores case.
            if (metricForRemove.getMetricCode().equals(metricCode)) {
                metrics.remove();
            }
        }
    }

    boolean hasMetric(String metricCode) {
        for (Metric metric : simpleMetrics) {
            if (metric.getMetricCode().equalsIgnoreCase(metricCode)) return true;
        }

        for (String key : aggregatedMetrics.keySet()) {
            if (key.equalsIgnoreCase(metricCode)) return true;
        }
        return false;
    }

    HashMap<String, AggregatedMetric> getAggregatedMetrics() {
        return aggregatedMetrics;
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        UserMetrics userMetrics = new UserMetrics();
        // LevelData is shared, not copied, so addSpent, addEarned and addBought on either object
        // change both.
        userMetrics.levelData = this.levelData;

        userMetrics.simpleMetrics = new ArrayList<>();
        userMetrics.simpleMetrics.addAll(simpleMetrics);

        userMetrics.aggregatedMetrics = new HashMap<>();
        userMetrics.aggregatedMetrics.putAll(aggregatedMetrics);
        return userMetrics;
    }

    LevelData getLevelData() {
        return levelData;
    }

    int getMetricsCount() {
        int count = simpleMetrics.size();

        for (AggregatedMetric am : aggregatedMetrics.values()) {
            count += am.size();
        }

        // Level data counts as one metric only once its timestamp is positive.
        if (levelData.getTimestamp() > 0) {
            count++;
        }
        return count;
    }

    ArrayList<Metric> getSimpleMetrics() {
        return simpleMetrics;
    }

    void addSpent(String name, int value) {
        levelData.addSpent(name, value);
    }

    void addEarned(String name, int value) {
        levelData.addEarned(name, value);
    }

    UserMetrics cloneWithoutMetrics() {
        UserMetrics copy = new UserMetrics();
        copy.levelData = levelData.copy();
        copy.simpleMetrics = new ArrayList<>();
        copy.aggregatedMetrics = new HashMap<>();
        return copy;
    }

    @Override
    public String toString() {
        return "UserMetrics{" + "levelData=" + levelData + ", simpleMetrics=" + simpleMetrics + ", aggregatedMetrics=" + aggregatedMetrics + '}';
    }

    boolean addMetric(Metric metric) {
        if (metric instanceof AggregatedMetric) {
            String aggregatedCode = metric.getMetricCode();
            AggregatedMetric aggregatedMetric = (AggregatedMetric) metric;
            if (aggregatedMetrics.containsKey(aggregatedCode)) {
                // Returns the result of addEntry; the first metric for a code is stored itself as
                // the map value and reports true.
                return aggregatedMetrics.get(aggregatedCode).addEntry(aggregatedMetric);
            } else {
                aggregatedMetrics.put(aggregatedCode, aggregatedMetric);
            }
        } else {
            if (simpleMetrics == null) simpleMetrics = new ArrayList<>();
            String metricCode = metric.getMetricCode();
            // only the latest metric of these codes is kept
            if ((metricCode.equals("pt")
                    || metricCode.equals("ui")
                    || metricCode.equals("di")
                    || metricCode.equals("ai"))
                    && simpleMetrics.size() > 0) {
                removeSimpleMetrics(metricCode);
            }
            return simpleMetrics.add(metric);
        }
        return true;
    }

    void addBought(String name, int value) {
        levelData.addBought(name, value);
    }

    void resetLevelData() {
        if (levelData != null) levelData.clearResources();
    }
}
