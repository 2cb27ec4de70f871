package com.ixnefen.pi_iroom.core;

/**
 * A message on the signalling connection: its type (PIiRoomShared.SIG_MSG_SDK / SIG_MSG_APP),
 * room, sender, receiver and payload.
 */
public class PIiRoomMessage {
    /**
     * Nothing is checked. onSigMessage routes on type and passes the rest on as received.
     */
    public String type;
    public String rid;
    public String from_uid;
    public String from_ve_name;
    public String to_uid;
    public String to_ve_name;
    public String data;
}
