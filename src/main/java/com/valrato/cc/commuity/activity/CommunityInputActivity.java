/*
 * Shows a comment input screen that reads a hint, starting text, a maximum length and a source tag
 * from the launching intent. The user types or picks emoji from a pager, and the emoji button's
 * tag ("0" keyboard, "1" emoji pager) tracks which input is showing. Pressing send, or tapping
 * outside the input area, builds a CommunityInputEvent with the text and the source, posts it on
 * the event bus and closes the screen without animation. onCreate finds the views first, then
 * attaches the listeners and only then loads the intent data, which opens the keyboard.
 */
package com.valrato.cc.commuity.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.instrumentation.Instrumented;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.cecehelper.EventBusHelper;
import com.valrato.cc.cecehelper.ResourceHelper;
import com.valrato.cc.commuity.bean.CommunityInputEvent;
import com.valrato.cc.util.ActivityUtil;
import com.valrato.cc.util.PrefsUtil;
import com.valrato.cc.util.SmileUtils;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc.utils.EmojiManager;
import com.valrato.cc5.R;

import java.lang.reflect.Field;

/**
 *
 * 评论输入
 *
 */
public class CommunityInputActivity extends BaseActivity implements View.OnClickListener, EmojiManager.OnEmojiClickListener {

    private ViewPager emojiPager;
    private EditText inputEditText;
    private ImageView emojiButton;
    private TextView sendButton;
    private View outsideView;
    private InputMethodManager inputMethodManager;

    private String fromSource;
    private int maxTextCount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_community_input);
        // Resize mode shrinks the window above the soft keyboard, so the input row stays in view.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputEditText = (EditText) findViewById(R.id.et_sendmessage);
        emojiPager = (ViewPager) findViewById(R.id.vp_posting_emoji);
        emojiButton = (ImageView) findViewById(R.id.iv_select_emo);
        sendButton = (TextView) findViewById(R.id.btn_send);
        outsideView = findViewById(R.id.view_outside);

        initListeners();
        initData();
    }

    private void hideKeyboard(View view) {
        // Any view attached to this window works here, since only its window token is used.
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Hides the emoji pager and resets the tag so the next emoji-button click opens the pager.
     * Focus is requested first because the keyboard is shown for the focused view, and
     * onEmojiClick inserts only while the field has focus.
     */
    private void showKeyboard(View view) {
        emojiPager.setVisibility(View.GONE);
        emojiButton.setTag("0");
        view.requestFocus();
        inputMethodManager.showSoftInput(view, 0);
    }

    @Override
    protected boolean isLightStatusBar() {
        return false;
    }

    private void initData() {
        // With no limit given, either because there is no intent or the extra is missing, the
        // length check below never fires.
        maxTextCount = Integer.MAX_VALUE;

        EmojiManager.getInstance().initEmojiViewPager(this, emojiPager);
        EmojiManager.getInstance().setOnEmojiClickListener(this);

        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra gives null, which leaves the hint or text empty.
            inputEditText.setHint(intent.getStringExtra("hint"));
            inputEditText.setText(intent.getStringExtra("text"));
            maxTextCount = intent.getIntExtra("max_text_count", Integer.MAX_VALUE);
            fromSource = intent.getStringExtra("from");

            showKeyboard(inputEditText);
        }
    }

    private void initListeners() {
        emojiButton.setOnClickListener(this);
        outsideView.setOnClickListener(this);
        inputEditText.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        inputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Length counts UTF-16 chars. For example, with a limit of 10, an 11th char shows
                // the toast and cuts the text to its first 10 chars. The setText call runs this
                // watcher again, but the length then equals the limit, so it does not loop.
                if (s.toString().length() > maxTextCount) {
                    ToastUtil.show(currentActivity, "最多输入" + maxTextCount + "个字~");
                    inputEditText.setText(s.toString().substring(0, maxTextCount));
                }
            }
        });

    }

    @Override
    public void onEmojiClick(String emoJsonName, Field emoJsonId) {
        // The field's value is read through reflection and cast to String. SmileUtils turns it
        // into text with emoji, which is appended at the end of the field, and only while the
        // field has focus. On IllegalAccessException the trace is printed and nothing is added.
        if (inputEditText.isFocused()) {
            try {
                inputEditText.append(SmileUtils.getSmiledText(CommunityInputActivity.this, (String) emoJsonId.get(emoJsonName)));
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    @Instrumented
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.et_sendmessage:
                showKeyboard(inputEditText);
                emojiButton.setTag("0");

                break;
            case R.id.iv_select_emo:
                // Switching back to the keyboard hides the pager first and gives focus to the
                // text field.
                if ("1".equals(emojiButton.getTag())) {
                    //隐藏表情
                    emojiPager.setVisibility(View.GONE);
                    showKeyboard(inputEditText);
                    emojiButton.setTag("0");
                } else {
                    //显示表情
                    emojiButton.setTag("1");
                    emojiPager.setVisibility(View.VISIBLE);
                    hideKeyboard(emojiPager);
                }

                break;
            case R.id.view_outside:
                // An outside tap still sends the current text, with the reply flag false;
                // receivers use that flag to tell it apart from a real send.
                sendComment(false);
                break;
            case R.id.btn_send:
                // The login check comes before the empty-text check, so a signed-out user sees
                // only the login message.
                if (TextUtils.isEmpty(PrefsUtil.getUserId())) {
                    ToastUtil.show(currentActivity, ResourceHelper.getString(R.string.login_to_reply));
                    return;
                }
                if (TextUtils.isEmpty(inputEditText.getText().toString())) {
                    ToastUtil.show(currentActivity, ResourceHelper.getString(R.string.not_reply));
                    return;
                } else {
                    sendComment(true);
                }
                break;
        }
    }

    @Override
    public void finish() {
        super.finish();

        // Every way of closing goes through here, including sendComment, so the screen always
        // closes without animation.
        ActivityUtil.finishActivityNoAnimation(currentActivity);
    }

    private void sendComment(boolean isReplyClick) {
        CommunityInputEvent inputEvent = new CommunityInputEvent();
        inputEvent.setFrom(fromSource);
        inputEvent.setReply(isReplyClick);
        inputEvent.setText(inputEditText.getText().toString());

        // Posted before finish so that the text is delivered even though the screen is closing.
        EventBusHelper.eventBusPost(inputEvent);

        finish();
    }
}
