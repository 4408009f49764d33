/*
 * Holds the extension type that SdkAPIManager sends as extension_type, and switches WebView
 * content debugging.
 */
package com.dorlebex.sdk.api.general.utils;

import android.webkit.WebView;

public class ConstantDef {

    public static final int EXTENSION_TYPE_ANDROID = 1;
    public static int SDK_EXTENSION_TYPE = EXTENSION_TYPE_ANDROID;

    /** Turns WebView content debugging on or off. */
    public static void setChromeDebugMode(boolean enabled) {
        WebView.setWebContentsDebuggingEnabled(enabled);
    }
}
