/*
 * Shows a small card about one user: the name and icon passed in the starting Intent, plus a tag
 * summary fetched from the server for the Intent's userId extra, with the first corner-bracketed
 * segment of that summary recoloured. onCreate sets the layout, looks up the views, binds clicks
 * and only then loads data, because every later step uses the fields that initViews fills. Clicks
 * close the card without an exit animation, open the other-tag page, or open the profile of the
 * same userId.
 */
package com.valrato.cc.activity.live;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.lidroid.xutils.BitmapUtils;
import com.valrato.cc.activity.account.UserInfoActivity;
import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.api.UrlBuilder;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.cecehelper.ItemDbHelper;
import com.valrato.cc.cecehelper.PageRouter;
import com.valrato.cc.cecehelper.ImageLoader;
import com.valrato.cc.util.ActivityUtil;
import com.valrato.cc.util.LogUtil;
import com.valrato.cc.util.PrefsUtil;
import com.valrato.cc5.R;

import org.json.JSONObject;

public class VideoUserTagActivity extends BaseActivity implements View.OnClickListener {
    private TextView tagInfoView;
    private TextView nameView;
    private TextView otherTagView;
    private TextView otherUserView;
    private ImageView closeButton;
    private ImageView iconView;
    private BitmapUtils bitmapUtils;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_user_tag);
        initViews();
        bindClickListeners();
        loadVideoTag();
    }

    private void loadVideoTag() {
        // Name and icon come straight from the Intent extras, so they appear before the tag
        // request returns.
        nameView.setText(getIntent().getStringExtra("userName"));
        ImageLoader.showImage(iconView, getIntent().getStringExtra("userIcon"), 2, null);
        LogUtil.d("qcloud", "userId: " + getIntent().getStringExtra("userId"));
        // Only success changes the view; on check or fail the tag view keeps whatever text the
        // layout gave it.
        ApiClient.getInstance().getVideoTag(getIntent().getStringExtra("userId"), new ApiCallback() {
            @Override
            public void success(JSONObject response) {
                LogUtil.d("qcloud", "userId: " + response.toString());
                // optString returns an empty string when summary is missing, which leaves the view
                // blank and skips the highlighting below.
                String tag = response.optString("summary");
                // The plain summary is set first so it still shows when it has no brackets; the
                // styled version replaces it only when both brackets are found.
                tagInfoView.setText(tag);
                SpannableStringBuilder style = new SpannableStringBuilder(tag);
                // highlight the part between the corner brackets
                if (tag.indexOf("「") != -1 && tag.indexOf("」") != -1) {
                    // The span runs from the first 「 to one past the first 」 because the end index
                    // of setSpan is exclusive; for "ab「cd」e" the indexes are 2 and 5, so
                    // characters 2 to 5, "「cd」", get white text on the highlight colour.
                    style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.white)), tag.indexOf("「"), tag.indexOf("」") + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    style.setSpan(new BackgroundColorSpan(getResources().getColor(R.color.cece_ff7676)), tag.indexOf("「"), tag.indexOf("」") + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    tagInfoView.setText(style);
                }
            }

            @Override
            public void check(String error) {
            }

            @Override
            public void fail(String error) {
            }
        });
    }

    private void initViews() {
        tagInfoView = (TextView) findViewById(R.id.tv_video_tag_info);
        nameView = (TextView) findViewById(R.id.tv_video_name);
        otherTagView = (TextView) findViewById(R.id.tv_video_other_tag);
        otherUserView = (TextView) findViewById(R.id.tv_video_other_user);
        closeButton = (ImageView) findViewById(R.id.iv_video_close);
        iconView = (ImageView) findViewById(R.id.iv_video_icon);
        bitmapUtils = ItemDbHelper.getBitmapUtils(this);
        // TextUtils.equals compares the stored user id with the viewed userId, choosing the
        // own-homepage label on a match and the other-user label otherwise.
        if (TextUtils.equals(PrefsUtil.getUserId(), getIntent().getStringExtra("userId"))) {
            otherUserView.setText("去我主页");
        } else {
            otherUserView.setText("去TA主页");
        }
    }

    private void bindClickListeners() {
        closeButton.setOnClickListener(this);
        otherTagView.setOnClickListener(this);
        otherUserView.setOnClickListener(this);
    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0 for both animations removes the exit transition whenever the card closes
        // through finish, such as from the close button.
        overridePendingTransition(0, 0);
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        // The instrumentation hook runs before the switch, so each click is reported before it is
        // handled.
        VdsAgent.onClick(this, view);
        switch (view.getId()) {
            case R.id.iv_video_close:
                finish();
                break;
            case R.id.tv_video_other_tag:
                PageRouter.go(this, UrlBuilder.OTHER_TAG_PAGE, "");
                break;
            case R.id.tv_video_other_user:
                Intent intent = new Intent(this, UserInfoActivity.class);
                // The profile screen is keyed by the same userId extra used for the tag request,
                // with type set to normal.
                intent.putExtra("id", getIntent().getStringExtra("userId"));
                intent.putExtra("type", "normal");
                ActivityUtil.startActivitySlideInRight(this, intent);
                break;
            default:
                break;
        }
    }
}
