/*
 * Keeps a FloatView overlay on screen while the service runs and leaves all view work to
 * FloatView. onCreate builds the view and attaches it when overlay drawing is allowed, or detaches
 * it otherwise. onDestroy detaches it and, below API 26, starts the service again.
 */
package com.valrato.cc.service;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.valrato.cc.util.LogUtil;
import com.valrato.cc.util.PermissionUtil;
import com.valrato.cc.view.FloatView;

/**
 * 浮窗Service
 */
public class FloatWindowService2 extends Service {

    private FloatView floatView;

    @Override
    public void onCreate() {
        LogUtil.d("FloatService", "onCreate");
        super.onCreate();
        floatView = new FloatView(this);
        refreshFloatView();
    }

    /**
     * 显示或隐藏FloatView
     */
    private void refreshFloatView() {
        // Permission is checked only here, at creation, so a grant given later takes effect only
        // when the service is created again.
        if (PermissionUtil.canDrawOverlays(this)) {
            floatView.attach();
        } else {
            floatView.detach();
        }
    }

    @Override
    public IBinder onBind(Intent entity) {
        return null;
    }

    @Override
    public int onStartCommand(Intent entity, int flags, int startId) {
        VdsAgent.onServiceStartCommand(this, entity, flags, startId);
        // START_STICKY has the system recreate the service after its process is killed, with a
        // null intent.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        floatView.detach();
        Intent localIntent = new Intent(this, FloatWindowService2.class);
        // Restarts itself on destroy so the overlay stays present, below API 26 only: later the
        // system stops it from the background, where a plain start throws.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            startService(localIntent);
        }
        super.onDestroy();
    }
}
