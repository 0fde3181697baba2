/*
 * Application subclass that publishes itself as a static singleton in onCreate, then initialises
 * the utilcode library and the FCM manager.
 */
package com.syvirex.games.interactive;

import android.app.Application;

import com.blankj.utilcode.util.Utils;
import com.syvirex.games.firebase.FirebaseManager;

public class public_name_App extends Application {

    private static public_name_App instance;

    public static public_name_App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so that code reaching getInstance during the later setup sees this instance
        // rather than null.
        instance = this;
        // 库的清单未合并时 utilcode 不会自动初始化
        Utils.init(this);
        FirebaseManager.INSTANCE.init(this);
    }
}
