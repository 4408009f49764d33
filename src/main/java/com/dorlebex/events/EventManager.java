/*
 * Keeps one shared instance that appends each logged event to a JSON array stored as text under
 * "events". Each event starts as a copy of the extras last given to init, then gets its own
 * category, action, label, level, style version, time, ad unit and data. Events below the extras'
 * log_level are skipped; until init runs the extras are empty, so every level passes.
 */
package com.dorlebex.events;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorlebex.sdk.api.general.utils.SDKLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores the SDK's events, with the extras given to `init`, as a JSON array in the
 * "events_shared_preferences" SharedPreferences.
 */
public class EventManager {

    public static final int LOG_NORMAL_LEVEL = 1;
    public static final int LOG_CRITICAL_LEVEL = 2;
    /**
     * Read on each logEvent call, so events logged before it is set carry 0.
     */
    public static int SDK_STYLE_VERSION_NUM;
    private static EventManager sInstance;
    private JSONObject mExtra = new JSONObject();

    public static synchronized EventManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new EventManager();
        }
        return sInstance;
    }

    public void init(Context context, JSONObject extra) {
        mExtra = extra;
    }

    /** Events below the extras' log_level are dropped; a null adUnitId or data is left out. */
    public synchronized void logEvent(Context context, String adUnitId, JSONObject data, int level, String category, String action, String label) {
        // optInt gives 0 when log_level is absent; with log_level 2, a LOG_NORMAL_LEVEL event is
        // dropped.
        if (level < mExtra.optInt("log_level")) {
            return;
        }
        try {
            // The copy keeps the put calls from changing mExtra, and an extras key with one of
            // these names is overwritten.
            JSONObject event = new JSONObject(mExtra.toString()).put("category", category).put("action", action)
                    .put("label", label).put("level", level).put("style_version", SDK_STYLE_VERSION_NUM)
                    .put("time", System.currentTimeMillis()).put("adUnitId", adUnitId).put("data", data);
            SharedPreferences sp = context.getSharedPreferences("events_shared_preferences", Context.MODE_PRIVATE);
            // The whole array is read, extended and written back, and the method is synchronized
            // on this instance so that two calls don't lose each other's event.
            JSONArray events = new JSONArray(sp.getString("events", "[]")).put(event);
            sp.edit().putString("events", events.toString()).apply();
            SDKLogger.printDebugLog("EventManager", event.toString());
        } catch (JSONException e) {
            SDKLogger.printErrorLog("EventManager", "Error when trying to log event: " + e.getMessage());
        }
    }
}
