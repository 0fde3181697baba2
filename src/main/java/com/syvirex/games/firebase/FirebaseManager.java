/*
 * Process-wide holder of Firebase Cloud Messaging settings. init copies the project id and sender
 * number from string resources, then asks FCM for a registration token. The token arrives later,
 * in a completion listener. Before init, all three getters return empty strings, and the token
 * getter also stays empty if the request fails.
 */
package com.syvirex.games.firebase;

import android.content.Context;

import com.google.firebase.messaging.FirebaseMessaging;
import com.syvirex.games.naticode.R;

import h.LogUtil;

public class FirebaseManager {

    public static final FirebaseManager INSTANCE = new FirebaseManager();

    private String fcm_register_token = "";
    private String fcmProjectId = "";
    private String fcmProjectNumber = "";

    private FirebaseManager() {
    }

    /** 读取 Firebase 项目配置，并向 FCM 请求一次注册 token */
    public void init(Context context) {
        fcmProjectId = context.getString(R.string.project_id);
        fcmProjectNumber = context.getString(R.string.gcm_defaultSenderId);
        // The listener can run after init returns, so a caller that reads the token right after
        // init may still see the empty default.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
            if (task.isSuccessful() && task.getResult() != null) {
                fcm_register_token = task.getResult();
            } else {
                LogUtil.log("api---", "fcm token failed: " + task.getException());
            }
        });
    }

    public String getFcm_register_token() {
        return fcm_register_token;
    }

    public String getFcmProjectId() {
        return fcmProjectId;
    }

    public String getFcmProjectNumber() {
        return fcmProjectNumber;
    }
}
