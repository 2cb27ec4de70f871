package com.valrato.cc.api;

/**
 * Where the app's backend lives. BASE_URL is the built-in address (System property "cc.api.base",
 * else the local stand-in server's default port); baseUrl is the setting every request uses, so a
 * test or run points it at its own server before the first request. No trailing slash.
 */
public class ApiConfig {
    public static final String BASE_URL = System.getProperty("cc.api.base", "http://127.0.0.1:8089");

    /**
     * Static fields such as UrlBuilder's addresses and AudioPlayer.BASE_URL copy this value when
     * their class loads, so any change must come before that.
     */
    public static String baseUrl = BASE_URL;

    /**
     * The live rooms' server of the room SDK, "host:port" (System property "cc.room.server", else
     * the local stand-in's default port); the SDK takes it once, when the first such room opens.
     */
    public static String roomServer = System.getProperty("cc.room.server", "127.0.0.1:8090");
}
