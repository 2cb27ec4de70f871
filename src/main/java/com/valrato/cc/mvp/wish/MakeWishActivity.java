/*
 * Collects a wish and publishes it: its text, a wish card chosen in VowCardActivity, a letter
 * background chosen in LetterBgActivity and whether to hide the name. Card and background are
 * picked through ActivityUtil with request codes 8801 and 8802. onActivityResult stores the
 * returned values in chooseType, chooseNum and viewType and shows their images. Publishing checks
 * that the trimmed text is not empty and that a card type is set. It then sends all fields to
 * publishWish and, on success, goes to VowActivity.
 */
package com.valrato.cc.mvp.wish;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.cecehelper.ImageLoader;
import com.valrato.cc.util.ActivityUtil;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc5.R;

import org.json.JSONObject;

/**
 * 许愿页面
 */
public class MakeWishActivity extends BaseActivity implements View.OnClickListener{

    private static final String TAG = "MakeWishActivity666";
    private ImageView cardImage;
    private ImageView cardDeleteButton;
    private ImageView selectButton;

    private EditText wishEdit;
    private TextView lengthText, letterBgText, publishText;
    // 是否隐藏名字  1 不隐藏 0 隐藏
    private int hiddenNameFlag = 1;
    /**
     * Tracks the toggle: false pairs with hiddenNameFlag 1, true with 0.
     */
    private boolean hiddenNameSelected = false;
    private LinearLayout noNameLayout;
    private ImageView noNameIcon;
    /**
     * Card number returned by VowCardActivity; it is -1 when the result carries no chooseNum.
     */
    private int chooseNum;
    /**
     * Null or empty means no card is chosen, and submitWish then refuses to publish. Deleting the
     * card resets it to empty.
     */
    private String chooseType;
    // 背景类型
    private int viewType = 1;
    private ImageView bgImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_make_wish);

        initViews();
        bindListeners();
    }


    private void initViews() {
        TextView titleText = (TextView) findViewById(R.id.tv_app_title);
        titleText.setText("立 即 许 愿");
        cardImage = (ImageView) findViewById(R.id.iv_make_wish_card);
        cardDeleteButton = (ImageView) findViewById(R.id.iv_make_wish_card_delete);
        selectButton = (ImageView) findViewById(R.id.iv_make_wish_select);
        bgImage = (ImageView) findViewById(R.id.iv_make_bg);

        wishEdit = (EditText) findViewById(R.id.et_make_wish);
        lengthText = (TextView) findViewById(R.id.tv_wish_length);
        letterBgText = (TextView) findViewById(R.id.tv_make_wish_letter_bg);
        publishText = (TextView) findViewById(R.id.tv_wish_publish);
        noNameLayout = (LinearLayout) findViewById(R.id.ll_make_wish_no_name);
        noNameIcon = (ImageView) findViewById(R.id.iv_make_wish_no_name);
    }

    private void bindListeners() {
        cardDeleteButton.setOnClickListener(this);
        selectButton.setOnClickListener(this);
        noNameLayout.setOnClickListener(this);
        letterBgText.setOnClickListener(this);
        publishText.setOnClickListener(this);

        wishEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(wishEdit.getText().toString())) {
                    // Shows the current length out of 80; typing "hello" shows 5/80. The count
                    // includes spaces, since the text is not trimmed here.
                    lengthText.setText(wishEdit.getText().toString().length() + "/80");
                }else {
                    lengthText.setText("0/80");
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 8801 with result 8811 comes from the card page; any other pairing, such as a
        // cancelled return, is ignored here.
        if (requestCode == 8801 && resultCode == 8811) {

            chooseNum = data.getIntExtra("chooseNum", -1);
            chooseType = data.getStringExtra("chooseType");
            String chooseUrl = data.getStringExtra("chooseUrl");
            Log.d(TAG, "onActivityResult: chooseType ---" + chooseType);
            Log.d(TAG, "onActivityResult: chooseNum ---" + chooseNum);
            Log.d(TAG, "onActivityResult: chooseUrl ---" + chooseUrl);
            // An empty chooseType means the card page returned no card, so the select button is
            // shown again instead of an image.
            if (!TextUtils.isEmpty(chooseType)) {
                selectButton.setVisibility(View.GONE);
                cardImage.setVisibility(View.VISIBLE);
                cardDeleteButton.setVisibility(View.VISIBLE);
                ImageLoader.showImage(cardImage, chooseUrl);
            }else {
                selectButton.setVisibility(View.VISIBLE);
                cardImage.setVisibility(View.GONE);
                cardDeleteButton.setVisibility(View.GONE);
            }
        }

        if (requestCode == 8802 && resultCode == 8812) {
            viewType = data.getIntExtra("viewType", 1);
            String viewUrl = data.getStringExtra("viewUrl");
            Log.d(TAG, "onActivityResult: viewType --- " + viewType);
            Log.d(TAG, "onActivityResult: viewUrl --- " + viewUrl);
            // viewType is already stored even when viewUrl is empty; in that case the shown
            // background stays as it was.
            if (!TextUtils.isEmpty(viewUrl)) {
                ImageLoader.showImage(bgImage, viewUrl);
            }
        }
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        switch (viewId) {
            case R.id.iv_make_wish_card_delete:
                cardImage.setVisibility(View.GONE);
                cardDeleteButton.setVisibility(View.GONE);
                selectButton.setVisibility(View.VISIBLE);
                // Clearing chooseType makes submitWish ask for a card again. chooseNum keeps its
                // old value but is not sent until a new card is chosen.
                chooseType = "";
                break;

            case R.id.iv_make_wish_select:
                Intent vowCardIntent = new Intent(MakeWishActivity.this, VowCardActivity.class);
                vowCardIntent.putExtra("from", "MakeWishActivity");
                // Request code 8801 is the one onActivityResult checks for the card result.
                ActivityUtil.startActivityForResultSlideInRight(MakeWishActivity.this, vowCardIntent,8801);
                break;

            case R.id.ll_make_wish_no_name:
                if (hiddenNameSelected) {
                    noNameIcon.setImageResource(R.drawable.wish_hiddenname_selected);
                    hiddenNameFlag = 1;
                    hiddenNameSelected = false;
                }else {
                    noNameIcon.setImageResource(R.drawable.wish_hiddenname_not_selected);
                    hiddenNameFlag = 0;
                    hiddenNameSelected = true;
                }
                break;

            case R.id.tv_make_wish_letter_bg:
                // Opens the background picker under request code 8802, which onActivityResult
                // matches with result 8812.
                ActivityUtil.startActivityForResultSlideInRight(MakeWishActivity.this, LetterBgActivity.class,8802);
                break;

            case R.id.tv_wish_publish:
                // Because of the trim, whitespace-only text counts as empty.
                if (TextUtils.isEmpty(wishEdit.getText().toString().trim())) {
                    ToastUtil.show(MakeWishActivity.this, "许愿内容不能为空哦~");
                }else {
                    submitWish();
                }
                break;
        }
    }

    private void submitWish() {

        if (TextUtils.isEmpty(chooseType)) {
            ToastUtil.show(MakeWishActivity.this, "请选择许愿卡");
            return;
        }

        // The text is trimmed again here, so leading and trailing spaces are never published.
        ApiClient.getInstance().publishWish(viewType, chooseType, chooseNum,
                wishEdit.getText().toString().trim(),
                hiddenNameFlag,
                new ApiCallback() {
                    @Override
                    public void check(String msg) {

                    }

                    @Override
                    public void success(JSONObject obj) {
                        Log.d(TAG, "publishWish success: --- " + obj.toString());
                        ToastUtil.showCenter(MakeWishActivity.this, "心愿发布成功");
                        Intent intent = new Intent(MakeWishActivity.this, VowActivity.class);
                        intent.putExtra("from", "MakeWishActivity");
                        // With FLAG_ACTIVITY_CLEAR_TOP, if VowActivity is already in the task, the
                        // activities above it, this one included, are finished and it is brought
                        // forward.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        ActivityUtil.startActivitySlideInRight(MakeWishActivity.this, intent, true);
                    }

                    @Override
                    public void fail(String error) {
                        ToastUtil.show(MakeWishActivity.this, error);
                    }
                });
    }
}
