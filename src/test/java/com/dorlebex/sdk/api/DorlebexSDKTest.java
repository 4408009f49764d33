/*
 * Robolectric tests of DorlebexSDK.initialize against a local HTTP server process, started once
 * per class on a free port. Each test starts from a new Activity, an empty properties table and a
 * recording listener. It then pumps the main looper until the listener hears a new message.
 * tearDown checks that destroying the activity leaves the SDK uninitialised.
 */
package com.dorlebex.sdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.webkit.WebView;

import com.dorlebex.events.EventManager;
import com.dorlebex.sdk.api.general.EventMessage.MessageType;
import com.dorlebex.sdk.api.general.database.ServerConfigStorage;
import com.dorlebex.sdk.api.general.utils.Utils;
import com.dorlebex.sdk.api.interfaces.SDKEventListener;
import com.dorlebex.sdk.api.server_connect.SdkAPIManager;
import com.dorlebex.sdk.api.ui_views.html_view.HtmlManager;
import com.dorlebex.sdk.api.ui_views.new_dorlebex_banner.DorlebexBannerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class DorlebexSDKTest {

    /**
     * Listener calls in arrival order; cleared in each setUp, since the list and listener are
     * static and live across tests.
     */
    private static final List<MessageType> heard = new ArrayList<>();
    private static final SDKEventListener listener = new SDKEventListener() {
        @Override
        public void onInitSuccess() {
            heard.add(MessageType.INIT_SDK);
        }

        @Override
        public void onInitFailed(MessageType failure) {
            heard.add(failure);
        }
    };
    private static Process server;
    private static String base;
    private ActivityController<Activity> controller;
    private Activity activity;

    /**
     * Port 0 lets the system choose a free port, and the socket is closed so the server can bind
     * to it; noServerAnswerPostsFailure also uses this to get a port with no listener.
     */
    private static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    @BeforeClass
    public static void startServer() throws Exception {
        int port = freePort();
        base = "http://localhost:" + port;
        // SdkAPIManager reads this property once, when its class initializes, so it must be set
        // before any test touches that class.
        System.setProperty("dorlebex.server", base);
        // Runs the single-file source with the current JDK's java launcher, resolving the path
        // from the working directory, so the tests run from the project root; inheritIO shows the
        // server's request log.
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/DorlebexServer.java", "" + port).inheritIO().start();
        // Up to 301 connection attempts 100 ms apart, about 30 s, before the last failure is
        // rethrown.
        for (int i = 0; ; i++) {
            try (Socket socket = new Socket("localhost", port)) {
                return;
            } catch (Exception e) {
                if (i == 300) throw e;
                Thread.sleep(100);
            }
        }
    }

    @AfterClass
    public static void stopServer() {
        server.destroy();
    }

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
        Utils.preInitiate(activity);
        // Clears the stored server properties so that a row left by an earlier test can't satisfy
        // the assertions.
        ServerConfigStorage.getInstance().getWritableDatabase().delete("app_properties", null, null);
        DorlebexSDK.setSDKListener(listener);
        heard.clear();
    }

    @After
    public void tearDown() {
        controller.destroy();
        // Every test expects that destroying the activity leaves the SDK uninitialised.
        assertFalse(DorlebexSDK.isInitialised());
    }

    private static void await(BooleanSupplier done, long millis) throws InterruptedException {
        // Each pass runs the main looper's pending tasks, where the SDK's callbacks arrive, then
        // sleeps 20 ms until done is true or the deadline passes.
        for (long end = System.currentTimeMillis() + millis; !done.getAsBoolean() && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void initialize(String publisherId) throws InterruptedException {
        initialize(publisherId, "abc");
    }

    private void initialize(String publisherId, String token) throws InterruptedException {
        // Waits for one more entry, not a particular value, so repeated inits each wait; after 10
        // s the test goes on and its assertions report the missing message.
        int before = heard.size();
        DorlebexSDK.initialize(activity, publisherId, token);
        await(() -> heard.size() > before, 10000);
    }

    @Test
    public void initializeAppliesServerProperties() throws Exception {
        initialize("5");
        assertEquals(List.of(MessageType.INIT_SDK), heard);
        assertTrue(DorlebexSDK.isInitialised());
        // The server replaces {server} in its properties with its own address, so the stored link
        // points back to it.
        assertEquals(base + "/loader.html", ServerConfigStorage.getInstance().loadAppProperties().getHtmlLoaderDefaultLink());
        assertEquals(1, EventManager.SDK_STYLE_VERSION_NUM);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Notice ! You are using Demo PUBLISHER ID !"));
    }

    @Test
    public void eventsAreStoredPerSession() throws Exception {
        // Robolectric starts each test with empty preferences, so the array holds only this test's
        // events. SessionID and DeveloperID are not set by logEvent, so they come from the extras
        // handed to EventManager.init. The expected order shows the session id going from 1 to 2,
        // and the second init logging "SDK Already Initiated" before its "SDK Init".
        initialize("123");
        initialize("123");
        assertEquals(List.of(MessageType.INIT_SDK, MessageType.INIT_SDK), heard);
        SharedPreferences sp = activity.getSharedPreferences("events_shared_preferences", Context.MODE_PRIVATE);
        JSONArray events = new JSONArray(sp.getString("events", "[]"));
        List<String> logged = new ArrayList<>();
        for (int i = 0; i < events.length(); i++) {
            JSONObject event = events.getJSONObject(i);
            logged.add(event.getString("action") + " " + event.getLong("SessionID") + " " + event.getString("DeveloperID"));
        }
        assertEquals(List.of("Session Start 1 123", "SDK Init 1 123", "Session Start 2 123", "SDK Already Initiated 2 123", "SDK Init 2 123"), logged);
    }

    @Test
    public void htmlLoaderLinkIsLoaded() throws Exception {
        initialize("123");
        // With reloadLink false this only fetches the shared view, which init is expected to have
        // loaded with the loader link.
        WebView webView = HtmlManager.initDefaultHtmlView(activity, false).getWebView();
        assertEquals(base + "/loader.html", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void bannerShowsStoredLoaderLink() throws Exception {
        initialize("123");
        DorlebexBannerView banner = DorlebexSDK.getDorlebexBanner(activity);
        // Each call is expected to build a new banner.
        assertNotSame(banner, DorlebexSDK.getDorlebexBanner(activity));
        // Child 0 is the WebView added in DorlebexBannerView's constructor.
        assertEquals(base + "/loader.html", shadowOf((WebView) banner.getChildAt(0)).getLastLoadedUrl());
    }

    @Test
    public void noServerAnswerPostsFailure() throws Exception {
        // Nothing listens on the new port, so the request throws; the finally block restores the
        // domain so the later request reaches the server.
        SdkAPIManager.updateDomain("http://localhost:" + freePort());
        try {
            initialize("123");
        } finally {
            SdkAPIManager.updateDomain(base);
        }
        // With an empty token the query holds "token=" with nothing after it, so the server's
        // [^&]+ check fails and it answers {"success": false}. The test expects this, like the
        // unreachable server, to be reported as INIT_SDK_FAIL_NO_SERVER_RESULT.
        initialize("123", "");
        assertEquals(List.of(MessageType.INIT_SDK_FAIL_NO_SERVER_RESULT, MessageType.INIT_SDK_FAIL_NO_SERVER_RESULT), heard);
    }

    @Test
    public void brokenStyleLeavesSdkUninitialised() throws Exception {
        // Overwrites the class-path copy of the style that AssetUtil reads with "{", which can't
        // be parsed; the finally block puts the original bytes back for later tests.
        Path style = Path.of(getClass().getResource("/dorlebex_style.json").toURI());
        byte[] good = Files.readAllBytes(style);
        Files.writeString(style, "{");
        try {
            initialize("123");
        } finally {
            Files.write(style, good);
        }
        assertEquals(List.of(MessageType.INIT_SDK_FAIL_VALIDATION_EXCEPTION), heard);
        assertFalse(DorlebexSDK.isInitialised());
    }

    @Test
    public void invalidCredentialsThrow() {
        // Each case is expected to throw synchronously: a non-numeric publisher, a null publisher,
        // a null token, and a 49-character token.
        assertThrows(RuntimeException.class, () -> DorlebexSDK.initialize(activity, "abc", "abc"));
        assertThrows(RuntimeException.class, () -> DorlebexSDK.initialize(activity, null, "abc"));
        assertThrows(RuntimeException.class, () -> DorlebexSDK.initialize(activity, "123", null));
        assertThrows(RuntimeException.class, () -> DorlebexSDK.initialize(activity, "123", "a".repeat(49)));
    }
}
