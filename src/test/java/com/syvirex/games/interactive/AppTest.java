/*
 * Robolectric tests that drive the launcher activity end to end. Each test launches it through the
 * launcher intent with a fixed ANDROID_ID, then feeds it network broadcasts, page-finished events,
 * new intents, permission results and bridge calls. It then checks what the WebView loaded, which
 * activity was started and what was stored. The helpers from Start and the small ones here read
 * state from Robolectric shadows, so assertions see the last URL or script handed to the WebView
 * rather than anything rendered. Work posted to the main looper runs only once a test idles that
 * looper.
 */
package com.syvirex.games.interactive;

import static com.syvirex.games.interactive.Start.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.util.Base64;
import android.view.WindowManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.blankj.utilcode.util.SPUtils;
import com.syvirex.games.naticode.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.FutureTask;

import h.SpCache;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /**
     * Finds the game WebView by id; the generic findViewById infers the WebView type from the
     * return type.
     */
    private static WebView web(Activity activity) {
        return activity.findViewById(R.id.web_view);
    }

    private static Context notificationsOff() {
        Context app = RuntimeEnvironment.getApplication();
        // With notifications off, the activity requests POST_NOTIFICATIONS at start, which the
        // permission tests depend on.
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        return app;
    }

    private static Intent started(Activity activity) {
        // Each call removes the next recorded start, so successive calls see successive intents
        // and null once none remain.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void launchShowsTheSplashAndKeepsTheScreenOn() throws Exception {
        Activity activity = launch(launcherIntent());
        // Right after launch the splash overlay and logo are visible and the reload text is
        // hidden.
        assertTrue(splashShows(activity));
        assertNotNull(activity.findViewById(R.id.iv_logo));
        assertEquals(android.view.View.GONE, activity.findViewById(R.id.tv_reload).getVisibility());
        // The AND with the flag leaves a non-zero value only when keep-screen-on is set on the
        // window.
        assertNotEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Test
    public void aNetworkOpensTheGamePageAndNoneKeepsTheSplash() throws Exception {
        Activity activity = launch(launcherIntent());
        // A broadcast with no active network leaves the page unloaded and the splash showing.
        network(false);
        assertNull(loaded(activity));
        assertTrue(splashShows(activity));

        ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("", "appSid%3D77"));
        // The clipboard holds the URL-encoded text appSid%3D77. The expected URL shows it decoded
        // to appSid=77, placed after the fixed sid, uid and hideTopDownload parameters and
        // followed by device_id and ft.
        network(true);
        assertEquals("https://games.example?sid=2274_0&uid=F20m7v&hideTopDownload=true&appSid=77&device_id="
                + DEVICE_ID + "&ft=android", loaded(activity));
        // Loading the game page also hides the splash overlay.
        assertFalse(splashShows(activity));
    }

    @Test
    public void tappingTheOverlayOpensThePageAgain() throws Exception {
        Activity activity = launch(launcherIntent());
        // Clicking the overlay loads the game URL, with the device id, even though no network
        // broadcast was sent.
        activity.findViewById(R.id.rl_view).performClick();
        assertTrue(loaded(activity).contains("device_id=" + DEVICE_ID + "&ft=android"));
    }

    @Test
    public void theFirstFinishedPageGetsNativeInitOnce() throws Exception {
        Activity activity = launch(launcherIntent());
        network(true);
        // The first finished page makes the activity load a javascript: call, so loaded now
        // returns that script instead of the page URL.
        finishPage(web(activity));
        String message = loaded(activity);
        assertTrue(message.startsWith("javascript:sendMessageToWeb({"));
        // The payload is JSON escaped inside a string, so each quote arrives as a backslash and a
        // quote. In Java source the regex needs four backslashes to match one literal backslash.
        // \w+ requires a token of at least one word character, so an empty token fails here.
        assertTrue(message.matches(".*fcm_register_token\\\\\":\\\\\"\\w+.*"));
        assertTrue(message.contains("fcm_project_id\\\":\\\"example-project"));
        assertTrue(message.contains("fcm_project_number\\\":\\\"123456789012"));

        // A later finished page sends no script, so the last loaded URL stays the plain address
        // and the init message is not repeated.
        web(activity).loadUrl("https://games.example/next");
        finishPage(web(activity));
        assertEquals("https://games.example/next", loaded(activity));
    }

    @Test
    public void aNotificationTapCarriesItsSidIntoTheUrlAndToThePage() throws Exception {
        Activity activity = launch(launcherIntent().putExtra("msg_sid", "s42"));
        network(true);
        // A msg_sid extra on the launch intent is appended, together with notice_launch=android,
        // after the ft parameter.
        assertTrue(loaded(activity).endsWith("&ft=android&msg_sid=s42&notice_launch=android"));

        ((public_name_AppActivity) activity).onNewIntent(new Intent().putExtra("msg_sid", "s43"));
        String notice = loaded(activity);
        assertTrue(notice.startsWith("javascript:sendMessageToWeb({"));
        assertTrue(notice.contains("\"key\":\"native_notice\""));
        assertTrue(notice.contains("\"msg_sid\":\"s43\""));

        ((public_name_AppActivity) activity).onNewIntent(new Intent());
        // A new intent without msg_sid sends nothing, so the last loaded string is the very same
        // object as before.
        assertSame(notice, loaded(activity));
    }

    @Test
    public void aDeepLinkIsSaved() throws Exception {
        launch(launcherIntent().setData(Uri.parse("game://open?campaign=c1")));
        // The launch intent's data URI is stored unchanged under adjust_data in utilcode's default
        // SPUtils store.
        assertEquals("game://open?campaign=c1", SPUtils.getInstance().getString("adjust_data"));
    }

    @Test
    public void aRefusedPermissionShowsTheDialogThatOpensNotificationSettings() throws Exception {
        Context app = notificationsOff();
        Activity activity = launch(launcherIntent());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // At start the activity asks for exactly one permission, POST_NOTIFICATIONS.
        assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS}, request.requestedPermissions);

        // Denying it shows a dialog. The dialog's button opens this package's notification
        // settings and dismisses the dialog.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btn_open_settings).performClick();
        Intent settings = started(activity);
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals(app.getPackageName(), settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void theBridgeGoesBackAsksThePermissionAgainAndReadsOtherJson() throws Exception {
        notificationsOff();
        public_name_AppActivity activity = (public_name_AppActivity) launch(launcherIntent());
        ShadowActivity.PermissionsRequest atStart = shadowOf(activity).getLastRequestedPermission();
        // Runs the bridge call on a separate thread, as a call from the page's script would. The
        // new permission request shows up only after the main looper is idled.
        FutureTask<Void> bridge = new FutureTask<>(() -> activity.sendMessageToCocos("notie_permission"), null);
        new Thread(bridge).start();
        bridge.get();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest again = shadowOf(activity).getLastRequestedPermission();
        // assertNotSame proves a second request was made, rather than the start-up request being
        // read again.
        assertNotSame(atStart, again);
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, again.requestedPermissions[0]);

        // With the shadow reporting back history, h5_closeWeb makes exactly one goBack call.
        shadowOf(web(activity)).setCanGoBack(true);
        activity.sendMessageToCocos("h5_closeWeb");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(web(activity)).getGoBackInvocations());

        // A JSON message of type adjust and an empty string only have to be handled without
        // throwing; nothing is asserted about them.
        activity.sendMessageToCocos("{\"type\":\"adjust\"}");
        activity.sendMessageToCocos("");
    }

    @Test
    public void linksGoOutsideOrStayByTheirAddress() throws Exception {
        Activity activity = launch(launcherIntent());
        WebView web = web(activity);
        // Line links are handed to another app and the WebView is told not to load them; the
        // started intent carries the same address.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(web, request("https://line.me/R/ti/p/x")));
        assertEquals("https://line.me/R/ti/p/x", started(activity).getDataString());
        // A Facebook link is also taken out of the WebView, but the started intent opens the fixed
        // login page instead of the requested address.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(web, request("https://m.facebook.com/page")));
        assertEquals("https://www.facebook.com/login/", started(activity).getDataString());
        // A link on the game's own host stays in the WebView: the method returns false and nothing
        // is started.
        assertFalse(web.getWebViewClient().shouldOverrideUrlLoading(web, request("https://games.example/shop")));
        assertNull(started(activity));
        // intent: scheme links go to another app with the URI unchanged.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(web, request("intent://pay#Intent;end")));
        assertEquals("intent://pay#Intent;end", started(activity).getDataString());

        // A download start opens the download URL in another app rather than downloading inside
        // the WebView.
        shadowOf(web).getDownloadListener().onDownloadStart("https://games.example/a.apk", "", "", "", 1);
        assertEquals("https://games.example/a.apk", started(activity).getDataString());

        Message message = Message.obtain(new android.os.Handler(Looper.getMainLooper()));
        message.obj = web.new WebViewTransport();
        // A request for a new window creates a second WebView, hands it back through the transport
        // in the message and shows it.
        assertTrue(web.getWebChromeClient().onCreateWindow(web, false, true, message));
        WebView window = ((WebView.WebViewTransport) message.obj).getWebView();
        assertTrue(window.isShown());
        // Back first closes that popup by removing it from its parent, so the main WebView gets no
        // goBack call.
        activity.onBackPressed();
        assertNull(window.getParent());
        assertEquals(0, shadowOf(web).getGoBackInvocations());
    }

    /**
     * Minimal main-frame GET request with a user gesture; only the URL differs between calls.
     */
    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public java.util.Map<String, String> getRequestHeaders() { return null; }
        };
    }

    @Test
    public void theHomePageIsDecodedLoadedKeptAndItsQueryReachesNativeInit() throws Exception {
        public_name_AppActivity activity = (public_name_AppActivity) launch(launcherIntent());
        String url = "https://games.example/home?device_id=d9&invite_code=INV7";
        // The home page address is passed Base64-encoded with 0. The activity loads the decoded
        // URL and stores it under B_URL, and the encoded form under URL, in SpCache.
        String encoded = Base64.encodeToString(url.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        activity.public_name_openWebGameHomePage(encoded, 0);
        assertEquals(url, loaded(activity));
        assertEquals(url, SpCache.get("B_URL"));
        assertEquals(encoded, SpCache.get("URL"));

        finishPage(web(activity));
        // On the next finished page the init message carries INV7, the invite_code taken from the
        // home page query.
        assertTrue(loaded(activity).contains("\\\"\\\":\\\"INV7\\\""));

        // A plain address passed with 1 is loaded unchanged.
        activity.public_name_openWebGameHomePage("https://games.example/plain", 1);
        assertEquals("https://games.example/plain", loaded(activity));
    }

    @Test
    public void publicCallsSetOrientationRunLaterAndReadTheClipboard() throws Exception {
        public_name_AppActivity activity = (public_name_AppActivity) launch(launcherIntent());
        // setOrientation maps 2 to sensor portrait and 9 to sensor landscape.
        activity.setOrientation(2);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, activity.getRequestedOrientation());
        activity.setOrientation(9);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());

        boolean[] ran = {false};
        // runWithDelay schedules on the main looper. Nothing runs until Robolectric's clock is
        // advanced by the one-second delay.
        activity.runWithDelay(1000, () -> ran[0] = true);
        assertFalse(ran[0]);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertTrue(ran[0]);

        // getClipboardText gives an empty string both for an empty clipboard and for a clip that
        // holds only a URI and no text.
        assertEquals("", activity.getClipboardText());
        ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newRawUri("", Uri.parse("content://x/1")));
        assertEquals("", activity.getClipboardText());
        // BaseToString decodes Base64 into text: YWJj becomes abc.
        assertEquals("abc", activity.BaseToString("YWJj"));
    }
}
