/*
 * Runs ExampleActivity under Robolectric and pumps the main looper until the activity records a
 * result. It then prints the outcome, the SDK state, the latest toast, the banner's loaded URL and
 * the ids. Finally it destroys the activity and prints isInitialised once more.
 */
package com.dorlebex.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.dorlebex.sdk.api.DorlebexSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The example: mvn -q test -Dtest=ExampleRun -Dpublisher=123 -Dtoken=abc [-DappId=…] [-Dlogging=true] */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void run() throws InterruptedException {
        if (Boolean.getBoolean("logging")) {
            // Sends android.util.Log output, and with it SDKLogger's, to standard output.
            ShadowLog.stream = System.out;
        }
        ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class).setup();
        // idle() runs tasks posted to the main looper, such as SdkAPIManager's callback from its
        // worker thread; the loop gives up after 500 passes of 20 ms, about 10 s.
        for (int i = 0; i < 500 && ExampleActivity.result == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        System.out.println(ExampleActivity.result);
        System.out.println("isInitialised(): " + DorlebexSDK.isInitialised());
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        // The first child is the WebView added by DorlebexBannerView; the banner is null when init
        // did not succeed.
        WebView webView = ExampleActivity.banner == null ? null : (WebView) ExampleActivity.banner.getChildAt(0);
        System.out.println("banner loaded: " + (webView == null ? null : shadowOf(webView).getLastLoadedUrl()));
        System.out.println("getPublisherID(): " + DorlebexSDK.getPublisherID() + ", getAppId(): " + DorlebexSDK.getAppId()
                + ", getSDKVersion(): " + DorlebexSDK.getSDKVersion());
        controller.destroy();
        System.out.println("after destroy, isInitialised(): " + DorlebexSDK.isInitialised());
    }
}
