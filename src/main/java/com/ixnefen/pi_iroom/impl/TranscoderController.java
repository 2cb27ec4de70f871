package com.ixnefen.pi_iroom.impl;

import com.ixnefen.pi_iroom.api.Logger;
import com.ixnefen.pi_iroom.data.PushTargetSpec;
import com.ixnefen.pi_iroom.utils.TextUtils;

import java.util.List;

/**
 * Turns the room server's push targets into pushes: the first target with a URL is pushed, no
 * target stops the push.
 */
public class TranscoderController {
    private final Logger logger;
    private final TranscoderWrapper transcoder;

    public TranscoderController(Logger logger, TranscoderWrapper transcoder) {
        this.logger = logger;
        this.transcoder = transcoder;
    }

    /**
     * @return true when this peer pushes after the change.
     */
    public boolean applyPushTargets(List<PushTargetSpec> targets) {
        // Only the first target with a non-empty URL counts, and later targets are ignored.
        // startPush does nothing when that URL is already being pushed.
        for (PushTargetSpec target : targets) {
            if (!TextUtils.isEmpty(target.url())) {
                transcoder.startPush(target.url());
                return true;
            }
        }
        // An empty list, or a list in which no target has a URL, stops a running push.
        if (transcoder.isPushing()) {
            logger.s("TranscoderController", "no push target, stop push");
            transcoder.stopPush();
        }
        return false;
    }
}
