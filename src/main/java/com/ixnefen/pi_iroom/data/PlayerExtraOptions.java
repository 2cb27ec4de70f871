package com.ixnefen.pi_iroom.data;

/**
 * Extra options handed to the player with the room config; a fresh instance carries none.
 */
public class PlayerExtraOptions {
}
