package com.valrato.cc.api;

/**
 * Addresses of the backend's web pages (under baseUrl + "/p_engine/apph5/") and images (under
 * baseUrl + "/img/", Qiniu-style names with a size suffix). Read from ApiConfig.baseUrl when this
 * class is first used.
 */
public class UrlBuilder {

    /**
     * Both prefixes are fixed when this class loads, so a later change to ApiConfig.baseUrl leaves
     * them, and every constant built from them, on the old host.
     */
    private static final String WEB = ApiConfig.baseUrl + "/p_engine/apph5/";
    private static final String IMAGE_HOST = ApiConfig.baseUrl + "/img/";

    /**
     * Prefix of an uploaded image in a post's dataUrl: three type letters, then the address. Readers
     * drop the first three characters and add a size suffix ("-200.png", "-640s.png").
     */
    public static final String IMAGE_URL_PREFIX = "img" + IMAGE_HOST;

    public static final String SHARE_PAGE_URL = WEB + "share/index.html";
    public static final String THREAD_SHARE_URL = WEB + "community/thread.html?threadId=";
    public static final String COMMUNITY_URL = WEB + "community/index.html";
    public static final String ANSWER_PAGE_URL = WEB + "responder/answer.html";
    public static final String SERVICE_ASK_URL = WEB + "service/ask.html";
    public static final String QUESTION_URL = WEB + "help/question.html";
    public static final String USER_QUESTION_URL = WEB + "help/withdraw.html";
    public static final String BALANCE_QUESTION_URL = WEB + "help/balance.html";
    public static final String OFFERS_QUESTION_URL = WEB + "help/offers.html";
    public static final String STAR_QUESTION = WEB + "help/star.html";
    public static final String AGREEMENT_URL = WEB + "protocol/service.html";
    public static final String MY_MEDAL_URL = WEB + "medal/index.html";
    public static final String CHART_PAGE = WEB + "chart/index.html";
    public static final String DICE_PAGE = WEB + "dice/index.html";
    public static final String OTHER_TAG_PAGE = WEB + "tag/other.html";
    public static final String URL_RESPONDER_TIMES = WEB + "responder/times.html";
    public static final String URL_SCORE_DETAIL = WEB + "responder/score.html";
    public static final String diceTutorialUrl = WEB + "dice/tutorial.html";
    public static final String userRuleUrl = WEB + "live/rule.html";
    public static final String shareUrl = WEB + "download/index.html";
    /** The user-label page. */
    public static final String k = WEB + "label/index.html";
    /** The medal page. */
    public static final String m = MY_MEDAL_URL;

    /** A page address: absolute ones as they are, others under baseUrl. */
    public static String getUrl(String path) {
        // Null comes back as null. Example: "a/b" and "/a/b" both give baseUrl + "/a/b".
        if (path == null || path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        return ApiConfig.baseUrl + (path.startsWith("/") ? "" : "/") + path;
    }

    public static String getIdentification(String userId) {
        // The id is appended as given, with no encoding, so it must already be fit for a query
        // string. The same holds for the other getters below.
        return MY_MEDAL_URL + "?userId=" + userId;
    }

    public static String getValidate(String userId) {
        return WEB + "validate/index.html?userId=" + userId;
    }

    public static String getWxdf(String version) {
        return WEB + "wxdf/index.html?version=" + version;
    }

    public static String getRechargeRecord(String time) {
        return WEB + "recharge/record.html?time=" + time;
    }

    public static String getUserReport(String itemId) {
        return WEB + "report/index.html?itemId=" + itemId;
    }

    public static String getScoreShare(String wxUid, String itemId) {
        // Two query parameters, wxUid first; the page itself is a png image.
        return WEB + "score/share.png?wxUid=" + wxUid + "&itemId=" + itemId;
    }

    /** A post image from its upload key, in the dataUrl form (see IMAGE_URL_PREFIX). */
    public static String getCommunityImage(String key) {
        // A key that already starts with the prefix is returned unchanged, so calling this twice
        // does not double the prefix. The key must not be null.
        return key.startsWith(IMAGE_URL_PREFIX) ? key : IMAGE_URL_PREFIX + key;
    }

    public static String getQiniuUserIcon(String iconId) {
        // Example: iconId "abc" gives baseUrl + "/img/abc-200.png"; getQiniuUserIcon_L gives the
        // "-640s.png" size of the same image.
        return IMAGE_HOST + iconId + "-200.png";
    }

    public static String getQiniuUserIcon_L(String iconId) {
        return IMAGE_HOST + iconId + "-640s.png";
    }

    public static String getAnonIcon() {
        // "anonymous" and "notice" are icon ids on the image host, so they get the same -200 size
        // suffix.
        return getQiniuUserIcon("anonymous");
    }

    public static String getNoticeIcon() {
        return getQiniuUserIcon("notice");
    }

    public static String getQiniuLabelIcon(String label) {
        return IMAGE_HOST + "label/" + label + ".png";
    }

    public static String getQiniuTarotIcon(String cardId) {
        return IMAGE_HOST + "tarot/" + cardId + ".png";
    }

    /** A community group's icon. */
    public static String getQiniuXxion(String groupId) {
        return IMAGE_HOST + "xxicon/" + groupId + "-200.png";
    }

    /** The cover frame of an uploaded video. */
    public static String getQiniuVideo(String videoId) {
        return IMAGE_HOST + "video/" + videoId + ".jpg";
    }

    public static String getQiniuVideoBlur(String videoId) {
        return IMAGE_HOST + "video/" + videoId + "-blur.jpg";
    }
}
