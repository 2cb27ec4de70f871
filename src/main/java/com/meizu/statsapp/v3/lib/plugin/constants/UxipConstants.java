package com.meizu.statsapp.v3.lib.plugin.constants;

/**
 * Addresses of the statistics server. The server is a setting: setServer("http://127.0.0.1:PORT")
 * points every upload at a local server.
 */
public class UxipConstants {
    private static String server = "https://uxip.example";

    /**
     * Prefix of the event upload URLs; the package key and "/batch" or "/realtime" follow it.
     */
    public static String UPLOAD_URL = server + "/api/v3/event/";

    /**
     * Where a device asks for its umid.
     */
    public static String GET_UMID_URL = server + "/api/v3/umid";

    public static synchronized void setServer(String base) {
        server = base.endsWith("/") ? base.substring(0, base.length() - 1) : base;
        // Both URLs are rebuilt because the static fields were built from the old server when the
        // class loaded.
        UPLOAD_URL = server + "/api/v3/event/";
        GET_UMID_URL = server + "/api/v3/umid";
    }
}
