package com.valrato.cc.utils;

import com.valrato.cc.api.UrlBuilder;

/**
 * App-wide switches and addresses. The youth-mode switches are off until something turns them on.
 */
public class AppConfig {

    /** Youth (teenager) mode: hides paid and social entries. */
    public static boolean youngMode;
    /**
     * Each youth flag is separate; setting one does not change the others.
     */
    public static boolean isYoungMode;
    public static boolean youthMode;
    public static boolean teenMode;
    public static boolean teenagerMode;
    /** Hides the entry to the paid report on the score reading. */
    public static boolean hideReportEntry;

    public static final String RONG_APP_KEY = "cece_rong_app_key";

    /**
     * These URLs are built once, when the class loads, from UrlBuilder as it is then.
     */
    public static final String teenagerModeUrl = UrlBuilder.getUrl("/p_engine/apph5/teenager/index.html?menu=none");
    public static final String url_birthday_shaving = UrlBuilder.getUrl("/p_engine/apph5/birthday_shaving/index.html");
    public static final String url_IQ = UrlBuilder.getUrl("/p_engine/psychology/iq/");
    public static final String url_faces = UrlBuilder.getUrl("/p_engine/psychology/face/");
    public static final String WALLET_AGREEMENT_URL = UrlBuilder.getUrl("/p_engine/apph5/protocol/wallet.html?menu=none");
}
