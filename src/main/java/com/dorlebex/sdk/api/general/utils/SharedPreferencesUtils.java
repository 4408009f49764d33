/*
 * Writes one string under its key in the private "dorlebex_sdk_preferences" file, asynchronously
 * through apply.
 */
package com.dorlebex.sdk.api.general.utils;

import android.content.Context;

public class SharedPreferencesUtils {

    public static void saveStringValue(Context context, String key, String value) {
        context.getSharedPreferences("dorlebex_sdk_preferences", Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
