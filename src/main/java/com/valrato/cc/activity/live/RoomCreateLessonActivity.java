/*
 * Lets a host name and start a lesson live room. Tapping start disables the button, shows a busy
 * dialog and sends the typed name to the server through ApiClient.createLessonRoom. On success the
 * reply's staffId and sessionId go into PrefsUtil's static fields, the other reply fields go into
 * intent extras for RoomChatActivity, and that screen opens with a slide-in before this one
 * closes. On failure the dialog is dismissed, the button is enabled again and the server message
 * is shown as a toast.
 */
package com.valrato.cc.activity.live;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.util.ActivityUtil;
import com.valrato.cc.util.PrefsUtil;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc5.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 创建课堂直播间
 */

public class RoomCreateLessonActivity extends BaseActivity implements View.OnClickListener {

    private Button startButton;
    private ImageView closeButton;
    private EditText roomNameEdit;

    /**
     * initViews must run before bindListeners, because the listeners are attached to the views
     * that initViews looks up.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_room_create_lesson);
        initViews();
        bindListeners();
    }

    private void initViews() {
        roomNameEdit = (EditText) findViewById(R.id.et_room_create_name);
        startButton = (Button) findViewById(R.id.bt_start_live);
        closeButton = (ImageView) findViewById(R.id.iv_room_create_close);
        textView = (TextView) findViewById(R.id.tv_app_title);
    }

    private void bindListeners() {
        startButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.bt_start_live:
                //发起直播
                startButton.setClickable(false);
                createLesson();
                break;
            case R.id.iv_room_create_close:
                finish();
                break;
        }
    }

    /**
     * Every close path, both the close button and the one after a successful create, goes through
     * here, so each plays the fade-in and top-to-bottom exit animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(android.R.anim.fade_in, R.anim.top_to_bottom);
    }

    /**
     * 网络请求开启直播
     */
    private void createLesson() {
        showDialog();
        // The room name is sent exactly as typed, even when it is empty; the other three arguments
        // are fixed values.
        ApiClient.getInstance().createLessonRoom(roomNameEdit.getText().toString(), 1, "", 0, new ApiCallback() {
            @Override
            public void check(String msg) {

            }

            @Override
            public void success(JSONObject msg) {
                Log.d("chatRoom", "create: " + msg.toString());
                String roomId = msg.optString("roomId");

                Intent intent = new Intent(RoomCreateLessonActivity.this, RoomChatActivity.class);
                // These two values are written to PrefsUtil's static fields, not to the intent,
                // and they are set before the chat activity starts.
                PrefsUtil.staffId = msg.optString("staffId");
                PrefsUtil.sessionId = msg.optString("sessionId");
                Log.d("pili", "sessionId: " + PrefsUtil.sessionId);
                intent.putExtra("roomId", roomId);
                intent.putExtra("score_u2", msg.optString("score_u2"));
                intent.putExtra("staffIcon", msg.optString("staffIcon"));
                // optJSONArray returns null when "system_notice" is absent, so an empty array is
                // passed in that case.
                JSONArray notice = msg.optJSONArray("system_notice");
                intent.putExtra("system_notice", notice != null ? notice.toString() : new JSONArray().toString());
                intent.putExtra("videoType", 0);
                // optInt returns 0 when linkMike or provideService is missing, so the receiver
                // always gets a number for these keys.
                intent.putExtra("linkMike", msg.optInt("linkMike"));
                intent.putExtra("provideService", msg.optInt("provideService"));
                JSONObject fans = msg.optJSONObject("fansT");
                // The four fans extras are added only when the reply holds a "fansT" object;
                // otherwise none of them is put in the intent.
                if (fans != null) {
                    intent.putExtra("fansType", fans.optInt("fansType"));
                    intent.putExtra("fansColorBg", fans.optString("bgColor"));
                    intent.putExtra("fansColorText", fans.optString("frontColor"));
                    intent.putExtra("fansText", fans.optString("fansTitle"));
                }
                intent.putExtra("service", "lesson");
                intent.putExtra("data", msg.optString("videoData"));
                ActivityUtil.startActivitySlideInRight(RoomCreateLessonActivity.this, intent);
                dismissDialog();
                finish();
            }

            @Override
            public void fail(String msg) {
                dismissDialog();
                startButton.setClickable(true);
                Log.d("chatRoom", "create: " + msg);
                ToastUtil.show(RoomCreateLessonActivity.this, msg);
            }
        });
    }

}
