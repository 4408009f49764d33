/*
 * Lazily creates one shared HtmlViewWrapper on the application context, so it outlives the
 * activity that asked for it.
 */
package com.dorlebex.sdk.api.ui_views.html_view;

import android.content.Context;

public class HtmlManager {

    private static HtmlViewWrapper sDefaultHtmlView;

    /** Creates the default HtmlViewWrapper once, on the application context. */
    public static HtmlViewWrapper initDefaultHtmlView(Context context, boolean reloadLink) {
        if (sDefaultHtmlView == null) {
            sDefaultHtmlView = new HtmlViewWrapper(context.getApplicationContext());
        }
        // Because of the OR, a pending reload requested earlier stays set until loadHtml clears
        // it, and false never cancels it.
        sDefaultHtmlView.mReloadLink |= reloadLink;
        return sDefaultHtmlView;
    }
}
