/*
 * Answers whether the app may capture audio or video by checking RECORD_AUDIO or CAMERA for the
 * current process. Each denied check is logged and reported to the peer error handler, again on
 * every call, while a granted check has no side effects.
 */
package com.ixnefen.pi_iroom.impl;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

import com.ixnefen.pi_iroom.PIiRoomShared;
import com.ixnefen.pi_iroom.api.Logger;
import com.ixnefen.pi_iroom.api.PIiCapability;
import com.ixnefen.pi_iroom.utils.PeerErrorHandler;

/**
 * Capture capability from the app's permissions; a missing permission is reported as an error.
 */
public class AndroidCapability implements PIiCapability {
    private final Context context;
    private final Logger logger;
    private final PeerErrorHandler errorHandler;

    public AndroidCapability(Context context, Logger logger, PeerErrorHandler errorHandler) {
        this.context = context;
        this.logger = logger;
        this.errorHandler = errorHandler;
    }

    @Override
    public boolean canCaptureAudio() {
        return check(Manifest.permission.RECORD_AUDIO);
    }

    @Override
    public boolean canCaptureVideo() {
        return check(Manifest.permission.CAMERA);
    }

    /**
     * Both permissions report the same code, ERR_JOIN_WITH_LOCAL_AUDIO_CAP, with the permission
     * name as detail, so handlers tell them apart by that name.
     */
    private boolean check(String permission) {
        // Checked against this process's own pid and uid, so the answer is about the app itself
        // and not about some caller.
        boolean granted = context.checkPermission(permission, Process.myPid(), Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
        if (!granted) {
            logger.e("PIiCapability", "missing permission " + permission);
            errorHandler.onError(PIiRoomShared.ERR_JOIN_WITH_LOCAL_AUDIO_CAP, permission);
        }
        return granted;
    }
}
