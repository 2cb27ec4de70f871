/*
 * Shows the explanation for one dice result. The result string arrives in the "dataUrl" extra; a
 * DiceView draws it, it is titled locally, and its explanation text is fetched from the server
 * while a dialog is shown. A logged-in user can post a question about the result, and a completed
 * post (result 1002) ends this screen with 3002, which DiceActivity turns into 2016. The share
 * button captures the scrolled content as an image, merges it with two drawables and shares it
 * through ShareBuilder, with shareListener crediting the share and closing the dialog.
 */
package com.valrato.cc.activity.astro;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.activity.community.CommunityPostingActivity;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.cecehelper.PageRouter;
import com.valrato.cc.share.ShareBuilder;
import com.valrato.cc.share.ShareType;
import com.valrato.cc.share.SharePlatform;
import com.valrato.cc.share.callback.ShareCallback;
import com.valrato.cc.model.ShareInfo;
import com.valrato.cc.mvp.responder.ResponderPostingActivity2;
import com.valrato.cc.util.ActivityUtil;
import com.valrato.cc.util.BitmapUtil;
import com.valrato.cc.util.DensityUtil;
import com.valrato.cc.util.LogUtil;
import com.valrato.cc.util.PrefsUtil;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc.view.DiceView;
import com.valrato.cc5.R;

import org.json.JSONException;
import org.json.JSONObject;

public class DiceDetailActivity extends BaseActivity implements View.OnClickListener {

	private String dataUrl;
	private LinearLayout shareLayout;
	private ImageView postImage;
	private TextView detailView;
	private DiceView diceView;
	private RelativeLayout detailContainer;
	/**
	 * Derived from dataUrl by DensityUtil in loadDiceDetail and forwarded to whichever posting
	 * screen onClick opens.
	 */
	private String diceDataString;
	/**
	 * The caller's "from" extra; "comm" selects community posting, and any other value, null
	 * included, selects responder posting.
	 */
	private String fromType;
	private void initViews() {

		diceView = findViewById(R.id.diceView);

		this.detailView = findViewById(R.id.tv_dice_detail);
		this.postImage = findViewById(R.id.iv_question);
		this.postImage.setOnClickListener(this);

		this.detailContainer = findViewById(R.id.rl_dice_detail);
		// 分享按钮
		this.shareLayout = findViewById(R.id.iv_app_add);

		// 设置标题
		TextView title = findViewById(R.id.tv_dice_title);
		title.setVisibility(View.VISIBLE);
		VdsAgent.onSetViewVisibility((View) title, View.VISIBLE);

		textView = findViewById(R.id.tv_app_title);

		this.shareLayout.setVisibility(View.VISIBLE);
		VdsAgent.onSetViewVisibility((View) this.shareLayout, View.VISIBLE);

	}

	private void bindListeners() {
		this.shareLayout.setOnClickListener(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dice_detail);
		fromType = getIntent().getStringExtra("from");
		initViews();
		bindListeners();
		loadDiceDetail();
	}

	private void loadDiceDetail() {
		// Success and fail dismiss this dialog. The check callback routes to login or phone
		// binding without dismissing it, so onPause closes it when that navigation hides the
		// screen.
		showDialog();
		dataUrl = getIntent().getStringExtra("dataUrl");

		diceDataString = DensityUtil.getDiceDataString(getIntent().getStringExtra("dataUrl"));
		textView.setText(DensityUtil.getDiceDataTitle(dataUrl));
		diceView.setDataUrl(dataUrl);
		ApiClient.getInstance().diceDetail(dataUrl, new ApiCallback() {
			@Override
			public void success(JSONObject msg) {
				try {
					// Only the "section" field of the response is shown; if it is missing, the
					// exception is logged and the dialog still closes.
					detailView.setText(msg.getString("section"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				dismissDialog();
			}

			@Override
			public void fail(String msg) {
				dismissDialog();
				ToastUtil.show(DiceDetailActivity.this, msg);
			}

			@Override
			public void check(String msg) {
				PageRouter.startActivityToLoginOrBindPhone(DiceDetailActivity.this, msg);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Dismissing on both resume and pause means no progress dialog stays up after leaving this
		// screen and coming back, for example after the login route from check.
		dismissDialog();
	}

	@Override
	public void onPause() {
		super.onPause();
		dismissDialog();
	}

	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		switch (v.getId()) {
		case R.id.iv_question:
			// Posting needs a stored user id; an empty one shows a toast and returns before any
			// intent is built.
			if (TextUtils.isEmpty(PrefsUtil.getUserId())) {
				ToastUtil.show(this, "登录后才可以发帖哦~");
				return;
			}
			if (TextUtils.equals(fromType, "comm")) {

				Intent intent = new Intent(this, CommunityPostingActivity.class);
				intent.putExtra("groupId", "dice");
				intent.putExtra("title", getIntent().getStringExtra("title"));
				intent.putExtra("dataUrl", dataUrl);
				intent.putExtra("diceDataString", diceDataString);
				intent.putExtra("from", "community");
				ActivityUtil.startActivityForResultSlideInRight(this, intent, 1001);
			} else {
				// Non-community posting also sends minScore 10, as DiceActivity's consult branches
				// do.
				Intent intent = new Intent(this, ResponderPostingActivity2.class);
				intent.putExtra("groupId", "dice");
				intent.putExtra("title", getIntent().getStringExtra("title"));
				intent.putExtra("dataUrl", dataUrl);
				intent.putExtra("diceDataString", diceDataString);
				intent.putExtra("from", fromType);
				intent.putExtra("minScore", 10);
				ActivityUtil.startActivityForResultSlideInRight(this, intent, 1001);
			}
			break;
		case R.id.iv_app_add: // 分享
			share(SHARE_MEDIA.WEIXIN);
			break;
		}
	}

	/**
	 * 接收其他界面返回的数据
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A completed post (1002 on request 1001) ends this screen with 3002, which DiceActivity
		// maps to 2016 for its own caller.
		if (requestCode == 1001 && resultCode == 1002) {
			setResult(3002);
			finish();
		}
	}

	private void share(SHARE_MEDIA media) {
		// Shares the content inside scrollView1 together with a badge drawable and a title
		// drawable.
		shareWithImages(R.drawable.sign_download, R.drawable.page_share_title, R.id.scrollView1, media);
	}
	/**
	 * Every outcome dismisses the dialog. Only success also reports the share through addShareStar
	 * with type "luck", logging failures under the "share_um" tag.
	 */
	ShareCallback shareListener = new ShareCallback() {

		@Override
		public void onSuccess(SharePlatform shareType) {

			super.onSuccess(shareType);
			ApiClient.getInstance().addShareStar("luck", "", new ApiCallback() {
				@Override
				public void success(JSONObject msg) {

				}

				@Override
				public void fail(String msg) {
					LogUtil.d("share_um", msg);
				}

				@Override
				public void check(String msg) {

				}
			});
			dismissDialog();
		}

		@Override
		public void onCancel(SharePlatform shareType) {
			super.onCancel(shareType);
			dismissDialog();
		}

		@Override
		public void onError(SharePlatform shareType, Throwable e) {
			super.onError(shareType, e);
			dismissDialog();
		}

	};


	private void shareWithImages(int badgeBitmapId, int titleBitmapId, int scrollViewId,
			SHARE_MEDIA shareType) {
		// Captures the scroll view through BitmapUtil.getRootBitmap and merges it with the two
		// decoded drawables; the merged bitmap is saved under the name "DiceShare" and its
		// returned path set as the ShareInfo icon.
		Bitmap rootBitmap = BitmapUtil.getRootBitmap(this, scrollViewId);
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), badgeBitmapId);
		Bitmap description = BitmapFactory.decodeResource(getResources(), titleBitmapId);

		Bitmap bitmaps = BitmapUtil.mergeBitmap(this, rootBitmap, bitmap,description );

		ShareInfo stat = new ShareInfo();
		String icon = BitmapUtil.saveBitmap(this, bitmaps, "DiceShare");
		stat.setShareIcon(icon);


		// Sends a merged bitmap of the same three images as an IMAGE share from currentActivity,
		// with shareListener receiving the outcome.
		new ShareBuilder(currentActivity).setShareCallback(shareListener).setShareType(ShareType.IMAGE)
				.withImage(BitmapUtil.mergeBitmap(this, BitmapUtil.getRootBitmap(this, scrollViewId),
						BitmapFactory.decodeResource(getResources(), badgeBitmapId),
						BitmapFactory.decodeResource(getResources(), titleBitmapId)))
				.commonShare();
		dismissDialog();
	}
}
