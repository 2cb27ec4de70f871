package com.ixnefen.pi_iroom.data;

/**
 * Signalling command block of a change/refresh result; carried as is (read by Gson).
 */
public class SigCmd {
}
