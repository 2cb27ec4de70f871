/*
 * Shows a detail screen that parses a JSON document into five lists and binds each one to its own
 * list view inside a ScrollView, under a banner that asks the user to share once. initView finds
 * the views, creates the adapters and starts LoadDataTask; its background step fills the model
 * fields, and its main-thread step hands them to the adapters. initData decides separately whether
 * the banner shows: a stored flag under SHARE_KEY skips the server check, and otherwise the
 * server's reply either hides the banner or labels it with a platform. A click on the banner
 * shares through that platform, and a successful share stores the flag and reports the share to
 * the server.
 */
package com.valrato.cc.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import astro.engine.DocArray;
import astro.engine.DocLabel;
import astro.engine.StringUtils;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.api.UrlBuilder;
import com.valrato.cc.adapter.AlbdAdapter;
import com.valrato.cc.adapter.ClassicalHtAdapter;
import com.valrato.cc.adapter.ClassicalXtAdapter;
import com.valrato.cc.adapter.HeXiangStarAdapter;
import com.valrato.cc.adapter.TehuiAdapter;
import com.valrato.cc.base.BaseFragment;
import com.valrato.cc.cecehelper.UploadConfig;
import com.valrato.cc.share.ShareBuilder;
import com.valrato.cc.share.ShareType;
import com.valrato.cc.share.SharePlatform;
import com.valrato.cc.share.callback.ShareCallback;
import com.valrato.cc.model.AlbdModel;
import com.valrato.cc.model.ClassicalModel;
import com.valrato.cc.model.HeXiangStarModel;
import com.valrato.cc.util.BitmapUtil;
import com.valrato.cc.util.LogUtil;
import com.valrato.cc.util.PrefsUtil;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc.utils.LoginChecker;
import com.valrato.cc.utils.ShareUtils;
import com.valrato.cc.view.ListViewInScroll;
import com.valrato.cc5.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ClassicalDetailFragment extends BaseFragment {

	/**
	 * Used as the preference key for the shared flag, as the share id sent to the server, and as
	 * the file name of the saved thumbnail.
	 */
	private static final String SHARE_KEY = "gudian";
	private ListViewInScroll xtListView;
	private ListViewInScroll htListView;
	private ListViewInScroll thListView;
	private ListViewInScroll albdListView;
	private ListViewInScroll hxListView;
	private ClassicalXtAdapter xtAdapter;
	private ClassicalHtAdapter htAdapter;
	private TehuiAdapter thAdapter;
	private AlbdAdapter albdAdapter;
	private HeXiangStarAdapter hxAdapter;
	/**
	 * The xt and ht adapters both receive this same list.
	 */
	private List<ClassicalModel> classicalModels;
	private DocArray tehuiArray;
	private List<AlbdModel> albdList;
	private List<HeXiangStarModel> hexiangStars;
	private TextView nullHxText;
	/**
	 * Null until getInstance sets it or createView restores it from the arguments; if it is blank,
	 * parsing is skipped.
	 */
	private String dataJson;
	private RelativeLayout shareLayout;
	private TextView shareText;
	/**
	 * Stays null until the server check replies that no share has been made, and onClick does
	 * nothing while it is null.
	 */
	private String sharePlatform;
	private TextView shareToText;
	private ScrollView rootScroll;

	/**
	 * dataJson is kept in a field and also in the fragment arguments, so a fragment recreated by
	 * the system through the no-arg constructor restores it.
	 */
	public static ClassicalDetailFragment getInstance(String dataJson) {
		ClassicalDetailFragment fragment = new ClassicalDetailFragment();
		fragment.dataJson = dataJson;
		Bundle args = new Bundle();
		args.putString("json", dataJson);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (dataJson == null && getArguments() != null) {
			dataJson = getArguments().getString("json");
		}
		return inflater.inflate(R.layout.classical_detail_activity, container, false);
	}

	@Override
	protected void initView(View view) {
		xtListView = (ListViewInScroll) view.findViewById(R.id.list_view_xt);
		htListView = (ListViewInScroll) view.findViewById(R.id.list_view_ht);
		thListView = (ListViewInScroll) view.findViewById(R.id.list_view_th);
		albdListView = (ListViewInScroll) view.findViewById(R.id.list_view_albd);
		hxListView = (ListViewInScroll) view.findViewById(R.id.list_view_hx);
		shareText = (TextView) view.findViewById(R.id.tv_share);
		shareLayout = (RelativeLayout) view.findViewById(R.id.rl_share);
		shareToText = (TextView) view.findViewById(R.id.tv_share_to);
		rootScroll = (ScrollView) view.findViewById(R.id.root);
		nullHxText = (TextView) view.findViewById(R.id.tv_null_hx);
		xtListView.setEnabled(false);
		htListView.setEnabled(false);
		thListView.setEnabled(false);
		albdListView.setEnabled(false);
		hxListView.setEnabled(false);

		// getDimension returns float pixels, and the int cast truncates them, so 2.75 becomes 2.
		xtListView.setDividerHeight((int) this.getResources().getDimension(R.dimen.y2));
		htListView.setDividerHeight((int) this.getResources().getDimension(R.dimen.y2));
		thListView.setDividerHeight((int) this.getResources().getDimension(R.dimen.y2));
		albdListView.setDividerHeight((int) this.getResources().getDimension(R.dimen.y2));
		hxListView.setDividerHeight((int) this.getResources().getDimension(R.dimen.y2));
		// Must follow the findViewById calls, because setupAdapters attaches adapters to these
		// views and the task later fills them.
		initAdapter();
	}

	@Override
	protected void initData() {
		shareText.setOnClickListener(this);
		// A true result means the flag was already stored and no request was sent, so the callback
		// never runs and the banner is hidden right here.
		if (checkAppShared(new ApiCallback() {
			@Override
			public void success(JSONObject jsonObject) {
				LogUtil.d("classical", "success：----- " + jsonObject.toString());
				activity.dismissDialog();
				// A share value of 1 means the server already has a share recorded; storing the
				// flag lets later visits skip the request.
				if (jsonObject.optInt("share") == 1) {
					activity.dismissDialog();
					shareLayout.setVisibility(View.GONE);
					VdsAgent.onSetViewVisibility(shareLayout, View.GONE);
					PrefsUtil.setBoolean(SHARE_KEY, true);
				} else {
					// The reply's platform is passed through ShareUtils, and the label maps weixin
					// to 微信, sina to 微博 and any other value to QQ.
					sharePlatform = jsonObject.optString("platform");
					sharePlatform = ShareUtils.getSharePlateform(activity, sharePlatform);
					String s = "分享到" + ("weixin".equals(sharePlatform) ? "微信" : "sina".equals(sharePlatform) ? "微博" : "QQ") + " 仅需一次";
					SpannableString sStr = new SpannableString(s);
					sStr.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.grey_text_new_cece)), 0, s.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
					// Every label is 分享到 followed by a two-character name, so indices 3 to 5 cover
					// just the name: in 分享到微信 仅需一次, 微信 sits at 3 and 4 and turns blue over the
					// grey base.
					sStr.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.blue1_new_cece)), 3, 5, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
					shareToText.setText(sStr);
				}
			}

			@Override
			public void fail(String message) {
				ToastUtil.show(activity, message);
				activity.dismissDialog();
				// A request is only sent while the flag is unset, so in the normal flow this test
				// passes and a failed check hides the banner.
				if (!PrefsUtil.getBoolean(SHARE_KEY)) {
					shareLayout.setVisibility(View.GONE);
					VdsAgent.onSetViewVisibility(shareLayout, View.GONE);
				}
			}

			@Override
			public void check(String message) {

			}
		})) {
			activity.dismissDialog();
			shareLayout.setVisibility(View.GONE);
			VdsAgent.onSetViewVisibility(shareLayout, View.GONE);
		}
	}

	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		// tv_share is the only view that initData registers with this listener.
		switch (v.getId()) {
			case R.id.tv_share:
				// WeChat shares the fixed UrlBuilder page to the circle, while QQ and Weibo share
				// the URL built by UploadConfig.
				if ("weixin".equals(sharePlatform)) {
					shareToWeixinCircle(SharePlatform.WEIXIN_CIRCLE, true);
				} else if ("qq".equals(sharePlatform)) {
					shareTo(SharePlatform.QQ);
				} else if ("sina".equals(sharePlatform)) {
				    // Only Weibo is checked for installation; the user gets a toast and no share
				    // is started.
				    if (!LoginChecker.isWeiboInstalled(activity)) {
				        ToastUtil.show(activity, "您尚未安装微博");
				        return;
                    }
					shareTo(SharePlatform.SINA);
				}
				break;
		}
	}

	private void initAdapter() {
		setupAdapters();
		new LoadDataTask().execute();
	}

	/**
	 * Shows the dialog before parsing and dismisses it once the adapters are filled.
	 */
	private class LoadDataTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			activity.showDialog();
		}

		@Override
		protected Void doInBackground(Void... params) {

			LogUtil.d("Async", "DetailAsync start");
			// Runs off the main thread and only writes fields; AsyncTask makes those writes
			// visible to onPostExecute on the main thread.
			parseChartData();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			showResult(result);
		}

		/**
		 * All five adapters receive their data even when parsing was skipped, in which case they
		 * get null.
		 */
		protected void showResult(Void result) {
			super.onPostExecute(result);
			rootScroll.setVisibility(View.VISIBLE);
			VdsAgent.onSetViewVisibility(rootScroll, View.VISIBLE);
			xtAdapter.setData(classicalModels);
			htAdapter.setData(classicalModels);
			thAdapter.setData(tehuiArray);
			albdAdapter.setData(albdList);
			hxAdapter.setData(hexiangStars);
			// The placeholder text replaces the hexiang list when it is null or empty.
			if (hexiangStars == null || hexiangStars.size() == 0) {
				nullHxText.setVisibility(View.VISIBLE);
				VdsAgent.onSetViewVisibility(nullHxText, View.VISIBLE);
			} else {
				nullHxText.setVisibility(View.GONE);
				VdsAgent.onSetViewVisibility(nullHxText, View.GONE);
			}
			activity.dismissDialog();
		}

	}

	private void parseChartData() {
		// With blank input the fields keep their earlier values, which on the first run are null.
		if (StringUtils.isNotBlank(dataJson)) {

			DocLabel docLabel = (DocLabel) DocLabel.parse(dataJson);
			DocArray array = docLabel.getArray("data");
			classicalModels = new ArrayList<ClassicalModel>();
			for (int i = 0; i < array.length(); i++) {
				ClassicalModel classicalModel = new ClassicalModel();
				DocLabel arrayObject = array.getObject(i);
				classicalModel.n = arrayObject.getString("n");
				// The (Integer) casts throw ClassCastException when a value is present but not an
				// Integer, for example a string number.
				classicalModel.h = (Integer) arrayObject.get("h");
				classicalModel.s = arrayObject.getString("s");
				classicalModel.d = (Integer) arrayObject.get("d");
				classicalModel.mm = (Integer) arrayObject.get("mm");
				classicalModel.zs = arrayObject.getString("zs");
				classicalModel.dx = arrayObject.getString("dx");
				classicalModel.ds = arrayObject.getString("ds");
				classicalModel.ben = arrayObject.getString("ben");
				classicalModel.yao = arrayObject.getString("yao");
				classicalModel.shi = arrayObject.getString("shi");
				classicalModel.jie = arrayObject.getString("jie");
				classicalModel.luo = arrayObject.getString("luo");
				classicalModel.xian = arrayObject.getString("xian");
				classicalModel.san = arrayObject.getArray("san");
				classicalModel.score = (Integer) arrayObject.get("score");
				classicalModel.zhu = arrayObject.getArray("zhu");
				classicalModel.sheng = arrayObject.getArray("sheng");
				classicalModel.r = (Integer) arrayObject.get("r");
				classicalModels.add(classicalModel);
			}
			// tehui is passed to its adapter as the raw DocArray, without conversion to models.
			tehuiArray = docLabel.getArray("tehui");
			DocArray albdArray = docLabel.getArray("albd");
			DocArray hexiangArray = docLabel.getArray("hexiang");

			albdList = new ArrayList<AlbdModel>();
			for (int i = 0; i < albdArray.length(); i++) {
				DocLabel arrayObject = albdArray.getObject(i);
				String nameArrays = arrayObject.getString("name");
				String sArrays = arrayObject.getString("s");
				// Here d and m are cast to String, whereas the hexiang entries below read the same
				// keys as Integer.
				String dArrays = (String) arrayObject.get("d");
				String mArrays = (String) arrayObject.get("m");
				AlbdModel model = new AlbdModel();
				model.s = sArrays;
				model.name = nameArrays;
				model.d = dArrays;
				model.m = mArrays;
				albdList.add(model);
			}
			hexiangStars = new ArrayList<HeXiangStarModel>();
			for (int i = 0; i < hexiangArray.length(); i++) {
				DocLabel arrayObject = hexiangArray.getObject(i);
				String starArrays = arrayObject.getString("star");
				String hxArrays = arrayObject.getString("hx");
				String sArrays = arrayObject.getString("s");
				// Unboxing into int throws NullPointerException when the value is missing or null.
				int dArrays = (Integer) arrayObject.get("d");
				int mArrays = (Integer) arrayObject.get("m");
				HeXiangStarModel model = new HeXiangStarModel();
				model.star = starArrays;
				model.hx = hxArrays;
				model.s = sArrays;
				model.d = dArrays;
				model.m = mArrays;
				hexiangStars.add(model);
			}
		}

	}

	/**
	 * Each adapter is attached to its list view before any data exists; showResult fills them
	 * later.
	 */
	private void setupAdapters() {
		xtAdapter = new ClassicalXtAdapter(activity);
		htAdapter = new ClassicalHtAdapter(activity);
		thAdapter = new TehuiAdapter(activity);
		albdAdapter = new AlbdAdapter(activity);
		hxAdapter = new HeXiangStarAdapter(activity);
		xtListView.setAdapter(xtAdapter);
		htListView.setAdapter(htAdapter);
		thListView.setAdapter(thAdapter);
		albdListView.setAdapter(albdAdapter);
		hxListView.setAdapter(hxAdapter);
	}

	/**
	 * 分享到
	 * 
	 * @param platform
	 */
	private void shareTo(SharePlatform platform) {
		// The bundled drawable is saved to a file named by SHARE_KEY so that its path can serve as
		// the thumbnail, and the shared link comes from UploadConfig.
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gudian_share);
		String imagePath = BitmapUtil.saveBitmap(activity, bitmap, SHARE_KEY);
		String shareImageUrl = UploadConfig.getInstance().getShareImageUrl("gudian_share.jpg");
		new ShareBuilder(activity)
                .setPlatform(platform)
                .setShareType(ShareType.WEBURL)
                .withWeb(shareImageUrl).setWebDescription("古典占星")
                .setWebTitle("测测星座")
                .setWebThumbImage(imagePath).setShareCallback(shareCallback).share();
	}

	/**
	 * 微信朋友圈分享到
	 * 
	 * @param weixinCircle
	 */
	private void shareToWeixinCircle(SharePlatform weixinCircle, boolean isCircle) {
		// Saves the same thumbnail as shareTo, then passes the fixed page URL and the image path
		// on to shareWebPage.
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gudian_share);
		String imagePath = BitmapUtil.saveBitmap(activity, bitmap, SHARE_KEY);
		shareWebPage(UrlBuilder.SHARE_PAGE_URL, imagePath, weixinCircle);
	}

	/**
	 * 分享至微信，网页地址固定为 UrlBuilder.SHARE_PAGE_URL
	 * 
	 * @param txt 缩略图路径
	 * @param weixinCircle
	 */
	private void shareWebPage(String imagePath, String txt, SharePlatform weixinCircle) {
		// The link is always UrlBuilder.SHARE_PAGE_URL, and the thumbnail path comes from the
		// second parameter, txt; a NullPointerException is only logged, so no share starts and the
		// user gets no message.
		try {
			new ShareBuilder(activity)
                    .setPlatform(weixinCircle)
                    .setShareType(ShareType.WEBURL)
                    .withWeb(UrlBuilder.SHARE_PAGE_URL).setWebDescription("古典占星")
                    .setWebTitle("测测星座")
                    .setWebThumbImage(txt).setShareCallback(shareCallback).share();
		} catch (NullPointerException e) {
			LogUtil.e("TodayFortune", "null", e.toString());
		}
	}

	/**
	 * Returns true without a request when the flag is stored; otherwise it shows the dialog, sends
	 * the check with the callback, which dismisses the dialog, and returns false.
	 */
	private boolean checkAppShared(ApiCallback callback) {
		if (PrefsUtil.getBoolean(SHARE_KEY)) {
			return true;
		}
		activity.showDialog();
		ApiClient.getInstance().checkAppShare(SHARE_KEY, callback);
		return false;
	}

	/**
	 * Created with the fragment, but it reads shareLayout only when a share result arrives.
	 */
	ShareCallback shareCallback = new ShareCallback() {
		@Override
		public void onSuccess(SharePlatform sharePlatform) {
			super.onSuccess(sharePlatform);
			shareLayout.setVisibility(View.GONE);
			VdsAgent.onSetViewVisibility(shareLayout, View.GONE);
			PrefsUtil.setBoolean(SHARE_KEY, true);
			// The server report only logs its result; the local flag is already stored, so the
			// banner stays hidden even if the report fails.
			ApiClient.getInstance().addAppShare(SHARE_KEY, new ApiCallback() {
				@Override
				public void success(JSONObject jsonObject) {
					LogUtil.i("Ink", "success:" + jsonObject.toString());
				}

				@Override
				public void fail(String message) {
					LogUtil.i("Ink", "faile:" + message);
				}

				@Override
				public void check(String message) {

				}
			});
			activity.dismissDialog();
			ToastUtil.show(activity, "分享成功");
		}

		@Override
		public void onError(SharePlatform sharePlatform, Throwable throwable) {
			super.onError(sharePlatform, throwable);
			// Error and cancel only close the dialog, leaving the banner shown and the flag unset
			// so that the user can share again.
			activity.dismissDialog();
		}

		@Override
		public void onCancel(SharePlatform sharePlatform) {
			super.onCancel(sharePlatform);
			activity.dismissDialog();
		}
	};
}
