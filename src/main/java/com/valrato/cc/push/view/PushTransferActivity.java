/*
 * This activity is opened from a push notification; it chooses a destination, reports the push to
 * PushTokenManager, forwards the "router" value, and finishes itself on every path. It uses
 * MainActivity when PushTokenManager.isAppRunning is set and the package's launch intent
 * otherwise.
 */
package com.valrato.cc.push.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.socks.library.KLog;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.mvp.main.MainActivity;
import com.valrato.cc.push.PushTokenManager;

import java.util.Map;

public class PushTransferActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handlePushIntent();
    }

    private void handlePushIntent() {
        KLog.d("sssssss");
        Intent intent;
        if (PushTokenManager.isAppRunning) {
            intent = new Intent(currentActivity, MainActivity.class);
        } else {
            intent = currentActivity.getPackageManager().
                    getLaunchIntentForPackage(currentActivity.getPackageName());
        }
        // getLaunchIntentForPackage returns null when the package has no launcher entry, and in
        // that case nothing is opened.
        if (intent == null) {
            finish();
            return;
        }

        Intent pushIntent = getIntent();
        Map<String, String> map = PushTokenManager.INSTANCE.intentDataFormat(pushIntent);
        // 没有推送数据时直接打开应用
        if (map == null) {
            startActivity(intent);
            finish();
            return;
        }
        String type = map.get("type");
        String router = map.get("router");
        Log.d("notification_log", "getrouter-----------" + router);
        // The callback needs both values, but the router extra below is forwarded anyway, possibly
        // null.
        if (!TextUtils.isEmpty(type) && !TextUtils.isEmpty(router)) {
            PushTokenManager.INSTANCE.internetCallback(type, router);
        }
        intent.putExtra("router", router);
        startActivity(intent);
        finish();
    }

    /**
     * For intents marked "from"="rongyun", as NewMessageBroadcastReceiver builds them, this
     * reports type "5" with an empty router.
     */
    private void handleRongYunIntent(Intent intent) {
        if (intent != null && TextUtils.equals("rongyun", intent.getStringExtra("from"))) {
            PushTokenManager.INSTANCE.internetCallback("5", "");
        }
    }

}
