package com.dorlebex.sdk.api.general.utils;

import android.content.Context;

public class Utils {

    private static Context sAppContext;

    /** Keeps the application context for the parts of the SDK that are not handed one. */
    public static void preInitiate(Context context) {
        sAppContext = context.getApplicationContext();
    }

    public static Context getAppContext() {
        return sAppContext;
    }
}
