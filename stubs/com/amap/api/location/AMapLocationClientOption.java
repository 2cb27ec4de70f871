// Stand-in for Amap's AMapLocationClientOption (not served by any registry): how often the
// client reads the device location. The mode and timeout are kept only: the stand-in reads the
// system's last known fix.
package com.amap.api.location;

public class AMapLocationClientOption {

    public enum AMapLocationMode { Hight_Accuracy }

    private long interval = 2000;

    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        return this;
    }

    public AMapLocationClientOption setInterval(long interval) {
        this.interval = interval;
        return this;
    }

    public AMapLocationClientOption setHttpTimeOut(long timeout) {
        return this;
    }

    public long getInterval() {
        return interval;
    }
}
