/*
 * Reads the publisher, token and optional appId from system properties, registers a listener, and
 * calls the matching initialize overload. The listener puts the banner into the content view on
 * success. Either outcome, including an exception from initialize, is written to the static result
 * that ExampleRun polls.
 */
package com.dorlebex.example;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

import com.dorlebex.sdk.api.DorlebexSDK;
import com.dorlebex.sdk.api.general.EventMessage;
import com.dorlebex.sdk.api.interfaces.SDKEventListener;
import com.dorlebex.sdk.api.ui_views.new_dorlebex_banner.DorlebexBannerView;

/** An app's part: set the listener, initialize, and show the banner once the SDK is ready. */
public class ExampleActivity extends Activity {

    /**
     * Static so ExampleRun can read both after setup; a non-null result marks that init has ended.
     */
    static String result;
    static DorlebexBannerView banner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Boolean.getBoolean is true only when the system property "logging" equals "true",
        // ignoring case.
        if (Boolean.getBoolean("logging")) {
            DorlebexSDK.setLoggingEnabled(true);
        }
        // Registered before initialize, as DorlebexSDKTest also does in setUp.
        DorlebexSDK.setSDKListener(new SDKEventListener() {
            @Override
            public void onInitSuccess() {
                result = "listener: INIT_SDK";
                banner = DorlebexSDK.getDorlebexBanner(ExampleActivity.this);
                ((ViewGroup) findViewById(android.R.id.content)).addView(banner);
            }

            @Override
            public void onInitFailed(EventMessage.MessageType failure) {
                result = "listener: " + failure;
            }
        });
        String publisher = System.getProperty("publisher");
        String token = System.getProperty("token");
        String appId = System.getProperty("appId");
        try {
            // Without -DappId, the three-argument overload is used.
            if (appId == null) {
                DorlebexSDK.initialize(this, publisher, token);
            } else {
                DorlebexSDK.initialize(this, publisher, token, appId);
            }
        } catch (RuntimeException e) {
            result = "initialize threw: " + e.getMessage();
        }
    }
}
