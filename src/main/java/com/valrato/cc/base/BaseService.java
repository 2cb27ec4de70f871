package com.valrato.cc.base;

import android.app.Service;

import com.valrato.cc.util.LogUtil2;

/**
 * Base of the app's own services; logs their creation and end.
 */
public abstract class BaseService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        // The subclass's simple name is logged, so each service's create and destroy lines can be
        // matched.
        LogUtil2.d("service", "create " + getClass().getSimpleName());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil2.d("service", "destroy " + getClass().getSimpleName());
    }
}
