/*
 * Lets the user report a thread or a reply. Five option views act as a single-choice selector:
 * tapping one restyles it as selected, resets the other four, stores its text in selectedType and
 * hides the keyboard. postComplaint is public, takes a View and is not bound to any view in this
 * class. It checks that a type is chosen and that the "其它原因" option comes with typed text, then
 * sends the option text joined with the typed text. The "complain" extra chooses which object is
 * reported and where its ids come from; success shows a toast and closes the screen, while failure
 * shows the error and keeps it open.
 */
package com.valrato.cc.activity.community;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.model.ReplyInfo;
import com.valrato.cc.model.ThreadModel;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc5.R;

import org.json.JSONObject;

public class CommunityComplaintActivity extends BaseActivity implements View.OnClickListener {
    //关闭按钮
    private ImageView closeButton;
    //自定义投诉理由
    private EditText complaintInput;
    //五种投诉类型
    private TextView complaintOption1, complaintOption2, complaintOption3, complaintOption4, complaintOption5;
    //从intent中获取的投诉对象类型
    private String complaintType;
    /**
     * Text of the last tapped option, or null until one is tapped; postComplaint refuses to send
     * while it is empty.
     */
    private String selectedType;
    /**
     * Starts as an empty string rather than null, so selectedType + complaintText never appends
     * the word "null" when no reason was typed.
     */
    private String complaintText = "";
    /**
     * Kept from initViews so that postComplaint reads the reported object from the same intent.
     */
    private Intent intent;

    private InputMethodManager inputMethodManager;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complaint);

        initViews();
        bindClickListeners();
    }

    private void initViews() {
        complaintInput = (EditText) findViewById(R.id.et_complaint);
        closeButton = (ImageView) findViewById(R.id.iv_complaint_close);
        complaintOption1 = (TextView) findViewById(R.id.tv_complaint_1);
        complaintOption2 = (TextView) findViewById(R.id.tv_complaint_2);
        complaintOption3 = (TextView) findViewById(R.id.tv_complaint_3);
        complaintOption4 = (TextView) findViewById(R.id.tv_complaint_4);
        complaintOption5 = (TextView) findViewById(R.id.tv_complaint_5);

        intent = getIntent();

        // "reply" and "theme" each read their own serialized object in postComplaint; any other
        // value makes it use the plain "authorId" and "threadId" extras.
        complaintType = intent.getStringExtra("complain");

        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    private void bindClickListeners() {
        closeButton.setOnClickListener(this);
        complaintOption1.setOnClickListener(this);
        complaintOption2.setOnClickListener(this);
        complaintOption3.setOnClickListener(this);
        complaintOption4.setOnClickListener(this);
        complaintOption5.setOnClickListener(this);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // Each option case paints the tapped option white on the selected background and the other
        // four blue on the plain background, so after any tap exactly one option looks selected.
        switch (v.getId()) {
            case R.id.iv_complaint_close:
                finish();
                break;
            case R.id.tv_complaint_1:

                complaintOption1.setTextColor(getResources().getColor(R.color.white));
                complaintOption1.setBackgroundResource(R.drawable.responder_add_money3);
                complaintOption2.setTextColor(getResources().getColor(R.color.blue1_new_cece));
                complaintOption2.setBackgroundResource(R.drawable.responder_add_money2);
                complaintOption3.setTextColor(getResources().getColor(R.color.blue1_new_cece));
                complaintOption3.setBackgroundResource(R.drawable.responder_add_money2);
                complaintOption4.setTextColor(getResources().getColor(R.color.blue1_new_cece));
                complaintOption4.setBackgroundResource(R.drawable.responder_add_money2);
                complaintOption5.setTextColor(getResources().getColor(R.color.blue1_new_cece));
                complaintOption5.setBackgroundResource(R.drawable.responder_add_money2);
                selectedType = complaintOption1.getText().toString();

                // Only the first option clears the typed text; the other four keep whatever was
                // entered.
                complaintInput.setText("");

                // The text box's own window token is
                // used, as no view may hold focus when a type is tapped.
                inputMethodManager.hideSoftInputFromWindow(complaintInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); //隐藏键盘

                break;
            case R.id.tv_complaint_2:

                complaintOption2.setTextColor(getResources().getColor(R.color.white));
                complaintOption2.setBackgroundResource(R.drawable.responder_add_money3);
                complaintOption1.setTextColor(getResources().getColor(R.color.blue1_new_cece));
                complaintOption1.setBackgroundResource(R.drawable.responder_add_money2);
                complaintOption3.setTextColor(getResources().getColor(R.color.blue1_new_cece));
                complaintOption3.setBackgroundResource(R.drawable.responder_add_money2);
                complaintOption4.setTextColor(getResources().getColor(R.color.blue1_new_cece));
                complaintOption4.setBackgroundResource(R.drawable.responder_add_money2);
                complaintOption5.setTextColor(getResources().getColor(R.color.blue1_new_cece));
                complaintOption5.setBackgroundResource(R.drawable.responder_add_money2);

                // Here the typed text is kept, so it is sent after this option's text.
                selectedType = complaintOption2.getText().toString();

                inputMethodManager.hideSoftInputFromWindow(complaintInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); //隐藏键盘

                break;
            case R.id.tv_complaint_3:

                complaintOption3.setTextColor(getResources().getColor(R.color.white));
                complaintOption3.setBackgroundResource(R.drawable.responder_add_money3);
                complaintOption2.setTextColor(getResources().getColor(R.color.blue1_new_cece));
                complaintOption2.setBackgroundResource(R.drawable.responder_add_money2);
                complaintOption1.setTextColor(getResources().getColor(R.color.blue1_new_cece));
                complaintOption1.setBackgroundResource(R.drawable.responder_add_money2);
                complaintOption4.setTextColor(getResources().getColor(R.color.blue1_new_cece));
                complaintOption4.setBackgroundResource(R.drawable.responder_add_money2);
                complaintOption5.setTextColor(getResources().getColor(R.color.blue1_new_cece));
                complaintOption5.setBackgroundResource(R.drawable.responder_add_money2);
                // Same selection pattern as above: this option is highlighted, the other four are
                // reset, and the typed text is kept.
                selectedType = complaintOption3.getText().toString();

                inputMethodManager.hideSoftInputFromWindow(complaintInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); //隐藏键盘
                break;
            case R.id.tv_complaint_4:

                complaintOption4.setTextColor(getResources().getColor(R.color.white));
                complaintOption4.setBackgroundResource(R.drawable.responder_add_money3);
                complaintOption2.setTextColor(getResources().getColor(R.color.blue1_new_cece));
                complaintOption2.setBackgroundResource(R.drawable.responder_add_money2);
                complaintOption3.setTextColor(getResources().getColor(R.color.blue1_new_cece));
                complaintOption3.setBackgroundResource(R.drawable.responder_add_money2);
                complaintOption1.setTextColor(getResources().getColor(R.color.blue1_new_cece));
                complaintOption1.setBackgroundResource(R.drawable.responder_add_money2);
                complaintOption5.setTextColor(getResources().getColor(R.color.blue1_new_cece));
                complaintOption5.setBackgroundResource(R.drawable.responder_add_money2);
                selectedType = complaintOption4.getText().toString();

                inputMethodManager.hideSoftInputFromWindow(complaintInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); //隐藏键盘
                break;

            case R.id.tv_complaint_5:

                complaintOption5.setTextColor(getResources().getColor(R.color.white));
                complaintOption5.setBackgroundResource(R.drawable.responder_add_money3);
                complaintOption2.setTextColor(getResources().getColor(R.color.blue1_new_cece));
                complaintOption2.setBackgroundResource(R.drawable.responder_add_money2);
                complaintOption3.setTextColor(getResources().getColor(R.color.blue1_new_cece));
                complaintOption3.setBackgroundResource(R.drawable.responder_add_money2);
                complaintOption4.setTextColor(getResources().getColor(R.color.blue1_new_cece));
                complaintOption4.setBackgroundResource(R.drawable.responder_add_money2);
                complaintOption1.setTextColor(getResources().getColor(R.color.blue1_new_cece));
                complaintOption1.setBackgroundResource(R.drawable.responder_add_money2);
                // Picking this option replaces any earlier choice, since selectedType holds one
                // value only.
                selectedType = complaintOption5.getText().toString();

                inputMethodManager.hideSoftInputFromWindow(complaintInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); //隐藏键盘
                break;

        }
    }


    /**
     * 当退出activity时，隐藏软键盘
     */
    @Override
    public void onPause() {
        // Runs on every pause, not just when the screen is finally left, and does so before the
        // base class's onPause.
        hideSoftKeyboard(complaintInput);
        super.onPause();
    }

    public void postComplaint(View v) {
        // The field is only overwritten when the box has text, so after typing "abc", a failed
        // send and clearing the box, the next send still carries "abc".
        if (!TextUtils.isEmpty(complaintInput.getText().toString()))
            complaintText = complaintInput.getText().toString();

        // A type is required for every target, and this check runs before the free-text rule
        // below.
        if (TextUtils.isEmpty(selectedType)) {
            ToastUtil.show(this, "您还没有选择类型");
            return;
        }

        // Typed text is required only for the 其它原因 option; any other option may be sent with no
        // text, in which case only the option text is sent.
        if (TextUtils.equals("其它原因", selectedType) && TextUtils.isEmpty(complaintText)) {
            ToastUtil.show(this, "您还没有输入理由");
            return;
        }

        switch (complaintType) {
            case "reply":
                // The caller must put a ReplyInfo under "replyInfo" when complain is "reply".
                ReplyInfo replyInfo = (ReplyInfo) intent.getSerializableExtra("replyInfo");
                // The reason is the option text directly followed by the typed text with no
                // separator, e.g. option "A" and text "b" give "Ab".
                ApiClient.getInstance().postReplyComplaint(replyInfo.getAuthorId(), replyInfo.getId(), selectedType + complaintText, new ApiCallback() {
                    @Override
                    public void success(JSONObject response) {
                        Log.d("postReplyComplaint", "success ----- " + response.toString());
                        ToastUtil.show(CommunityComplaintActivity.this, "投诉成功");
                        // finish runs only on success, so a failed send leaves the chosen type and
                        // the typed text on screen for another try.
                        finish();
                    }

                    @Override
                    public void fail(String errorMsg) {
                        ToastUtil.show(CommunityComplaintActivity.this, errorMsg);
                    }

                    // A check response leaves the screen open and shows nothing.
                    @Override
                    public void check(String checkStr) {

                    }
                });
                break;
            case "theme":
                // For "theme" the caller must put a ThreadModel under "stateItem"; its author id
                // and thread id identify what is reported, sent through the same postComplaint
                // call as the default case.
                ThreadModel threadModel = (ThreadModel) intent.getSerializableExtra("stateItem");
                ApiClient.getInstance().postComplaint(threadModel.getAuthorId(), threadModel.getThreadId(), selectedType + complaintText, new ApiCallback() {
                    @Override
                    public void success(JSONObject response) {
                        Log.d("postComplaint", "success ----- " + response.toString());
                        ToastUtil.show(CommunityComplaintActivity.this, "投诉成功");
                        finish();
                    }

                    @Override
                    public void fail(String errorMsg) {
                        ToastUtil.show(CommunityComplaintActivity.this, errorMsg);
                    }

                    @Override
                    public void check(String checkStr) {

                    }
                });
                break;
            default:
                // Any other complain value reads the author and thread ids straight from the
                // "authorId" and "threadId" extras, with the same success and failure handling as
                // above.
                ApiClient.getInstance().postComplaint(getIntent().getStringExtra("authorId"), getIntent().getStringExtra("threadId"), selectedType + complaintText, new ApiCallback() {
                    @Override
                    public void success(JSONObject response) {
                        Log.d("postComplaint", "success ===== " + response.toString());
                        ToastUtil.show(CommunityComplaintActivity.this, "投诉成功");
                        finish();
                    }

                    @Override
                    public void fail(String errorMsg) {
                        ToastUtil.show(CommunityComplaintActivity.this, errorMsg);
                    }

                    @Override
                    public void check(String checkStr) {

                    }
                });
        }
    }
}
