/*
 * Shows a fans-purchase agreement screen. It fetches live info for the "userId" extra and plays
 * the returned "accept" text through the typing view. Only once typing is over does it reveal the
 * agree row and the confirm button. The agreed flag, toggled by the agree row, gates the confirm
 * button: with it set, confirm posts EVENT_FANS_BUY_AGREED on the event bus and closes the screen;
 * without it, confirm only shows a toast. The "action" extra decides whether the user notice block
 * is shown.
 */
package com.valrato.cc.activity.live;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.cecehelper.EventBusHelper;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc.view.TypeTextView;
import com.valrato.cc5.R;

import org.json.JSONObject;

public class MyFansBuyActivity extends BaseActivity {
    private ImageView closeIcon, buyNoticeIcon;
    private LinearLayout buyNoticeLayout;
    private TypeTextView typeTextView;
    private RelativeLayout userNoticeLayout;
    private TextView buyConfigText;
    /**
     * Starts false on each new instance, so the user must tap the notice row before confirm does
     * anything but warn. It flips on every tap of buyNoticeLayout.
     */
    private boolean agreed;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_funs_buy);
        initViews();
        initListeners();
        // initViews must run before this call because the success callback uses typeTextView. A
        // missing "userId" extra passes null to getLiveInfo. On failure the message is only
        // logged, and nothing is started on typeTextView.
        ApiClient.getInstance().getLiveInfo(getIntent().getStringExtra("userId"), new ApiCallback() {
            @Override
            public void success(JSONObject response) {
                Log.d("getLiveInfo", "success ----- " + response.toString());
                // optString yields an empty string when "accept" is absent, so the typing view is
                // still started.
                typeTextView.start(response.optString("accept"));
            }

            @Override
            public void fail(String msg) {
                Log.d("getLiveInfo", "fail ----- " + msg);
            }

            @Override
            public void check(String msg) {

            }
        });
        // Only action 2 hides the user notice block. A missing extra defaults to 0, which shows
        // it, as does any other value.
        if (getIntent().getIntExtra("action", 0) == 2) {
            userNoticeLayout.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(userNoticeLayout, View.GONE);
        } else {
            userNoticeLayout.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(userNoticeLayout, View.VISIBLE);
        }
    }

    private void initViews() {
        typeTextView = (TypeTextView) findViewById(R.id.tv_buy_content);
        buyNoticeLayout = (LinearLayout) findViewById(R.id.ll_buy_notice);
        buyConfigText = (TextView) findViewById(R.id.tv_buy_config);
        buyNoticeIcon = (ImageView) findViewById(R.id.iv_buy_notice);
        closeIcon = (ImageView) findViewById(R.id.iv_close);
        userNoticeLayout = (RelativeLayout) findViewById(R.id.rl_user_notice);
        // Both controls start hidden so the user cannot agree or confirm before the text has been
        // typed out. The onTypeOver callback below reveals them.
        buyConfigText.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(buyConfigText, View.GONE);
        buyNoticeLayout.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(buyNoticeLayout, View.GONE);
        typeTextView.setOnTypeViewListener(new TypeTextView.OnTypeListener() {
            @Override
            public void onTypeStart() {

            }

            @Override
            public void onTypeOver() {
                buyConfigText.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(buyConfigText, View.VISIBLE);
                buyNoticeLayout.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(buyNoticeLayout, View.VISIBLE);
            }
        });
        buyNoticeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Each tap flips agreed and swaps the check icon and the confirm background
                // together, so both images always match the flag.
                if (agreed) {
                    buyConfigText.setBackgroundResource(R.drawable.responder_user_type_unconfig);
                    agreed = false;
                    buyNoticeIcon.setImageResource(R.drawable.uncheck);

                } else {
                    buyConfigText.setBackgroundResource(R.drawable.responder_user_type_config);
                    agreed = true;
                    buyNoticeIcon.setImageResource(R.drawable.check);
                }
            }
        });
        buyConfigText.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Example: a first tap on confirm with agreed still false shows the "not yet
                // agreed" toast and keeps the screen open. After one tap on the notice row, the
                // same tap posts the event and finishes.
                if (agreed) {
                    EventBusHelper.eventBusPost(EventBusHelper.EVENT_FANS_BUY_AGREED);
                    finish();
                } else {
                    ToastUtil.show(MyFansBuyActivity.this, "您还没有点击同意");
                }


            }
        });
    }

    private void initListeners() {
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                finish();
            }
        });
    }
}
