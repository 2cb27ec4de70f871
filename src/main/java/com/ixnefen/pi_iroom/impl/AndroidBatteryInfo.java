/*
 * Reports battery charge as a percentage from the sticky battery broadcast; -1 means it could not
 * be read.
 */
package com.ixnefen.pi_iroom.impl;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.ixnefen.pi_iroom.api.BatteryInfo;

/**
 * Battery level from the sticky battery broadcast.
 */
public class AndroidBatteryInfo implements BatteryInfo {
    private final Context context;

    public AndroidBatteryInfo(Context context) {
        this.context = context;
    }

    @Override
    public int getBatteryLevel() {
        // A null receiver registers nothing and only returns the last sticky
        // ACTION_BATTERY_CHANGED intent, or null if there is none.
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) {
            return -1;
        }
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // Example: level 45 with scale 50 gives 45*100/50 = 90. A missing extra or a scale of 0 or
        // less gives -1, which also avoids dividing by zero.
        return level < 0 || scale <= 0 ? -1 : level * 100 / scale;
    }
}
