/*
 * Keeps the persisted state of one player: level, user ids, install date, session and
 * foreground/background times, tutorial steps, seen transaction ids, tracked levels, preferences,
 * referral and progression data, and up to 100 unsent MetricsStorage batches. A custom readObject
 * copies each field only when the stream holds it, so profiles saved with a different set of
 * fields still load. Progression calls go through ensureProgression, which recreates the event
 * when null. Failed storages are taken out and put back in bulk under the object's lock, while
 * aggregated metrics wait in a transient list that each getAggregatedMetrics call empties.
 */
package com.eltenix.core.logic;

import com.eltenix.core.data.consts.Gender;
import com.eltenix.core.data.metrics.ReferralMetric;
import com.eltenix.core.data.metrics.aggregated.AggregatedMetric;
import com.eltenix.core.data.metrics.aggregated.progression.ProgressionEvent;
import com.eltenix.core.logic.people.PlayerPreferences;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("all")
public class UserProfile implements Serializable {

    public static final String classTag = "a";
    private static final long serialVersionUID = 2l;
    private int level = 1;
    private String userId = "";
    /**
     * Oldest first: add appends, and prepend puts returned batches at the front.
     */
    private ArrayList<MetricsStorage> failedStorages = new ArrayList<MetricsStorage>();
    private ArrayList<String> transactionIds = new ArrayList<String>();
    private ArrayList<Integer> tutorialSteps = new ArrayList<Integer>();
    private PlayerPreferences playerPreferences = new PlayerPreferences();
    private ProgressionEvent progressionEvent = new ProgressionEvent();
    private ReferralMetric referralMetric;
    private long installDate;
    private long lastBackgroundTime;
    private long lastForegroundTime;
    private long sessionId;
    private boolean isCollectResources;
    private String savedAdvertisingIds;
    private String savedUdids;
    private String prevUserId;
    private ArrayList<Integer> trackedLevels = new ArrayList<Integer>();
    /**
     * Transient, so it is null after deserialization and until the first addAggregatedMetric.
     */
    private transient ArrayList<AggregatedMetric> aggregatedMetrics;

    public UserProfile() {

    }

    /**
     * Field initializers do not run during deserialization, so a field read from nothing keeps the
     * language default: no "level" leaves level at 0 and no "userId" leaves it null. The
     * collections and strings get explicit fallbacks in else branches. playerPreferences,
     * progressionEvent and referralMetric may stay null, which getPlayerPreferences and
     * ensureProgression handle. Stream fields this class does not keep (isCheater,
     * lastSendInfoTime, age, gender) are read into locals and dropped.
     */
    private void readObject(java.io.ObjectInputStream stream)
            throws ClassNotFoundException, IOException {
        ObjectInputStream.GetField get = stream.readFields();
        ObjectStreamClass cls = get.getObjectStreamClass();

        if (cls.getField("level") != null && !get.defaulted("level")) {
            this.level = get.get("level", 0);
        }

        if (cls.getField("userId") != null && !get.defaulted("userId")) {
            this.userId = (String) get.get("userId", "");
        }

        if (cls.getField("isCheater") != null && !get.defaulted("isCheater")) {
            boolean isCheater = get.get("isCheater", false);
        }

        if (cls.getField("installDate") != null && !get.defaulted("installDate")) {
            this.installDate = get.get("installDate", 0l);
        }

        if (cls.getField("tutorialSteps") != null && !get.defaulted("tutorialSteps")) {
            this.tutorialSteps = (ArrayList<Integer>) get.get("tutorialSteps", new ArrayList<Integer>());
        } else {
            this.tutorialSteps = new ArrayList<Integer>();
        }

        if (cls.getField("failedStorages") != null && !get.defaulted("failedStorages")) {
            List<MetricsStorage> obj = (List<MetricsStorage>) get.get("failedStorages", new ArrayList<MetricsStorage>());
            // A stored Vector is copied into a new ArrayList; any other list is cast and so must
            // already be an ArrayList.
            if (obj.getClass().getSimpleName().equals("Vector")) {
                this.failedStorages = new ArrayList<MetricsStorage>();
                this.failedStorages.addAll(obj);
            } else
                this.failedStorages = (ArrayList<MetricsStorage>) obj;
        } else {
            this.failedStorages = new ArrayList<MetricsStorage>();
        }

        if (cls.getField("transactionIds") != null && !get.defaulted("transactionIds")) {
            this.transactionIds = (ArrayList<String>) get.get("transactionIds", new ArrayList<String>());
        } else {
            this.transactionIds = new ArrayList<String>();
        }
        if (cls.getField("lastSendInfoTime") != null && !get.defaulted("lastSendInfoTime")) {
            long lastSendInfoTime = get.get("lastSendInfoTime", 0l);
        }

        if (cls.getField("savedAdvertisingIds") != null && !get.defaulted("savedAdvertisingIds")) {
            this.savedAdvertisingIds = (String) get.get("savedAdvertisingIds", "");
        } else {
            this.savedAdvertisingIds = "";
        }

        if (cls.getField("savedUdids") != null && !get.defaulted("savedUdids")) {
            this.savedUdids = (String) get.get("savedUdids", "");
        } else {
            this.savedUdids = "";
        }

        if (cls.getField("prevUserId") != null && !get.defaulted("prevUserId")) {
            this.prevUserId = (String) get.get("prevUserId", "");
        } else {
            this.prevUserId = "";
        }

        if (cls.getField("age") != null && !get.defaulted("age")) {
            int age = get.get("age", 0);
        }

        if (cls.getField("gender") != null && !get.defaulted("gender")) {
            Gender gender = (Gender) get.get("gender", null);
        }

        if (cls.getField("playerPreferences") != null && !get.defaulted("playerPreferences")) {
            this.playerPreferences = (PlayerPreferences) get.get("playerPreferences", null);
        }

        if (cls.getField("referralMetric") != null && !get.defaulted("referralMetric")) {
            this.referralMetric = (ReferralMetric) get.get("referralMetric", null);
        }

        if (cls.getField("progressionEvent") != null && !get.defaulted("progressionEvent")) {
            this.progressionEvent = (ProgressionEvent) get.get("progressionEvent", null);
        }

        if (cls.getField("sessionId") != null && !get.defaulted("sessionId")) {
            this.sessionId = get.get("sessionId", 0l);
        }

        if (cls.getField("lastForegroundTime") != null && !get.defaulted("lastForegroundTime")) {
            this.lastForegroundTime = get.get("lastForegroundTime", 0l);
        }

        if (cls.getField("lastBackgroundTime") != null && !get.defaulted("lastBackgroundTime")) {
            this.lastBackgroundTime = get.get("lastBackgroundTime", 0l);
        }


        if (cls.getField("isCollectResources") != null && !get.defaulted("isCollectResources")) {
            this.isCollectResources = get.get("isCollectResources", false);
        }

        if (cls.getField("trackedLevels") != null && !get.defaulted("trackedLevels")) {
            this.trackedLevels = (ArrayList<Integer>) get.get("trackedLevels", new ArrayList<Integer>());
        } else {
            this.trackedLevels = new ArrayList<Integer>();
        }
    }

    private void ensureProgression() {
        if (this.progressionEvent == null) {
            this.progressionEvent = new ProgressionEvent();
        }
    }

    /**
     * Index 0 is the oldest batch, given the append and prepend order.
     */
    private void removeOldestFailedStorage() {
        if (this.failedStorages.size() != 0) {
            this.failedStorages.remove(0);
        }
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public PlayerPreferences getPlayerPreferences() {
        // Created on demand, since deserialization can leave it null.
        if (this.playerPreferences == null) {
            this.playerPreferences = new PlayerPreferences();
        }

        return this.playerPreferences;
    }

    ReferralMetric getReferralMetric() {
        return referralMetric;
    }

    long getInstallDate() {
        return installDate;
    }

    public String getSavedAdvertisingIds() {
        return savedAdvertisingIds;
    }

    public String getSavedUdids() {
        return savedUdids;
    }

    public long getSessionId() {
        return sessionId;
    }

    void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    public String getUserId() {
        return userId;
    }

    boolean isCollectResources() {
        return isCollectResources;
    }

    /**
     * The cap is 100: on a full list, the oldest batch is dropped before appending, so the size
     * stays at 100.
     */
    synchronized void addFailedStorage(MetricsStorage metricsStorage) {
        if (this.failedStorages.size() >= 100) {
            this.removeOldestFailedStorage();
        }

        this.failedStorages.add(metricsStorage);
    }

    public String toString() {
        String s = "Level: " + level + " UserId: " + userId;
        return s;
    }

    void setUserId(String s) {
        userId = s;
    }

    long getLastForegroundTime() {
        return this.lastForegroundTime;
    }

    void setLastForegroundTime(long foregroundTime) {
        this.lastForegroundTime = foregroundTime;
    }

    long getLastBackgroundTime() {
        return this.lastBackgroundTime;
    }

    void setLastBackgroundTime(long startedSessionBackgroundTime) {
        this.lastBackgroundTime = startedSessionBackgroundTime;
    }

    String getPrevUserId() {
        return prevUserId;
    }

    void setPrevUserId(String s) {
        prevUserId = s;
    }

    /**
     * Hands out every pending batch and leaves an empty list, so each batch is taken once; a batch
     * not sent again must come back through prependFailedStorages.
     */
    synchronized ArrayList<MetricsStorage> takeFailedStorages() {
        ArrayList<MetricsStorage> failedStorages = new ArrayList<MetricsStorage>(this.failedStorages);
        this.failedStorages = new ArrayList<MetricsStorage>();
        return failedStorages;
    }

    /**
     * Puts returned batches back at the front in their order, ahead of any added in the meantime,
     * and drops null ones and any holding the metric tag "al". No cap is applied here, so the list
     * can pass 100; the next addFailedStorage removes only one.
     */
    synchronized void prependFailedStorages(ArrayList<MetricsStorage> source) {
        ArrayList<MetricsStorage> list = new ArrayList<MetricsStorage>();
        for (MetricsStorage store : source) {
            if (store == null) continue;
            if (store.hasMetricTag("al")) continue;
            list.add(store);
        }

        this.failedStorages.addAll(0, list);
    }

    boolean hasTutorialStep(int index) {
        if (this.tutorialSteps == null) {
            this.tutorialSteps = new ArrayList<Integer>();
            return false;
        }
        for (Integer value : this.tutorialSteps) {
            if (value == index) {
                return true;
            }
        }

        return false;
    }

    void addTutorialStep(int index) {
        this.tutorialSteps.add(index);
    }

    /**
     * Returns true for an id already seen, and otherwise stores the id and returns false: "t1"
     * gives false the first time and true the second.
     */
    boolean addTransactionId(String id) {
        if (this.transactionIds.contains(id)) return true;
        this.transactionIds.add(id);
        return false;
    }

    void setInstallDate(long installDate) {
        this.installDate = installDate;
    }

    ProgressionEvent getProgression() {
        this.ensureProgression();

        // Callers get a copy, so changing it leaves the stored progression as it was; the other
        // progression methods work on the stored event.
        return this.progressionEvent.copy();
    }

    int getProgressionSize() {
        this.ensureProgression();

        return this.progressionEvent.size();
    }

    ArrayList<String> getProgressionKeys() {
        this.ensureProgression();

        return this.progressionEvent.getKeys();
    }

    boolean addProgressionEntry(ProgressionEvent progressionEvent) {
        this.ensureProgression();

        return this.progressionEvent.addEntry(progressionEvent);
    }

    void clearProgression() {
        this.ensureProgression();

        this.progressionEvent.clear();
    }

    void setReferralMetric(ReferralMetric metric) {
        referralMetric = metric;
    }

    /**
     * Unlike getPlayerPreferences, this creates nothing; null or empty preferences give 0.
     */
    int getPreferencesStatus() {
        if (playerPreferences != null && playerPreferences.hasPreferences())
            return 1;
        else
            return 0;
    }

    void setCollectResources(boolean enabled) {
        this.isCollectResources = enabled;
    }

    /**
     * The names of the progression events in progress; every metric added meanwhile carries them
     * as "inProgress".
     */
    ArrayList<String> getMetricParams() {
        return getProgressionKeys();
    }

    /**
     * True when the id is among the current progression keys.
     */
    boolean hasStartingLevel(String startingLevelId) {
        return getProgressionKeys().contains(startingLevelId);
    }

    void addAggregatedMetric(AggregatedMetric metric) {
        if (aggregatedMetrics == null) aggregatedMetrics = new ArrayList<AggregatedMetric>();
        aggregatedMetrics.add(metric);
    }

    /**
     * Hands over the aggregated metrics added since the last call, so each reaches a storage once.
     */
    ArrayList<AggregatedMetric> getAggregatedMetrics() {
        ArrayList<AggregatedMetric> metrics = aggregatedMetrics != null ? aggregatedMetrics : new ArrayList<AggregatedMetric>();
        aggregatedMetrics = null;
        return metrics;
    }

    boolean isLevelTracked(int level) {
        return trackedLevels.contains(level);
    }

    /**
     * Appends with no duplicate check; isLevelTracked only tests membership.
     */
    void markLevelTracked(int level) {
        trackedLevels.add(level);
    }

    /**
     * Back to a new player: level 1, no tutorial steps, transactions, tracked levels, progression or
     * preferences. The ids, dates and unsent storages stay.
     */
    void reset() {
        level = 1;
        tutorialSteps.clear();
        transactionIds.clear();
        trackedLevels.clear();
        clearProgression();
        // A fresh object replaces the old one, so a reference handed out earlier by
        // getPlayerPreferences keeps the old data.
        playerPreferences = new PlayerPreferences();
        isCollectResources = false;
    }
}
