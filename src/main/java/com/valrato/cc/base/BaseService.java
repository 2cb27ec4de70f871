package com.valrato.cc.base;

import android.app.Service;

import com.valrato.cc.util.LogUtil;

/**
 * Base of the app's own services; logs their creation and end.
 */
public abstract class BaseService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        // Logged after super.onCreate; getSimpleName gives the subclass's name, not BaseService.
        LogUtil.d("service", "create " + getClass().getSimpleName());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Logged after super.onDestroy, so it marks the end of teardown.
        LogUtil.d("service", "destroy " + getClass().getSimpleName());
    }
}
