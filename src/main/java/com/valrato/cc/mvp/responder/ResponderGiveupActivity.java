/*
 * Collects a reason for giving up a question and submits it. Five reason chips work as a single
 * choice. Tapping one highlights it, resets the other four, stores its label in reason, and clears
 * the text box, removes its focus and hides the keyboard. Focusing the box does the reverse: it
 * resets the five chips and clears reason. A sixth chip and a no-reply row toggle one shared flag,
 * which is mirrored as 0 or 1 in noReplyState. postComplaint prefers typed text over the chosen
 * chip, refuses an empty reason, then submitGiveup picks the request from the intent's "type"
 * extra.
 */
package com.valrato.cc.mvp.responder;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.cecehelper.EventBusHelper;
import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.util.LogUtil;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc5.R;

import org.json.JSONObject;

/**
 * 放弃问题
 */
public class ResponderGiveupActivity extends BaseActivity implements View.OnClickListener {
    private EditText complaintInput;
    private ImageView closeButton, noReplyIcon;
    private LinearLayout noReplyLayout;
    private TextView reasonText1, reasonText2, reasonText3, reasonText4, reasonText5, reasonText6;

    /**
     * Null until a chip is chosen or text is typed, and set to "" when the box gains focus.
     * TextUtils.isEmpty treats null and "" alike, so postComplaint blocks both.
     */
    private String reason;

    /**
     * The int form of noReplySelected: 0 for off, 1 for on. Both toggle branches change the two
     * together. Only the non-directional request sends this value.
     */
    private int noReplyState = 0;
    private boolean noReplySelected = false;

    private InputMethodManager inputMethodManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_responder_giveup);
        initViews();
        setupListeners();
    }

    /**
     * Binds the reason chips, the free-text box and the no-reply toggle and
     * gets the IME service. reasonText6 and ll_no_reply share the noReplySelected flag, so tapping
     * one flips the state the other shows.
     */
    private void initViews() {
        complaintInput = (EditText) findViewById(R.id.et_complaint);
        closeButton = ((ImageView) findViewById(R.id.iv_complaint_close));
        reasonText1 = ((TextView) findViewById(R.id.tv_complaint_1));
        reasonText2 = ((TextView) findViewById(R.id.tv_complaint_2));
        reasonText3 = ((TextView) findViewById(R.id.tv_complaint_3));
        reasonText4 = ((TextView) findViewById(R.id.tv_complaint_4));
        reasonText5 = ((TextView) findViewById(R.id.tv_complaint_5));
        reasonText6 = ((TextView) findViewById(R.id.tv_complaint_6));
        noReplyLayout = ((LinearLayout) findViewById(R.id.ll_no_reply));
        noReplyIcon = ((ImageView) findViewById(R.id.iv_no_reply));

        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
    }

    private void setupListeners() {
        closeButton.setOnClickListener(this);
        reasonText1.setOnClickListener(this);
        reasonText2.setOnClickListener(this);
        reasonText3.setOnClickListener(this);
        reasonText4.setOnClickListener(this);
        reasonText5.setOnClickListener(this);
        reasonText6.setOnClickListener(this);
        noReplyLayout.setOnClickListener(this);

        complaintInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            @Instrumented
            public void onFocusChange(View v, boolean hasFocus) {
                VdsAgent.onFocusChange(this, v, hasFocus);
                LogUtil.d("complain", "hasfocus: " + hasFocus);
                // Only gaining focus matters here; losing focus leaves the chips and reason as
                // they are. Chip 6 is not reset, because it tracks the separate no-reply flag and
                // not reason.
                if (hasFocus) {
                    reasonText1.setTextColor(getResources().getColor(R.color.blue1_new_cece));
                    reasonText1.setBackgroundResource(R.drawable.responder_add_money2);
                    reasonText2.setTextColor(getResources().getColor(R.color.blue1_new_cece));
                    reasonText2.setBackgroundResource(R.drawable.responder_add_money2);
                    reasonText3.setTextColor(getResources().getColor(R.color.blue1_new_cece));
                    reasonText3.setBackgroundResource(R.drawable.responder_add_money2);
                    reasonText4.setTextColor(getResources().getColor(R.color.blue1_new_cece));
                    reasonText4.setBackgroundResource(R.drawable.responder_add_money2);
                    reasonText5.setTextColor(getResources().getColor(R.color.blue1_new_cece));
                    reasonText5.setBackgroundResource(R.drawable.responder_add_money2);
                    // Clearing reason means a chip chosen before typing does not carry over. If
                    // the user then leaves the box empty, postComplaint shows the "no reason"
                    // toast.
                    reason = "";
                }
            }
        });
    }


    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.iv_complaint_close:
                // finish only marks the activity for closing, so the break stops execution from
                // continuing into the reason-1 branch below.
                finish();
                break;
            case R.id.tv_complaint_1:

                // For example, tapping chip 1 gives it white text on the responder_add_money3
                // background, while chips 2 to 5 go back to blue text on responder_add_money2.
                // Only one of the five looks selected at a time.
                reasonText1.setTextColor(getResources().getColor(R.color.white));
                reasonText1.setBackgroundResource(R.drawable.responder_add_money3);


                reasonText2.setTextColor(getResources().getColor(R.color.blue1_new_cece));
                reasonText2.setBackgroundResource(R.drawable.responder_add_money2);
                reasonText3.setTextColor(getResources().getColor(R.color.blue1_new_cece));
                reasonText3.setBackgroundResource(R.drawable.responder_add_money2);
                reasonText4.setTextColor(getResources().getColor(R.color.blue1_new_cece));
                reasonText4.setBackgroundResource(R.drawable.responder_add_money2);
                reasonText5.setTextColor(getResources().getColor(R.color.blue1_new_cece));
                reasonText5.setBackgroundResource(R.drawable.responder_add_money2);
                // The reason sent is the chip's label as displayed, not an id.
                reason = reasonText1.getText().toString();
                // The box is emptied before focus is cleared, because postComplaint prefers any
                // non-empty typed text. Leftover text would otherwise replace this chip's reason.
                complaintInput.setText("");
                complaintInput.clearFocus();
                // The text box's own window token is used, as no view may hold focus after
                // clearFocus; 0x02 is InputMethodManager.HIDE_NOT_ALWAYS.
                inputMethodManager.hideSoftInputFromWindow(complaintInput.getWindowToken(), 0x02);
                break;
            // Chips 2 to 5 follow the same steps as chip 1: highlight this chip, reset the other
            // four, take its label, then empty and unfocus the box and hide the keyboard.
            case R.id.tv_complaint_2:
                reasonText2.setTextColor(getResources().getColor(R.color.white));
                reasonText2.setBackgroundResource(R.drawable.responder_add_money3);

                reasonText1.setTextColor(getResources().getColor(R.color.blue1_new_cece));
                reasonText1.setBackgroundResource(R.drawable.responder_add_money2);
                reasonText3.setTextColor(getResources().getColor(R.color.blue1_new_cece));
                reasonText3.setBackgroundResource(R.drawable.responder_add_money2);
                reasonText4.setTextColor(getResources().getColor(R.color.blue1_new_cece));
                reasonText4.setBackgroundResource(R.drawable.responder_add_money2);
                reasonText5.setTextColor(getResources().getColor(R.color.blue1_new_cece));
                reasonText5.setBackgroundResource(R.drawable.responder_add_money2);

                reason = reasonText2.getText().toString();
                complaintInput.setText("");
                complaintInput.clearFocus();
                inputMethodManager.hideSoftInputFromWindow(complaintInput.getWindowToken(), 0x02);
                break;
            case R.id.tv_complaint_3:
                reasonText3.setTextColor(getResources().getColor(R.color.white));
                reasonText3.setBackgroundResource(R.drawable.responder_add_money3);

                reasonText2.setTextColor(getResources().getColor(R.color.blue1_new_cece));
                reasonText2.setBackgroundResource(R.drawable.responder_add_money2);
                reasonText1.setTextColor(getResources().getColor(R.color.blue1_new_cece));
                reasonText1.setBackgroundResource(R.drawable.responder_add_money2);
                reasonText4.setTextColor(getResources().getColor(R.color.blue1_new_cece));
                reasonText4.setBackgroundResource(R.drawable.responder_add_money2);
                reasonText5.setTextColor(getResources().getColor(R.color.blue1_new_cece));
                reasonText5.setBackgroundResource(R.drawable.responder_add_money2);

                reason = reasonText3.getText().toString();
                complaintInput.setText("");
                complaintInput.clearFocus();
                inputMethodManager.hideSoftInputFromWindow(complaintInput.getWindowToken(), 0x02);
                break;
            case R.id.tv_complaint_4:
                reasonText4.setTextColor(getResources().getColor(R.color.white));
                reasonText4.setBackgroundResource(R.drawable.responder_add_money3);

                reasonText2.setTextColor(getResources().getColor(R.color.blue1_new_cece));
                reasonText2.setBackgroundResource(R.drawable.responder_add_money2);
                reasonText3.setTextColor(getResources().getColor(R.color.blue1_new_cece));
                reasonText3.setBackgroundResource(R.drawable.responder_add_money2);
                reasonText1.setTextColor(getResources().getColor(R.color.blue1_new_cece));
                reasonText1.setBackgroundResource(R.drawable.responder_add_money2);
                reasonText5.setTextColor(getResources().getColor(R.color.blue1_new_cece));
                reasonText5.setBackgroundResource(R.drawable.responder_add_money2);

                reason = reasonText4.getText().toString();
                complaintInput.setText("");
                complaintInput.clearFocus();
                inputMethodManager.hideSoftInputFromWindow(complaintInput.getWindowToken(), 0x02);
                break;
            case R.id.tv_complaint_5:
                reasonText5.setTextColor(getResources().getColor(R.color.white));
                reasonText5.setBackgroundResource(R.drawable.responder_add_money3);
                reasonText2.setTextColor(getResources().getColor(R.color.blue1_new_cece));
                reasonText2.setBackgroundResource(R.drawable.responder_add_money2);
                reasonText3.setTextColor(getResources().getColor(R.color.blue1_new_cece));
                reasonText3.setBackgroundResource(R.drawable.responder_add_money2);
                reasonText4.setTextColor(getResources().getColor(R.color.blue1_new_cece));
                reasonText4.setBackgroundResource(R.drawable.responder_add_money2);
                reasonText1.setTextColor(getResources().getColor(R.color.blue1_new_cece));
                reasonText1.setBackgroundResource(R.drawable.responder_add_money2);

                reason = reasonText5.getText().toString();
                complaintInput.setText("");
                complaintInput.clearFocus();
                inputMethodManager.hideSoftInputFromWindow(complaintInput.getWindowToken(), 0x02);
                break;
            case R.id.tv_complaint_6:
                // Chip 6 only toggles the no-reply flag. It leaves reason and chips 1 to 5 alone,
                // so it can be on together with any chosen reason.
                if (noReplySelected){
                    reasonText6.setTextColor(getResources().getColor(R.color.blue1_new_cece));
                    reasonText6.setBackgroundResource(R.drawable.responder_add_money2);

                    noReplySelected = false;
                    noReplyState = 0;
                } else {
                    reasonText6.setTextColor(getResources().getColor(R.color.white));
                    reasonText6.setBackgroundResource(R.drawable.responder_add_money3);

                    noReplySelected = true;
                    noReplyState = 1;
                }
                break;
            // This branch changes only the row's icon, not reasonText6's colors. For example,
            // tapping chip 6 (flag on, chip white) and then this row turns the flag off while the
            // chip stays white.
            case R.id.ll_no_reply:
                if (noReplySelected){
                    noReplyIcon.setImageResource(R.drawable.live_not_selected);
                    noReplySelected = false;
                    noReplyState = 0;
                } else {
                    noReplyIcon.setImageResource(R.drawable.live_selected);
                    noReplySelected = true;
                    noReplyState = 1;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onPause() {
        // Hides the keyboard tied to the text box whenever the screen leaves the foreground,
        // before the base class handles the pause.
        hideSoftKeyboard(complaintInput);
        super.onPause();
    }

    private void submitGiveup() {

        // The dialog is shown once, before either branch. In both branches success and fail
        // dismiss it and finish, so the screen closes whatever the server answers.
        showDialog();
        // TextUtils.equals handles null, so an intent with no "type" extra falls to the else
        // branch.
        if (TextUtils.equals(getIntent().getStringExtra("type"), "directional")) {
            // The directional request sends only the "tid" extra and reason; the no-reply state is
            // not part of it.
            ApiClient.getInstance().getDirectlyGiveup(getIntent().getStringExtra("tid"), reason, new
                    ApiCallback() {
                        @Override
                        public void success(JSONObject jsonObject) {
                            dismissDialog();
                            finish();
                        }

                        @Override
                        public void fail(String errMsg) {
                            dismissDialog();
                            finish();
                        }

                        @Override
                        public void check(String errMsg) {
                        }
                    });
        } else {
            // Missing extras fall back to defaults: the timestamp to 0L and the user level to 0.
            // "from" and "queue" are passed as read, and may be null.
            ApiClient.getInstance().getGiveUp(getIntent().getStringExtra("from"), getIntent().getStringExtra
                    ("queue"), getIntent().getLongExtra("timestamp", 0), getIntent().getIntExtra("userLevel", 0), reason, noReplyState, new ApiCallback() {
                @Override
                public void success(JSONObject jsonObject) {
                    dismissDialog();
                    finish();
                }

                @Override
                public void fail(String errMsg) {
                    dismissDialog();
                    finish();
                }

                @Override
                public void check(String errMsg) {
                }
            });
        }

    }

    /**
     * Typed text wins over a chip. With chip 3 chosen and the box empty, reason is chip 3's label;
     * with "abc" typed, reason is "abc". The text is not trimmed, so input of only spaces counts
     * as a reason.
     */
    public void postComplaint(View view) {
        if (!TextUtils.isEmpty(complaintInput.getText().toString())) {
            reason = complaintInput.getText().toString();
        }
        if (TextUtils.isEmpty(reason)) {
            ToastUtil.show(this, "您还没有选择弃答原因");
            return;
        }
        submitGiveup();
        // The event is posted right after the request starts and before any answer arrives, so
        // listeners get it whether the request later succeeds or fails.
        EventBusHelper.eventBusPost(EventBusHelper.EVENT_GIVE_UP);
    }
}
