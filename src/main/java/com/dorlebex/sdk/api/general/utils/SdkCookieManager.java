package com.dorlebex.sdk.api.general.utils;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;

/** Clears the cookies that the SDK's WebViews keep in android.webkit.CookieManager. */
public class SdkCookieManager {

    public static void resetStorage(Context context, ValueCallback<Boolean> callback, StorageLife life) {
        if (life == StorageLife.SESSION) {
            CookieManager.getInstance().removeSessionCookies(callback);
        }
    }
}
