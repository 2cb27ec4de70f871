/*
 * Shows a share image stored in preferences and offers two share targets. initViews reads a JSON
 * string stored under the current user id, turns it into a ShareInfo, and decodes its base64
 * "img2" field into the bitmap that is both shown and shared. The WEIXIN_CIRCLE button shares that
 * bitmap, while the WEIXIN button shares a web link built from the ShareInfo fields. Every share
 * outcome closes the activity, and finish is overridden to drop the transition animation.
 */
package com.valrato.cc.mvp.chartscore;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.model.ShareInfo;
import com.valrato.cc.share.SharePlatform;
import com.valrato.cc.share.ShareType;
import com.valrato.cc.share.ShareBuilder;
import com.valrato.cc.share.listener.ShareListener;
import com.valrato.cc.share.callback.ShareCallback;
import com.valrato.cc.util.PrefsUtil;
import com.valrato.cc5.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ScoreHomeShareActivity extends BaseActivity implements View.OnClickListener {


	private LinearLayout circleButton;
	private LinearLayout wxButton;
	private ImageView shareImageView;
	private ImageView closeButton;
	private Bitmap shareImageBitmap;
	private ShareInfo shareInfo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_socre_share);

		initViews();
		bindListeners();
	}

	private void initViews() {

		closeButton = findViewById(R.id.iv_score_close);
		shareImageView = findViewById(R.id.iv_score_image);
		circleButton = findViewById(R.id.ll_score_circle);
		wxButton = findViewById(R.id.ll_score_wx);

		// When nothing is stored under this user's key, the image stays empty and shareInfo stays
		// null, so the WEIXIN button does nothing.
		String shareJson = PrefsUtil.var("shareImage:" + PrefsUtil.getUserId());
		if (shareJson != null) {
			try {
				shareInfo = parseShareInfo(new
						JSONObject(shareJson));
				byte[] outputByte = Base64.decode(shareInfo.getBase64Img(), 0);
				shareImageBitmap = BitmapFactory.decodeByteArray(
						outputByte, 0, outputByte.length);
				shareImageView.setImageBitmap(shareImageBitmap);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}


	/**
	 * optString returns an empty string for a missing key, so no ShareInfo field set here is ever
	 * null.
	 */
	private ShareInfo parseShareInfo(JSONObject json) {
		ShareInfo shareInfo = new ShareInfo();
		shareInfo.setTitle(json.optString("title"));
		shareInfo.setContent(json.optString("content"));
		shareInfo.setShareUrl(json.optString("url"));
		shareInfo.setShareIcon(json.optString("big_img"));
		shareInfo.setSmallIcon(json.optString("img"));
		shareInfo.setBase64Img(json.optString("img2"));

		return shareInfo;
	}

	private void bindListeners() {
		circleButton.setOnClickListener(this);
		wxButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_score_close:
				finish();
				break;
			case R.id.ll_score_circle:
				ShareBuilder shareUtilCircle = new ShareBuilder(currentActivity);
				shareUtilCircle.setShareType(ShareType.IMAGE)
						.setPlatform(SharePlatform.WEIXIN_CIRCLE)
						.setInternetCallbackContent("3")
						.setShareCallback(shareListener).withImage(shareImageBitmap)
						.share();
				break;
			case R.id.ll_score_wx:
				// This button needs the parsed ShareInfo for the URL, thumbnail, title and
				// description.
				if (shareInfo != null) {
					ShareBuilder shareUtil = new ShareBuilder(currentActivity);
					shareUtil.setShareType(ShareType.WEBURL)
							.setPlatform(SharePlatform.WEIXIN)
							.setInternetCallbackContent("3")
							.setShareCallback(shareListener)
							.withWeb(shareInfo.getShareUrl())
							.setWebThumbImage(shareInfo.getSmallIcon())
							.setWebTitle(shareInfo.getTitle())
							.setWebDescription(shareInfo.getContent())
							.share();
				}
				break;
			default:
				break;
		}
	}

	/**
	 * 分享回调
	 */
	ShareListener shareListener = new ShareCallback() {
		@Override
		public void onSuccess(SharePlatform share_Media) {
			super.onSuccess(share_Media);
			finish();
		}

		@Override
		public void onError(SharePlatform share_Media, Throwable throwable) {
			super.onError(share_Media, throwable);
			finish();
		}

		@Override
		public void onCancel(SharePlatform share_Media) {
			super.onCancel(share_Media);
			finish();
		}
	};

	@Override
	public void finish() {
		super.finish();
		// Passing 0 and 0 right after super.finish disables the exit transition.
		overridePendingTransition(0, 0);
	}

}
