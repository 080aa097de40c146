/*
 * Snapshot of one game level for a user: its number, whether it was entered as new, when and in
 * which session, and four currency maps (balance, spent, earned, bought) keyed by currency name.
 * setNew stamps the time and session only the first time the level becomes new, and the add
 * methods accumulate amounts. copy produces a duplicate that has no new flag and no time.
 * MetricsStorage reads these fields when it writes a level to JSON.
 */
package com.eltenix.core.logic;

import com.eltenix.core.utils.DeviceUtils;

import java.io.Serializable;
import java.util.HashMap;

public class LevelData implements Serializable {
    public static final long serialVersionUID = 5L;
    public static final String NAME = "LevelData";

    public boolean newFlag = false;
    public long timestamp = 0;
    public long sessionId;
    public int level = 1;
    public HashMap<String, Integer> balance = new HashMap<String, Integer>();
    public HashMap<String, Integer> spent = new HashMap<String, Integer>();
    public HashMap<String, Integer> earned = new HashMap<String, Integer>();
    public HashMap<String, Integer> bought = new HashMap<String, Integer>();

    public long startTimestamp;
    public long endTimestamp;

    public LevelData(int level, boolean isNew) {
        this();
        this.level = level;
        setNew(isNew);
    }

    public LevelData() {
        super();
    }

    public int getLevel() {
        return level;
    }

    /**
     * Empties the four currency maps but keeps the level, flag, time and session.
     */
    public void clear() {
        balance.clear();
        earned.clear();
        spent.clear();
        bought.clear();
    }

    @Override
    public String toString() {
        StringBuilder s = new StringBuilder();
        s.append("\nLevel: ").append(level);
        s.append("\nTimestanp: ").append(timestamp);
        s.append("\nIsNew: ").append(newFlag);
        s.append("\nBalance: ").append(balance.toString());
        s.append("\nSpent: ").append(spent.toString());
        s.append("\nEarned: ").append(earned.toString());
        s.append("\nBought: ").append(bought.toString());
        return s.toString();
    }

    public void addSpent(String currencyName, int currencyAmountChange) {
        if (spent.containsKey(currencyName)) {
            Integer currencyAmount = spent.get(currencyName);
            // Sums into the existing total: spent {"gold":5} plus 3 gives 8; an unseen currency
            // starts at the change itself. Large sums wrap around as int.
            spent.put(currencyName, (currencyAmount + currencyAmountChange));
        } else spent.put(currencyName, currencyAmountChange);
    }

    public void addEarned(String currencyName, int currencyAmountChange) {
        if (earned.containsKey(currencyName)) {
            Integer currencyAmount = earned.get(currencyName);
            earned.put(currencyName, (currencyAmount + currencyAmountChange));
        } else earned.put(currencyName, currencyAmountChange);
    }

    public void addBought(String currencyName, int currencyAmountChange) {
        if (bought.containsKey(currencyName)) {
            Integer currencyAmount = bought.get(currencyName);
            bought.put(currencyName, (currencyAmount + currencyAmountChange));
        } else bought.put(currencyName, currencyAmountChange);
    }

    public long getSessionId() {
        return sessionId;
    }

    public HashMap<String, Integer> getSpent() {
        return spent;
    }

    public boolean isNew() {
        return newFlag;
    }

    public void setNew(boolean isNew) {
        // The guard makes the first new marking final, so the timestamp and session id are set
        // once and later calls, true or false, change nothing.
        if (this.newFlag) return;
        this.newFlag = isNew;
        if (isNew) {
            this.timestamp = DeviceUtils.getCurrentUnixTime();
            // Marking a level new needs SDKClient to have an active user.
            this.sessionId = SDKClient.getInstance().getUsersStorages().getActiveUser().getSessionId();
        }
    }

    public HashMap<String, Integer> getBalance() {
        return balance;
    }

    public void setBalance(HashMap<String, Integer> balance) {
        if (balance != null) {
            // The given map is kept by reference, so later changes the caller makes to it show up
            // here; a null keeps the current map.
            this.balance = balance;
        }
    }

    public HashMap<String, Integer> getEarned() {
        return earned;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public HashMap<String, Integer> getBought() {
        return bought;
    }

    public LevelData copy() {
        // The copy starts unmarked with timestamp 0, so it can still be marked new later;
        // sessionId is not carried over and stays 0. The maps are shallow clones, independent of
        // the source because their Integer values are immutable.
        LevelData copy = new LevelData();
        copy.level = this.level;
        copy.newFlag = false;
        copy.timestamp = 0;

        copy.balance = (HashMap<String, Integer>) this.balance.clone();
        copy.earned = (HashMap<String, Integer>) this.earned.clone();
        copy.spent = (HashMap<String, Integer>) this.spent.clone();
        copy.bought = (HashMap<String, Integer>) this.bought.clone();

        copy.startTimestamp = startTimestamp;
        copy.endTimestamp = endTimestamp;
        return copy;
    }
}
