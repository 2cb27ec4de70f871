package com.valrato.cc.cecehelper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.pingplusplus.android.PaymentActivity;
import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.util.PrefsUtil;
import org.json.JSONArray;
import org.json.JSONObject;
import com.valrato.cc.model.ChatRoom;
import com.valrato.cc.model.EnterRoom;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc5.R;

/**
 * Screen actions that go with user events: entering a live room, the small user-info header,
 * the keyboard, and the pay steps: the server makes a charge of the goods and Ping++'s payment
 * screen pays it, answering on REQUEST_PAY (handlePayResult).
 */
public class UserEventTracker {

    /** Request code the payment screen answers on; its data carries "pay_result". */
    public static final int REQUEST_PAY = 10000;
    /** Request code of the live room screen (a shared room comes back with result 1002). */
    public static final int REQUEST_ROOM = 1001;

    private static UserEventTracker instance;

    public static UserEventTracker getInstance() {
        if (instance == null) instance = new UserEventTracker();
        return instance;
    }

    public static UserEventTracker getInstance(Context context) {
        // Hands the context to EventTracker, whose no-argument getInstance the event methods below
        // use.
        EventTracker.getInstance(context);
        return getInstance();
    }

    public void addUserEvent(String event) {
        EventTracker.getInstance().addUserEvent(event);
    }

    /** Records the event with a number that goes with it (e.g. the stars held). */
    public void addUserEvent(String event, long value) {
        EventTracker.getInstance().addUserEvent(event, value);
    }

    public void setUserEvent(String event) {
        // Records the event exactly as addUserEvent(event) does.
        EventTracker.getInstance().addUserEvent(event);
    }

    /**
     * Opens the live room of the list entry. A room that has not started (type "herald") first
     * asks for a share (RoomEnterShareActivity answers 1002 on REQUEST_ROOM once shared); any
     * other room is entered on the server (enterRoom), whose reply carries the stream, the link
     * settings and the user's standing in the room, and then the room screen opens.
     */
    public void enterRoom(final Activity activity, final Fragment fragment, String type, final EnterRoom enterRoom, final ChatRoom chatRoom) {
        addUserEvent("enter_room");
        // A null type is not "herald", so it takes the enter path.
        if ("herald".equals(type)) {
            // Named by class string: a renamed activity shows up only as ActivityNotFoundException
            // when started.
            Intent share = new Intent().setClassName(activity, "com.valrato.cc.activity.live.RoomEnterShareActivity");
            share.putExtra("type", 0);
            share.putExtra("roomId", enterRoom.getRoomId());
            share.putExtra("preLiveId", enterRoom.getPreLiveId());
            share.putExtra("icon", enterRoom.getStaffIcon());
            // Started from the fragment, so the result reaches the fragment's onActivityResult;
            // fragment must be non-null here and below.
            fragment.startActivityForResult(share, REQUEST_ROOM);
            return;
        }
        ApiClient.getInstance().enterRoom(enterRoom.getRoomId(), enterRoom.getSessionId(), new ApiCallback() {
            @Override
            public void success(JSONObject room) {
                PrefsUtil.staffId = enterRoom.getStaffId();
                PrefsUtil.userId = enterRoom.getStaffId();
                PrefsUtil.currentUserId = enterRoom.getStaffId();
                PrefsUtil.liveOwnerId = enterRoom.getStaffId();
                PrefsUtil.ownerId = enterRoom.getStaffId();
                // Server values win; the list entry's are the fallback when the reply lacks a key.
                PrefsUtil.sessionId = room.optString("sessionId", enterRoom.getSessionId());
                PrefsUtil.liveId = room.optString("liveId", enterRoom.getRoomId());
                // A missing liveToken is stored as "", not null.
                PrefsUtil.token = room.optString("liveToken");
                PrefsUtil.moneyType = room.optString("moneyType");
                PrefsUtil.operatorId = PrefsUtil.getUserId();
                Intent intent = new Intent().setClassName(activity, "com.valrato.cc.activity.live.RoomChatActivity");
                intent.putExtra("chatRoom", chatRoom);
                intent.putExtra("roomId", enterRoom.getRoomId());
                intent.putExtra("staffId", enterRoom.getStaffId());
                // Reads the session just stored, so it already holds the server's value.
                intent.putExtra("sessionId", PrefsUtil.sessionId);
                intent.putExtra("staffName", enterRoom.getStaffName());
                intent.putExtra("staffIcon", enterRoom.getStaffIcon());
                // optString turns a numeric count into text, so roomPerson and ticket always
                // arrive as strings.
                intent.putExtra("roomPerson", room.optString("num", enterRoom.getRoomPerson()));
                intent.putExtra("ticket", room.optString("score_u2", enterRoom.getTicket()));
                intent.putExtra("roomname", enterRoom.getRoomName());
                intent.putExtra("preLiveId", enterRoom.getPreLiveId());
                intent.putExtra("isFree", enterRoom.getIsFree());
                intent.putExtra("videoType", enterRoom.getIsVideo());
                intent.putExtra("liveServiceType", enterRoom.getLiveServiceType());
                intent.putExtra("roomUserAsk", enterRoom.getRoomUserAsk());
                intent.putExtra("liveAddress", room.optString("liveAddress"));
                intent.putExtra("ip_arr", room.optString("ip_arr"));
                intent.putExtra("service", room.optString("service"));
                intent.putExtra("status", room.optInt("status"));
                intent.putExtra("follow", room.optInt("follow"));
                // Absent linkMike becomes 2 and absent threshold -1; the other ints fall back to
                // 0.
                intent.putExtra("linkMike", room.optInt("linkMike", 2));
                intent.putExtra("provideService", room.optInt("provideService"));
                intent.putExtra("can_hb", room.optInt("can_hb"));
                // Put as a long, so the room screen has to read it with getLongExtra; getIntExtra
                // would return its default.
                intent.putExtra("hbtime", room.optLong("hbtime"));
                intent.putExtra("free_live_time", room.optInt("free_live_time"));
                intent.putExtra("gear", room.optInt("gear"));
                intent.putExtra("threshold", room.optInt("threshold", -1));
                intent.putExtra("t2_msg", room.optString("t2_msg"));
                JSONArray notice = room.optJSONArray("system_notice");
                // Passed as JSON text, or null when the reply has no notice; the receiver parses
                // it.
                intent.putExtra("system_notice", notice == null ? null : notice.toString());
                JSONObject fans = room.optJSONObject("fansT");
                // Without fansT these extras are absent and the room screen gets its own defaults.
                if (fans != null) {
                    intent.putExtra("fansType", fans.optInt("fansType"));
                    intent.putExtra("fansColorBg", fans.optString("bgColor"));
                    intent.putExtra("fansColorText", fans.optString("frontColor"));
                    intent.putExtra("fansText", fans.optString("fansTitle"));
                    intent.putExtra("fansLv", fans.optInt("fansLv"));
                }
                fragment.startActivityForResult(intent, REQUEST_ROOM);
            }

            @Override
            public void fail(String message) {
                ToastUtil.show(activity, message);
            }

            // check is the answer that needs login or a bound phone first.
            @Override
            public void check(String message) {
                PageRouter.startActivityToLoginOrBindPhone(activity, message);
            }
        });
    }

    /** Puts the sex symbol after the user's name (tv_myself_name) inside root. */
    public void showUserInfo(View root, String sex, String sun) {
        View nameView = root.findViewById(R.id.tv_myself_name);
        // A missing view, or one that is not a TextView, leaves everything unchanged.
        if (!(nameView instanceof TextView)) return;
        TextView name = (TextView) nameView;
        // Latin letters match in any case; anything else, null included, gives no icon.
        int icon = "m".equalsIgnoreCase(sex) || "男".equals(sex) ? R.drawable.icon_male
                : "f".equalsIgnoreCase(sex) || "女".equals(sex) ? R.drawable.icon_female : 0;
        Drawable drawable = icon == 0 ? null : ContextCompat.getDrawable(root.getContext(), icon);
        // A null drawable clears the icon a reused view may still show for an earlier user.
        name.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        // sun goes only into the spoken description; when it is empty the earlier description
        // stays.
        if (sun != null && sun.length() > 0) name.setContentDescription(name.getText() + " " + sun);
    }

    public void hideKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        // With nothing focused the decor view's token still names this window, so the keyboard
        // still hides.
        if (focus == null) focus = activity.getWindow().getDecorView();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
    }

    /** Asks the server for a charge of the goods (it sets the price) and pays it on Ping++'s screen. */
    public void getPingCharge(Activity activity, String goodsType, Object price) {
        // The price is sent as its string form, e.g. 9.9 becomes "9.9", with channel and extra
        // empty.
        getPingCharge(activity, goodsType, String.valueOf(price), "", "");
    }

    /** As above for an amount in cents (a recharge) through the given channel ("alipay", "wx"). */
    public void getPingCharge(Activity activity, String goodsType, String amount, String channel, String extra) {
        // All charge requests share payCharge, so every payment answers on REQUEST_PAY.
        ApiClient.getInstance().getPingCharge(goodsType, amount, channel, extra, payCharge(activity));
    }

    public void getLessonCharge(Activity activity, String payType, String lessonId) {
        ApiClient.getInstance().getLessonCharge(payType, lessonId, payCharge(activity));
    }

    /** json: the web page's order, e.g. {"ids":["X"],"num":1,"type":"1","total":"9.9"}. */
    public void getWebBuyCharge(Activity activity, String payType, String json) {
        ApiClient.getInstance().getWebBuyCharge(payType, json, payCharge(activity));
    }

    /** Opens Ping++'s payment screen with the server's new charge; it answers on REQUEST_PAY. */
    private ApiCallback payCharge(final Activity activity) {
        return new ApiCallback() {
            @Override
            public void success(JSONObject reply) {
                Intent intent = new Intent(activity, PaymentActivity.class);
                // A reply without "charge" hands the text "null" to the payment screen.
                intent.putExtra(PaymentActivity.EXTRA_CHARGE, String.valueOf(reply.optJSONObject("charge")));
                // Started from the activity, so its onActivityResult has to pass the answer to
                // handlePayResult.
                activity.startActivityForResult(intent, REQUEST_PAY);
            }

            @Override
            public void fail(String message) {
                ToastUtil.show(activity, message);
            }

            @Override
            public void check(String message) {
                PageRouter.startActivityToLoginOrBindPhone(activity, message);
            }
        };
    }

    /** Tells the user the outcome of a payment result ("success", "fail", "cancel", "invalid"). */
    public void handlePayResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Other request codes, non-OK results and null data are ignored without a toast.
        if (requestCode != REQUEST_PAY || resultCode != Activity.RESULT_OK || data == null) return;
        String result = data.getStringExtra("pay_result");
        // A missing pay_result records "pay_result_null" and shows the failure toast.
        addUserEvent("pay_result_" + result);
        if ("success".equals(result)) {
            ToastUtil.show(activity, "支付成功");
        } else if ("cancel".equals(result)) {
            ToastUtil.show(activity, "支付已取消");
        } else if ("invalid".equals(result)) {
            ToastUtil.show(activity, "未安装支付客户端");
        } else {
            ToastUtil.show(activity, "支付失败");
        }
    }
}
