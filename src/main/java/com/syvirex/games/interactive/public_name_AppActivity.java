/*
 * Hosts a web game in a full-screen WebView and links it to native Android features. onCreate
 * binds the views, stores any deep-link data and notification extras, and asks for notification
 * permission. The first time the window gains focus, initWebview configures the WebView and
 * initWebState registers a connectivity receiver. That receiver's callback loads the start URL
 * through openBUrl, which builds the URL with handleUrl and hides the splash overlay. When the
 * first page finishes, addParameter pushes init data to the page through sendMessageToWeb, and the
 * page calls back through the AndroidApp interface into sendMessageToCocos.
 */
package com.syvirex.games.interactive;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sydalin.app.z9dpai.BuildConfig;
import com.syvirex.games.firebase.FirebaseManager;
import com.syvirex.games.model.BaseModel;
import com.syvirex.games.model.HorseClipBagInfoBean;
import com.syvirex.games.naticode.R;
import com.syvirex.games.netUtils.nethelper.NetCallback;
import com.blankj.utilcode.util.SPUtils;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import b.AdjustBean;

import c.ApiClient;

import d.HttpApi;

import h.LogUtil;
import h.NetworkStateReceiver;
import h.SpCache;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

@SuppressLint({"SetTextI18n", "SourceLockedOrientationActivity"})
public class public_name_AppActivity extends AppCompatActivity {
    WebView webview;
    RelativeLayout rlView;
    ImageView ivLogo;
    TextView tvReload;
    // Android ID read in onCreate; it is the fallback device id in URLs, in the init message and
    // in the status request.
    String deviceID = "";
    boolean isNet = false;
    // Allows only one getStatus request at a time; both the success and the failure callback clear
    // it.
    boolean isBusy = false;
    // Set on the first onPageFinished so addParameter runs once per activity and not on every
    // later navigation.
    boolean pageFinished = false;

    // These five fields start empty and are filled from query parameters of a URL passed to
    // public_name_openWebGameHomePage. While a field stays empty, addParameter uses a default for
    // it or leaves its key out.
    String device_id = "";
    String application_id = "";
    String channel_id = "";
    String afId = "";
    String invite_code = "";

    String firebase_instantiate_id = "";
    String advertstring_id = "";

    // Boxed flag, unboxed in onWindowFocusChanged; it makes the WebView setup run only on the
    // first gain of focus.
    Boolean isInitWebFinish = false;

    //firebase自定义消息
    String firebaseCustomMsg_sid = "";

    //所有传过来的参数
    private Map<String, Object> intentExtrasMap = new HashMap<>();

    // Kept so onDestroy can unregister it. It stays null if the window never gained focus, which
    // is why onDestroy checks for null.
    private NetworkStateReceiver networkStateReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LogUtil.log("api---", "onCreate");


        //页面保持常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        super.setContentView(R.layout.activity_app);
        webview = this.findViewById(R.id.web_view);
        rlView = this.findViewById(R.id.rl_view);
        ivLogo = this.findViewById(R.id.iv_logo);
        tvReload = this.findViewById(R.id.tv_reload);

        // SpCache must be initialised before any get or put, including those in getStatus and
        // public_name_openWebGameHomePage.
        SpCache.init(this);
        deviceID = Settings.Secure.getString(public_name_App.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);


        // Both intent handlers run before the WebView is set up; they only store data that
        // openBUrl and addParameter read later.
        getAdjustData(getIntent());

        handleNotificationIntent(getIntent());

        // Tapping the splash overlay, which a failed status request shows again, retries by
        // loading the start URL.
        rlView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBUrl();
            }
        });

        // The launcher has to be registered here, before the activity starts, because
        // registerForActivityResult refuses registration later. askNotificationPermission relies
        // on it being set.
        initPermissionRequest();
        // POST_NOTIFICATIONS is a runtime permission only from API 33, so the request at start is
        // limited to those versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requestNotificationPermissionIfNeeded();
        }

    }

    // Saves the launch URI text under adjust_data in SPUtils. An intent with no data, or empty
    // data, leaves the earlier saved value in place.
    private void getAdjustData(Intent intent) {
        Uri data = intent.getData();
        if (data != null && !TextUtils.isEmpty(data.toString())) {
            Log.i("adjust_data", data.toString());
            SPUtils.getInstance().put("adjust_data", data.toString());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtil.log("api---", "onNewIntent");

        getAdjustData(intent);
        handleNotificationIntent(intent);
        // Unlike onCreate, a new intent is passed to the page at once, since the WebView is
        // normally loaded by now; the msg_sid captured just above is what gets sent.
        sendFirebaseCustomMsg();
    }

    @Override
    protected void onDestroy() {
        if (networkStateReceiver != null) {
            unregisterReceiver(networkStateReceiver);
        }
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Setup waits for the first focus rather than running in onCreate. The flag keeps a
            // second receiver from being registered on later focus changes.
            if (!isInitWebFinish) {
                initWebview();
                initWebState();
                isInitWebFinish = true;
            }
        }
    }

    private void handleNotificationIntent(Intent intent) {
        // Cleared first so that an intent without msg_sid does not resend the previous value.
        firebaseCustomMsg_sid = "";
        if (intent == null) {
            return;
        }
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                // 存入HashMap
                intentExtrasMap.put(key, value);
                // Example: extras {msg_sid=42, other=x} put both entries in intentExtrasMap and
                // set firebaseCustomMsg_sid to 42.
                if (key != null && key.equals("msg_sid")) {
                    firebaseCustomMsg_sid = value.toString();
                }
                LogUtil.log("api---", "handleNotificationIntent key: " + key + ", value: " + value);
            }
        } else {
            LogUtil.log("api---", "Intent extras is null");
        }
    }

    //初始化网络状态监听
    private void initWebState() {
        NetworkStateReceiver receiver = new NetworkStateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        this.registerReceiver(receiver, filter);
        networkStateReceiver = receiver;

        // openBUrl is reached only through this callback or a tap on the overlay, so the page
        // loads once a connectivity broadcast reports a usable state.
        receiver.setCallback(new NetworkStateReceiver.Callback() {
            @Override
            public void callBack(String netWorkState) {
                LogUtil.log("api---", "网络状态==========:" + netWorkState);
                // The check compares against the exact text NetworkStateReceiver passes when there
                // is no connection. Any other non-null state, including each repeated broadcast,
                // reloads the start URL.
                if (netWorkState != null && !netWorkState.equals("当前无网络连接")) {
                    openBUrl();
                }
            }
        });
    }


    //打开通知权限
    public void requestNotificationPermissionIfNeeded() {
        boolean enabled = isNotificationPermissionEnabled();
        if (!enabled) {
            // Below API 33 there is no runtime prompt, so a dialog points the user to settings. On
            // these versions the method is reached only from the page's notie_permission message.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                showNotificationPermissionDialog();
            } else {
                askNotificationPermission();
            }
        }
    }

    private void showNotificationPermissionDialog() {
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this, R.style.BottomSheetDialogTheme);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_bottom_permission, null);
        bottomSheetDialog.setContentView(view);
        bottomSheetDialog.setCanceledOnTouchOutside(true);
        bottomSheetDialog.show();
        view.findViewById(R.id.btn_open_settings).setOnClickListener(v -> {
            // The per-app notification settings screen exists from API 26; older versions open the
            // general app details page instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
                startActivity(intent);
            } else {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
            }
            bottomSheetDialog.dismiss();
        });

    }

    private boolean isNotificationPermissionEnabled() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Below API 24 areNotificationsEnabled is unavailable, so the method reports disabled and
        // the caller shows the dialog each time.
        if (notificationManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return notificationManager.areNotificationsEnabled();
        }
        return false;
    }

    private ActivityResultLauncher<String> requestPermissionLauncher;

    private void initPermissionRequest() {
        requestPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), new ActivityResultCallback<Boolean>() {
            @Override
            public void onActivityResult(Boolean result) {
                if (result) {
                    LogUtil.log("api---", "initPermissionRequest  已经授权");
                } else {
                    // shouldShowRequestPermissionRationale() 返回 false 的三种情况：
                    // 1.用户第一次被请求权限时
                    // 2.在请求权限前用户勾选了“不再提醒”，或者权限被禁止
                    // 3.权限被管理策略禁止
                    boolean isRefused = ActivityCompat.shouldShowRequestPermissionRationale(public_name_AppActivity.this, Manifest.permission.POST_NOTIFICATIONS);
                    // A false rationale flag after a denial leads to the settings dialog; a true
                    // flag only logs.
                    if (!isRefused) {
                        showNotificationPermissionDialog();
                        LogUtil.log("api---", "initPermissionRequest  绝了权限请求 且 没有勾选‘不再询问");
                    } else {
                        LogUtil.log("api---", "initPermissionRequest  绝了权限请求 且 勾选‘不再询问");
                    }

                }
            }
        });
    }

    // Shows the system prompt only when the permission is not yet granted. The answer arrives in
    // the callback registered in initPermissionRequest.
    private void askNotificationPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) !=
                PackageManager.PERMISSION_GRANTED) {
            // 直接请求权限
            requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
        }
    }


    private void initWebview() {
        WebSettings webSettings = webview.getSettings();
        webSettings.setSupportZoom(true); //设置可以支持缩放
        webSettings.setUseWideViewPort(true);           // 设置此属性，可任意比例缩放。
        webSettings.setBuiltInZoomControls(true);       // 设置显示缩放按钮
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setLoadWithOverviewMode(true);

        // JavaScript must be on for the AndroidApp bridge and for the javascript: URLs that
        // addParameter and sendFirebaseCustomMsg load.
        webSettings.setJavaScriptEnabled(true);
        // 通过JS打开新窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);//缓存
        webSettings.setDomStorageEnabled(true);//DOM Storage
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        // Together with the automatic-window flag, this sends window.open calls to onCreateWindow
        // below.
        webSettings.setSupportMultipleWindows(true); //启用 或禁用 WebView 的多窗口 支持。
        webSettings.setSaveFormData(true);

        WebView.setWebContentsDebuggingEnabled(BuildConfig.DEBUG);
        // Page scripts reach this activity as AndroidApp. Only methods marked @JavascriptInterface
        // can be called, and they run on a WebView background thread, which is why
        // sendMessageToCocos uses runOnUiThread.
        webview.addJavascriptInterface(this, "AndroidApp");


        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (webview != null) {
                    webSettings.setBlockNetworkImage(false);
                }

                // addParameter calls the page's sendMessageToWeb, so it waits until a page has
                // loaded; the flag stops it from running again on later navigations.
                if (!pageFinished) {
                    pageFinished = true;
                    addParameter();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Returning true cancels the load, so a null request loads nothing.
                if (request == null) return true;
                // http and https links to the listed social sites open outside the app. Other web
                // links fall through to the default handling and load in this WebView. Any other
                // scheme leaves the switch and is handed to an external app.
                switch (request.getUrl().getScheme()) {
                    case "http":
                    case "https":

                        if (request.getUrl().toString().startsWith("https://line.me")) {
                            JumpToExternalLink(request.getUrl());
                        } else if (request.getUrl().toString().startsWith("https://twitter.com")) {
                            JumpToExternalLink(request.getUrl());
                        } else if (request.getUrl().toString().startsWith("https://www.instagram.com")) {
                            JumpToExternalLink(request.getUrl());
                        } else if (request.getUrl().toString().startsWith("https://m.facebook.com")) {

                            LogUtil.log("api---", "isFacebookAppInstalled()===============" + isFacebookAppInstalled());
                            // Without the Facebook app installed, the m.facebook.com link is
                            // replaced by the fixed login page in an external app.
                            if (isFacebookAppInstalled()) {
                                JumpToExternalLink(request.getUrl());
                            } else {
                                Uri loginPage = Uri.parse("https://www.facebook.com/login/");
                                JumpToExternalLink(loginPage);
                            }


                        } else {
                            return super.shouldOverrideUrlLoading(view, request);
                        }

                        return true;
                }
                JumpToExternalLink(request.getUrl());

                return true;
            }
        });

        // 点击链接到新窗口打开
        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                // Each popup gets its own WebView, stacked on top of the main one in the same
                // parent. Passing it through WebViewTransport and sending resultMsg completes the
                // window.open call. No WebViewClient is set here for the popup.
                WebView newWebView = new WebView(public_name_AppActivity.this);
                newWebView.getSettings().setJavaScriptEnabled(true);
                newWebView.setWebChromeClient(this);
                ((ViewGroup) webview.getParent()).addView(newWebView);
                ((WebView.WebViewTransport) resultMsg.obj).setWebView(newWebView);
                resultMsg.sendToTarget();
                return true;
            }

            @Override
            public void onCloseWindow(WebView window) {
                ((ViewGroup) webview.getParent()).removeView(window);
                window.destroy();
            }
        });

        //监听下载
        webview.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> {
            // Downloads are not handled in the app; the URL is handed to whichever app can view
            // it.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        });


    }

    private void getStatus() {
        if (isBusy) {
            return;
        }
        isBusy = true;
        // Posts a signed status request. On success it loads the saved B_URL or the fixed start
        // URL and may switch to a server-provided URL.
        HttpApi httpApi = new HttpApi(ApiClient.create());
        Map<String, Object> map = new HashMap<>();
        map.put("androidId", deviceID);
        map.put("packName", "");
        map.put("isNatural", true);
        map.put("sign", "");
        map.put("ts", (int) (System.currentTimeMillis() / 1000));

        LogUtil.log("api---", "params:" + map);


        // The signed text takes the map values in a fixed key order, for example
        // androidId=abc&packName=&gaid=null&isNatural=true&ts=123.
        String str = "androidId=" + map.get("androidId") + "&packName=" + map.get("packName") +
                "&gaid=" + map.get("gaid") + "&isNatural=" + map.get("isNatural") + "&ts=" +
                map.get("ts");


        String sign = "";
        try {
            // The hash is computed only on API 26 and up; below that, sign stays empty.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                MessageDigest md5 = MessageDigest.getInstance("MD5");
                md5.update(str.getBytes());
                // Signum 1 makes the digest a positive number. toString(16) then gives lowercase
                // hex without leading zeros, which is upper-cased before sending.
                BigInteger bigInteger = new BigInteger(1, md5.digest());
                sign = bigInteger.toString(16);
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        LogUtil.log("api---", "sign:" + sign.toUpperCase());

        map.put("sign", sign.toUpperCase());

        httpApi.request(map, new NetCallback<BaseModel<HorseClipBagInfoBean>>() {
            @Override
            protected void OnFail(String error, int code) {
                LogUtil.log("api---", "fail:" + error);
                // Showing the overlay and its reload text lets a tap retry through openBUrl.
                rlView.setVisibility(View.VISIBLE);
                tvReload.setVisibility(View.VISIBLE);

                isBusy = false;
            }

            @Override
            protected void OnSuccess(BaseModel<HorseClipBagInfoBean> baseModel) {
                isBusy = false;

                // A URL saved by public_name_openWebGameHomePage takes priority. The fixed
                // fallback gets only device_id, not the parameters that handleUrl adds.
                if (!SpCache.get("B_URL").isEmpty()) {
                    webview.loadUrl(SpCache.get("B_URL"));
                } else {
                    webview.loadUrl("https://games.example?sid=2274_0&uid=F20m7v&hideTopDownload=true" + "&device_id=" + deviceID);
                }


                if (baseModel.getData() != null) {

                    HorseClipBagInfoBean data = baseModel.getData();
                    // Status 1 together with jClient 2 loads the server URL as Base64 (type 0),
                    // which also stores it as the new B_URL.
                    if (data.getStatus() != null && data.getStatus() == 1) {
                        if (data.getjClient() != null && data.getjClient() == 2) {
                            public_name_openWebGameHomePage(data.getUrl(), 0);
                        }
                    }
                }

                rlView.setVisibility(View.GONE);
                Animation hideAnimation = new AlphaAnimation(1.0f, 0f);
                hideAnimation.setDuration(500L);
                rlView.startAnimation(hideAnimation);

            }
        });
    }


    //设置方向
    public void setOrientation(final int screenOrientation) {
        // Codes: 0 follows the sensor, 1 is landscape either way up, 2 is portrait either way up,
        // and any other value falls back to landscape.
        switch (screenOrientation) {
            case 0:
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                break;
            case 1:
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                break;
            case 2:
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                break;
            default:
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                break;
        }
    }

    public void visibleSystemUi() {
        View decorView = getWindow().getDecorView();
        // Hides the status bar. The call replaces every system UI flag set earlier on the decor
        // view.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
    }


    @Override
    public void onBackPressed() {
        // A popup added by onCreateWindow is the last child of the shared parent, so back closes
        // the top popup first and otherwise goes back in the main history. super is not called, so
        // this method never finishes the activity.
        ViewGroup root = (ViewGroup) webview.getParent();
        View top = root.getChildAt(root.getChildCount() - 1);
        if (top != webview && top instanceof WebView) {
            root.removeView(top);
            ((WebView) top).destroy();
            return;
        }
        if (webview.canGoBack()) {
            webview.goBack();
        }
    }


    private void JumpToExternalLink(Uri webPage) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setData(webPage);
        // A failed start, for example when no app handles the URI, is swallowed, and the WebView
        // stays on its page.
        try {
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    private boolean isFacebookAppInstalled() {
        PackageManager packageManager = getPackageManager();
        try {
            // getPackageInfo throws NameNotFoundException when the package is not found, which
            // maps to false.
            packageManager.getPackageInfo("com.facebook.katana", PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    //打开原有链接
    private void openBUrl() {
        // The URL is rebuilt on each call, so clipboard contents and msg_sid are read fresh every
        // time.
        String url = handleUrl("https://games.example?sid=2274_0&uid=F20m7v&hideTopDownload=true");
        Log.d("api---", "url:" + url);
        webview.loadUrl(url);
        rlView.setVisibility(View.GONE);
        Animation hideAnimation = new AlphaAnimation(1.0f, 0f);
        hideAnimation.setDuration(500L);
        rlView.startAnimation(hideAnimation);
    }

    //添加参数
    private String addUrlParams(String url, String param, String value) {
        // Picks & or ? by whether the URL already has a query. A null or empty value adds the bare
        // name. Example: ("a?x=1", "ft", "android") gives a?x=1&ft=android, and ("a", "k", null)
        // gives a?k. Neither name nor value is encoded.
        if (url.contains("?")) {
            if (value != null && !value.isEmpty()) {
                return url + "&" + param + "=" + value;
            } else {
                return url + "&" + param;
            }
        } else {
            if (value != null && !value.isEmpty()) {
                return url + "?" + param + "=" + value;
            } else {
                return url + "?" + param;
            }
        }
    }

    //处理url
    private String handleUrl(String url) {
        String clipboardText = getClipboardText();
        // Clipboard text containing appSid is added whole as a bare parameter. It is URL-decoded
        // first when it has % or +, and the raw text is added if decoding throws.
        if (!clipboardText.isEmpty() && clipboardText.contains("appSid")) {
            try {
                if (clipboardText.contains("%") || clipboardText.contains("+")) {
                    clipboardText = URLDecoder.decode(clipboardText, "UTF-8");
                }

                url = addUrlParams(url, clipboardText, null);

            } catch (Exception e) {
                e.printStackTrace();
                url = addUrlParams(url, clipboardText, null);
            }
        }

        // Example: with clipboard appSid=7, Android ID abc and no msg_sid, the start URL gains
        // &appSid=7&device_id=abc&ft=android.
        url = addUrlParams(url, "device_id", deviceID);
        url = addUrlParams(url, "ft", "android");
        Object msg_sid = intentExtrasMap.get("msg_sid");
        String value = null;
        if (msg_sid != null){
            value = msg_sid.toString();
        }
        // msg_sid and notice_launch are added together, and only for a non-empty msg_sid extra.
        if (value != null && !value.isEmpty()) {
            url = addUrlParams(url, "msg_sid", msg_sid.toString());
            url = addUrlParams(url, "notice_launch", "android");
        }

        return url;
    }

    private boolean reCharacter(String str) {
        return str.contains("?");
    }

    //添加参数
    private void addParameter() {
        // initParams is turned into a JSON string and stored as a string value inside the outer
        // object. That object is then placed as a literal in a javascript: call.
        JSONObject jsonObject = new JSONObject();
        JSONObject initParams = new JSONObject();
        // Values taken from a loaded URL win. The device id falls back to the Android ID, and the
        // application and channel ids fall back to fixed numbers. afId and invite_code are left
        // out while empty.
        if (device_id.isEmpty()) {
            initParams.put(BaseToString(""), deviceID);
        } else {
            initParams.put(BaseToString(""), device_id);
        }
        if (application_id.isEmpty()) {
            initParams.put(BaseToString(""), 2398);
        } else {
            initParams.put(BaseToString(""), application_id);
        }
        if (channel_id.isEmpty()) {
            initParams.put(BaseToString(""), "239812001");
        } else {
            initParams.put(BaseToString(""), channel_id);
        }
        if (!afId.isEmpty()) {
            initParams.put(BaseToString(""), afId);
        }
        initParams.put("ft", "android");
        if (!invite_code.isEmpty()) {
            initParams.put(BaseToString(""), invite_code);
        }

        // FCM token and project details are read at the moment the first page finishes loading.
        FirebaseManager firebaseManager = FirebaseManager.INSTANCE;
        initParams.put("fcm_register_token", firebaseManager.getFcm_register_token());
        initParams.put("fcm_project_id", firebaseManager.getFcmProjectId());
        initParams.put("fcm_project_number", firebaseManager.getFcmProjectNumber());

        jsonObject.put(BaseToString(""), "native_init");
        jsonObject.put(BaseToString(""), JSON.toJSONString(initParams));
        LogUtil.log("api---", "请求参数：" + JSON.toJSONString(jsonObject));
        // The page must define a global sendMessageToWeb to receive this.
        webview.loadUrl("javascript:sendMessageToWeb(" + jsonObject.toJSONString() + ");");
    }

    public void public_name_openWebGameHomePage(String url, int type) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // URL keeps the value as received, before decoding. B_URL keeps the URL actually loaded,
        // which getStatus reloads later.
        SpCache.put("URL", url);
        LogUtil.log("api---", "cocos传过来的:" + url);
        if (type == 0) {
            // Type 0 means url holds Base64 of the real address; other types use it as is.
            url = new String(Base64.decode(url.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT));
        }
        webview.loadUrl(url);
        SpCache.put("B_URL", url);
        Uri param = Uri.parse(url);
        // Each field is overwritten only when its name appears somewhere in the URL text, as a
        // plain substring test; otherwise the earlier value stays.
        if (url.contains("device_id")) {
            device_id = param.getQueryParameter("device_id");
        }
        if (url.contains("application_id")) {
            application_id = param.getQueryParameter("application_id");
        }
        if (url.contains("channel_id")) {
            channel_id = param.getQueryParameter("channel_id");
        }
        if (url.contains("afId")) {
            afId = param.getQueryParameter("afId");
        }
        if (url.contains("invite_code")) {
            invite_code = param.getQueryParameter("invite_code");
        }
        if (url.contains("firebase_instantiate_id")) {
            firebase_instantiate_id = param.getQueryParameter("firebase_instantiate_id");
        }
        if (url.contains("advertstring_id")) {
            advertstring_id = param.getQueryParameter("advertstring_id");
        }
    }

    /**
     * js调用cocos
     */
    @JavascriptInterface
    public void sendMessageToCocos(String json) {
        // Called from page script. Two fixed strings act as commands: h5_closeWeb steps back in
        // history and notie_permission runs the notification check. Any other text is parsed as
        // AdjustBean JSON.
        if (TextUtils.isEmpty(json)) {
            return;
        }
        if (json.equals("h5_closeWeb") && webview != null) {
            //h5回退
            runOnUiThread(() -> {
                if (webview.canGoBack()) {
                    webview.goBack();
                }
            });
            return;
        } else if (json.equals("notie_permission") && webview != null) {
            runOnUiThread(this::requestNotificationPermissionIfNeeded);
            return;
        }
        AdjustBean adjustBean = JSON.parseObject(json, AdjustBean.class);
        if (adjustBean == null) {
            return;
        }
        if (adjustBean.getType() != null) {
            adjustBean.getType().equals("adjust");
        }
    }

    //延时方法
    public void runWithDelay(long delay, Runnable task) {
        // Posts to the main looper, so the task runs on the UI thread after at least delay
        // milliseconds. The Handler is not kept, so the task cannot be cancelled.
        new Handler(Looper.getMainLooper()).postDelayed(task, delay);
    }


    // 反向编码（解码）
    public String BaseToString(String base64String) {
        // Base64.decode throws IllegalArgumentException on malformed input; only the charset error
        // is caught here.
        byte[] decodedBytes = Base64.decode(base64String, Base64.DEFAULT);
        try {
            return new String(decodedBytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }

    }

    //发送firebase自定义推送消息
    private void sendFirebaseCustomMsg() {
        // Sends only when the latest intent carried msg_sid. The page receives key native_notice
        // with msg_sid and notice_launch.
        if (TextUtils.isEmpty(firebaseCustomMsg_sid)) {
            return;
        }
        JSONObject notice = new JSONObject();
        notice.put("msg_sid", firebaseCustomMsg_sid);
        notice.put("notice_launch", "android");

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("key", "native_notice");
        jsonObject.put("value", notice);
        LogUtil.log("api---", "notice open：" + JSON.toJSONString(jsonObject));
        // Loads at once without checking pageFinished, so the page must already be loaded to
        // handle it.
        webview.loadUrl("javascript:sendMessageToWeb(" + jsonObject.toJSONString() + ");");
    }


    // 获取粘贴板的内容
    public String getClipboardText() {
        // Every failure case returns an empty string, so handleUrl only needs an isEmpty check.
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        if (clipboard == null) {
            return "";
        }

        if (!clipboard.hasPrimaryClip()) {
            Log.d("Clipboard", "No primary clip");
            return "";
        }

        ClipData primaryClip = clipboard.getPrimaryClip();
        if (primaryClip == null || primaryClip.getItemCount() == 0) {
            return "";
        }

        // 确保剪切板中是纯文本
        ClipDescription description = primaryClip.getDescription();
        // A missing description is let through; only a description without plain text is rejected.
        if (description != null && !description.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
            Log.d("Clipboard", "Clipboard contains non-text data");
            return "";
        }

        // 安全获取文本
        CharSequence textSequence = primaryClip.getItemAt(0).coerceToText(this);
        return textSequence != null ? textSequence.toString() : "";
    }
}
