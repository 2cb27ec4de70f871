/*
 * Immutable volume-detection settings (an on/off flag, a threshold and a check interval), built by
 * create() and read or written through the generated Gson adapter.
 */
package com.ixnefen.pi_iroom.data;

import com.google.auto.value.AutoValue;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

/**
 * data model PlayerVolumeDetectConfig
 *
 * @field detect_interval dbvolume检测间隔，单位s，本地检测点
 * @field open bool 开启dbvolume检测
 * @field threshold 音量阈值
 */
@AutoValue
public abstract class PlayerVolumeDetectConfig {
    public static TypeAdapter<PlayerVolumeDetectConfig> typeAdapter(Gson gson) {
        return new AutoValue_PlayerVolumeDetectConfig.GsonTypeAdapter(gson);
    }

    /**
     * threshold is a short, so callers passing an int must cast it, and values outside
     * -32768..32767 wrap.
     */
    public static PlayerVolumeDetectConfig create(boolean open, short threshold, float detect_interval) {
        return new AutoValue_PlayerVolumeDetectConfig(
                open,
                threshold,
                detect_interval
        );
    }

    
    public abstract boolean open();

    public abstract short threshold();

    public abstract float detect_interval();

}
