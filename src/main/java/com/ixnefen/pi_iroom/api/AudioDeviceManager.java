package com.ixnefen.pi_iroom.api;

/**
 * Audio output routes the peer reports through onAudioDeviceChanged.
 */
public interface AudioDeviceManager {
    enum AudioDevice {
        SPEAKER_PHONE,
        WIRED_HEADSET,
        EARPIECE,
        BLUETOOTH,
        NONE
    }
}
