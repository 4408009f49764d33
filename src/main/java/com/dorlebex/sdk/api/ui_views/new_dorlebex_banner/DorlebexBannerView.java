/*
 * Sizes and colours itself from the parsed style, and then loads the stored loader link into a
 * WebView of its own, not the shared view from HtmlManager. If no properties are stored yet, the
 * WebView stays empty.
 */
package com.dorlebex.sdk.api.ui_views.new_dorlebex_banner;

import android.app.Activity;
import android.graphics.Color;
import android.widget.FrameLayout;

import com.dorlebex.sdk.api.general.assets_handling.AssetUtil;
import com.dorlebex.sdk.api.general.database.ServerConfigStorage;
import com.dorlebex.sdk.api.general.utils.PropertiesObj;
import com.dorlebex.sdk.api.general.utils.Utils;
import com.dorlebex.sdk.api.ui_views.html_view.HtmlViewWrapper;

import org.json.JSONObject;

/** A banner that shows the stored HTML loader link, sized and coloured by the parsed style. */
public class DorlebexBannerView extends FrameLayout {

    public DorlebexBannerView(Activity activity) {
        super(activity);
        // Must come before ServerConfigStorage.getInstance, which takes its context from Utils.
        Utils.preInitiate(activity);
        JSONObject style = AssetUtil.getStyle();
        float density = getResources().getDisplayMetrics().density;
        // Example: heightDp 50 at density 2.0 gives 100 px; at density 1.5 it gives 75 px. An
        // empty style falls back to 50 dp.
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, (int) (style.optInt("heightDp", 50) * density)));
        // Color.parseColor throws IllegalArgumentException for text it can't parse, so a bad
        // backgroundColor stops construction.
        setBackgroundColor(Color.parseColor(style.optString("backgroundColor", "#FFFFFF")));
        HtmlViewWrapper htmlView = new HtmlViewWrapper(activity);
        addView(htmlView.getWebView());
        PropertiesObj properties = ServerConfigStorage.getInstance().loadAppProperties();
        if (properties != null) {
            // The stored properties need an htmlLoaderDefaultLink, because loadHtml calls equals
            // on the link.
            htmlView.loadHtml(properties.getHtmlLoaderDefaultLink());
        }
    }
}
