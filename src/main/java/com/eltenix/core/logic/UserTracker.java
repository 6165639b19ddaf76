/*
 * Keeps per-user tracking state as two maps that share the same keys: a profile and a metrics
 * storage for each user id, with "" as the key for the anonymous user before a real id is set.
 * setActiveUserId picks the key, moves anonymous data under a new id, and queues user info. Most
 * other methods go through getUserData and getActiveStorage, which create missing entries for
 * activeUserId on demand. Metrics enter through addMetricAtLevel, which is gated by optOutState.
 * flushEvents swaps in a fresh storage, queues the old one on the profile's failed list, and sends
 * the whole list.
 */
package com.eltenix.core.logic;

import android.content.Context;

import com.eltenix.core.ElteNix;
import com.eltenix.core.data.consts.Gender;
import com.eltenix.core.data.metrics.Metric;
import com.eltenix.core.data.metrics.aggregated.snapshot.AggregatedSnapshot;
import com.eltenix.core.data.metrics.aggregated.AggregatedMetric;
import com.eltenix.core.data.metrics.simple.ApplicationInfo;
import com.eltenix.core.data.metrics.simple.DeviceInfo;
import com.eltenix.core.data.metrics.simple.SessionStart;
import com.eltenix.core.data.metrics.simple.UserEngagement;
import com.eltenix.core.data.metrics.simple.UserInfo;
import com.eltenix.core.utils.DeviceUtils;
import com.eltenix.core.utils.facebook.BirthdayParser;
import com.eltenix.core.utils.facebook.FacebookUserFetcher;
import com.eltenix.core.utils.facebook.ProfileListener;
import com.eltenix.core.utils.log.CoreLog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Serializable, so both maps, the active id and the opt-out flag are persisted together; only
 * initialized is excluded.
 */
public class UserTracker implements Serializable {

    /**
     * Must change whenever the serialized fields change incompatibly, or older saved data fails to
     * deserialize.
     */
    private static final long serialVersionUID = 5L;

    private String trackingKey;
    private String referrer;
    /**
     * Keys are the ids callers pass in ("" for anonymous); a profile's own userId can differ, e.g.
     * the resolved advertiser or device id for the "" entry.
     */
    private HashMap<String, UserProfile> userData = new HashMap<String, UserProfile>();
    private HashMap<String, MetricsStorage> metricsStorages = new HashMap<String, MetricsStorage>();
    private String activeUserId;
    private int optOutState;
    /**
     * Transient, so it is false after deserialization until setInitialized is called again.
     */
    private transient boolean initialized;

    public UserTracker() {
        if (userData == null) {
            userData = new HashMap<String, UserProfile>();
        }
        if (metricsStorages == null) {
            metricsStorages = new HashMap<String, MetricsStorage>();
        }
        optOutState = 0; // default is tracking allowed
    }

    /**
     * Falls back in order: the given id, then the advertiser id, then the device id. For example,
     * null or "" yields the advertiser id when that is non-empty, otherwise the device id; a
     * non-empty id is returned unchanged.
     */
    private String resolveUserId(String userId) {
        String resolvedUserId = userId;
        if (resolvedUserId == null || resolvedUserId.length() == 0) {
            resolvedUserId = DeviceUtils.getAdvertiserID();
        }
        if (resolvedUserId == null || resolvedUserId.length() == 0) {
            resolvedUserId = DeviceUtils.getDeviceId(SDKClient.getInstance().getContext());
        }
        return resolvedUserId;
    }

    /**
     * Creates the profile and the storage independently, so a key that has only one of them gets
     * the other; existing entries are left untouched.
     */
    private void ensureUserStorage(String userId) {
        // Create UserProfile if need
        if (userData.get(userId) == null) {
            createUserData(userId);
        }
        // Create MetricsStorage if need
        if (metricsStorages.get(userId) == null) {
            createMetricsStorage(userId);
        }
    }

    /**
     * Moves the anonymous "" profile and storage under userId so data gathered before a real id is
     * known is kept; any missing piece is created first, so both maps end up with an entry for
     * userId.
     */
    private void migrateAnonymousUser(String userId) {
        UserProfile anonymousProfile = userData.get("");
        if (anonymousProfile == null) {
            anonymousProfile = new UserProfile();
            userData.put("", anonymousProfile);
        }

        MetricsStorage anonymousMetricsStorage = metricsStorages.get("");
        if (anonymousMetricsStorage == null) {
            anonymousMetricsStorage = new MetricsStorage(anonymousProfile.getLevel());
            metricsStorages.put("", anonymousMetricsStorage);
        }

        // prevUserId must be taken before setUserId overwrites it; the storage takes the profile's
        // old id, not its own.
        anonymousProfile.setPrevUserId(anonymousProfile.getUserId());
        anonymousMetricsStorage.setPrevUserId(anonymousProfile.getUserId());

        anonymousProfile.setUserId(userId);
        anonymousMetricsStorage.setUserId(userId);

        // The caller only migrates when userId has no profile while "" has one, so userId is never
        // "" here and these removals cannot drop the entries that are put back below.
        userData.remove("");
        metricsStorages.remove("");

        userData.put(userId, anonymousProfile);
        metricsStorages.put(userId, anonymousMetricsStorage);
    }

    public void setActiveUserId(String userId) {
        // Same id (case-insensitive) or a null id keeps the current user; only the advertising id
        // is refreshed. With a null id, the inner check is true, so the session info is resent.
        // With no current user, a null id activates the anonymous "" user.
        if (activeUserId != null &&
            (activeUserId.equalsIgnoreCase(userId) || userId == null)) {
            updateAdvertisingId();

            if (!activeUserId.equalsIgnoreCase(userId)) {
                refreshUserSession();
            }
            return;
        }
        // A null id becomes the anonymous key only when no user was active, because the early
        // return above handles null otherwise.
        if (userId == null) userId = "";
        activeUserId = userId;
        // Migration happens only into an id with no profile yet; switching to a known user leaves
        // any "" entry in place.
        if (userData.get("") != null && userData.get(userId) == null) {
            migrateAnonymousUser(userId);
        }

        ensureUserStorage(userId);

        CoreLog.i("ElteNix", "Set active userId to " + userId);

        UserProfile profile = userData.get(activeUserId);
        if (profile == null) {
            profile = new UserProfile();
            userData.put(activeUserId, profile);
        }

        // The install date is set once, for named users only; the anonymous user keeps 0, which
        // sendUserInfo also reports as 0.
        if (profile.getInstallDate() == 0 && !activeUserId.equals("")) {
            profile.setInstallDate(DeviceUtils.getCurrentUnixTime());
        }

        // Acts only when the anonymous user is active; for named users it returns at once.
        updateAdvertisingId();
        sendUserInfo();
    }

    /**
     * Runs asynchronously: the listener maps "male" and "female" to their enum values and any
     * other text to Unknown, and sets the age only when the parser returns a positive number.
     */
    private void applyStoredProfile() {
        FacebookUserFetcher.getInstance().fetchFacebookUser(new ProfileListener() {

            @Override
            public void onProfileLoaded(JSONObject json) {
                String gender = json.optString("gender");
                String birthday = json.optString("birthday");
                if (gender != null) {
                    Gender userGender;
                    if (gender.equals("male")) {
                        userGender = Gender.Male;
                    } else if (gender.equals("female")) {
                        userGender = Gender.Female;
                    } else {
                        userGender = Gender.Unknown;
                    }
                    ElteNix.getActivePlayer().setGender(userGender);
                }

                if (birthday != null) {
                    int age = new BirthdayParser().parseAge(birthday);
                    if (age > 0) {
                        ElteNix.getActivePlayer().setAge(age);
                    }
                }
            }
        });
    }

    // A new session starts when none was recorded yet or the interval has passed
    private boolean isNewSession(long now, long lastSessionStart, long sessionStartInterval) {
        // Example: with interval 1800 and last start 1000, now 2700 gives 1700, not a new session;
        // now 2800 gives 1800, a new one.
        return (lastSessionStart == 0 || now - lastSessionStart >= sessionStartInterval);
    }

    /**
     * Swaps in a fresh storage under activeUserId and returns the old one for sending. The new one
     * inherits levels above the current level and the profile's ids. The old one gets its id
     * refreshed; e.g. old id "A" resolved to "B" leaves userId "B" and prevUserId "A".
     */
    private MetricsStorage prepareStorage() {
        UserProfile profile = getUserData();

        MetricsStorage currentStorage = getActiveStorage();
        MetricsStorage returnStorage = currentStorage;
        //Initializing a new storage for collecting
        currentStorage = new MetricsStorage(getUserLevel());
        metricsStorages.put(activeUserId, currentStorage);

        //Adding information on actual levels to a new storage
        currentStorage.copyLevelsAbove(getUserLevel(), returnStorage);
        currentStorage.setUserId(profile.getUserId());
        currentStorage.setPrevUserId(profile.getPrevUserId());

        String userId = returnStorage.getUserId();
        // For a named user resolveUserId returns activeUserId itself; only "" is turned into an
        // advertiser or device id.
        returnStorage.setUserId(resolveUserId(activeUserId));
        if (userId != null
                && !userId.equals(returnStorage.getUserId())) {
            returnStorage.setPrevUserId(userId);
        }

        return returnStorage;
    }

    /**
     * Without a context nothing is queued or sent. The anonymous user reports the current ad id,
     * or the device id when none is known, with install date 0; a named user reports its own id
     * and stored install date.
     */
    private void sendUserInfo() {
        Context context = SDKClient.getInstance().getContext();
        if (context != null) {
            addMetricAtLevel(new ApplicationInfo(context), getUserLevel());
            addMetricAtLevel(new DeviceInfo(context), getUserLevel());

            if ("".equals(activeUserId)) {
                String adid = DeviceUtils.CurrentAdId;
                if (adid == null) {
                    adid = DeviceUtils.getDeviceId(context);
                }
                addMetricAtLevel(new UserInfo(context, adid, 0), getUserLevel());
            } else {
                UserProfile profile = userData.get(activeUserId);
                if (profile == null) {
                    profile = new UserProfile();
                    userData.put(activeUserId, profile);
                }
                final long installDate = profile.getInstallDate();
                addMetricAtLevel(new UserInfo(context, activeUserId, installDate), getUserLevel());
            }
            SDKClient.getInstance().sendBufferedEvents();
        }
    }

    /**
     * Unlike createMetricsStorage, a storage created here has no user id set.
     */
    private MetricsStorage getActiveStorage() {
        MetricsStorage storage = metricsStorages.get(activeUserId);
        if (storage == null) {
            storage = new MetricsStorage();
            metricsStorages.put(activeUserId, storage);
        }
        return storage;
    }

    /**
     * Keeps the anonymous profile and storage keyed to the current ad id. Example: profile id "X"
     * and ad id "x" match ignoring case, so nothing changes; with ad id "Y" both get "Y", "X"
     * becomes prevUserId, and UserInfo is queued. A null profile id also leaves everything
     * unchanged.
     */
    public void updateAdvertisingId() {
        if (!"".equals(activeUserId)) {
            return;
        }

        UserProfile profile = getUserData();
        MetricsStorage storage = getActiveStorage();
        String oldUserId = profile.getUserId();

        String nativeAdid = DeviceUtils.CurrentAdId;

        if (nativeAdid == null) {
            return;
        }

        // Remember the old id if the ad id changed
        if (oldUserId != null && !oldUserId.equalsIgnoreCase(nativeAdid)) {
            profile.setUserId(nativeAdid);
            storage.setUserId(nativeAdid);

            profile.setPrevUserId(oldUserId);
            storage.setPrevUserId(oldUserId);
            Context context = SDKClient.getInstance().getContext();
            if (context != null) {
                addMetricAtLevel(new UserInfo(context, nativeAdid, profile.getInstallDate()), profile.getLevel());
            }
            // Buffered events are sent even when no context was available to queue UserInfo.
            SDKClient.getInstance().sendBufferedEvents();
        }
    }

    public String getActiveUserId() {
        return activeUserId;
    }

    /**
     * Measures time since the foreground time stored by trackSessionStart, e.g. foreground 100 and
     * now 160 gives UserEngagement(60); a zero or negative duration is not reported, but the
     * background time is stored either way.
     */
    void trackUserEngagement() {
        UserProfile profile = getUserData();
        final long newTime = DeviceUtils.getCurrentUnixTime();
        final long duration = newTime - profile.getLastForegroundTime();
        if (duration > 0) {
            addMetric(new UserEngagement(duration));
            ElteNix.sendBufferedEvents();
        }
        profile.setLastBackgroundTime(newTime);
    }

    public void refreshUserSession() {
        sendUserInfo();
        applyStoredProfile();
    }

    /**
     * The session id holds the start time of the current session, so a new session begins only
     * once the timeout has passed since that start. The foreground time is always updated so
     * trackUserEngagement measures from the latest return.
     */
    void trackSessionStart() {
        UserProfile profile = getUserData();
        NetworkStorage networkStorage = SDKClient.getInstance().getNetworkStorage();
        long lastSessionStart = profile.getSessionId();
        long currentTime = DeviceUtils.getCurrentUnixTime();
        if (isNewSession(currentTime, lastSessionStart, networkStorage.getSessionTimeout())) {
            addMetric(new SessionStart(currentTime));
            ElteNix.sendBufferedEvents();
            profile.setSessionId(currentTime);
        }
        profile.setLastForegroundTime(currentTime);
    }

    /**
     * Has side effects that many callers rely on: a null active id becomes "", and a missing
     * profile creates both the profile and the storage before the level is read.
     */
    public int getUserLevel() {
        if (activeUserId == null) {
            activeUserId = "";
        }
        if (userData.get(activeUserId) == null) {
            ensureUserStorage(activeUserId);
        }
        return getUserData().getLevel();
    }

    boolean isInitialized() {
        return initialized;
    }

    /**
     * Sums preference status, progression size and stored metric count; flushEvents sends only
     * when this is positive.
     */
    int getPendingMetricsCount() {
        if (activeUserId != null) {
            UserProfile profile = getUserData();
            MetricsStorage storage = getActiveStorage();
            int s = profile.getPreferencesStatus();
            int p = profile.getProgressionSize();
            int m = storage.size();

            return s + p + m;
        }
        return 0;
    }

    /**
     * 0 means tracking allowed and 1 opted out; addMetricAtLevel drops every metric while opted
     * out.
     */
    public void setTrackingEnabled(boolean enable) {
        optOutState = (enable ? 0 : 1);
    }

    public boolean isTrackingEnabled() {
        return optOutState == 0;
    }

    public void setTrackingKey(String trackingKey) {
        this.trackingKey = trackingKey;
    }

    public String getTrackingKey() {
        return trackingKey;
    }

    /**
     * Counts every stored profile, including the "" entry and profiles created on demand.
     */
    public int getUserCount() {
        if (activeUserId == null) {
            return 0;
        }
        return userData.size();
    }

    /**
     * getUserLevel is read before profile.setLevel, so it compares with the old level. On a change
     * the storage is cleared and resource collection stops until applyUserLevel enables it again;
     * storage and activeStorage are the same object.
     */
    void setUserLevel(int level) {
        ensureUserStorage(activeUserId);
        UserProfile profile = getUserData();
        final MetricsStorage storage = getActiveStorage();
        if (getUserLevel() != level) {
            MetricsStorage activeStorage = getActiveStorage();
            activeStorage.reset();
            profile.setCollectResources(false);
        }
        profile.setLevel(level);
        storage.setLevel(level, null, false);

        CoreLog.i("ElteNix", "Set level " + level + " on "
                + "user '" + (activeUserId) + "'");
    }

    /**
     * Checks every stored profile, not only the active one.
     */
    boolean hasStartingLevel(String startingLevelId) {
        for (UserProfile profile : userData.values()) {
            if (profile.hasStartingLevel(startingLevelId)) {
                return true;
            }
        }
        return false;
    }

    boolean addMetric(Metric metric) {
        return addMetricAtLevel(metric, getUserLevel());
    }

    /**
     * Aggregated metrics are first merged into the profile, then the profile's full aggregate set
     * is handed to the storage; other metrics go to the storage directly. Returns false when
     * tracking is disabled.
     */
    private boolean addMetricAtLevel(Metric metric, int level) {
        if (!isTrackingEnabled()) {
            CoreLog.i("ElteNix", "Tracking was disabled for this device");
            return false;
        }

        UserProfile profile = getUserData();
        MetricsStorage storage = getActiveStorage();

        if (metric instanceof AggregatedMetric) {
            AggregatedMetric aggregatedMetric = (AggregatedMetric) metric;
            profile.addAggregatedMetric(aggregatedMetric);
            return storage.addAggregatedMetrics(level, profile.getAggregatedMetrics(), profile.getMetricParams());
        } else {
            return storage.addMetricWithInProgress(level, metric, profile.getMetricParams());
        }
    }

    /**
     * Read by callers to avoid repeating a level already recorded with markLevelTracked.
     */
    boolean isLevelTracked(int level) {
        return getUserData().isLevelTracked(level);
    }

    /**
     * Drops the progression events left in progress by an earlier run of the app; they can't be
     * ended any more.
     */
    public void clearUserState() {
        getUserData().clearProgression();
    }

    /**
     * Resets only the active profile; its metrics storage is left as it is.
     */
    public void resetActiveProfile() {
        UserProfile profile = getUserData();
        profile.reset();
    }

    public void setReferrer(String referrer) {
        this.referrer = referrer;
    }

    void addEarned(int level, int amount, String currency) {
        UserProfile profile = getUserData();
        MetricsStorage storage = getActiveStorage();
        // Amounts are taken only while the profile collects resources; this is off after a level
        // change through setUserLevel.
        if (profile != null && profile.isCollectResources()) {
            storage.addEarned(level, amount, currency);
        }
    }

    /**
     * Same collection rule as addEarned.
     */
    void addSpent(int level, int amount, String currency) {
        UserProfile profile = getUserData();
        MetricsStorage storage = getActiveStorage();
        if (profile != null && profile.isCollectResources()) {
            storage.addSpent(level, amount, currency);
        }
    }

    /**
     * Same collection rule as addEarned.
     */
    void addBought(int level, int amount, String currency) {
        UserProfile profile = getUserData();
        MetricsStorage storage = getActiveStorage();
        if (profile != null && profile.isCollectResources()) {
            storage.addBought(level, amount, currency);
        }
    }

    public String getReferrer() {
        return referrer;
    }

    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    void markLevelTracked(int level) {
        getUserData().markLevelTracked(level);
    }

    /**
     * Stores a loaded profile under its key, with null mapped to "". An empty profile id is filled
     * from the key; a named key with no prevUserId gets the advertiser or device id. Example: key
     * "u1" and empty ids give userId "u1" and prevUserId equal to the advertiser id.
     */
    public void putUserData(String userId, UserProfile userData) {

        String storageUserId = userId;
        if (storageUserId == null) {
            storageUserId = "";
        }

        if (userData.getUserId() == null || userData.getUserId().length() == 0) {
            userData.setUserId(resolveUserId(storageUserId));
        }

        String prevUserId = userData.getPrevUserId();
        if (storageUserId.length() > 0 &&
            (prevUserId == null || prevUserId.length() == 0)) {
            userData.setPrevUserId(resolveUserId(null));
        }

        this.userData.put(storageUserId, userData);
    }

    /**
     * Same id filling as putUserData, applied to a storage.
     */
    public void putMetricsStorage(String userId, MetricsStorage storage) {

        String storageUserId = userId;
        if (storageUserId == null) {
            storageUserId = "";
        }

        if (storage.getUserId() == null || storage.getUserId().length() == 0) {
            storage.setUserId(resolveUserId(storageUserId));
        }

        String prevUserId = storage.getPrevUserId();
        if (storageUserId.length() > 0 &&
            (prevUserId == null || prevUserId.length() == 0)) {
            storage.setPrevUserId(resolveUserId(null));
        }

        metricsStorages.put(storageUserId, storage);
    }

    /**
     * Turns resource collection back on after setUserLevel turned it off; balance and addDiff are
     * passed to the storage as is.
     */
    void applyUserLevel(int userLevel, HashMap<String, Integer> balance, boolean addDiff) {
        UserProfile profile = getUserData();
        profile.setCollectResources(true);
        profile.setLevel(userLevel);
        MetricsStorage storage = getActiveStorage();
        storage.setLevel(userLevel, balance, addDiff);
    }

    /**
     * Moves both entries to the new key and records the old id as prevUserId; oldUserId must not
     * be null because equals is called on it. UserInfo is queued only when a profile existed and a
     * context is available, at the active user's level, which may not be the renamed user's.
     */
    void renameUser(String oldUserId, String newUserId) {

        UserProfile oldUserData = userData.get(oldUserId);
        MetricsStorage oldMetricsStorage = metricsStorages.get(oldUserId);

        if (oldUserData != null) {
            userData.remove(oldUserId);
            userData.put(newUserId, oldUserData);

            oldUserData.setPrevUserId(oldUserData.getUserId());
            oldUserData.setUserId(newUserId);
            if (oldUserData.getInstallDate() == 0) {
                oldUserData.setInstallDate(DeviceUtils.getCurrentUnixTime());
            }
        }

        if (oldMetricsStorage != null) {
            metricsStorages.remove(oldUserId);
            metricsStorages.put(newUserId, oldMetricsStorage);

            oldMetricsStorage.setPrevUserId(oldMetricsStorage.getUserId());
            oldMetricsStorage.setUserId(newUserId);
        }

        if (oldUserId.equals(activeUserId)) {
            activeUserId = newUserId;
        }

        if (oldUserData != null) {
            Context context = SDKClient.getInstance().getContext();
            if (context != null) {
                addMetricAtLevel(new UserInfo(context, newUserId, oldUserData.getInstallDate()), getUserData().getLevel());
                SDKClient.getInstance().sendBufferedEvents();

                CoreLog.i("ElteNix", "User '" + oldUserId + "' renamed to '" + newUserId + "'");
            }
        }
    }

    /**
     * The map key stays the raw id while the profile's userId is resolved, so "" is keyed by ""
     * but carries an advertiser or device id.
     */
    private void createUserData(String userId) {
        UserProfile userProfile = new UserProfile();
        String resolvedUserId = resolveUserId(userId);
        userProfile.setUserId(resolvedUserId);

        userData.put(userId, userProfile);
    }

    private void createMetricsStorage(String userId) {
        MetricsStorage metricsStorage = new MetricsStorage();
        String resolvedUserId = resolveUserId(userId);
        metricsStorage.setUserId(resolvedUserId);

        metricsStorages.put(userId, metricsStorage);
    }

    /**
     * Creates an empty profile under activeUserId when none exists; a null activeUserId becomes a
     * null key, which HashMap permits.
     */
    public UserProfile getUserData() {
        UserProfile profile = userData.get(activeUserId);
        if (profile == null) {
            profile = new UserProfile();
            userData.put(activeUserId, profile);
        }
        return profile;
    }

    /**
     * Lists the active id and each profile; metrics storages are not included.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();

        builder.append("ActiveUserId: ").append(activeUserId);

        for (Map.Entry<String, UserProfile> profileEntry : userData.entrySet()) {
            builder.append("\n");
            builder.append("\tDataStorage: ");
            builder.append("\n");
            builder.append("\t\t").append(profileEntry.getValue().toString());
        }

        return builder.toString();
    }

    /**
     * The pending count is checked before prepareStorage swaps the storages. The preference
     * snapshot is added to the outgoing storage, and a NullPointerException along that chain is
     * caught so the flush continues. The storage is appended to the failed list, and the whole
     * list is taken and sent.
     */
    public void flushEvents(Context context, NetworkStorage networkStorage) {
        if (getPendingMetricsCount() > 0) {
            UserProfile profile = getUserData();
            MetricsStorage storage = prepareStorage();
            try {
                AggregatedSnapshot snapshot = getUserData().getPlayerPreferences().getSnapshot();
                if (snapshot != null) {
                    storage.addMetricWithInProgress(getUserLevel(), snapshot, profile.getMetricParams());
                }
            } catch (NullPointerException ex) {
                ex.printStackTrace();
            }
            profile.addFailedStorage(storage);

            try {
                MetricsSender.sendMetrics(context, networkStorage, profile.takeFailedStorages());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Prepends, so storages loaded from an earlier run are sent before ones queued in this run.
     */
    void setStorages(ArrayList<MetricsStorage> storages) {
        getUserData().prependFailedStorages(storages);
    }
}
