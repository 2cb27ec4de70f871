package com.ixnefen.pi_iroom.data;

/**
 * Capture settings block the room server may send with a change/refresh result; carried as is
 * (read by Gson).
 */
public class CaptureParam {
}
