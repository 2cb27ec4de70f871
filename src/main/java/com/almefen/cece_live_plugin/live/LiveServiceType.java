/*
 * Lists the live-streaming backend kinds the plugin distinguishes.
 */
package com.almefen.cece_live_plugin.live;

public enum LiveServiceType {
    ANY_RTC,
    QLDD;
}
