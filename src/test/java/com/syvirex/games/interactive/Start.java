package com.syvirex.games.interactive;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;

import com.syvirex.games.naticode.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * The app's start: Robolectric does Android's part. A phone with an ANDROID_ID launches the manifest's
 * launcher activity, gives it focus, reports a Wi-Fi network and finishes the page load as the web engine
 * would; this prints what the app did. Run: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    static final String DEVICE_ID = "5f2b9c1e7a3d4b60";

    /** The launcher intent as the home screen sends it. */
    static Intent launcherIntent() {
        Context app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE_ID);
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    /** Starts the activity that the intent names and gives its window focus. */
    static Activity launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        activity.onWindowFocusChanged(true);
        return activity;
    }

    /** Reports a network as Android does: CONNECTIVITY_ACTION, with Wi-Fi connected or with none. */
    static void network(boolean wifi) {
        Context app = RuntimeEnvironment.getApplication();
        NetworkInfo info = null;
        if (wifi) {
            info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI,
                    0, true, NetworkInfo.State.CONNECTED);
            ReflectionHelpers.setField(info, "mTypeName", "WIFI");
        }
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The web engine finishes loading the page it was given. */
    static void finishPage(WebView web) {
        web.getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
    }

    static String loaded(Activity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.web_view)).getLastLoadedUrl();
    }

    static boolean splashShows(Activity activity) {
        return activity.findViewById(R.id.rl_view).getVisibility() == View.VISIBLE;
    }

    @Test
    public void start() throws Exception {
        Activity activity = launch(launcherIntent());
        System.out.println("splash shows: " + splashShows(activity));
        network(true);
        System.out.println("loaded: " + loaded(activity));
        finishPage(activity.findViewById(R.id.web_view));
        System.out.println("sent to page: " + loaded(activity));
        System.out.println("splash shows: " + splashShows(activity));
    }
}
