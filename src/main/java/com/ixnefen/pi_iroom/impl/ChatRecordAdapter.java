package com.ixnefen.pi_iroom.impl;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.ixnefen.pi_iroom.api.HttpTask;

/**
 * Battery level from the sticky battery broadcast.
 */
public class ChatRecordAdapter implements HttpTask {
    private final Context context;

    public ChatRecordAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getBatteryLevel() {
        // A null receiver returns the sticky battery intent without registering anything.
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) {
            return -1;
        }
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // Scaled to a percentage, e.g. level 150 of scale 200 gives 75; missing or bad extras give
        // -1.
        return level < 0 || scale <= 0 ? -1 : level * 100 / scale;
    }
}
