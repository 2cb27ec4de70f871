/*
 * Shows whether Weibo and WeChat accounts are bound and lets the user bind an unbound one through
 * third-party authorization. Intent extras supply the existing ids, an optional "type" filter that
 * hides the other row, and an optional message. Both buttons go through PlatformLoginManager with
 * the shared authListener. Weibo results are passed as a message to AuthHandler, which calls
 * userBindWeibo. WeChat results go straight to bindwx, which either posts the profile on the event
 * bus or marks the account bound and records that in the "bindWX" preference. onResume reads that
 * preference again.
 */
package com.valrato.cc.activity.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.cecehelper.EventBusHelper;
import com.valrato.cc.share.PlatformLoginManager;
import com.valrato.cc.share.SharePlatform;
import com.valrato.cc.share.listener.LoginListener;
import com.valrato.cc.share.listener.PlatformAuthListener;
import com.valrato.cc.model.WxBindModel;
import com.valrato.cc.util.PrefsUtil;
import com.valrato.cc.util.StringUtil;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc5.R;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONObject;

/**
 * 绑定第三方账号 此版本只有微信、微博登录
 * 
 */
public class BindUnionAccountActivity extends BaseActivity implements
		View.OnClickListener {
	private RelativeLayout weiboLayout, weixinLayout;
	private TextView weiboStatusText, weixinStatusText;
	/**
	 * Starts as the "weibo" extra and is replaced by the uid after a successful Weibo bind.
	 */
	private String weiboUid;
	/**
	 * Built with this activity when the instance is created; it holds the activity only through a
	 * weak reference.
	 */
	private final AuthHandler handler = new AuthHandler(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_union);
		initViews();
	}

	/**
	 * 初始化布局
	 */
	private void initViews() {
		textView = (TextView) findViewById(R.id.tv_app_title);
		textView.setText("绑定账号");
		weiboLayout = (RelativeLayout) findViewById(R.id.rl_bind_weibo);
		weixinLayout = (RelativeLayout) findViewById(R.id.rl_bind_weixin);
		weiboStatusText = (TextView) findViewById(R.id.tv_bind_weibo);
		weixinStatusText = (TextView) findViewById(R.id.tv_bind_weixin);
		weiboUid = getIntent().getStringExtra("weibo");
		String weixinUid = getIntent().getStringExtra("weixin");
		String type = getIntent().getStringExtra("type");
		// A "type" of "weibo" hides the WeChat row and "weixin" hides the Weibo row; any other
		// value, or none, shows both.
		if (TextUtils.equals(type,"weibo")) {
			weixinLayout.setVisibility(View.GONE);
		} else if(TextUtils.equals(type,"weixin")){
			weiboLayout.setVisibility(View.GONE);
		}
		// A blank id leaves the row clickable; a non-blank id marks it bound and turns clicks off.
		if (StringUtil.isBlank(weiboUid)) {
			weiboStatusText.setText("未绑定");
			weiboLayout.setOnClickListener(this);
		} else {
			weiboStatusText.setTextColor(getResources().getColor(
					R.color.blue1_new_cece));
			weiboStatusText.setText("已绑定");
			weiboLayout.setClickable(false);
		}
		if (StringUtil.isBlank(weixinUid)) {
			weixinStatusText.setText("未绑定");
			weixinLayout.setOnClickListener(this);
		} else {
			weixinStatusText.setTextColor(getResources().getColor(
					R.color.blue1_new_cece));
			weixinStatusText.setText("已绑定");
			weixinLayout.setClickable(false);
		}
		if (!TextUtils.isEmpty(getIntent().getStringExtra("message"))) {
			ToastUtil.show(BindUnionAccountActivity.this,
					getIntent().getStringExtra("message"));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_bind_weibo:
			// Only the Weibo path opens the progress dialog before authorization, which is why
			// onError and onCancel dismiss it only for SINA.
			showDialog();
			bindWeibo();
			break;
		case R.id.rl_bind_weixin:
			bindWeixin();
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// 当微信绑定成功时改变状态
		if (TextUtils.equals(PrefsUtil.var("bindWX"), "true")) {
			weixinStatusText.setText("已绑定");
			weixinStatusText.setTextColor(getResources().getColor(
					R.color.blue1_new_cece));
			weixinLayout.setClickable(false);
		}
	}

	/**
	 * 微信登录
	 */
	private void bindWeixin() {
		MobclickAgent.onEvent(BindUnionAccountActivity.this,
				"weixinlog");
		// currentActivity comes from BaseActivity; the result arrives through authListener.
		PlatformLoginManager.get().getPlatformInfo(currentActivity, SharePlatform.WEIXIN, authListener);
	}

	/**
	 * 微博登录
	 */
	private void bindWeibo() {
		MobclickAgent.onEvent(BindUnionAccountActivity.this,
				"weibolog");
		PlatformLoginManager.get().getPlatformInfo(currentActivity, SharePlatform.SINA, authListener);
	}

	/**
	 * 获取其他平台返回信息
	 */
	PlatformAuthListener authListener = new LoginListener() {
		@Override
		public void onComplete(SharePlatform platform, Map<String, String> data) {
			// SINA results go to AuthHandler as message 302601 carrying the raw data map; every
			// other platform is handled here directly.
			if (platform == SharePlatform.SINA) {
				PrefsUtil.setvar("doc_refresh", "true");
				Message msg = handler.obtainMessage();
				msg.what = 302601;
				msg.obj = data;
				handler.sendMessage(msg);
			} else {
				String nickname = data.get("screen_name");// 用户昵称
				String sex = data.get("gender"); // 用户性别
				String headImgUrl = data.get("profile_image_url"); // 头像路径
				// The "unionid" value is sent as the user's WeChat id and "access_token" is sent
				// in the open-id position.
				final String uid = data.get("unionid"); // 用户标识
				final String openId = data.get("access_token");

				// Only the key names are logged, not their values.
				for (String key : data.keySet()) {
					Log.d("bindwx", "key: " + key);
				}

				ApiClient.getInstance().bindwx(PrefsUtil.var("userId"), uid,
						nickname, sex, headImgUrl, openId, new ApiCallback() {

							@Override
							public void success(JSONObject result) {
								Log.d(("bindwx"),
										"success ----- " + result.toString());
								int status = result.optInt("status");
								// Status 1 posts the WeChat profile on the event bus and leaves
								// this screen as it is; every other status is treated as bound:
								// success toast, event, preference, "LoginSucess" broadcast and
								// row update.
								if (status == 1) {
									WxBindModel wxBindModel = new WxBindModel();
									wxBindModel.setWxUid(uid);
									wxBindModel.setImageUrl(headImgUrl);
									wxBindModel.setSex(sex);
									wxBindModel.setName(nickname);
									wxBindModel.setOpenId(openId);
									EventBusHelper.eventBusPost(wxBindModel);
								} else {
									ToastUtil.show(BindUnionAccountActivity.this,
											"绑定成功");
									EventBusHelper.eventBusPost(EventBusHelper.bindSuccessEvent);
									PrefsUtil.setvar("bindWX", "true");
									Intent speedUpLogin = new Intent();
									speedUpLogin.setAction("LoginSucess");
									sendBroadcast(speedUpLogin);
									PrefsUtil.setvar("doc_refresh", "true");
									weixinStatusText.setText("已绑定");
									weixinStatusText.setTextColor(getResources()
											.getColor(R.color.blue1_new_cece));
									weixinLayout.setClickable(false);
								}
							}

							@Override
							public void fail(String errorMsg) {
								// 网络请求错误
								ToastUtil.show(BindUnionAccountActivity.this,
										errorMsg);
							}

							@Override
							public void check(String data) {
							}
						});
			}
		}

		@Override
		public void onError(SharePlatform platform, Throwable t) {
			// Other platforms get no message here.
			if (platform == SharePlatform.SINA) {
				dismissDialog();
				ToastUtil.show(BindUnionAccountActivity.this, "授权错误");
			}
		}

		@Override
		public void onCancel(SharePlatform platform) {
			if (platform == SharePlatform.SINA) {
				dismissDialog();
				ToastUtil.show(BindUnionAccountActivity.this, "授权错误");
			}
		}
	};

	/**
	 * 授权回调处理
	 */
	final class AuthHandler extends Handler {
		private final WeakReference<BindUnionAccountActivity> activityRef;

		public AuthHandler(BindUnionAccountActivity activity) {
			activityRef = new WeakReference<BindUnionAccountActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 302601:
				// The activity is read from the weak reference at the time the message arrives.
				final BindUnionAccountActivity activity = activityRef.get();
				@SuppressWarnings("unchecked")
				Map<String, String> tempMap = (Map<String, String>) msg.obj;
				// String.valueOf makes an absent key become the text "null" instead of throwing.
				final String uid = String.valueOf(tempMap.get("uid"));
				final String access_token = String.valueOf(tempMap
						.get("access_token"));
				Log.d("wlogin", "uid: ----- " + uid);
				Log.d("wlogin", "token: ----- received");
				// The bind request is sent only when ApiClient.check() passes; otherwise only an
				// error is logged and the dialog stays open.
				if (ApiClient.getInstance().check()) {
					ApiClient.getInstance().userBindWeibo(uid, access_token,
							new ApiCallback() {

								@Override
								public void success(JSONObject result) {
									Log.d("userBindWeibo",
											"success ----- "
													+ result.toString());
									dismissDialog();
									weiboStatusText.setTextColor(getResources()
											.getColor(R.color.blue1_new_cece));
									weiboStatusText.setText("已绑定");
									weiboLayout.setClickable(false);
									// Keeping the new uid lets this screen treat Weibo as bound
									// for the rest of its life.
									weiboUid = uid;
									ToastUtil.show(BindUnionAccountActivity.this,
											result.optString("message"));
								}

								@Override
								public void fail(String errorMsg) {
									// 网络请求错误
									dismissDialog();
									ToastUtil.show(BindUnionAccountActivity.this,
											errorMsg);
								}

								@Override
								public void check(String data) {
								}
							});
				} else {
					Log.e("VALRATO", "系统错误");
				}
				break;
			}
			// Every message, including unhandled ones, is passed on to the base Handler.
			super.handleMessage(msg);
		}

	}
}
