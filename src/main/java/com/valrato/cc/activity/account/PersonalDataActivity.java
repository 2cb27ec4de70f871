/*
 * Profile screen that shows the user's avatar and name and lets the user change both. On create
 * the values are read from PrefsUtil only. Tapping the icon row hands off to ImagePicker, and
 * tapping the name row starts ModifyUserNameActivity with request code 8081. Both results come
 * back through onActivityResult. A new avatar key goes to postAvatarKey, which saves it on the
 * server and then in PrefsUtil, while a new name is only shown. Any change sets infoChanged so
 * finish reports result code 1002 to the caller.
 */
package com.valrato.cc.activity.account;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.valrato.cc.api.UrlBuilder;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.activity.astro.ModifyUserNameActivity;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.cecehelper.ImagePicker;
import com.valrato.cc.cecehelper.PageRouter;
import com.valrato.cc.cecehelper.ImageLoader;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc.util.PrefsUtil;
import com.valrato.cc.util.ActivityUtil;
import com.valrato.cc5.R;

import org.json.JSONObject;

public class PersonalDataActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "PersonalDataActivity";
    private ImageView iconView;

    private RelativeLayout nameRow, iconRow;
    /**
     * Set by an upload completion or a returned result, and read only in finish.
     */
    private boolean infoChanged = false;

    private TextView nameText;

    private String userName;
    /**
     * Read from prefs on create and sent with each avatar update.
     */
    private String userId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_data);
        initViews();
        loadUserInfo();
        bindListeners();
    }

    private void bindListeners() {
        nameRow.setOnClickListener(this);
        iconRow.setOnClickListener(this);
    }

    /**
     * Uses stored preferences only, with no network call, so the screen shows whatever was cached
     * at the last login or update.
     */
    private void loadUserInfo() {
        userName = PrefsUtil.var("userName");
        userId = PrefsUtil.var("userId");
        String head = UrlBuilder.getQiniuUserIcon(PrefsUtil.var("iconId"));
        ImageLoader.showImage(iconView, head, 2, null);
        nameText.setText(userName);
    }

    private void initViews() {
        iconView = (ImageView) findViewById(R.id.iv_user_icon);
        nameText = (TextView) findViewById(R.id.tv_user_name);
        nameRow = (RelativeLayout) findViewById(R.id.rl_name);
        iconRow = (RelativeLayout) findViewById(R.id.rl_icon);
        TextView personalDataTitleText = (TextView) findViewById(R.id.tv_app_title);
        personalDataTitleText.setText("个人资料");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_icon:
                ImagePicker.getInstance().selectImageForActivity(PersonalDataActivity.this, 1, 1024);
                break;
            case R.id.rl_name://修改用户名
                ActivityUtil.startActivityForResultSlideInRight(PersonalDataActivity.this, ModifyUserNameActivity.class, 8081);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result, whatever its codes, is passed to ImagePicker.uploadImage first. Its
        // handler runs when an upload completes, and a failed response shows a toast and stops
        // there.
        ImagePicker.getInstance().uploadImage(this, null, requestCode, resultCode, data, "", iconView, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                Log.d(TAG, "complete: key ----- " + key);
                if (!info.isOK()) {
                    ToastUtil.show(PersonalDataActivity.this, "上传失败");
                    return;
                }
                showDialog();
                // Keeps the key up to its first dot, so "abc123.jpg" becomes "abc123", before
                // posting it as the new avatar.
                String subKey = key.substring(0, key.indexOf("."));
                Log.d(TAG, "complete: subKey ===== " + subKey);
                postAvatarKey(subKey);
                infoChanged = true;
            }
        });

        // The 9091/9092 pair carries the key and isSuccess extras. The key is posted as given,
        // without stripping an extension, and only when isSuccess is true.
        if (requestCode == 9091 && resultCode == 9092) {
            infoChanged = true;
            String key = data.getStringExtra("key");
            boolean isSuccess = data.getBooleanExtra("isSuccess", false);
            if (isSuccess) {
                postAvatarKey(key);
            }
        } else if (resultCode == 8082 && requestCode == 8081) {
            infoChanged = true;
            userName = data.getStringExtra("userName");
            nameText.setText(userName);
        }
    }

    /**
     * On success it dismisses the dialog, stores the key as iconId and reloads the icon from the
     * new key. check sends the message to PageRouter's login or bind-phone routing. fail dismisses
     * the dialog and shows the server message.
     */
    private void postAvatarKey(final String key) {
        ApiClient.getInstance().postXxiconImageData(userId, key, new ApiCallback() {
            @Override
            public void success(JSONObject json) {
                Log.d("postXxiconImageData", "success ----- " + json.toString());
                dismissDialog();
                ToastUtil.show(PersonalDataActivity.this, "上传成功");
                PrefsUtil.setvar("iconId", key);
                Log.d("upLoadSelfService", "key ----- " + key);
                ImageLoader.showImage(iconView, UrlBuilder.getQiniuUserIcon(key), 2, null);
            }

            @Override
            public void check(String message) {
                PageRouter.startActivityToLoginOrBindPhone(PersonalDataActivity.this, message);
            }

            @Override
            public void fail(String message) {
                dismissDialog();
                ToastUtil.show(PersonalDataActivity.this, message);
            }
        });
    }

    @Override
    public void finish() {
        // Result 1002 is set only when something changed. Otherwise the activity's default result
        // is left in place.
        if (infoChanged) {
            setResult(1002);
        }
        super.finish();
    }
}
