/*
 * Shows the revive card code from the starting intent, with a status line chosen by the intent's
 * "ifCodeUsed" extra, and shares the invitation picture when the share view is tapped. The share
 * request sends the intent's "staffName" and "staffIcon" extras along with the card code. A
 * loading dialog stays up until a callback dismisses it, and only a success starts an image share.
 */
package com.valrato.cc.mvp.meeting;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.share.ShareBuilder;
import com.valrato.cc.share.ShareType;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc5.R;

import org.json.JSONObject;

/**
 * The user's revive card of the answer meeting: its code, whether a friend has used it, and
 * sharing the invitation picture that carries it.
 */
public class MeetingInviteActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Read once in onCreate and reused by onClick for the share request; it is null when the
     * intent carries no "cardNumber" extra.
     */
    private String cardNumber;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The findViewById lookups below only find views once this layout is set.
        setContentView(R.layout.activity_meeting_invite);
        // The status text below uses the used-code wording only when "ifCodeUsed" is 1; any other
        // value, including a missing extra (default 0), gives the invite wording.
        cardNumber = getIntent().getStringExtra("cardNumber");
        ((TextView) findViewById(R.id.tv_app_title)).setText("复活卡");
        ((TextView) findViewById(R.id.tv_invite_code)).setText(cardNumber);
        ((TextView) findViewById(R.id.tv_invite_status)).setText(
                getIntent().getIntExtra("ifCodeUsed", 0) == 1 ? "好友已使用你的复活码，复活卡+1" : "邀请好友填写你的复活码，即可获得复活卡");
        ((TextView) findViewById(R.id.tv_invite_share)).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the share view has this listener, so this guard just ignores any other id.
        if (v.getId() != R.id.tv_invite_share) {
            return;
        }
        showDialog();
        ApiClient.getInstance().getShareImage(getIntent().getStringExtra("staffName"), cardNumber,
                getIntent().getStringExtra("staffIcon"), new ApiCallback() {
                    @Override
                    public void success(JSONObject json) {
                        dismissDialog();
                        // The reply's "share_url" value is handed to the builder as the picture of
                        // an image share.
                        new ShareBuilder(MeetingInviteActivity.this).setShareType(ShareType.IMAGE)
                                .wittBase64Image(json.optString("share_url")).commonShare();
                    }

                    @Override
                    public void fail(String msg) {
                        dismissDialog();
                        ToastUtil.show(MeetingInviteActivity.this, msg);
                    }

                    // A check reply only closes the dialog and shows no toast, unlike fail.
                    @Override
                    public void check(String msg) {
                        dismissDialog();
                    }
                });
    }
}
