/*
 * Collects one batch of metrics per level and turns it into the JSON sent upstream. Levels are
 * keyed by the decimal string of the level number, and each key holds a UserMetrics with its
 * LevelData, its simple metrics and its aggregated metrics by code. setLevel ensures that both the
 * level and the next one exist, and the resource methods write into level + 1, so counts for the
 * current level land under the next key. eventCount counts accepted metrics plus levels marked
 * new, and size reports it. absorbPeopleData and copyLevelsAbove move data between storages.
 */
package com.eltenix.core.logic;

import com.eltenix.core.data.metrics.Metric;
import com.eltenix.core.data.metrics.aggregated.AggregatedMetric;
import com.eltenix.core.data.metrics.aggregated.people.PeopleMetric;
import com.eltenix.core.data.metrics.aggregated.events.CustomEvent;
import com.eltenix.core.utils.encoding.UrlEncoder;
import com.eltenix.core.utils.log.CoreLog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("all")
public class MetricsStorage implements Serializable {
    public static final String NAME = "MetricsStorage";

    private static final long serialVersionUID = 5l;
    private HashMap<String, UserMetrics> levels = new HashMap<String, UserMetrics>();
    private String userId;
    private String prevUserId;
    private int eventCount = 0;

    /**
     * A fresh storage holds levels "1" and "2", neither new and without balance.
     */
    public MetricsStorage() {
        setLevel(1, null, false);
    }

    /**
     * this() already creates levels 1 and 2; the given level and its successor are then added or
     * updated.
     */
    public MetricsStorage(int level) {
        this();

        setLevel(level, null, false);
    }

    synchronized boolean addMetric(int level, Metric metric) {
        return addMetricWithInProgress(level, metric, null);
    }

    /**
     * Returns false without storing for a null metric, or when NetworkStorage is absent or rejects
     * the metric. A non-empty inProgress list is URL-encoded as UTF-8 and attached before that
     * check, so the metric carries it even when it is then rejected. Aggregated metrics take it as
     * a record parameter, and other metrics take it as a plain parameter.
     */
    synchronized boolean addMetricWithInProgress(int level, Metric metric, ArrayList<String> inProgress) {
        if (metric == null || levels == null) {
            return false;
        }

        if (inProgress != null && inProgress.size() > 0) {
            ArrayList<String> encodedInProgresses = new ArrayList<String>();

            for (String str : inProgress) {
                encodedInProgresses.add(UrlEncoder.encode(str, "UTF-8"));
            }

            if (metric instanceof AggregatedMetric) {
                ((AggregatedMetric) metric).addRecordParameter("inProgress", encodedInProgresses);
            } else {
                metric.addParameter("inProgress", encodedInProgresses);
            }
        }

        NetworkStorage networkStorage = SDKClient.getInstance().getNetworkStorage();

        if (networkStorage != null && networkStorage.isMetricAllowed(metric)) {
            // A level not created by setLevel is created here on first use, not new and without
            // balance.
            String levelKey = String.valueOf(level);
            if (levels.get(levelKey) == null) {
                levels.put(String.valueOf(level), new UserMetrics(level, false, null));
            }

            boolean value = levels.get(levelKey).addMetric(metric);

            boolean isCustomEvent = metric instanceof CustomEvent;

            if (value) {
                CoreLog.i("ElteNix", "Event Add: " + metric.getMetricName() + (isCustomEvent ? " '" + ((CustomEvent) metric).getEventName() + "'" : ""));
            } else {
                CoreLog.i("ElteNix", "Failed add " + metric.getMetricName() + " event");
            }

            // Only metrics that the level accepted raise eventCount.
            if (value) {
                eventCount++;
            }

            return value;
        } else return false;
    }

    /**
     * Adds each metric as addMetricWithInProgress does; true only when every one was taken.
     */
    synchronized boolean addAggregatedMetrics(int level, ArrayList<AggregatedMetric> metrics, ArrayList<String> inProgress) {
        // The &= keeps going after a failure, so every metric is still tried: results true, false,
        // true give false.
        boolean added = true;
        for (AggregatedMetric metric : metrics) {
            added &= addMetricWithInProgress(level, metric, inProgress);
        }
        return added;
    }

    /**
     * Clears the resource counters (balance, earned, spent, bought) of every level; metrics stay.
     */
    void reset() {
        clearLevelResources();
    }

    /**
     * Returns false when no level holds the tag, including when there are no levels.
     */
    boolean hasMetricTag(String tag) {
        for (Map.Entry<String, UserMetrics> level : levels.entrySet()) {
            if (level.getValue().hasMetric(tag)) return true;
        }

        return false;
    }

    /**
     * Produces {levelKey: {timestamp, sessionId, resource maps, events: {code: [...]}}}. A level
     * with no metrics is skipped entirely, even when its LevelData holds resources. Simple metrics
     * are grouped into one array per code in list order. An aggregated metric contributes its
     * "entries" value only when no simple metric already used its code. Any exception is logged,
     * and the partly built object is returned.
     */
    public JSONObject toJSON() {
        JSONObject jsonObject = new JSONObject();

        try {
            for (Map.Entry<String, UserMetrics> entry : levels.entrySet()) {
                LevelData levelData = entry.getValue().getLevelData();

                ArrayList<Metric> simpleMetrics = entry.getValue().getSimpleMetrics();

                HashMap<String, AggregatedMetric> aggrLevelData = entry.getValue().getAggregatedMetrics();

                if (entry.getValue().getMetricsCount() == 0) continue;

                JSONObject tagLevel = new JSONObject();
                writeLevelJson(tagLevel, levelData);//write field level.

                JSONObject metricsArray = new JSONObject();

                if (simpleMetrics.size() > 0) {
                    for (Metric metric : simpleMetrics) {
                        if (!metricsArray.has(metric.getMetricCode())) {
                            metricsArray.put(metric.getMetricCode(), new JSONArray());
                        }

                        metricsArray.getJSONArray(metric.getMetricCode()).put(metric.toJSON());
                    }
                }

                if (aggrLevelData.size() > 0) {
                    for (Map.Entry<String, AggregatedMetric> entry1 : aggrLevelData.entrySet()) {
                        AggregatedMetric aggregatedMetric = entry1.getValue();

                        if (!metricsArray.has(aggregatedMetric.getMetricCode())) {
                            metricsArray.put(aggregatedMetric.getMetricCode(), aggregatedMetric.toJSON().get("entries"));
                        }
                    }
                }

                if (metricsArray.length() > 0) {
                    tagLevel.put("events", metricsArray);
                }

                // A level object is added only if it got at least one field; timestamp 0 with no
                // events adds no key.
                if (tagLevel.length() > 0) {
                    jsonObject.put(String.valueOf(entry.getKey()), tagLevel);
                }
            }
        } catch (Exception e) {
            CoreLog.e(NAME, "", e);
        }
        return jsonObject;
    }

    /**
     * Writes nothing while the timestamp is 0, so the resources of a level that never became new
     * are not sent. The sessionId is written only when it is non-zero. Each non-empty map becomes
     * an object whose keys are URL-encoded as UTF-8 and whose values are the counts.
     */
    private void writeLevelJson(JSONObject tagLevel, LevelData levelData) throws Exception {
        if (levelData.getTimestamp() != 0)//timestamp
        {
            tagLevel.put("timestamp", levelData.getTimestamp());

            if (levelData.getSessionId() != 0) {
                tagLevel.put("sessionId", levelData.getSessionId());
            }

            if (levelData.getBalance().size() > 0)//balance
            {
                JSONObject balance = new JSONObject();

                for (Map.Entry<String, Integer> element : levelData.getBalance().entrySet()) {
                    balance.put(UrlEncoder.encode(element.getKey(), "UTF-8"), element.getValue());
                }

                tagLevel.put("balance", balance);
            }
            if (levelData.getEarned().size() > 0)//earned
            {
                JSONObject earned = new JSONObject();

                for (Map.Entry<String, Integer> element : levelData.getEarned().entrySet()) {
                    earned.put(UrlEncoder.encode(element.getKey(), "UTF-8"), element.getValue());
                }

                tagLevel.put("earned", earned);
            }
            if (levelData.getSpent().size() > 0)//spent
            {
                JSONObject spent = new JSONObject();

                for (Map.Entry<String, Integer> element : levelData.getSpent().entrySet()) {
                    spent.put(UrlEncoder.encode(element.getKey(), "UTF-8"), element.getValue());
                }

                tagLevel.put("spent", spent);
            }

            if (levelData.getBought().size() > 0)//bought
            {
                JSONObject bought = new JSONObject();

                for (Map.Entry<String, Integer> element : levelData.getBought().entrySet()) {
                    bought.put(UrlEncoder.encode(element.getKey(), "UTF-8"), element.getValue());
                }

                tagLevel.put("bought", bought);
            }
        }
    }

    @Override
    public String toString() {
        return "MetricsStorage{" +
                "userMetrics=" + levels +
                '}';
    }

    /**
     * Counts added metrics plus levels marked new by setLevel, not the number of level entries.
     */
    public synchronized int size() {
        return eventCount;
    }

    /**
     * For a level that already exists, setNew cannot undo an earlier true flag, and a null balance
     * keeps the old map. On a fresh storage, setLevel(3, b, true) leaves keys "1" to "4" and adds
     * one to eventCount.
     */
    public void setLevel(int level, HashMap<String, Integer> levelBalance, boolean isLevelNew) {
        String key = String.valueOf(level);
        String nextKey = String.valueOf(level + 1);

        if (!levels.containsKey(key)) {
            levels.put(key, new UserMetrics(level, isLevelNew, levelBalance));
        } else {
            levels.get(key).getLevelData().setNew(isLevelNew);
            levels.get(key).getLevelData().setBalance(levelBalance);
        }

        if (!levels.containsKey(nextKey)) {
            levels.put(nextKey, new UserMetrics(level + 1, false, null));
        }

        if (isLevelNew) {
            ++eventCount;
        }
    }

    /**
     * Writes into currentLevel + 1, so currentLevel 4 goes to key "5". That entry must already
     * exist, as setLevel(currentLevel, ...) ensures; otherwise get returns null and the call
     * throws NullPointerException. addSpent and addBought follow the same rule.
     */
    void addEarned(int currentLevel, int value, String earnedKey) {
        String key = String.valueOf(currentLevel + 1);
        levels.get(key).addEarned(earnedKey, value);
    }

    void addSpent(int currentLevel, int value, String spentKey) {
        String key = String.valueOf(currentLevel + 1);
        levels.get(key).addSpent(spentKey, value);
    }

    void addBought(int currentLevel, int value, String boughtKey) {
        String key = String.valueOf(currentLevel + 1);
        levels.get(key).addBought(boughtKey, value);
    }

    /**
     * Replaces this storage's entry for every level of the other storage above currentLevel with a
     * metric-free clone. The test uses the LevelData level rather than the key, and entries at or
     * below currentLevel here are left alone.
     */
    void copyLevelsAbove(int currentLevel, MetricsStorage storage) {
        for (Map.Entry<String, UserMetrics> entry : storage.levels.entrySet()) {
            if (entry.getValue().getLevelData().getLevel() > currentLevel) {
                UserMetrics userMetrics = entry.getValue().cloneWithoutMetrics();
                levels.put(entry.getKey(), userMetrics);
            }
        }
    }

    /**
     * Used by reset; what resetLevelData clears is up to UserMetrics.
     */
    void clearLevelResources() {
        for (UserMetrics userMetrics : levels.values()) {
            userMetrics.resetLevelData();
        }
    }

    /**
     * Moves the "pl" aggregated metric of each level in second into this storage and removes it
     * from second. A level missing here is created not new, using second's level number. The
     * metric is added whole when this level has no "pl"; otherwise its entries are merged into the
     * existing one through addEntry.
     */
    public void absorbPeopleData(MetricsStorage second) {
        //if second storage doesn't contain people aggregation, nothing to do
        if (!second.hasMetricTag("pl")) return;

        //do the summation
        for (Map.Entry<String, UserMetrics> entry : second.levels.entrySet()) {
            String levelKey = entry.getKey();
            UserMetrics userMetrics = entry.getValue();

            PeopleMetric people = (PeopleMetric) userMetrics.getAggregatedMetrics().get("pl");
            if (people == null) continue;

            userMetrics.getAggregatedMetrics().remove("pl");
            UserMetrics ourUserMetrics = levels.get(levelKey);

            if (ourUserMetrics == null) {
                ourUserMetrics = new UserMetrics(userMetrics.getLevelData().getLevel(), false, null);
                levels.put(levelKey, ourUserMetrics);
            }

            if (!ourUserMetrics.getAggregatedMetrics().containsKey("pl")) {
                //add the whole metric
                ourUserMetrics.addMetric(people);
            } else {
                //we have this tag, need to add entry
                PeopleMetric existing = (PeopleMetric) ourUserMetrics.getAggregatedMetrics().get("pl");
                existing.addEntry(people);
            }
        }
    }

    public String getPrevUserId() {
        return prevUserId;
    }

    public void setPrevUserId(String prevUserId) {
        this.prevUserId = prevUserId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

}
