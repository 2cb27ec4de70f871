/*
 * Shows the current user's friends ranked by score, with a header row for the user, and shares a
 * web link to the WEIXIN or WEIXIN_CIRCLE platform. onCreate calls initViews, loadData and
 * bindListeners in that order. initViews has to run first because loadData fills the header views
 * and sets the adapter. The success callback in loadData stores the share fields that
 * shareToPlatform reads and the friends list that item clicks index into. A loading dialog is
 * shown before the request and dismissed after the response, on failure, on resume and after each
 * share outcome.
 */
package com.valrato.cc.activity.astro;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.valrato.cc.adapter.DecryptFriendAdapter;
import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.api.UrlBuilder;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.cecehelper.ItemDbHelper;
import com.valrato.cc.share.SharePlatform;
import com.valrato.cc.share.ShareType;
import com.valrato.cc.share.ShareBuilder;
import com.valrato.cc.share.callback.ShareCallback;
import com.valrato.cc.model.DecryptFriend;
import com.valrato.cc.util.ActivityUtil;
import com.valrato.cc.util.LogUtil;
import com.valrato.cc.util.PrefsUtil;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc5.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DecryptFriendCircleActivity extends BaseActivity implements View.OnClickListener {


    private ListView listView;
    private DecryptFriendAdapter adapter;
    /**
     * Stays null until the first successful response, and each response replaces it; item clicks
     * read it at position - 1 to skip the header row.
     */
    private List<DecryptFriend> friends;
    private BitmapUtils imageLoader;
    private ImageView iconView;
    private TextView nameText;
    private TextView countText;
    /**
     * Back presses, taps on this overlay and a successful share all hide it.
     */
    private RelativeLayout shareLayout;

    private TextView shareButton;
    private RelativeLayout emptyLayout;
    private TextView emptyShareText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_decrypt_friend_circlre);
        initViews();
        loadData();
        bindListeners();
    }

    private void initViews() {
        titleView = (TextView) this.findViewById(R.id.tv_app_title);
        titleView.setText("解密朋友圈");
        listView = (ListView) findViewById(R.id.lv_decrypt_score);
        shareButton = (TextView) findViewById(R.id.tv_decrypt_share);
        // Inflated without a parent because the ListView takes it as a header; the header takes
        // list position 0, so item positions are shifted by one.
        View view = LayoutInflater.from(this).inflate(R.layout.item_decryp_header, null);
        nameText = (TextView) view.findViewById(R.id.tv_header_decrypt_name);
        countText = (TextView) view.findViewById(R.id.tv_header_decrypt_count);
        iconView = (ImageView) view.findViewById(R.id.iv_header_decrypt_icon);
        shareLayout = (RelativeLayout) findViewById(R.id.rl_share_decrypt);
        circleLayout = (LinearLayout) findViewById(R.id.ll_share_circle);
        weixinLayout = (LinearLayout) findViewById(R.id.ll_share_weixin);
        // The header is added before loadData sets the adapter, which older ListView versions
        // require.
        listView.addHeaderView(view);
        emptyLayout = (RelativeLayout) findViewById(R.id.rl_more_empty);
        emptyShareText = (TextView) findViewById(R.id.tv_empty_share);
        adapter = new DecryptFriendAdapter(this, 2);
        // Loader whose placeholder image is empty_photo until the header icon arrives.
        imageLoader = ItemDbHelper.getBitmapUtils(this, R.drawable.empty_photo);
    }

    private void loadData() {

        listView.setAdapter(adapter);
        showDialog();
        ApiClient.getInstance().getDecrypt(0L, new ApiCallback() {
            @Override
            public void success(JSONObject json) {
                LogUtil.d("decrypt", json.toString());
                // A fresh list is built on each response rather than appended to the previous one.
                friends = new ArrayList<DecryptFriend>();
                try {
                    // optString returns an empty string for a missing key, so after any response
                    // userIcon is non-null and the fallback in shareToPlatform applies only before
                    // a response has arrived.
                    userId = json.optString("username");
                    userIcon = json.optString("usericon");
                    shareUrl = json.optString("share_url");
                    shareText = json.optString("share_text");
                    shareTitle = json.optString("share_title");
                    // getString throws JSONException if "username" is missing, which skips the
                    // list, count and visibility updates, but the dialog is still dismissed below.
                    nameText.setText(json.getString("username"));
                    imageLoader.display(iconView, json.getString("usericon"), new BitmapLoadCallBack<ImageView>() {
                        @Override
                        public void onLoadCompleted(ImageView imageView, String url, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
                            // Only a successful load gets the round image animation; on failure
                            // the ImageView keeps whatever it had.
                            ItemDbHelper.setDefaultRoundImageAnimation(imageView, bitmap);
                        }

                        @Override
                        public void onLoadFailed(ImageView imageView, String url, Drawable errorImage) {
                        }
                    });
                    // A missing "sort" array also throws, leaving the header name set but the list
                    // and counts untouched.
                    JSONArray jsonArray = json.getJSONArray("sort");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        DecryptFriend friend = new DecryptFriend();
                        friend.setScore(jsonObject.optString("score"));
                        friend.setId(jsonObject.optString("id"));
                        friend.setIcon(jsonObject.optString("icon"));
                        friend.setSex(jsonObject.optString("sex"));
                        friend.setName(jsonObject.optString("name"));
                        friend.setContent(jsonObject.optString("mark"));
                        friends.add(friend);
                        // Runs once per element with the same list; with an empty array the
                        // adapter is never handed the list.
                        adapter.setData(friends);
                    }
                    // With no friends the empty layout replaces the list and the share button, and
                    // its own share text becomes the way to share.
                    if (friends.size() == 0) {
                        emptyLayout.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                        shareButton.setVisibility(View.GONE);
                    } else {
                        emptyLayout.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        shareButton.setVisibility(View.VISIBLE);
                    }
                    // Shows the number of parsed entries, for example three entries give "3".
                    countText.setText(friends.size() + "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Placed outside the try so the dialog closes even when parsing fails partway.
                dismissDialog();
            }

            @Override
            public void fail(String json) {
                dismissDialog();
                // The failure string from the callback is shown to the user as a toast.
                ToastUtil.show(DecryptFriendCircleActivity.this, json);
            }

            @Override
            public void check(String version) {

            }
        });
    }

    //分享
    private String userId;
    /**
     * Also passed to the comparison screen as item1icon, so it is empty if the response had no
     * "usericon".
     */
    private String userIcon;
    private String shareUrl;
    private String shareText;
    private String shareTitle;
    private LinearLayout circleLayout;
    private LinearLayout weixinLayout;


    private void bindListeners() {
        shareButton.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        circleLayout.setOnClickListener(this);
        weixinLayout.setOnClickListener(this);

        emptyShareText.setOnClickListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position 0 is the header view
                if (position > 0) {
                    Intent intent = new Intent(DecryptFriendCircleActivity.this, ConnectScoreActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("type", "user");
                    // The first side's id comes from saved preferences, not from the username in
                    // the response.
                    bundle.putString("item1Id", PrefsUtil.getUserId());
                    bundle.putString("item2Id", friends.get(position - 1).getId());
                    bundle.putString("item2name", friends.get(position - 1).getName());

                    bundle.putString("item1icon", userIcon);
                    bundle.putString("item2icon", friends.get(position - 1).getIcon());
                    bundle.putBoolean("decrypt", true);
                    bundle.putBoolean("isCheck", true);
                    bundle.putString("score", friends.get(position - 1).getScore());
                    intent.putExtra("bundle", bundle);
                    ActivityUtil.startActivitySlideInRight(DecryptFriendCircleActivity.this, intent);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Closes any loading dialog still showing when the screen comes back, for example after
        // returning from a share screen.
        dismissDialog();
    }

    @Override
    public void onBackPressed() {
        // The first back press only closes the share overlay; a second one leaves the screen.
        if (shareLayout.getVisibility() == View.VISIBLE) {
            shareLayout.setVisibility(View.GONE);
        } else {
            super.onBackPressed();

        }
    }

    /**
     * Each outcome closes the dialog, but only a successful share also hides the share overlay.
     */
    ShareCallback shareCallback = new ShareCallback() {
        @Override
        public void onSuccess(SharePlatform sharePlatform) {
            super.onSuccess(sharePlatform);
            shareLayout.setVisibility(View.GONE);
            dismissDialog();
        }

        @Override
        public void onError(SharePlatform sharePlatform, Throwable throwable) {
            super.onError(sharePlatform, throwable);
            dismissDialog();
        }

        @Override
        public void onCancel(SharePlatform sharePlatform) {
            super.onCancel(sharePlatform);
            dismissDialog();
        }
    };


    private void shareToPlatform(SharePlatform platform) {
        // Only applies before a response has set userIcon, as described at the optString call
        // above.
        if (userIcon == null) {
            userIcon = UrlBuilder.getQiniuUserIcon("cecelogo");
        }
        // A NullPointerException thrown while building or sending the share is logged and nothing
        // else happens.
        try {
            new ShareBuilder(currentActivity).setShareType(ShareType.WEBURL)
                    .setPlatform(platform)
                    .setShareCallback(shareCallback)
                    .withWeb(shareUrl)
                    .setWebDescription(shareText)
                    .setWebTitle(shareTitle)
                    .setWebThumbImage(userIcon)
                    .share();
        } catch (NullPointerException e) {
            LogUtil.e("TodayFortune", "null", e.toString());
        }
    }

    @Override
    public void onClick(View v) {
        // The main share button and the empty-state text both share straight to WEIXIN_CIRCLE, the
        // same target as the circle entry in the overlay.
        switch (v.getId()) {
            case R.id.tv_decrypt_share:
            case R.id.tv_empty_share:
                shareToPlatform(SharePlatform.WEIXIN_CIRCLE);
                break;
            case R.id.rl_share_decrypt:
                shareLayout.setVisibility(View.GONE);
                break;
            case R.id.ll_share_weixin:
                shareToPlatform(SharePlatform.WEIXIN);
                break;
            case R.id.ll_share_circle:
                shareToPlatform(SharePlatform.WEIXIN_CIRCLE);
                break;
        }
    }
}
