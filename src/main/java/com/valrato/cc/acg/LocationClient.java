/*
 * Wraps an AMap location client in a ViewModel so each activity shares one running location
 * session whose fixes reach observers through LiveData. registerLocationObserver gets or creates
 * the instance via OptionFactory; creating it applies the given option, or a default, and starts
 * locating at once. Fixes with error code 0 are published and others are logged. Clearing the
 * ViewModel with its activity stops and destroys the client.
 */
package com.valrato.cc.acg;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;
import android.arch.lifecycle.ViewModelProviders;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.valrato.cc.base.BaseApplication;

/**
 * 高德地图定位
 */
public class LocationClient extends ViewModel implements AMapLocationListener {

    private LocationClient(AMapLocationClientOption option) {
        // Default settings: high-accuracy mode, a fix every 3000 ms, and a 20000 ms network
        // timeout.
        if (option == null) {
            clientOption = new AMapLocationClientOption();
            clientOption = new AMapLocationClientOption();
            clientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //设置定位间隔，单位毫秒
            clientOption.setInterval(3000);
            clientOption.setHttpTimeOut(20000);
        } else {
            clientOption = option;
        }
        // Field initializers have already run at this point, so locationClient exists when
        // startLocation uses it.
        startLocation();
    }

    private MutableLiveData<AMapLocation> locationLiveData = new MutableLiveData<>();
    /**
     * Built with the application context, so the client holds no reference to the observing
     * activity.
     */
    private AMapLocationClient locationClient = new AMapLocationClient(BaseApplication.appContext);
    private AMapLocationClientOption clientOption;

    private void startLocation() {
        //设置定位参数
        locationClient.setLocationOption(clientOption);

        //设置定位监听
        locationClient.setLocationListener(this);
        //启动定位
        locationClient.startLocation();
    }


    public static void registerLocationObserver(FragmentActivity activity, Observer<AMapLocation> observer) {
        registerLocationObserver(activity, observer, null);
    }

    public static void registerLocationObserver(FragmentActivity activity, Observer<AMapLocation> observer, AMapLocationClientOption option) {
        // The factory is consulted only when no LocationClient exists yet for this activity; a
        // later call with another option reuses the running instance and its first option.
        LocationClient client = ViewModelProviders.of(activity, new OptionFactory(option)).get(LocationClient.class);
        // Tied to the activity's lifecycle: the observer gets fixes only while the activity is
        // started, is removed on destroy, and receives the latest fix, if any, when it starts.
        client.locationLiveData.observe(activity, observer);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
        locationClient = null;
    }

    @Override
    @Instrumented
    public void onLocationChanged(AMapLocation aMapLocation) {
        VdsAgent.onLocationChanged(this, aMapLocation);
        // Null callbacks are ignored, and on an error the LiveData keeps its last good fix.
        if (null != aMapLocation) {
//可在其中解析amapLocation获取相应内容。
            if (aMapLocation.getErrorCode() == 0) {
                locationLiveData.setValue(aMapLocation);
            } else {
                //定位失败
                Log.e("AmapError", "location Error, ErrCode:"
                        + aMapLocation.getErrorCode() + ", errInfo:"
                        + aMapLocation.getErrorInfo());
            }
        }
    }

    public static class OptionFactory extends ViewModelProvider.NewInstanceFactory {

        AMapLocationClientOption option;

        OptionFactory(AMapLocationClientOption option) {
            this.option = option;
        }

        @NonNull
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            // Always builds a LocationClient whatever modelClass asks for, passing the option,
            // which may be null, into the constructor.
            return (T) new LocationClient(option);
        }
    }
}
