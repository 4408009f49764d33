/*
 * Initializes the SDK and exposes its static settings. The work runs in a fixed order: validate
 * the credentials, advance a persisted session counter, start event logging, reset session
 * cookies, start the API manager, then request properties from the server. Only after a successful
 * server result has been applied and the style parse has finished does `isInitialized` become true
 * and an INIT_SDK message go out on the default EventBus; failures post INIT_SDK_FAIL_* messages
 * instead. All state lives in static fields shared by every caller, so `setLoggingEnabled` must
 * run before `initialize` for its flag to reach the API manager.
 */
package com.dorlebex.sdk.api;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import com.dorlebex.events.EventManager;
import com.dorlebex.events.SDKGeneralEventSignObj;
import com.dorlebex.sdk.api.general.EventMessage;
import com.dorlebex.sdk.api.general.assets_handling.AssetUtil;
import com.dorlebex.sdk.api.general.database.ServerConfigStorage;
import com.dorlebex.sdk.api.general.utils.ConstantDef;
import com.dorlebex.sdk.api.general.utils.PropertiesObj;
import com.dorlebex.sdk.api.general.utils.SDKLogger;
import com.dorlebex.sdk.api.general.utils.SdkCookieManager;
import com.dorlebex.sdk.api.general.utils.SharedPreferencesUtils;
import com.dorlebex.sdk.api.general.utils.StorageLife;
import com.dorlebex.sdk.api.general.utils.Utils;
import com.dorlebex.sdk.api.interfaces.SDKEventListener;
import com.dorlebex.sdk.api.server_connect.ApiResultCallback;
import com.dorlebex.sdk.api.server_connect.ResultData;
import com.dorlebex.sdk.api.server_connect.SdkAPIManager;
import com.dorlebex.sdk.api.server_connect.StreamToStringConverter;
import com.dorlebex.sdk.api.ui_views.html_view.HtmlManager;
import com.dorlebex.sdk.api.ui_views.html_view.HtmlViewWrapper;
import com.dorlebex.sdk.api.ui_views.new_dorlebex_banner.DorlebexBannerView;

import java.io.BufferedInputStream;
import java.io.InputStream;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public final class DorlebexSDK {

    public static final String TAG = "DorlebexSDK";
    /**
     * Passed to `SdkAPIManager.init` and checked when init succeeds, so its value at the time
     * `initialize` runs is what counts.
     */
    private static boolean isDeveloperLoggingON = false;
    private static String mPublisherId;
    private static String mSecurityKey;
    private static String mAppId;
    /**
     * Created by `setSDKListener` and registered on the default EventBus; it stays null until that
     * method is first called.
     */
    private static SDKGeneralEventSignObj sGeneralSDKEventObj;
    /**
     * The context from the last `initialize` call; the lifecycle callback compares destroyed
     * activities against it and clears it.
     */
    private static Context mContext;
    /**
     * Set to true only from the style-parse callback after a successful server result, and set
     * back to false when the activity stored in `mContext` is destroyed.
     */
    private static boolean isInitialized;
    private static Application.ActivityLifecycleCallbacks sLifecycleCallbacks;

    /**
     * Reads the SDK extension type from build_properties.txt into ConstantDef.SDK_EXTENSION_TYPE,
     * falling back to the Android type on failure.
     */
    static {
        // Any failure here, including a non-numeric file body, leaves the Android extension type
        // in place; a missing resource leaves the existing value unchanged.
        try {
            ClassLoader classLoader = DorlebexSDK.class.getClassLoader();
            InputStream stream = classLoader.getResourceAsStream("build_properties.txt");

            if (stream != null) {
                String ret = StreamToStringConverter.readStream(new BufferedInputStream(stream), null, false);
                ConstantDef.SDK_EXTENSION_TYPE = Integer.parseInt(ret);
            }
        } catch (Exception e) {
            ConstantDef.SDK_EXTENSION_TYPE = ConstantDef.EXTENSION_TYPE_ANDROID;
        }
    }

    /**
     * Throws RuntimeException rather than returning a status; `initialize` calls it outside its
     * try block, so these exceptions reach the caller.
     */
    private static void validateParameters(final Context context, final String publisher_id, final String security_token) {
        SDKLogger.printDebugLog(TAG, "validateParameters");
        if (context == null) {
            throw new RuntimeException("Context can't be null!");
        }

        //if security token valid
        if (security_token == null || security_token.length() > 48) {
            // Only a null token or one longer than 48 characters is rejected, so an empty token
            // passes.
            throw new RuntimeException("Invalid Security Token! Please recheck you security token..");
        }

        //if publisher id valid
        if (publisher_id != null) {
            // The publisher id must parse as a long: "123" passes, while "abc" or a value above
            // Long.MAX_VALUE throws.
            try {
                Long.parseLong(publisher_id);
            } catch (NumberFormatException nfe) {
                throw new RuntimeException("Invalid publisher id! Please check you publisher id..");
            }
        } else {
            throw new RuntimeException("Invalid publisher id! Please check you publisher id..");
        }
    }

    private static void notifyUserUsingDemoPublisherID(final Context context, String publisher_id) {
        SDKLogger.printDebugLog(TAG, "notifyUserUsingDemoPublisherID");
        // The ids 5, 7 and 8 trigger the demo notice; any other id skips this method entirely.
        if (publisher_id.equals("5") || publisher_id.equals("7") || publisher_id.equals("8")) {

            // A Toast is shown only when the context is an Activity, posted through runOnUiThread
            // so it works from any thread; any other context only gets an error log line.
            if (context instanceof Activity) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(context, "Notice ! You are using Demo PUBLISHER ID ! " + (DorlebexSDK.getAppId() != null ? DorlebexSDK.getAppId() : context.getPackageName()), Toast.LENGTH_LONG).show();
                    }
                });

            } else {
                SDKLogger.printErrorLog("Notice ! You are using Demo PUBLISHER ID ! , Package Name :" + (DorlebexSDK.getAppId() != null ? DorlebexSDK.getAppId() : context.getPackageName()));
            }
        }
    }

    /** Call this first to initialize the SDK
     *
     * @param context                 the Android context from which the SDK is used (like an
     *                                Activity).
     * @param publisher_id            the app's publisher id in Dorlebex
     * @param security_token          the app's security token
     * */
    public static void initialize(Context context, String publisher_id, String security_token) {
        // The context and credentials are stored before validation, so they remain set even if
        // `validateParameters` throws below.
        mContext = context;
        if (context instanceof Activity) {
            // Each call with an Activity replaces the lifecycle callback registered on the
            // Application before.
            registerActivityLifecycleCallbacks((Activity) context);
        }

        // The publisher id is persisted before validation, so an invalid id is still saved.
        SharedPreferencesUtils.saveStringValue(context, "PUBLISHER_ID", publisher_id);

        mPublisherId = publisher_id;
        mSecurityKey = security_token;
        SDKLogger.printDebugLog(TAG, "initialize : " + isInitialized);
        long startTime = System.currentTimeMillis();

        validateParameters(context, publisher_id, security_token);
        // The elapsed time is held in a double so that dividing by 1000 gives fractional seconds,
        // for example 1500 ms logs as 1.5.
        double dif = System.currentTimeMillis() - startTime;
        SDKLogger.printDebugLog(TAG, "CT validateParameters time = " + dif / 1000 + " seconds");

        notifyUserUsingDemoPublisherID(context, publisher_id);
        dif = System.currentTimeMillis() - startTime;
        SDKLogger.printDebugLog(TAG, "CT notifyUserUsingDemoPublisherID time = " + dif / 1000 + " seconds");

        dif = System.currentTimeMillis() - startTime;
        SDKLogger.printDebugLog(TAG, "CT checkManifestDeclarations time = " + dif / 1000 + " seconds");

        // From here on, every exception is caught and logged, so failures in these steps never
        // propagate to the caller.
        try {
            dif = System.currentTimeMillis() - startTime;
            SDKLogger.printDebugLog(TAG, "CT getGoogleAdvertisingID time = " + dif / 1000 + " seconds");

            Utils.preInitiate(context);
            dif = System.currentTimeMillis() - startTime;
            SDKLogger.printDebugLog(TAG, "CT preInitiate time = " + dif / 1000 + " seconds");

            SharedPreferences sp = context.getSharedPreferences("events_shared_preferences", Context.MODE_PRIVATE);
            // The session id grows by one on each initialize: with no stored value it starts at 0,
            // so the first session is 1, the next 2, and so on.
            long lastSessionID = sp.getLong("last_session_id", 0);
            long currentSessionID = lastSessionID + 1;
            SharedPreferences.Editor editor = sp.edit();
            editor.putLong("last_session_id", currentSessionID);
            // `apply` writes asynchronously; the in-memory preferences already hold the new value.
            editor.apply();

            dif = System.currentTimeMillis() - startTime;
            SDKLogger.printDebugLog(TAG, "CT SharedPreferences time = " + dif / 1000 + " seconds");

            // These extras carry the publisher id, log level and session id into
            // `EventManager.init` for its later events.
            JSONObject extra = new JSONObject();
            extra.put("DeveloperID", publisher_id);
            extra.put("log_level", EventManager.LOG_NORMAL_LEVEL);
            extra.put("SessionID", currentSessionID);
            EventManager.getInstance(context).init(context, extra);

            // A Session Start event is logged on every call, and a repeat call made while
            // `isInitialized` is still true adds an "SDK Already Initiated" event.
            EventManager.getInstance(context).logEvent(context, null, null, EventManager.LOG_CRITICAL_LEVEL, "Session", "Session Start", publisher_id);

            if (isInitialized) {
                EventManager.getInstance(context).logEvent(context, null, null, EventManager.LOG_CRITICAL_LEVEL, "SDK", "SDK Already Initiated", publisher_id);
            }
            dif = System.currentTimeMillis() - startTime;
            SDKLogger.printDebugLog(TAG, "CT EventManager time = " + dif / 1000 + " seconds");


            // Only session-lifetime cookie storage is reset, at the start of each initialize.
            SdkCookieManager.resetStorage(context, null, StorageLife.SESSION);
            SdkAPIManager.init(context, publisher_id, security_token, isDeveloperLoggingON);
            // Runs asynchronously; `initialize` returns before the server answers, so callers must
            // wait for the EventBus message or poll `isInitialised`.
            validateSDK(context, publisher_id);

            dif = System.currentTimeMillis() - startTime;
            SDKLogger.printDebugLog(TAG, "CT initialize time = " + dif / 1000 + " seconds");

        } catch (Exception e) {
            // Only the message is logged; no fail event is posted from this catch.
            SDKLogger.printErrorLog(TAG, "Error when trying to init SDK: " + e.getMessage());
        }
    }

    /** Call this first to initialize the SDK
     *
     * @param activity                the Android context from which the SDK is used.
     * @param publisher_id            the app's publisher id in Dorlebex
     * @param security_token          the app's security token
     * @param app_id                  the AppId which establishing the installed App
     * */
    public static void initialize(Activity activity, String publisher_id, String security_token, String app_id) {
        // The app id is stored before delegating, so the demo notice inside `initialize` can
        // already show it.
        mAppId = app_id;
        initialize(activity, publisher_id, security_token);
    }

    /**
     * Only `onActivityDestroyed` acts; every other callback is empty.
     */
    public static void registerActivityLifecycleCallbacks(Activity activity) {

        activity.getApplication().unregisterActivityLifecycleCallbacks(sLifecycleCallbacks);
        activity.getApplication().registerActivityLifecycleCallbacks(sLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // The destroyed activity is matched to the stored context by hashCode, and a match
                // clears the initialized flag so the SDK reports itself as uninitialized, and
                // drops the stored context.
                if (mContext != null && activity != null && mContext.hashCode() == activity.hashCode()) {
                    isInitialized = false;
                    mContext = null;
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }
        });
    }

    /**
     * Also read by the demo-publisher notice in place of the package name.
     */
    public static void setAppId(String app_id) {
        mAppId = app_id;
    }

    public static String getAppId() {
        return mAppId;
    }

    /**
     * Does nothing when the context is null, so no message is posted in that case.
     */
    private static void validateSDK(final Context context, final String publisher_id) {
        SDKLogger.printDebugLog(TAG, "validateSDK");
        final long startTime = System.currentTimeMillis();

        if (context != null) {

            try {
                // Style version is first taken from properties saved earlier, so it has a value
                // before the server responds.
                final PropertiesObj tempPropertiesObj = ServerConfigStorage.getInstance().loadAppProperties();
                if (tempPropertiesObj != null) {
                    EventManager.SDK_STYLE_VERSION_NUM = tempPropertiesObj.getSdkStyleVersion();
                }

                // `getApiManager` re-runs `SdkAPIManager.init` with the stored credentials before
                // returning the instance.
                getApiManager(context).initSdk(context, new ApiResultCallback<PropertiesObj>() {

                    @Override
                    public void onFailed() {
                        //none or invalid server data
                        EventMessage eventMessage = new EventMessage(EventMessage.MessageType.INIT_SDK_FAIL_NO_SERVER_RESULT);
                        // Posted on the default EventBus, where a listener object registered
                        // through `setSDKListener` can receive it.
                        EventBus.getDefault().post(eventMessage);
                    }

                    @Override
                    public void onServerResult(ResultData<?> resultData) {
                        // The result is applied only when it is non-null, marked successful and
                        // carries a PropertiesObj; any other result is reported as no server result.
                        if (resultData != null && resultData.getResponseStatus() != null && resultData
                                .getResponseStatus().getIsSuccessful() && resultData.getData() != null
                                && resultData.getData() instanceof PropertiesObj) {
                            //get data from server
                            final PropertiesObj resultProperties = (PropertiesObj) resultData.getData();

                            //set chrome debug mode
                            ConstantDef.setChromeDebugMode(resultProperties.getShouldEnableChromeDebug());

                            // The server value replaces the one loaded from storage above.
                            EventManager.SDK_STYLE_VERSION_NUM = resultProperties.getSdkStyleVersion();

                            // Feed and waterfall domains from the server replace the current ones
                            // before any further API use.
                            SdkAPIManager.updateDomain(resultProperties.getGPSFeedApiDomain());
                            SdkAPIManager.updateWaterfallDomain(resultProperties.getWaterfallDomain());

                            // The HTML loader is started with the new properties before they are
                            // saved, and reloading of the link is forced.
                            initHtmlWrapper(context, resultProperties, true);

                            //save new properties to db
                            ServerConfigStorage.getInstance().insertAppProperties(resultProperties);

                            // Initialization completes only from this callback; when `isFinished`
                            // is false a validation failure is posted and the flag stays false.
                            AssetUtil.parseStyleAsync(context, new AssetUtil.ParserAsyncTask.IOnStyleParseListener() {
                                @Override
                                public void onParseFinished(boolean isFinished) {
                                    if (isFinished) {
                                        // The flag is set before the INIT_SDK message is posted,
                                        // so listeners reacting to it already see
                                        // `isInitialised()` as true.
                                        isInitialized = true;

                                        EventManager.getInstance(context).logEvent(context, null, null, EventManager.LOG_CRITICAL_LEVEL, "SDK", "SDK Init", publisher_id);

                                        EventMessage eventMessage = new EventMessage(EventMessage.MessageType.INIT_SDK);
                                        EventBus.getDefault().post(eventMessage);

                                        double dif = System.currentTimeMillis() - startTime;
                                        SDKLogger.printDebugLog(TAG, "CT validateSDK time = " + dif / 1000 + " seconds");

                                        // The success line is printed only when developer logging
                                        // was enabled.
                                        if (isDeveloperLoggingON) {
                                            SDKLogger.printDebugLog("Dorlebex SDK has been successfully Initialized !");
                                        }
                                    } else {
                                        EventBus.getDefault().post(new EventMessage(EventMessage.MessageType.INIT_SDK_FAIL_VALIDATION_EXCEPTION));
                                    }
                                }
                            });
                        } else {
                            onFailed();
                        }
                    }
                });
            } catch (Exception e) {
                // Exceptions thrown while starting the request are reported as a validation
                // failure message, separate from the no-server-result message.
                SDKLogger.printErrorLog(TAG, "Error when trying to validateSDK: " + e.getMessage());
                EventMessage eventMessage = new EventMessage(EventMessage.MessageType.INIT_SDK_FAIL_VALIDATION_EXCEPTION);
                EventBus.getDefault().post(eventMessage);
            }
        }
    }

    /**
     * Set listener that extends SDKEventListener and implement its events.
     * The listener is registered only once.
     */
    public static void setSDKListener(SDKEventListener listener) {
        // Registration happens only when the current object is not already registered; after that,
        // later calls keep the first listener and ignore the new one.
        if (!EventBus.getDefault().isRegistered(sGeneralSDKEventObj)) {
            sGeneralSDKEventObj = new SDKGeneralEventSignObj();
            sGeneralSDKEventObj.setSDKListener(listener);
            EventBus.getDefault().register(sGeneralSDKEventObj);
        }
    }

    /**
     * Initialize the default Html view wrapper and load the html loader link into it
     */
    private static void initHtmlWrapper(final Context context, PropertiesObj properties, boolean reloadLink) {
        // Creates or reuses the default HTML view through `HtmlManager`, attaches a listener that
        // logs only the elapsed time, then loads the properties' default loader link.
        SDKLogger.printDebugLog(TAG, "initHtmlWrapper");
        final long startTime = System.currentTimeMillis();
        HtmlViewWrapper htmlWrapper = HtmlManager.initDefaultHtmlView(context, reloadLink);
        htmlWrapper.setSdkInitListener(new HtmlViewWrapper.IOnInitFinishedListener() {
            @Override
            public void onInitFinished() {
                double dif = System.currentTimeMillis() - startTime;
                SDKLogger.printDebugLog(TAG, "CT initHtmlWrapper time = " + dif / 1000 + " seconds");
            }
        });

        // The loader link comes from the freshly received server properties, not from the stored
        // copy.
        htmlWrapper.loadHtml(properties.getHtmlLoaderDefaultLink());
    }

    private static SdkAPIManager getApiManager(Context context) {
        // Calling init each time keeps the instance tied to the current publisher id, token and
        // logging flag.
        SdkAPIManager.init(context, mPublisherId, mSecurityKey, isDeveloperLoggingON);
        return SdkAPIManager.getSdkApiInstance(context);
    }

    /**
     * Returns true only between a completed style parse and the destruction of the activity passed
     * to `initialize`.
     */
    public static boolean isInitialised() {
        return isInitialized;
    }

    /**
     * Returns a new banner view on every call; it does not check whether the SDK is initialized.
     */
    public static DorlebexBannerView getDorlebexBanner(Activity activity) {
        return new DorlebexBannerView(activity);
    }

    /**
     * Affects only API managers initialized after the call, plus the success log in `validateSDK`.
     */
    public static void setLoggingEnabled(boolean loggingON) {
        isDeveloperLoggingON = loggingON;
    }

    public static String getPublisherID() {
        return mPublisherId;
    }

    /**
     * Returns the security token given to `initialize`, or null before the first call.
     */
    public static String getAuthToken() {
        return mSecurityKey;
    }

    public static String getSDKVersion() {
        return "8.9.7";
    }
}
