/*
 * Holds the worker configuration returned by the balancer: worker base URL, request time and count
 * limits, event parameter limit, session and alive timeouts, config version and metric exclusion
 * rules. MetricsSender loads a saved instance before each balancer request and then keeps, resets
 * or replaces it depending on the result code. Times are kept in seconds; getTimeForRequest and
 * getAliveTimeout convert them to milliseconds, but getSessionTimeout returns seconds.
 * isMetricAllowed and isPlatformExcluded both read the exclusion map, which is either null, empty,
 * or keyed by metric code.
 */
package com.eltenix.core.logic;

import com.eltenix.core.data.metrics.Metric;
import com.eltenix.core.data.metrics.aggregated.events.CustomEvent;
import com.eltenix.core.data.metrics.aggregated.ingamepurchase.InGamePurchaseMetric;
import com.eltenix.core.data.metrics.simple.SocialConnectMetric;
import com.eltenix.core.data.metrics.simple.SocialPostMetric;
import com.eltenix.core.data.metrics.simple.TutorialMetric;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class NetworkStorage implements Serializable {
    /**
     * Key under which MetricsSender loads this object through IOUtils.loadStorage.
     */
    public static final String storageKey = "b";
    /**
     * Changing this value makes instances saved under the old value fail to deserialize.
     */
    private static final long serialVersionUID = 5L;
    private String worker = "";
    /**
     * These defaults hold only for the no-arg constructor; the JSON constructor overwrites worker,
     * both counts and timeForRequest with opt results, so missing keys give 0 or an empty string.
     */
    private long timeForRequest = 120;//sec
    private int countForRequest = 10;
    private int eventParamsCount = 10;
    private String configVersion;//номер версии конфигурации
    private boolean useCustomUDID;
    private boolean excludeAll;
    private long sessionTimeout = 600;//sec
    private long aliveTimeout = 300;//sec
    /**
     * Maps a metric code to excluded values (event names, tutorial steps, purchase IDs or network
     * names), or "pl" to excluded platforms; an empty list excludes the whole code.
     */
    private HashMap<String, ArrayList<Object>> excludedMetrics;

    public NetworkStorage() {
        // An empty map allows every metric and excludes no platform.
        excludedMetrics = new HashMap<>();
    }

    public NetworkStorage(JSONObject json) {
        if (json != null) {
            worker = json.optString("worker");
            countForRequest = json.optInt("countForRequest");
            timeForRequest = json.optLong("timeForRequest");
            eventParamsCount = json.optInt("eventParamsCount");
            json.optLong("sessionDelay");
            json.optLong("serverTime");
            // An "exclude" value that is not an object leaves excludedMetrics null, which makes
            // isMetricAllowed reject every metric and isPlatformExcluded exclude every platform.
            Object exc = json.opt("exclude");
            if (exc != null) {
                if (exc instanceof String && exc.equals("all")) {
                    excludeAll = true;
                } else if (exc instanceof JSONObject) {
                    excludedMetrics = new HashMap<>();
                    JSONObject excObj = (JSONObject) exc;
                    Iterator<String> it = excObj.keys();
                    while (it.hasNext()) {
                        String key = it.next();
                        // Values are copied as raw JSON values in array order.
                        JSONArray ja = excObj.optJSONArray(key);
                        ArrayList<Object> al = new ArrayList<>();
                        for (int i = 0; i < ja.length(); i++) {
                            al.add(ja.opt(i));
                        }
                        excludedMetrics.put(key, al);
                    }
                }
            } else {
                // With no "exclude" key the map is empty, so every metric is allowed.
                excludedMetrics = new HashMap<>();
            }
            // A missing key yields an empty string here, not null.
            configVersion = json.optString("configVersion");//получаем версию конфигурации
            useCustomUDID = json.optBoolean("useCustomUDID");
            // Both timeouts keep their 600 and 300 second defaults when the keys are missing.
            sessionTimeout = json.optLong("sessionTimeout", 10 * 60);
            aliveTimeout = json.optLong("aliveTimeout", 5 * 60);
        }
    }

    public long getAliveTimeout() {
        // Converts seconds to milliseconds; for example, the default 300 becomes 300000.
        return aliveTimeout * 1000;
    }

    void resetConfigVersion() {
        // A null version stays null; any other value becomes empty and is sent that way in the
        // next balancer request.
        if (configVersion != null) {
            configVersion = "";
        }
    }

    void setEventParamsCount(int eventParamsCount) {
        this.eventParamsCount = eventParamsCount;
    }

    public int getCountForRequest() {
        return countForRequest;
    }

    void setCountForRequest(int countForRequest) {
        this.countForRequest = countForRequest;
    }

    /**
     * Takes seconds, like the JSON value; getTimeForRequest converts to milliseconds.
     */
    void setTimeForRequest(int timeForRequest) {
        this.timeForRequest = timeForRequest;
    }

    void setWorker(String worker) {
        this.worker = worker;
    }

    String getWorker() {
        return worker;
    }

    void setUseCustomUDID(boolean useCustomUDID) {
        this.useCustomUDID = useCustomUDID;
    }

    /**
     * Looks up platforms listed under the "pl" key of the exclusion map; with no such key nothing
     * is excluded. Without a map, as with "exclude": "all", every platform is excluded.
     */
    public boolean isPlatformExcluded(String platform) {
        if (excludedMetrics == null) return true;
        ArrayList<Object> platforms = excludedMetrics.get("pl");

        if (platforms != null){
            return platforms.contains(platform);
        }

        return false;
    }

    long getTimeForRequest() {
        // The default 120 seconds gives 120000 milliseconds.
        return timeForRequest * 1000;
    }

    boolean isUseCustomUDID() {
        return useCustomUDID;
    }

    public int getEventParamsCount() {
        return eventParamsCount;
    }

    @Override
    public String toString() {
        return "\nNetworkStorage:" + "\nWorker: " + worker;
    }

    /**
     * Checks run in order: global exclusion, missing map, code not listed (allowed), empty list
     * (whole code rejected), then a per-type value match. For example, a TutorialMetric whose code
     * maps to [3, 5] is rejected at step 5 and allowed at step 4.
     */
    boolean isMetricAllowed(Metric metric) {
        if (excludeAll) return false;
        if (excludedMetrics == null) return false;
        try {
            String metricCode = metric.getMetricCode();
            ArrayList<Object> values = excludedMetrics.get(metricCode);
            if (values == null) return true;
            if (values.size() == 0) return false;
            // A failure inside the value matching falls through to allowing the metric, while a
            // failure getting the code rejects it; a listed metric of none of these five types is
            // allowed.
            try {
                if (metric instanceof CustomEvent) {
                    String eventName = ((CustomEvent) metric).getEventName();
                    for (Object o : values) {
                        if (o.equals(eventName)) return false;
                    }
                } else if (metric instanceof TutorialMetric) {
                    int step = ((TutorialMetric) metric).getStep();
                    for (Object o : values) {
                        if (((Integer) o).intValue() == step) return false;
                    }
                } else if (metric instanceof InGamePurchaseMetric) {
                    String purchaseId = ((InGamePurchaseMetric) metric).getPurchaseId();
                    for (Object o : values) {
                        if (o.equals(purchaseId)) return false;
                    }
                } else if (metric instanceof SocialConnectMetric) {
                    String networkName = ((SocialConnectMetric) metric).getNetworkName();
                    // A null network name never matches, so the metric is allowed.
                    if (networkName != null) {
                        for (Object o : values) {
                            if (o.equals(networkName)) return false;
                        }
                    }
                } else if (metric instanceof SocialPostMetric) {
                    String networkName = ((SocialPostMetric) metric).getNetworkName();
                    if (networkName != null) {
                        for (Object o : values) {
                            if (o.equals(networkName)) return false;
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        } catch (Exception ex) {
            return false;
        }
        return true;
    }

    void clearExcluded() {
        // After clearing, every metric passes isMetricAllowed unless excludeAll is set; a null map
        // stays null.
        if (excludedMetrics != null) excludedMetrics.clear();
    }

    long getSessionTimeout() {
        // Returned in seconds, unlike the other time getters.
        return sessionTimeout;
    }

    String getConfigVersion() {
        return configVersion;
    }
}
