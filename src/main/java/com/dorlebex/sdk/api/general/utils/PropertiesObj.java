/*
 * Read-only view of the JSON, where a missing key gives 0, false or null depending on the getter.
 */
package com.dorlebex.sdk.api.general.utils;

import org.json.JSONObject;

/** The properties JSON that the server answers to /init. */
public class PropertiesObj {

    private final JSONObject mJson;

    public PropertiesObj(JSONObject json) {
        mJson = json;
    }

    public int getSdkStyleVersion() {
        return mJson.optInt("sdkStyleVersion");
    }

    public boolean getShouldEnableChromeDebug() {
        return mJson.optBoolean("shouldEnableChromeDebug");
    }

    public String getGPSFeedApiDomain() {
        return mJson.optString("GPSFeedApiDomain", null);
    }

    public String getWaterfallDomain() {
        return mJson.optString("waterfallDomain", null);
    }

    public String getHtmlLoaderDefaultLink() {
        return mJson.optString("htmlLoaderDefaultLink", null);
    }

    @Override
    public String toString() {
        // The JSON text that ServerConfigStorage stores and later parses back into a new
        // PropertiesObj.
        return mJson.toString();
    }
}
