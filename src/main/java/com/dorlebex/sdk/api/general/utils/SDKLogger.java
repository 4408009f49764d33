/*
 * Thin wrappers over android.util.Log for debug and error output; the one-argument forms tag
 * messages with DorlebexSDK.TAG.
 */
package com.dorlebex.sdk.api.general.utils;

import android.util.Log;

import com.dorlebex.sdk.api.DorlebexSDK;

public class SDKLogger {

    public static void printDebugLog(String msg) {
        printDebugLog(DorlebexSDK.TAG, msg);
    }

    public static void printDebugLog(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void printErrorLog(String msg) {
        printErrorLog(DorlebexSDK.TAG, msg);
    }

    public static void printErrorLog(String tag, String msg) {
        Log.e(tag, msg);
    }
}
