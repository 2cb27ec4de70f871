package com.ixnefen.pi_iroom.utils;

import com.ixnefen.pi_iroom.PIiRoomShared;

/**
 * The peer's internal event sink; it carries the app-facing PeerCallback events.
 */
public interface PeerCallback extends PIiRoomShared.PeerCallback {
}
