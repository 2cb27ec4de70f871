/*
 * Wraps every backend request of the app behind one shared instance. Each public method only names
 * its endpoint and lists its fields as alternating name/value arguments to post. post builds the
 * form, adds the stored login headers and enqueues the call on the shared OkHttp client. The reply
 * then goes through deliver, which hops to the main thread and picks fail, check or success from
 * the reply's error code. Nothing is returned synchronously, so callers act only inside their
 * callback. check and refereshAccountData instead read and write the stored preferences that post
 * reads for its headers on every call.
 */
package com.valrato.cc.api;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.valrato.cc.util.PrefsUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Arrays;
import java.util.Iterator;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The app's backend calls. Every method form-POSTs its named parameters to
 * ApiConfig.baseUrl + "/api/" + its own name, with the stored user id and token as the headers
 * X-User-Id / X-Token, and hands the JSON reply to the callback on the main thread (see ApiCallback
 * for the branches). Arrays go as one JSON array text.
 */
public class ApiClient {

    /**
     * Reply codes that deliver routes to fail and check. Any other value, including a missing
     * field read as 0, reaches success.
     */
    static final int ERROR_FAIL = 1;
    static final int ERROR_CHECK = 2;

    /**
     * Created lazily by the first getInstance call and kept afterwards, so every caller shares one
     * HTTP client and one main-thread handler.
     */
    private static ApiClient instance;

    /**
     * One client serves all requests, so its connection pool and dispatcher threads are shared
     * rather than built anew for each call.
     */
    private final OkHttpClient http = new OkHttpClient();
    /**
     * Bound to the main looper. deliver posts every callback through it, so callbacks run on the
     * UI thread whichever OkHttp worker got the reply.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * synchronized so two threads asking at once can't each build an instance; after the first
     * call it just returns the stored one.
     */
    public static synchronized ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    /** Whether a user is logged in on this device (a user id and a token are stored). */
    public boolean check() {
        // Only checks that both values are non-empty, not that the token is still accepted. A
        // request made with a stale token is still sent, and its reply decides the branch.
        return !TextUtils.isEmpty(PrefsUtil.getUserId()) && !TextUtils.isEmpty(PrefsUtil.getToken());
    }

    /**
     * Stores the "account" object of a login or account reply in the preferences, each field under
     * its own name: numbers with setlvar (e.g. ac_xscore), everything else with setvar (userId,
     * token, userName, iconId, ...). A reply without "account" changes nothing.
     */
    public void refereshAccountData(JSONObject reply) {
        // A null reply, or one whose account is missing or not an object, returns without touching
        // the preferences.
        JSONObject account = reply == null ? null : reply.optJSONObject("account");
        if (account == null) {
            return;
        }
        // Only keys present in this reply are written, so a field absent from it keeps its earlier
        // stored value rather than being cleared.
        Iterator<String> keys = account.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = account.opt(key);
            // Numbers are cut to long, so an integer 120 stays 120 while a decimal 3.7 is stored
            // as 3. Strings, booleans and nested JSON are stored as their text, e.g. true as
            // "true".
            if (value instanceof Number) {
                PrefsUtil.setlvar(key, ((Number) value).longValue());
            } else {
                PrefsUtil.setvar(key, account.optString(key));
            }
        }
    }

    /** The splash banner for the given ad id, if the server has one ("screen"). */
    public void getStartScreen(String adId, ApiCallback callback) {
        post("getStartScreen", callback, "adId", adId);
    }

    /** The home fortune card of a chart (item JSON): "luck" scores, "fairy" sprite, "sign" state. */
    public void getHomeLuck(String item, ApiCallback callback) {
        // item is chart JSON text passed through as one form field; nothing here parses or checks
        // it.
        post("getHomeLuck", callback, "item", item);
    }

    public void addAppShare(String shareKey, ApiCallback callback) {
        post("addAppShare", callback, "shareKey", shareKey);
    }

    /**
     * seconds is an int sent as its decimal text, e.g. 15 as "15". audioKey is passed through
     * unchanged.
     */
    public void addDirectlyReply(String gid, String tid, String authorId, int seconds, String audioKey,
            ApiCallback callback) {
        post("addDirectlyReply", callback, "gid", gid, "tid", tid, "authorId", authorId, "seconds", seconds,
                "audioKey", audioKey);
    }

    /**
     * The same fields as addDirectlyReply without authorId. A null gid or tid is dropped from the
     * form rather than sent empty.
     */
    public void addResponderExam(String gid, String tid, int seconds, String audioKey, ApiCallback callback) {
        post("addResponderExam", callback, "gid", gid, "tid", tid, "seconds", seconds, "audioKey", audioKey);
    }

    /**
     * Adds expire, a string, and userScore, an int sent as decimal text, to the addDirectlyReply
     * fields.
     */
    public void addResponderReply(String gid, String tid, String authorId, int seconds, String audioKey,
            String expire, int userScore, ApiCallback callback) {
        post("addResponderReply", callback, "gid", gid, "tid", tid, "authorId", authorId, "seconds", seconds,
                "audioKey", audioKey, "expire", expire, "userScore", userScore);
    }

    public void addShareStar(String shareType, String shareId, ApiCallback callback) {
        post("addShareStar", callback, "shareType", shareType, "shareId", shareId);
    }

    /**
     * vote and anonymous are ints sent as decimal text. A null parentId or replyText is left out
     * of the form.
     */
    public void addUserEvaluation(String userId, String parentId, String text, String type, int vote,
            String replyText, int anonymous, ApiCallback callback) {
        post("addUserEvaluation", callback, "userId", userId, "parentId", parentId, "text", text,
                "type", type, "vote", vote, "replyText", replyText, "anonymous", anonymous);
    }

    public void afterShareRoom(String preLiveId, ApiCallback callback) {
        post("afterShareRoom", callback, "preLiveId", preLiveId);
    }

    /**
     * amount is an int sent as decimal text, e.g. 50 as "50"; no unit or scaling is applied here.
     */
    public void appendMoney(String threadId, int amount, ApiCallback callback) {
        post("appendMoney", callback, "threadId", threadId, "amount", amount);
    }

    /**
     * ip is a string sent as given. A null ip leaves the form with no fields at all.
     */
    public void baiduLocation(String ip, ApiCallback callback) {
        post("baiduLocation", callback, "ip", ip);
    }

    /**
     * Posts an empty form. Only the X-User-Id and X-Token headers go with it, and each only when
     * stored.
     */
    public void beforeCreateRoom(ApiCallback callback) {
        post("beforeCreateRoom", callback);
    }

    /**
     * bindType is an int sent as decimal text next to the phone string.
     */
    public void bindMobilePhone(String phone, int bindType, ApiCallback callback) {
        post("bindMobilePhone", callback, "phone", phone, "bindType", bindType);
    }

    /**
     * All six fields are strings passed through unchanged. getUnBuindWx sends exactly this field
     * set to its own endpoint.
     */
    public void bindwx(String userId, String wxUid, String name, String sex, String imageUrl, String openId,
            ApiCallback callback) {
        post("bindwx", callback, "userId", userId, "wxUid", wxUid, "name", name, "sex", sex,
                "imageUrl", imageUrl, "openId", openId);
    }

    public void canRecord(ApiCallback callback) {
        post("canRecord", callback);
    }

    public void changePwdByPhone(String phone, String password, ApiCallback callback) {
        post("changePwdByPhone", callback, "phone", phone, "password", password);
    }

    public void checkAppShare(String shareKey, ApiCallback callback) {
        post("checkAppShare", callback, "shareKey", shareKey);
    }

    public void checkChatCert(String targetId, ApiCallback callback) {
        post("checkChatCert", callback, "targetId", targetId);
    }

    /**
     * uids is one string the caller builds. Unlike the arrays of inviteTalent, it is not turned
     * into JSON here.
     */
    public void checkMasterIsban(String uids, ApiCallback callback) {
        post("checkMasterIsban", callback, "uids", uids);
    }

    /**
     * mode is an int sent as decimal text.
     */
    public void checkMobilePhone(String phone, int mode, ApiCallback callback) {
        post("checkMobilePhone", callback, "phone", phone, "mode", mode);
    }

    public void checkRead(String targetId, ApiCallback callback) {
        post("checkRead", callback, "targetId", targetId);
    }

    /**
     * userId is a form field separate from the X-User-Id header, so the caller sets it
     * independently of the stored login.
     */
    public void checkVersion(String userId, ApiCallback callback) {
        post("checkVersion", callback, "userId", userId);
    }

    public void checkVip(ApiCallback callback) {
        post("checkVip", callback);
    }

    public void chooseEnvelope(ApiCallback callback) {
        post("chooseEnvelope", callback);
    }

    /**
     * rating is an int sent as decimal text, e.g. 5 as "5". A null comment is dropped from the
     * form.
     */
    public void commentService(String pid, String tid, String comment, int rating, ApiCallback callback) {
        post("commentService", callback, "pid", pid, "tid", tid, "comment", comment, "rating", rating);
    }

    public void commitInterestTag(String userId, String tags, ApiCallback callback) {
        post("commitInterestTag", callback, "userId", userId, "tags", tags);
    }

    /**
     * totalScore and score go as the strings given; no number formatting is applied here.
     */
    public void companeScore(String userId, String item2Id, String totalScore, String score,
            ApiCallback callback) {
        post("companeScore", callback, "userId", userId, "item2Id", item2Id, "totalScore", totalScore,
                "score", score);
    }

    /**
     * Same field set as createVideoRoom, posted to a different endpoint. The ints type and
     * roomType go as decimal text.
     */
    public void createLessonRoom(String roomName, int type, String liveId, int roomType,
            ApiCallback callback) {
        post("createLessonRoom", callback, "roomName", roomName, "type", type, "liveId", liveId,
                "roomType", roomType);
    }

    /**
     * confirm is an int sent as decimal text. type is a string here, unlike the int type of the
     * room-creation calls.
     */
    public void createMeetingRoom(int confirm, String type, ApiCallback callback) {
        post("createMeetingRoom", callback, "confirm", confirm, "type", type);
    }

    public void createVideoRoom(String roomName, int type, String liveId, int roomType,
            ApiCallback callback) {
        post("createVideoRoom", callback, "roomName", roomName, "type", type, "liveId", liveId,
                "roomType", roomType);
    }

    public void delAskPost(String id, ApiCallback callback) {
        post("delAskPost", callback, "id", id);
    }

    public void deleteCommunityNews(String id, ApiCallback callback) {
        post("deleteCommunityNews", callback, "id", id);
    }

    /**
     * Both ids are strings. A null authorId is omitted, leaving only replyId in the form.
     */
    public void deleteReply(String authorId, String replyId, ApiCallback callback) {
        post("deleteReply", callback, "authorId", authorId, "replyId", replyId);
    }

    public void deleteResponder(String threadId, ApiCallback callback) {
        post("deleteResponder", callback, "threadId", threadId);
    }

    /**
     * Sends only the two ids to the server; nothing here touches the local thread cache.
     */
    public void deleteTheme(String authorId, String threadId, ApiCallback callback) {
        post("deleteTheme", callback, "authorId", authorId, "threadId", threadId);
    }

    public void deleteWish(String userId, String wishId, ApiCallback callback) {
        post("deleteWish", callback, "userId", userId, "wishId", wishId);
    }

    public void delitem(String itemId, ApiCallback callback) {
        post("delitem", callback, "itemId", itemId);
    }

    /**
     * dataUrl is a plain form value; the form body escapes it, so the caller adds no URL encoding
     * of its own.
     */
    public void diceDetail(String dataUrl, ApiCallback callback) {
        post("diceDetail", callback, "dataUrl", dataUrl);
    }

    public void enterMeetingRoom(String staffId, ApiCallback callback) {
        post("enterMeetingRoom", callback, "staffId", staffId);
    }

    /**
     * Sends stageId in addition to the room and session ids that exitRoom sends.
     */
    public void exitMeetingRoom(String roomId, String sessionId, String stageId, ApiCallback callback) {
        post("exitMeetingRoom", callback, "roomId", roomId, "sessionId", sessionId, "stageId", stageId);
    }

    public void exitRoom(String roomId, String sessionId, ApiCallback callback) {
        post("exitRoom", callback, "roomId", roomId, "sessionId", sessionId);
    }

    /**
     * Same two fields as exitRoom. Each is a separate asynchronous request, so their replies
     * arrive in whatever order the server answers.
     */
    public void enterRoom(String roomId, String sessionId, ApiCallback callback) {
        post("enterRoom", callback, "roomId", roomId, "sessionId", sessionId);
    }

    public void getGiftList(String roomId, ApiCallback callback) {
        post("getGiftList", callback, "roomId", roomId);
    }

    public void sendGift(String roomId, String giftId, ApiCallback callback) {
        post("sendGift", callback, "roomId", roomId, "giftId", giftId);
    }

    public void buyFans(String userId, ApiCallback callback) {
        post("buyFans", callback, "userId", userId);
    }

    public void forbiddenLive(String userId, String targetUserId, ApiCallback callback) {
        post("forbiddenLive", callback, "userId", userId, "targetUserId", targetUserId);
    }

    public void freezeCouponTime(String userId, String couponId, ApiCallback callback) {
        post("freezeCouponTime", callback, "userId", userId, "couponId", couponId);
    }

    /**
     * duration is a string here and is sent as given; no unit or format is applied.
     */
    public void gapUser(String userId, String duration, ApiCallback callback) {
        post("gapUser", callback, "userId", userId, "duration", duration);
    }

    /**
     * page and time are both ints sent as decimal text.
     */
    public void getAccountList(int page, int time, ApiCallback callback) {
        post("getAccountList", callback, "page", page, "time", time);
    }

    /**
     * The three getAddNewsCommunity overloads post to the same endpoint with different field sets.
     * Only this one sends newsId, comment and needSign.
     */
    public void getAddNewsCommunity(String newsId, String comment, String replyId, int needSign, String title,
            ApiCallback callback) {
        post("getAddNewsCommunity", callback, "newsId", newsId, "comment", comment, "replyId", replyId,
                "needSign", needSign, "title", title);
    }

    /**
     * Sends url, content, replyId and groupAppId. type is an int sent as decimal text.
     */
    public void getAddNewsCommunity(String url, String content, String replyId, int type, String title,
            String groupAppId, ApiCallback callback) {
        post("getAddNewsCommunity", callback, "url", url, "content", content, "replyId", replyId,
                "type", type, "title", title, "groupAppId", groupAppId);
    }

    /**
     * Sends location and quote in place of replyId and groupAppId. Java tells this overload from
     * the previous one by where the int sits: fifth here, fourth there.
     */
    public void getAddNewsCommunity(String url, String content, String location, String quote, int type,
            String title, ApiCallback callback) {
        post("getAddNewsCommunity", callback, "url", url, "content", content, "location", location,
                "quote", quote, "type", type, "title", title);
    }

    public void getAlertMsg(ApiCallback callback) {
        post("getAlertMsg", callback);
    }

    public void getAllDoc(ApiCallback callback) {
        post("getAllDoc", callback);
    }

    /**
     * seq, rows and page are ints sent as decimal text. getNewsCommunity uses the same names but
     * sends seq as a string.
     */
    public void getAllNewsCommunity(int seq, int rows, String newsId, int page, ApiCallback callback) {
        post("getAllNewsCommunity", callback, "seq", seq, "rows", rows, "newsId", newsId, "page", page);
    }

    public void getAmount(ApiCallback callback) {
        post("getAmount", callback);
    }

    /** A new unpaid order for the goods (amount in cents) to pay with the Meizu pay SDK: "orderId", "order". */
    public void createMeizuOrder(String goodsType, String amount, String subject, ApiCallback callback) {
        // amount is a string here, so the caller formats the cents value itself, e.g. "600".
        post("createMeizuOrder", callback, "goodsType", goodsType, "amount", amount, "subject", subject);
    }

    /** The state of one of the user's orders: "status" is "paid" or "unpaid". */
    public void getMeizuOrder(String orderId, ApiCallback callback) {
        post("getMeizuOrder", callback, "orderId", orderId);
    }

    /** A new unpaid order for the goods (a recharge: amount in cents) and its Ping++ "charge". */
    public void getPingCharge(String goodsType, String amount, String channel, String extra, ApiCallback callback) {
        // A null extra is dropped, so the form then carries only goodsType, amount and channel.
        post("getPingCharge", callback, "goodsType", goodsType, "amount", amount, "channel", channel, "extra", extra);
    }

    /** As getPingCharge for a lesson (recorded lesson or course id). */
    public void getLessonCharge(String channel, String lessonId, ApiCallback callback) {
        post("getLessonCharge", callback, "channel", channel, "lessonId", lessonId);
    }

    /** As getPingCharge for a web page's order: json {"ids":[course ids], ...}. */
    public void getWebBuyCharge(String channel, String json, ApiCallback callback) {
        post("getWebBuyCharge", callback, "channel", channel, "json", json);
    }

    /**
     * versionCode is an int sent as decimal text; a null userId is dropped.
     */
    public void getAppAccount(int versionCode, String userId, ApiCallback callback) {
        post("getAppAccount", callback, "versionCode", versionCode, "userId", userId);
    }

    public void getAscUrl(String lessonId, ApiCallback callback) {
        post("getAscUrl", callback, "lessonId", lessonId);
    }

    /**
     * page and mine are ints sent as decimal text, e.g. mine 1 as "1".
     */
    public void getAskList(String type, int page, int mine, ApiCallback callback) {
        post("getAskList", callback, "type", type, "page", page, "mine", mine);
    }

    public void getBind(ApiCallback callback) {
        post("getBind", callback);
    }

    public void getCert(ApiCallback callback) {
        post("getCert", callback);
    }

    public void getChangeLevel(String levelId, ApiCallback callback) {
        post("getChangeLevel", callback, "levelId", levelId);
    }

    public void getChartExplain(String ids, ApiCallback callback) {
        post("getChartExplain", callback, "ids", ids);
    }

    /**
     * A null partnerItemId is left out, so the form then carries itemId alone.
     */
    public void getChartItem(String itemId, String partnerItemId, ApiCallback callback) {
        post("getChartItem", callback, "itemId", itemId, "partnerItemId", partnerItemId);
    }

    /**
     * page and status are ints sent as decimal text. updatedTime is a string sent as given.
     */
    public void getChatRoom(String userId, int page, String type, int status, String updatedTime,
            ApiCallback callback) {
        post("getChatRoom", callback, "userId", userId, "page", page, "type", type, "status", status,
                "updatedTime", updatedTime);
    }

    public void getCheckEval(String userId, ApiCallback callback) {
        post("getCheckEval", callback, "userId", userId);
    }

    public void getConnectItem3(String itemId1, String itemId2, ApiCallback callback) {
        post("getConnectItem3", callback, "itemId1", itemId1, "itemId2", itemId2);
    }

    public void getCourseShare(String lessonId, ApiCallback callback) {
        post("getCourseShare", callback, "lessonId", lessonId);
    }

    public void getCourseShareSuccess(String lessonId, ApiCallback callback) {
        post("getCourseShareSuccess", callback, "lessonId", lessonId);
    }

    public void getCurrentTime(ApiCallback callback) {
        post("getCurrentTime", callback);
    }

    /**
     * time is a long sent as its full decimal text, so values beyond the int range go through
     * unchanged.
     */
    public void getDecrypt(long time, ApiCallback callback) {
        post("getDecrypt", callback, "time", time);
    }

    /**
     * The four ints go as decimal text, e.g. width 1080 as "1080".
     */
    public void getDecrypt2(String userId, int listType, int index, int width, int height,
            ApiCallback callback) {
        post("getDecrypt2", callback, "userId", userId, "listType", listType, "index", index, "width", width,
                "height", height);
    }

    public void getDirectlyGiveup(String tid, String reason, ApiCallback callback) {
        post("getDirectlyGiveup", callback, "tid", tid, "reason", reason);
    }

    public void getDiscussId(String userId, ApiCallback callback) {
        post("getDiscussId", callback, "userId", userId);
    }

    public void getDoubleReport(String itemId1, String itemId2, ApiCallback callback) {
        post("getDoubleReport", callback, "itemId1", itemId1, "itemId2", itemId2);
    }

    public void getFansStatus(String userId, ApiCallback callback) {
        post("getFansStatus", callback, "userId", userId);
    }

    public void getFansType(String userId, ApiCallback callback) {
        post("getFansType", callback, "userId", userId);
    }

    /**
     * lastTime is a string here, unlike the long times of getMoreTheme and getNewestTheme.
     */
    public void getFollow(String userId, String lastTime, ApiCallback callback) {
        post("getFollow", callback, "userId", userId, "lastTime", lastTime);
    }

    public void getFollows(String userId, ApiCallback callback) {
        post("getFollows", callback, "userId", userId);
    }

    public void getFuns(String userId, String lastTime, ApiCallback callback) {
        post("getFuns", callback, "userId", userId, "lastTime", lastTime);
    }

    /**
     * timestamp is a long and userLevel and noReplyState are ints, each sent as decimal text.
     */
    public void getGiveUp(String from, String queue, long timestamp, int userLevel, String reason,
            int noReplyState, ApiCallback callback) {
        post("getGiveUp", callback, "from", from, "queue", queue, "timestamp", timestamp,
                "userLevel", userLevel, "reason", reason, "noReplyState", noReplyState);
    }

    public void getGoldList(ApiCallback callback) {
        post("getGoldList", callback);
    }

    public void getGoldsAndStars(ApiCallback callback) {
        post("getGoldsAndStars", callback);
    }

    public void getGoodLiveUrl(String sessionId, ApiCallback callback) {
        post("getGoodLiveUrl", callback, "sessionId", sessionId);
    }

    public void getGoodsList(String type, ApiCallback callback) {
        post("getGoodsList", callback, "type", type);
    }

    public void getGroupsList(ApiCallback callback) {
        post("getGroupsList", callback);
    }

    /**
     * isFree is an int sent as decimal text, not a boolean.
     */
    public void getHotFollowMaster(String type, String order, int isFree, ApiCallback callback) {
        post("getHotFollowMaster", callback, "type", type, "order", order, "isFree", isFree);
    }

    /**
     * desc is a boolean, so the form carries the text "true" or "false".
     */
    public void getHotReply(String threadId, int page, boolean desc, ApiCallback callback) {
        post("getHotReply", callback, "threadId", threadId, "page", page, "desc", desc);
    }

    public void getInviteCode(ApiCallback callback) {
        post("getInviteCode", callback);
    }

    public void getInviteRecord(ApiCallback callback) {
        post("getInviteRecord", callback);
    }

    public void getIp(ApiCallback callback) {
        post("getIp", callback);
    }

    public void getLessonDetail(String userId, String courseId, ApiCallback callback) {
        post("getLessonDetail", callback, "userId", userId, "courseId", courseId);
    }

    public void getLinkUserList(String roomOwnerId, ApiCallback callback) {
        post("getLinkUserList", callback, "roomOwnerId", roomOwnerId);
    }

    public void getLiveInfo(String userId, ApiCallback callback) {
        post("getLiveInfo", callback, "userId", userId);
    }

    public void getMasterInfo(String masterId, String groupId, ApiCallback callback) {
        post("getMasterInfo", callback, "masterId", masterId, "groupId", groupId);
    }

    /**
     * questionNo is an int sent as decimal text; stageId and type are strings.
     */
    public void getMeetingAnswer(String stageId, int questionNo, String type, ApiCallback callback) {
        post("getMeetingAnswer", callback, "stageId", stageId, "questionNo", questionNo, "type", type);
    }

    public void getMeetingInfo(ApiCallback callback) {
        post("getMeetingInfo", callback);
    }

    public void getMeetingQuestions(String stageId, ApiCallback callback) {
        post("getMeetingQuestions", callback, "stageId", stageId);
    }

    /**
     * minServerTime is a long sent as decimal text. getNewestTheme sends the matching
     * maxServerTime.
     */
    public void getMoreTheme(String groupId, long minServerTime, ApiCallback callback) {
        post("getMoreTheme", callback, "groupId", groupId, "minServerTime", minServerTime);
    }

    /**
     * This overload sends no page field; the next one adds page as decimal text to the same
     * endpoint.
     */
    public void getMyFuns(ApiCallback callback) {
        post("getMyFuns", callback);
    }

    public void getMyFuns(int page, ApiCallback callback) {
        post("getMyFuns", callback, "page", page);
    }

    public void getMyResponderThread(ApiCallback callback) {
        post("getMyResponderThread", callback);
    }

    public void getMyWishList(int page, ApiCallback callback) {
        post("getMyWishList", callback, "page", page);
    }

    public void getNewLessonDetailList(String category, ApiCallback callback) {
        post("getNewLessonDetailList", callback, "category", category);
    }

    public void getNewLessonList(ApiCallback callback) {
        post("getNewLessonList", callback);
    }

    public void getNewestTheme(String groupId, long maxServerTime, ApiCallback callback) {
        post("getNewestTheme", callback, "groupId", groupId, "maxServerTime", maxServerTime);
    }

    public void getNewsCollect(String time, ApiCallback callback) {
        post("getNewsCollect", callback, "time", time);
    }

    /**
     * seq is a string here, while rows and page are ints.
     */
    public void getNewsCommunity(String seq, int rows, String newsId, int page, ApiCallback callback) {
        post("getNewsCommunity", callback, "seq", seq, "rows", rows, "newsId", newsId, "page", page);
    }

    public void getOLdMyStart(String taskType, int starReward, ApiCallback callback) {
        post("getOLdMyStart", callback, "taskType", taskType, "starReward", starReward);
    }

    /**
     * One endpoint serves both directions. The action string is passed through, and a null config
     * is dropped from the form.
     */
    public void getOrSaveAstroConfig(String config, String action, ApiCallback callback) {
        post("getOrSaveAstroConfig", callback, "config", config, "action", action);
    }

    public void getPrivateLitter(String targetId, ApiCallback callback) {
        post("getPrivateLitter", callback, "targetId", targetId);
    }

    public void getPrivateMsgToggle(ApiCallback callback) {
        post("getPrivateMsgToggle", callback);
    }

    public void getProfit(ApiCallback callback) {
        post("getProfit", callback);
    }

    public void getPsychology(ApiCallback callback) {
        post("getPsychology", callback);
    }

    public void getRankList(String rankId, ApiCallback callback) {
        post("getRankList", callback, "rankId", rankId);
    }

    public void getRechargeRecord(int page, ApiCallback callback) {
        post("getRechargeRecord", callback, "page", page);
    }

    public void getRecommend(String groupId, String threadId, ApiCallback callback) {
        post("getRecommend", callback, "groupId", groupId, "threadId", threadId);
    }

    public void getRedEnvelope(ApiCallback callback) {
        post("getRedEnvelope", callback);
    }

    /**
     * The same fields as getHotReply, with desc sent as "true" or "false".
     */
    public void getReply(String threadId, int page, boolean desc, ApiCallback callback) {
        post("getReply", callback, "threadId", threadId, "page", page, "desc", desc);
    }

    public void getReportList(String itemId, String name, String sex, String sun, ApiCallback callback) {
        post("getReportList", callback, "itemId", itemId, "name", name, "sex", sex, "sun", sun);
    }

    public void getReportUrl(ApiCallback callback) {
        post("getReportUrl", callback);
    }

    public void getResponderLikes(ApiCallback callback) {
        post("getResponderLikes", callback);
    }

    public void getResponderList(String userId, int num, ApiCallback callback) {
        post("getResponderList", callback, "userId", userId, "num", num);
    }

    /**
     * timestamp is a long sent as decimal text.
     */
    public void getResponderMoney(String tid, long timestamp, String type, ApiCallback callback) {
        post("getResponderMoney", callback, "tid", tid, "timestamp", timestamp, "type", type);
    }

    public void getResponderReplyList(String tid, String userId, ApiCallback callback) {
        post("getResponderReplyList", callback, "tid", tid, "userId", userId);
    }

    public void getResponderThread(ApiCallback callback) {
        post("getResponderThread", callback);
    }

    public void getResponderTimes(String category, String extra, ApiCallback callback) {
        post("getResponderTimes", callback, "category", category, "extra", extra);
    }

    /**
     * No form fields; the stored login headers are all this request carries.
     */
    public void getRongToken(ApiCallback callback) {
        post("getRongToken", callback);
    }

    public void getRoomUserInfo(String userId, ApiCallback callback) {
        post("getRoomUserInfo", callback, "userId", userId);
    }

    public void getScoreItem(String recordId, ApiCallback callback) {
        post("getScoreItem", callback, "recordId", recordId);
    }

    public void getPlayList(int page, ApiCallback callback) {
        post("getPlayList", callback, "page", page);
    }

    public void savePlayItem(String itemId1, String itemId2, String totalScore, ApiCallback callback) {
        post("savePlayItem", callback, "itemId1", itemId1, "itemId2", itemId2, "totalScore", totalScore);
    }

    public void deletePlayItem(String recordId, ApiCallback callback) {
        post("deletePlayItem", callback, "recordId", recordId);
    }

    public void getStarList(ApiCallback callback) {
        post("getStarList", callback);
    }

    public void getSearchMaster(String type, String keyword, ApiCallback callback) {
        post("getSearchMaster", callback, "type", type, "keyword", keyword);
    }

    public void getSelfItem(ApiCallback callback) {
        post("getSelfItem", callback);
    }

    /**
     * serverTime is a long sent as decimal text; a null keyword is dropped.
     */
    public void getSelfPostList(long serverTime, String userId, String keyword, ApiCallback callback) {
        post("getSelfPostList", callback, "serverTime", serverTime, "userId", userId, "keyword", keyword);
    }

    /**
     * lastId is a long sent as decimal text.
     */
    public void getSelfResponderPostList(long lastId, ApiCallback callback) {
        post("getSelfResponderPostList", callback, "lastId", lastId);
    }

    public void getServicePostList(long lastId, ApiCallback callback) {
        post("getServicePostList", callback, "lastId", lastId);
    }

    public void getShareImage(String staffName, String code, String staffIcon, ApiCallback callback) {
        post("getShareImage", callback, "staffName", staffName, "code", code, "staffIcon", staffIcon);
    }

    public void getShareInfo(ApiCallback callback) {
        post("getShareInfo", callback);
    }

    public void getShareType(String type, ApiCallback callback) {
        post("getShareType", callback, "type", type);
    }

    public void getShopList(ApiCallback callback) {
        post("getShopList", callback);
    }

    public void getSnsuser(String userId, ApiCallback callback) {
        post("getSnsuser", callback, "userId", userId);
    }

    public void getStarLevel(ApiCallback callback) {
        post("getStarLevel", callback);
    }

    public void getStartActivityList(ApiCallback callback) {
        post("getStartActivityList", callback);
    }

    public void getSubscribeDetailInfo(String category, ApiCallback callback) {
        post("getSubscribeDetailInfo", callback, "category", category);
    }

    public void getSubscribeDocList(String mainCategory, ApiCallback callback) {
        post("getSubscribeDocList", callback, "mainCategory", mainCategory);
    }

    public void getSuggestUrl(ApiCallback callback) {
        post("getSuggestUrl", callback);
    }

    public void getThreadUserInfo(String threadId, ApiCallback callback) {
        post("getThreadUserInfo", callback, "threadId", threadId);
    }

    public void getToken(String bucket, ApiCallback callback) {
        post("getToken", callback, "bucket", bucket);
    }

    public void getTsp(String itemId, ApiCallback callback) {
        post("getTsp", callback, "itemId", itemId);
    }

    /**
     * The same six fields as bindwx, posted to getUnBuindWx.
     */
    public void getUnBuindWx(String userId, String wxUid, String name, String sex, String imageUrl,
            String openId, ApiCallback callback) {
        post("getUnBuindWx", callback, "userId", userId, "wxUid", wxUid, "name", name, "sex", sex,
                "imageUrl", imageUrl, "openId", openId);
    }

    public void getUnfollows(String userId, ApiCallback callback) {
        post("getUnfollows", callback, "userId", userId);
    }

    public void getUserAlipay(ApiCallback callback) {
        post("getUserAlipay", callback);
    }

    public void getUserEvaluation(String userId, int page, ApiCallback callback) {
        post("getUserEvaluation", callback, "userId", userId, "page", page);
    }

    public void getUserMsg(String targetId, ApiCallback callback) {
        post("getUserMsg", callback, "targetId", targetId);
    }

    public void getUserRes(ApiCallback callback) {
        post("getUserRes", callback);
    }

    public void getUserVideo(String userId, ApiCallback callback) {
        post("getUserVideo", callback, "userId", userId);
    }

    /**
     * All three fields are strings. countryCode is sent as given, with no prefix added here.
     */
    public void getVerificationCode(String countryCode, String phone, String type, ApiCallback callback) {
        post("getVerificationCode", callback, "countryCode", countryCode, "phone", phone, "type", type);
    }

    public void getVideoPermission(ApiCallback callback) {
        post("getVideoPermission", callback);
    }

    public void getVideoTag(String userId, ApiCallback callback) {
        post("getVideoTag", callback, "userId", userId);
    }

    public void getVoipStatus(ApiCallback callback) {
        post("getVoipStatus", callback);
    }

    public void getWeekFortune(String tags, ApiCallback callback) {
        post("getWeekFortune", callback, "tags", tags);
    }

    public void getYouzanToken(ApiCallback callback) {
        post("getYouzanToken", callback);
    }

    public void hasMoney(String userId, String moneyType, ApiCallback callback) {
        post("hasMoney", callback, "userId", userId, "moneyType", moneyType);
    }

    public void hostLeaveRoom(String liveToken, ApiCallback callback) {
        post("hostLeaveRoom", callback, "liveToken", liveToken);
    }

    /**
     * The four ints go as decimal text, e.g. peopleNum 10 as "10"; redPacketType is a string.
     */
    public void hostSendRed(int freedomTime, int starNum, int witCoinNum, int peopleNum, String redPacketType,
            ApiCallback callback) {
        post("hostSendRed", callback, "freedomTime", freedomTime, "starNum", starNum,
                "witCoinNum", witCoinNum, "peopleNum", peopleNum, "redPacketType", redPacketType);
    }

    /**
     * post turns each String[] into one JSON array text, e.g. userIds {"a","b"} is sent as
     * ["a","b"]. A null array is dropped, and nothing here checks that the three arrays have the
     * same length.
     */
    public void inviteTalent(String groupId, String threadId, String[] userIds, String[] userNames,
            String[] scores, ApiCallback callback) {
        post("inviteTalent", callback, "groupId", groupId, "threadId", threadId, "userIds", userIds,
                "userNames", userNames, "scores", scores);
    }

    public void isUsingCoupon(String userId, ApiCallback callback) {
        post("isUsingCoupon", callback, "userId", userId);
    }

    public void judgeIfManager(String userId, ApiCallback callback) {
        post("judgeIfManager", callback, "userId", userId);
    }

    public void judgeIfVIP(ApiCallback callback) {
        post("judgeIfVIP", callback);
    }

    public void linkMikeEnd(String ownerId, String userId, String linkId, ApiCallback callback) {
        post("linkMikeEnd", callback, "ownerId", ownerId, "userId", userId, "linkId", linkId);
    }

    /**
     * starLevel is an int sent as decimal text; autoClose is a string sent as given.
     */
    public void linkMikeEval(int starLevel, String sessionId, String message, String roomUser,
            String autoClose, ApiCallback callback) {
        post("linkMikeEval", callback, "starLevel", starLevel, "sessionId", sessionId, "message", message,
                "roomUser", roomUser, "autoClose", autoClose);
    }

    public void liveGrabRed(String liveId, ApiCallback callback) {
        post("liveGrabRed", callback, "liveId", liveId);
    }

    public void liveShareCallback(String roomId, String liveToken, String userId, ApiCallback callback) {
        post("liveShareCallback", callback, "roomId", roomId, "liveToken", liveToken, "userId", userId);
    }

    /**
     * userName and password go as plain form fields. The doc of refereshAccountData says it stores
     * the account of a login reply.
     */
    public void log(String userName, String password, ApiCallback callback) {
        post("log", callback, "userName", userName, "password", password);
    }

    /**
     * questionNo and choice are ints sent as decimal text.
     */
    public void meetingCheckAnswer(String stageId, int questionNo, int choice, ApiCallback callback) {
        post("meetingCheckAnswer", callback, "stageId", stageId, "questionNo", questionNo, "choice", choice);
    }

    public void meetingMoneyTransform(ApiCallback callback) {
        post("meetingMoneyTransform", callback);
    }

    public void meetingSuccess(String stageId, ApiCallback callback) {
        post("meetingSuccess", callback, "stageId", stageId);
    }

    public void mobileuserRegisted(String phone, ApiCallback callback) {
        post("mobileuserRegisted", callback, "phone", phone);
    }

    /**
     * Adds the single listenReply field to the same endpoint as the one-argument overload.
     */
    public void mobileuserRegisted(String phone, String listenReply, ApiCallback callback) {
        post("mobileuserRegisted", callback, "phone", phone, "listenReply", listenReply);
    }

    public void newLessonLook(String content, ApiCallback callback) {
        post("newLessonLook", callback, "content", content);
    }

    /**
     * stars is a string here and is sent as given, with no number formatting.
     */
    public void payStarChat(String toId, String stars, ApiCallback callback) {
        post("payStarChat", callback, "toId", toId, "stars", stars);
    }

    public void postComplaint(String authorId, String threadId, String content, ApiCallback callback) {
        post("postComplaint", callback, "authorId", authorId, "threadId", threadId, "content", content);
    }

    /**
     * time is a long, seq an int and isReply a boolean sent as "true" or "false". Any null string
     * field, such as an absent replyImageUrl, is left out of the form.
     */
    public void postReply(String gid, String tid, String userId, String content, String replyId,
            String replyAuthorId, long time, int seq, String replyText, String dataUrl, String replyImageUrl,
            boolean isReply, ApiCallback callback) {
        post("postReply", callback, "gid", gid, "tid", tid, "userId", userId, "content", content,
                "replyId", replyId, "replyAuthorId", replyAuthorId, "time", time, "seq", seq,
                "replyText", replyText, "dataUrl", dataUrl, "replyImageUrl", replyImageUrl,
                "isReply", isReply);
    }

    public void postReplyComplaint(String authorId, String replyId, String content, ApiCallback callback) {
        post("postReplyComplaint", callback, "authorId", authorId, "replyId", replyId, "content", content);
    }

    public void postUseralbumImageData(String userId, String imageType, String imageKey,
            ApiCallback callback) {
        post("postUseralbumImageData", callback, "userId", userId, "imageType", imageType,
                "imageKey", imageKey);
    }

    public void postXxiconImageData(String userId, String imageKey, ApiCallback callback) {
        post("postXxiconImageData", callback, "userId", userId, "imageKey", imageKey);
    }

    public void priseNews(String url, String title, ApiCallback callback) {
        post("priseNews", callback, "url", url, "title", title);
    }

    public void privateLetterText(String targetId, String text, ApiCallback callback) {
        post("privateLetterText", callback, "targetId", targetId, "text", text);
    }

    public void privateMessagePush(String targetId, String userId, String text, ApiCallback callback) {
        post("privateMessagePush", callback, "targetId", targetId, "userId", userId, "text", text);
    }

    /**
     * viewType, chooseNum and hiddenName are ints sent as decimal text.
     */
    public void publishWish(int viewType, String chooseType, int chooseNum, String content, int hiddenName,
            ApiCallback callback) {
        post("publishWish", callback, "viewType", viewType, "chooseType", chooseType, "chooseNum", chooseNum,
                "content", content, "hiddenName", hiddenName);
    }

    public void rebindMobilePhone(String oldPhone, String phone, ApiCallback callback) {
        post("rebindMobilePhone", callback, "oldPhone", oldPhone, "phone", phone);
    }

    /**
     * Eight string fields, each dropped from the form when null.
     */
    public void relevance(String event, String userId, String fromPage, String fromPageName, String page,
            String pageName, String node, String nodeName, ApiCallback callback) {
        post("relevance", callback, "event", event, "userId", userId, "fromPage", fromPage,
                "fromPageName", fromPageName, "page", page, "pageName", pageName, "node", node,
                "nodeName", nodeName);
    }

    public void removeFans(String userId, ApiCallback callback) {
        post("removeFans", callback, "userId", userId);
    }

    public void requestMyFollowLiveList(String userId, ApiCallback callback) {
        post("requestMyFollowLiveList", callback, "userId", userId);
    }

    public void responderBeforeAsk(String userId, ApiCallback callback) {
        post("responderBeforeAsk", callback, "userId", userId);
    }

    public void responderDictList(int page, ApiCallback callback) {
        post("responderDictList", callback, "page", page);
    }

    /**
     * amount is an int while coin is a string. masterIds is one string the caller builds, not an
     * array.
     */
    public void responderDirection(String category, String coin, String content, String dataUrl,
            String extraParam, String masterIds, int amount, ApiCallback callback) {
        post("responderDirection", callback, "category", category, "coin", coin, "content", content,
                "dataUrl", dataUrl, "extraParam", extraParam, "masterIds", masterIds, "amount", amount);
    }

    public void roomCreatePriority(ApiCallback callback) {
        post("roomCreatePriority", callback);
    }

    /**
     * UserBlockAdapter calls this with the stored user id as operatorId.
     */
    public void roomGagUser(String roomId, String operatorId, String userId, ApiCallback callback) {
        post("roomGagUser", callback, "roomId", roomId, "operatorId", operatorId, "userId", userId);
    }

    public void roomGagUserList(ApiCallback callback) {
        post("roomGagUserList", callback);
    }

    /**
     * The date and time go as five ints without zero padding, e.g. hour 9 as "9", and daylightTime
     * as "true" or "false". x, y, chartX and chartY are strings the caller formats, unlike
     * updateitem, which takes them as doubles.
     */
    public void save(String name, String sex, String relation, String permission, String appInfo,
            String remark, int year, int month, int day, int hour, int minute, boolean daylightTime,
            String birthPlace, String cityName, String x, String y, String chartX, String chartY,
            String timezoneId, String iconId, ApiCallback callback) {
        post("save", callback, "name", name, "sex", sex, "relation", relation, "permission", permission,
                "appInfo", appInfo, "remark", remark, "year", year, "month", month, "day", day, "hour", hour,
                "minute", minute, "daylightTime", daylightTime, "birthPlace", birthPlace,
                "cityName", cityName, "x", x, "y", y, "chartX", chartX, "chartY", chartY,
                "timezoneId", timezoneId, "iconId", iconId);
    }

    public void saveDiscussId(String userId, String targetId, ApiCallback callback) {
        post("saveDiscussId", callback, "userId", userId, "targetId", targetId);
    }

    public void saveTarotData(String id, String type, String question, String dataUrl, ApiCallback callback) {
        post("saveTarotData", callback, "id", id, "type", type, "question", question, "dataUrl", dataUrl);
    }

    public void saveUserAlipay(String account, ApiCallback callback) {
        post("saveUserAlipay", callback, "account", account);
    }

    public void saveUserVideo(String fileId, ApiCallback callback) {
        post("saveUserVideo", callback, "fileId", fileId);
    }

    public void scoreShare(String module, ApiCallback callback) {
        post("scoreShare", callback, "module", module);
    }

    public void searchDoc(String name, ApiCallback callback) {
        post("searchDoc", callback, "name", name);
    }

    public void searchPlace(String placeName, ApiCallback callback) {
        post("searchPlace", callback, "placeName", placeName);
    }

    public void sendOnLive(String roomId, String linkStatus, String liveToken, ApiCallback callback) {
        post("sendOnLive", callback, "roomId", roomId, "linkStatus", linkStatus, "liveToken", liveToken);
    }

    public void sendOwnerData(String dataType, String data, String sessionId, ApiCallback callback) {
        post("sendOwnerData", callback, "dataType", dataType, "data", data, "sessionId", sessionId);
    }

    /**
     * The two sendPosting overloads post to the same endpoint with different fields. This one
     * sends counts, content and the int scoreMode.
     */
    public void sendPosting(String groupId, String counts, String content, String title, String dataUrl,
            int scoreMode, ApiCallback callback) {
        post("sendPosting", callback, "groupId", groupId, "counts", counts, "content", content,
                "title", title, "dataUrl", dataUrl, "scoreMode", scoreMode);
    }

    /**
     * This overload sends param, player and deviceInfo instead and has no int field.
     */
    public void sendPosting(String groupId, String param, String title, String player, String dataUrl,
            String deviceInfo, ApiCallback callback) {
        post("sendPosting", callback, "groupId", groupId, "param", param, "title", title, "player", player,
                "dataUrl", dataUrl, "deviceInfo", deviceInfo);
    }

    public void sendPostingVideo(String recordType, String price, String title, String content,
            String dataUrl, String fileId, ApiCallback callback) {
        post("sendPostingVideo", callback, "recordType", recordType, "price", price, "title", title,
                "content", content, "dataUrl", dataUrl, "fileId", fileId);
    }

    /**
     * money is a double written by String.valueOf, so 5 becomes "5.0" and 0.1 becomes "0.1".
     */
    public void sendRedEnvelope(double money, ApiCallback callback) {
        post("sendRedEnvelope", callback, "money", money);
    }

    /**
     * price is a string sent as given; a null sourceId or quality is dropped.
     */
    public void sendResponderPosting(String category, String price, String content, String dataUrl,
            String extraParam, String sourceId, String quality, ApiCallback callback) {
        post("sendResponderPosting", callback, "category", category, "price", price, "content", content,
                "dataUrl", dataUrl, "extraParam", extraParam, "sourceId", sourceId, "quality", quality);
    }

    public void sendWishAudio(String userId, String wishId, String authorId, int seconds, String audioKey,
            ApiCallback callback) {
        post("sendWishAudio", callback, "userId", userId, "wishId", wishId, "authorId", authorId,
                "seconds", seconds, "audioKey", audioKey);
    }

    public void setInviteCode(String code, ApiCallback callback) {
        post("setInviteCode", callback, "code", code);
    }

    public void setPassword(String phone, String code, String countryCode, String password,
            ApiCallback callback) {
        post("setPassword", callback, "phone", phone, "code", code, "countryCode", countryCode,
                "password", password);
    }

    public void setPrivateMsg(String targetId, String type, ApiCallback callback) {
        post("setPrivateMsg", callback, "targetId", targetId, "type", type);
    }

    public void setPrivateMsgToggle(String toggle, ApiCallback callback) {
        post("setPrivateMsgToggle", callback, "toggle", toggle);
    }

    public void setRealName(String realName, String phone, String idNumber, String alipay,
            ApiCallback callback) {
        post("setRealName", callback, "realName", realName, "phone", phone, "idNumber", idNumber,
                "alipay", alipay);
    }

    public void setResponderLikes(String likes, ApiCallback callback) {
        post("setResponderLikes", callback, "likes", likes);
    }

    /**
     * aiResponse is a boolean sent as "true" or "false", and star is an int. isEvaluate is a
     * string, not a boolean.
     */
    public void setResponderReply(boolean aiResponse, String rid, int star, String labels, String evaluation,
            String isEvaluate, ApiCallback callback) {
        post("setResponderReply", callback, "aiResponse", aiResponse, "rid", rid, "star", star,
                "labels", labels, "evaluation", evaluation, "isEvaluate", isEvaluate);
    }

    public void setUserNameOrPwd(String userName, String password, ApiCallback callback) {
        post("setUserNameOrPwd", callback, "userName", userName, "password", password);
    }

    public void setVerificationCode(String countryCode, String phone, String code, ApiCallback callback) {
        post("setVerificationCode", callback, "countryCode", countryCode, "phone", phone, "code", code);
    }

    /**
     * Adds the single listenReply field to the fields of the three-argument overload, on the same
     * endpoint.
     */
    public void setVerificationCode(String countryCode, String phone, String code, String listenReply,
            ApiCallback callback) {
        post("setVerificationCode", callback, "countryCode", countryCode, "phone", phone, "code", code,
                "listenReply", listenReply);
    }

    /**
     * status is an int sent as decimal text.
     */
    public void setVoipStatus(int status, ApiCallback callback) {
        post("setVoipStatus", callback, "status", status);
    }

    public void setWishRead(String wishId, ApiCallback callback) {
        post("setWishRead", callback, "wishId", wishId);
    }

    public void shareRoom(String roomId, ApiCallback callback) {
        post("shareRoom", callback, "roomId", roomId);
    }

    public void smartLogin(String countryCode, String phone, String code, ApiCallback callback) {
        post("smartLogin", callback, "countryCode", countryCode, "phone", phone, "code", code);
    }

    public void starCostRecord(int page, ApiCallback callback) {
        post("starCostRecord", callback, "page", page);
    }

    public void subscribeDetailEdit(String mainCategory, String category, String status, String docIds,
            ApiCallback callback) {
        post("subscribeDetailEdit", callback, "mainCategory", mainCategory, "category", category,
                "status", status, "docIds", docIds);
    }

    /**
     * The same fields as save plus itemId, but the four coordinates are doubles: String.valueOf
     * writes 116.4 as "116.4" and 30 as "30.0".
     */
    public void updateitem(String itemId, String name, String sex, String relation, String permission,
            String appInfo, String remark, int year, int month, int day, int hour, int minute,
            boolean daylightTime, String birthPlace, String cityName, double x, double y, double chartX,
            double chartY, String timezoneId, String iconId, ApiCallback callback) {
        post("updateitem", callback, "itemId", itemId, "name", name, "sex", sex, "relation", relation,
                "permission", permission, "appInfo", appInfo, "remark", remark, "year", year, "month", month,
                "day", day, "hour", hour, "minute", minute, "daylightTime", daylightTime,
                "birthPlace", birthPlace, "cityName", cityName, "x", x, "y", y, "chartX", chartX,
                "chartY", chartY, "timezoneId", timezoneId, "iconId", iconId);
    }

    /**
     * x and y are strings here, unlike the doubles of findNearby, so the caller picks their
     * format.
     */
    public void upLocation(String x, String y, ApiCallback callback) {
        post("upLocation", callback, "x", x, "y", y);
    }

    public void userBindEmail(String email, ApiCallback callback) {
        post("userBindEmail", callback, "email", email);
    }

    public void userBindWeibo(String uid, String accessToken, ApiCallback callback) {
        post("userBindWeibo", callback, "uid", uid, "accessToken", accessToken);
    }

    /**
     * exitNum is an int sent as decimal text.
     */
    public void userLeaveRoom(String sessionId, int exitNum, ApiCallback callback) {
        post("userLeaveRoom", callback, "sessionId", sessionId, "exitNum", exitNum);
    }

    /**
     * Enqueued like any other request. Nothing here clears the stored user id or token, so this
     * call still goes out with both headers.
     */
    public void userLogOff(int appStatus, ApiCallback callback) {
        post("userLogOff", callback, "appStatus", appStatus);
    }

    public void userSingin(ApiCallback callback) {
        post("userSingin", callback);
    }

    public void videoLike(String userId, String action, String videoId, ApiCallback callback) {
        post("videoLike", callback, "userId", userId, "action", action, "videoId", videoId);
    }

    public void videoList(String userId, ApiCallback callback) {
        post("videoList", callback, "userId", userId);
    }

    public void webShareCallBack(String url, String platform, ApiCallback callback) {
        post("webShareCallBack", callback, "url", url, "platform", platform);
    }

    public void weibolog(String uid, String accessToken, ApiCallback callback) {
        post("weibolog", callback, "uid", uid, "accessToken", accessToken);
    }

    public void weixinlog(String accessToken, String openId, ApiCallback callback) {
        post("weixinlog", callback, "accessToken", accessToken, "openId", openId);
    }

    /**
     * num is an int sent as decimal text.
     */
    public void wishAddStarGold(String wishId, String chooseType, int num, ApiCallback callback) {
        post("wishAddStarGold", callback, "wishId", wishId, "chooseType", chooseType, "num", num);
    }

    public void wishDetail(String userId, String wishId, ApiCallback callback) {
        post("wishDetail", callback, "userId", userId, "wishId", wishId);
    }

    public void wishHomeIndex(ApiCallback callback) {
        post("wishHomeIndex", callback);
    }

    /**
     * type is an int sent as decimal text.
     */
    public void wishResponder(String replyId, int type, ApiCallback callback) {
        post("wishResponder", callback, "replyId", replyId, "type", type);
    }

    // ----- new community (posts, comments, likes, follows) -----

    public void getCommunityList(String contentType, int page, ApiCallback callback) {
        // page is an int sent as decimal text.
        post("getCommunityList", callback, "contentType", contentType, "page", page);
    }

    /**
     * anonymous is a string here, not an int as in addUserEvaluation.
     */
    public void getCommunityDetails(String tid, String anonymous, int page, ApiCallback callback) {
        post("getCommunityDetails", callback, "tid", tid, "anonymous", anonymous, "page", page);
    }

    public void getChildReplyList(String tid, String rid, int page, ApiCallback callback) {
        post("getChildReplyList", callback, "tid", tid, "rid", rid, "page", page);
    }

    public void getHotCommentList(String tid, int page, ApiCallback callback) {
        post("getHotCommentList", callback, "tid", tid, "page", page);
    }

    /**
     * Every field is a string, and any null one, such as an absent imgId, is left out.
     */
    public void publishCommunity(String content, String sourceType, String title, String imgId, String anonymous,
            String type, ApiCallback callback) {
        post("publishCommunity", callback, "content", content, "sourceType", sourceType, "title", title,
                "imgId", imgId, "anonymous", anonymous, "type", type);
    }

    public void loveCommunity(String tid, String authorId, ApiCallback callback) {
        post("loveCommunity", callback, "tid", tid, "authorId", authorId);
    }

    public void loveCommunityReply(String rid, String authorId, ApiCallback callback) {
        post("loveCommunityReply", callback, "rid", rid, "authorId", authorId);
    }

    /**
     * Nine string fields, each dropped from the form when null, so a comment without a quoted
     * reply sends none of the r-prefixed fields.
     */
    public void communityComment(String tid, String text, String rid, String farRid, String rtype, String rAuthorid,
            String rtext, String rtime, String gid, ApiCallback callback) {
        post("communityComment", callback, "tid", tid, "text", text, "rid", rid, "farRid", farRid, "rtype", rtype,
                "rAuthorid", rAuthorid, "rtext", rtext, "rtime", rtime, "gid", gid);
    }

    public void setFollow(String toUserId, ApiCallback callback) {
        post("setFollow", callback, "toUserId", toUserId);
    }

    // ----- lessons (lists, classroom, bought lessons, exams) -----

    /** A page (from 1) of the lesson home: banner, latest, good and operations blocks. */
    public void getLessonHome(int page, ApiCallback callback) {
        post("getLessonHome", callback, "page", page);
    }

    /** A page (from 1) of the courses of a category ("whole", "good", "constellation", ...). */
    public void getLessonCategoryList(String category, int page, ApiCallback callback) {
        post("getLessonCategoryList", callback, "category", category, "page", page);
    }

    /** A page (from 1) of the courses the user bought. */
    public void getLessonPurchaseList(int page, ApiCallback callback) {
        post("getLessonPurchaseList", callback, "page", page);
    }

    /** A page (from 0) of the lesson list of type ("hot", "latest"; "" with category = a user id). */
    public void getLessonList(String type, String category, int page, ApiCallback callback) {
        post("getLessonList", callback, "type", type, "category", category, "page", page);
    }

    /** A page (from 0) of the lessons of the old lesson module the user bought. */
    public void getBoughtLessons(int page, ApiCallback callback) {
        post("getBoughtLessons", callback, "page", page);
    }

    /** One recorded lesson for the player ("lesson"). */
    public void getLesson(String lessonId, ApiCallback callback) {
        post("getLesson", callback, "lessonId", lessonId);
    }

    public void getExamContent(String type, ApiCallback callback) {
        post("getExamContent", callback, "type", type);
    }

    /** answers: JSON object of question id → picked option numbers, e.g. {"q1":"13"}. */
    public void commitExamAnswer(String type, String answers, ApiCallback callback) {
        // answers goes as one text field; post neither builds nor parses that JSON.
        post("commitExamAnswer", callback, "type", type, "answers", answers);
    }

    public void getExamResult(String type, ApiCallback callback) {
        post("getExamResult", callback, "type", type);
    }

    /** tipsType "tips" switches the reminder of the next exam on, "cancel" off. */
    public void setExamTips(String type, String tipsType, ApiCallback callback) {
        post("setExamTips", callback, "type", type, "tipsType", tipsType);
    }

    // ----- answers (questions, masters, wishes, sign-in, services) -----

    public void getUserSignRecord(ApiCallback callback) {
        post("getUserSignRecord", callback);
    }

    public void robotInit(ApiCallback callback) {
        post("robotInit", callback);
    }

    public void robotChat(String content, String type, ApiCallback callback) {
        post("robotChat", callback, "content", content, "type", type);
    }

    /**
     * stamp is a long sent as decimal text.
     */
    public void robotHistory(long stamp, ApiCallback callback) {
        post("robotHistory", callback, "stamp", stamp);
    }

    public void getWishList(String type, int page, ApiCallback callback) {
        post("getWishList", callback, "type", type, "page", page);
    }

    public void getExamList(String gid, ApiCallback callback) {
        post("getExamList", callback, "gid", gid);
    }

    public void getExamDetail(String eid, ApiCallback callback) {
        post("getExamDetail", callback, "eid", eid);
    }

    public void postExamCheck(String gid, ApiCallback callback) {
        post("postExamCheck", callback, "gid", gid);
    }

    public void getAppealInfo(String pid, ApiCallback callback) {
        post("getAppealInfo", callback, "pid", pid);
    }

    public void postAppeal(String tid, String pid, String content, ApiCallback callback) {
        post("postAppeal", callback, "tid", tid, "pid", pid, "content", content);
    }

    public void getWenwenIndex(ApiCallback callback) {
        post("getWenwenIndex", callback);
    }

    public void getConsultTicketList(int page, ApiCallback callback) {
        post("getConsultTicketList", callback, "page", page);
    }

    public void searchPeople(String keyword, ApiCallback callback) {
        post("searchPeople", callback, "keyword", keyword);
    }

    public void getPostUsers(ApiCallback callback) {
        post("getPostUsers", callback);
    }

    /**
     * The four ints go without zero padding, e.g. 1990, 5 and 3 as "1990", "5" and "3".
     */
    public void findSameBirthday(int year, int month, int day, int page, ApiCallback callback) {
        post("findSameBirthday", callback, "year", year, "month", month, "day", day, "page", page);
    }

    public void findByAstro(String star, int page, ApiCallback callback) {
        post("findByAstro", callback, "star", star, "page", page);
    }

    /**
     * latitude and longitude are doubles written by String.valueOf, e.g. 39.9 as "39.9".
     */
    public void findNearby(double latitude, double longitude, int page, ApiCallback callback) {
        post("findNearby", callback, "latitude", latitude, "longitude", longitude, "page", page);
    }

    /**
     * type is an int sent as decimal text; a null elfId is dropped.
     */
    public void getPetMainInfo(int type, String elfId, ApiCallback callback) {
        post("getPetMainInfo", callback, "type", type, "elfId", elfId);
    }

    public void editPetName(String elfId, String name, ApiCallback callback) {
        post("editPetName", callback, "elfId", elfId, "name", name);
    }

    public void petFeed(String elfId, ApiCallback callback) {
        post("petFeed", callback, "elfId", elfId);
    }

    public void getPetFoodList(ApiCallback callback) {
        post("getPetFoodList", callback);
    }

    public void collectPetFood(String foodType, ApiCallback callback) {
        post("collectPetFood", callback, "foodType", foodType);
    }

    public void collectPetStar(String starId, String elfId, ApiCallback callback) {
        post("collectPetStar", callback, "starId", starId, "elfId", elfId);
    }

    /** Sends one request; params are name/value pairs, null values are left out. */
    void post(String path, final ApiCallback callback, Object... params) {
        // Runs on the caller's thread only up to enqueue and then returns at once; the result
        // arrives later through deliver.
        FormBody.Builder form = new FormBody.Builder();
        // Walks the pairs two at a time: with 5 items it reads (0,1) and (2,3) and ignores item 4.
        // Names must be Strings, or the cast below throws ClassCastException.
        for (int i = 0; i + 1 < params.length; i += 2) {
            Object value = params[i + 1];
            // A String array becomes one JSON array text, e.g. {"x","y"} as ["x","y"]. A null
            // array fails instanceof and is then skipped as null.
            if (value instanceof String[]) {
                value = new JSONArray(Arrays.asList((String[]) value)).toString();
            }
            // Other values go through String.valueOf, so 3 gives "3", true gives "true" and 2.5
            // gives "2.5". A null is left out rather than sent as the text "null".
            if (value != null) {
                form.add((String) params[i], String.valueOf(value));
            }
        }
        // ApiConfig.baseUrl is read at this moment, so a changed baseUrl affects only requests
        // built afterwards.
        Request.Builder request = new Request.Builder().url(ApiConfig.baseUrl + "/api/" + path).post(form.build());
        // Both values are read afresh for each request, so a login just stored is used from the
        // next call on. Each header is left out while its value is empty.
        String userId = PrefsUtil.getUserId();
        String token = PrefsUtil.getToken();
        if (!TextUtils.isEmpty(userId)) {
            request.header("X-User-Id", userId);
        }
        if (!TextUtils.isEmpty(token)) {
            request.header("X-Token", token);
        }
        // enqueue runs the call on OkHttp's worker threads, and both methods below run there. That
        // is why they hand off to deliver instead of calling the ApiCallback directly.
        http.newCall(request.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Any I/O failure, such as no network or a timeout, ends in fail with this fixed
                // text; the exception itself is not passed on.
                deliver(callback, null, "网络连接失败，请稍后再试");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-2xx status is not a failure by itself: a JSON body is still parsed and
                // routed by its error field. string() reads the whole body and closes it.
                String body = response.body() == null ? "" : response.body().string();
                try {
                    deliver(callback, new JSONObject(body), null);
                } catch (JSONException e) {
                    // A body that is not a JSON object, such as an HTML page, an empty body or a
                    // JSON array, ends in fail with the HTTP status, e.g. "服务器返回错误 (502)".
                    deliver(callback, null, "服务器返回错误 (" + response.code() + ")");
                }
            }
        });
    }

    /**
     * Turns one outcome into exactly one callback call on the main thread. A null reply means the
     * request failed, so failMessage is used; otherwise the reply's error field picks the method.
     */
    private void deliver(final ApiCallback callback, final JSONObject reply, final String failMessage) {
        // A null callback means the caller wants no result, so nothing is posted to the main
        // thread.
        if (callback == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (reply == null) {
                    callback.fail(failMessage);
                    return;
                }
                // optInt reads a missing or non-numeric error as 0 and a numeric string "1" as 1.
                // For example, {"error":1} with no message calls fail("请求失败"), {"error":2} with no
                // check calls check(""), and {} goes to success.
                int error = reply.optInt("error");
                if (error == ERROR_FAIL) {
                    callback.fail(reply.optString("message", "请求失败"));
                } else if (error == ERROR_CHECK) {
                    callback.check(reply.optString("check"));
                } else {
                    // success gets the whole reply, so each caller reads its own fields. Codes
                    // other than 1 and 2, e.g. 3, also land here, so a caller that cares must read
                    // error itself.
                    callback.success(reply);
                }
            }
        });
    }
}
