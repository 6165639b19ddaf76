/*
 * Holds the serializable per-level state: the level number, a new-level flag with its timestamp
 * and session id, and four string-to-count maps for balance, earned, spent and bought resources.
 * The add methods accumulate counts per key, and setNew latches the flag once it is true. copy
 * produces a non-new snapshot that keeps the maps and session times. The package-private getters
 * hand out the live maps, which MetricsStorage reads when writing JSON.
 */
package com.eltenix.core.logic;

import com.eltenix.core.utils.DeviceUtils;

import java.io.Serializable;
import java.util.HashMap;

@SuppressWarnings("all")
public class LevelData implements Serializable {

    private static final long serialVersionUID = 5l;
    private int level = 1;
    private long timestamp = 0;
    private boolean isNewFlag = false;
    private HashMap<String, Integer> balance = new HashMap<String, Integer>();
    private HashMap<String, Integer> earned = new HashMap<String, Integer>();
    private HashMap<String, Integer> spent = new HashMap<String, Integer>();
    private HashMap<String, Integer> bought = new HashMap<String, Integer>();
    private long sessionId;
    private long sessionStartTime;
    private long sessionEndTime;

    public LevelData() {

    }

    public LevelData(int level, boolean isNewFlag) {
        this.level = level;
        setNew(isNewFlag);
    }

    public int getLevel() {
        return level;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public boolean isNew() {
        return isNewFlag;
    }

    /**
     * Once the flag is true, later calls return at once, so timestamp and sessionId are captured
     * only the first time a level becomes new. For true, the timestamp is the current Unix time
     * from DeviceUtils, and the session id comes from the current user data through SDKClient,
     * which must already be set up.
     */
    public void setNew(boolean isNew) {
        if (this.isNewFlag == true) {
            return;
        }
        else {
            this.isNewFlag = isNew;
        }

        if (isNew) {
            this.timestamp = DeviceUtils.getCurrentUnixTime();
            this.sessionId = SDKClient.getInstance().getUsersStorages().getUserData().getSessionId();
        }
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String toString() {
        String s = "\nLevel: " + level;
        s += "\nTimestamp: " + timestamp + "\nIsNew: " + isNewFlag;
        s += "\nBalance: " + balance.toString();
        s += "\nSpent: " + spent.toString();
        s += "\nEarned: " + earned.toString();
        s += "\nBought: " + bought.toString();

        return s;
    }

    /**
     * A null argument keeps the existing map, so the balance is never null.
     */
    void setBalance(HashMap<String, Integer> balance) {
        if (balance != null) {
            this.balance = balance;
        }
    }

    HashMap<String, Integer> getBalance() {
        return balance;
    }

    HashMap<String, Integer> getEarned() {
        return earned;
    }

    HashMap<String, Integer> getSpent() {
        return spent;
    }

    HashMap<String, Integer> getBought() {
        return bought;
    }

    /**
     * Adds to the count stored for the key, or starts the count at the value: addEarned("gold", 5)
     * then addEarned("gold", 3) leaves gold at 8. addBought and addSpent work the same way.
     */
    void addEarned(String earnedKey, int earnedValue) {
        if (earned.containsKey(earnedKey)) {
            Integer value = earned.get(earnedKey);
            earned.put(earnedKey, value + earnedValue);
        } else {
            earned.put(earnedKey, earnedValue);
        }
    }

    void addBought(String boughtKey, int boughtValue) {
        if (bought.containsKey(boughtKey)) {
            Integer value = bought.get(boughtKey);
            bought.put(boughtKey, value + boughtValue);
        } else {
            bought.put(boughtKey, boughtValue);
        }
    }

    void addSpent(String spentKey, int spentValue) {
        if (spent.containsKey(spentKey)) {
            Integer value = spent.get(spentKey);
            spent.put(spentKey, value + spentValue);
        } else {
            spent.put(spentKey, spentValue);
        }
    }

    /**
     * The copy is never new and has timestamp 0, so writeLevelJson writes no level fields for it
     * until a time is set. The sessionId is not carried over and stays 0. The maps are shallow
     * clones, so adding to one object's maps leaves the other's unchanged.
     */
    LevelData copy() {
        LevelData levelData = new LevelData();

        levelData.level = this.level;
        levelData.isNewFlag = false;
        levelData.timestamp = 0;
        levelData.balance = (HashMap<String, Integer>) balance.clone();
        levelData.earned = (HashMap<String, Integer>) earned.clone();
        levelData.spent = (HashMap<String, Integer>) spent.clone();
        levelData.bought = (HashMap<String, Integer>) bought.clone();
        levelData.sessionStartTime = this.sessionStartTime;
        levelData.sessionEndTime = this.sessionEndTime;

        return levelData;
    }

    /**
     * Empties the four maps in place; the level, flag, timestamp and session values stay.
     */
    void clearResources() {
        this.balance.clear();
        this.earned.clear();
        this.spent.clear();
        this.bought.clear();
    }

    long getSessionId() {
        return sessionId;
    }
}
