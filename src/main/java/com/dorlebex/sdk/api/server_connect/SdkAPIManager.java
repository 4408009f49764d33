/*
 * Holds the publisher id, token and logging flag in a singleton that each init replaces;
 * getSdkApiInstance returns null before the first init. initSdk sends a GET to the static domain
 * on a new thread, parses the JSON answer into a ResultData, and posts the outcome to the main
 * thread. The domains are static, so updateDomain redirects every later request.
 */
package com.dorlebex.sdk.api.server_connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dorlebex.sdk.api.general.utils.ConstantDef;
import com.dorlebex.sdk.api.general.utils.PropertiesObj;
import com.dorlebex.sdk.api.general.utils.SDKLogger;

import org.json.JSONObject;

import java.net.URL;
import java.net.URLEncoder;

/** Talks to the Dorlebex server, whose address starts as the setting "dorlebex.server". */
public class SdkAPIManager {

    private static final String TAG = "SdkAPIManager";
    private static SdkAPIManager sInstance;
    /**
     * Read once, when the class initializes, so the property must be set before SdkAPIManager is
     * first used, as DorlebexSDKTest does in startServer.
     */
    private static String sDomain = System.getProperty("dorlebex.server", "http://localhost:8080");
    private static String sWaterfallDomain;
    private final String mPublisherId;
    private final String mToken;
    private final boolean mLogging;

    private SdkAPIManager(String publisherId, String token, boolean logging) {
        mPublisherId = publisherId;
        mToken = token;
        mLogging = logging;
    }

    /**
     * Each call replaces the previous instance; the context is not used.
     */
    public static synchronized void init(Context context, String publisherId, String token, boolean logging) {
        sInstance = new SdkAPIManager(publisherId, token, logging);
    }

    public static synchronized SdkAPIManager getSdkApiInstance(Context context) {
        return sInstance;
    }

    public static void updateDomain(String domain) {
        // A null or empty domain keeps the current one.
        if (!TextUtils.isEmpty(domain)) {
            sDomain = domain;
        }
    }

    public static void updateWaterfallDomain(String domain) {
        sWaterfallDomain = domain;
    }

    /** GETs <domain>/init off the main thread and calls back on the main thread. */
    public void initSdk(Context context, final ApiResultCallback<PropertiesObj> callback) {
        // The Handler is bound to the main looper, so the callback runs on the main thread
        // whichever thread called initSdk.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            ResultData<PropertiesObj> result = null;
            try {
                // Example: publisher "5", token "abc" and extension type 1 give
                // <domain>/init?publisher_id=5&token=abc&extension_type=1. A null id or token
                // makes URLEncoder throw, which ends in onFailed.
                String url = sDomain + "/init?publisher_id=" + URLEncoder.encode(mPublisherId, "UTF-8")
                        + "&token=" + URLEncoder.encode(mToken, "UTF-8") + "&extension_type=" + ConstantDef.SDK_EXTENSION_TYPE;
                if (mLogging) {
                    SDKLogger.printDebugLog(TAG, "request: " + url);
                }
                // The body is read whole, with lines joined and no line breaks, which leaves JSON
                // intact.
                String answer = StreamToStringConverter.readStream(new URL(url).openStream(), null, false);
                if (mLogging) {
                    SDKLogger.printDebugLog(TAG, "answer: " + answer);
                }
                JSONObject json = new JSONObject(answer);
                JSONObject data = json.optJSONObject("data");
                // A missing "success" reads as false, and a missing or non-object "data" gives a
                // null payload. For example, {"success": false} becomes ResultData(false, null)
                // and still reaches onServerResult.
                result = new ResultData<>(new ResultData.ResponseStatus(json.optBoolean("success")), data == null ? null : new PropertiesObj(data));
            } catch (Exception e) {
                SDKLogger.printErrorLog(TAG, "init request failed: " + e);
            }
            final ResultData<PropertiesObj> finalResult = result;
            mainHandler.post(() -> {
                // Only an exception (network, URL or JSON) leaves the result null.
                if (finalResult == null) {
                    callback.onFailed();
                } else {
                    callback.onServerResult(finalResult);
                }
            });
        }).start();
    }
}
