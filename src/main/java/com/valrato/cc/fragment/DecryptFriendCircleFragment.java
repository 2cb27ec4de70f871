/*
 * Shows a ranked list of friends' scores fetched page by page, with a header holding up to three
 * top entries, a row count and a share button, plus flows for binding a Weixin account and
 * sharing. initView builds the views and calls loadData(1); the response goes through bindData,
 * which stores the user, share and bind fields, then fillFriendList, which appends rows to
 * friendList and hands it to the adapter. Pull-to-refresh reloads page 1 and load-more asks for
 * the next page. Row taps and the share button check login, profile and bindWx in that order
 * before opening the comparison screen or the share panel. Binding goes from loginListener to
 * bindwx and back through EventBus, to onWxBingEvent (rebind prompt) or onWxBindEvent (reload).
 */
package com.valrato.cc.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.Analytics;
import com.valrato.cc.api.UrlBuilder;
import com.valrato.cc.activity.account.UserLoginForWxActivity;
import com.valrato.cc.activity.astro.AddDocActivity;
import com.valrato.cc.activity.astro.ConnectScoreActivity;
import com.valrato.cc.activity.astro.DecryptFriendTopActivity;
import com.valrato.cc.adapter.DecryptFriendAdapter;
import com.valrato.cc.base.BaseFragment;
import com.valrato.cc.share.PlatformLoginManager;
import com.valrato.cc.share.SharePlatform;
import com.valrato.cc.share.ShareType;
import com.valrato.cc.share.ShareBuilder;
import com.valrato.cc.share.listener.LoginListener;
import com.valrato.cc.share.callback.ShareCallback;
import com.valrato.cc.cecehelper.EventBusHelper;
import com.valrato.cc.cecehelper.EventTracker;
import com.valrato.cc.cecehelper.ItemDbHelper;
import com.valrato.cc.model.DecryptFriend;
import com.valrato.cc.model.WxBindModel;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc.util.PrefsUtil;
import com.valrato.cc.util.LogUtil;
import com.valrato.cc.util.ActivityUtil;
import com.valrato.cc.utils.LoginChecker;
import com.valrato.cc.view.SwipeRefreshWithLoadMoreLayout;
import com.valrato.cc.view.MessageDialog;
import com.valrato.cc5.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 到分好友圈碎片
 * Use the {@link DecryptFriendCircleFragment#getInstance} factory method to
 * create an instance of this fragment.
 */
public class DecryptFriendCircleFragment extends BaseFragment {

	private LinearLayout circleShareLayout;
	private LinearLayout weixinShareLayout;
	private RelativeLayout shareLayout;
	private RelativeLayout bindLayout;
	private TextView configView;

	private TextView shareButton;
	/**
	 * Rows shown in the list: replaced by a new empty list when page 1 is requested and appended
	 * to by every later page.
	 */
	private List<DecryptFriend> friendList;

	private ListView scoreListView;
	private View headerView;
	private TextView headerCountView;
	private DecryptFriendAdapter adapter;
	/**
	 * Last requested page, counting from 1; load-more increments it before the request, and
	 * refresh or a bind event resets it to 1.
	 */
	private int pageIndex = 1;
	private int listType = 1;//1：默认列表,2：仅显示排行榜
	/**
	 * Server "bindwx" value; -1 means no Weixin binding and blocks scoring and sharing. It starts
	 * at -1, so taps before the first response lead to the bind prompt.
	 */
	private int bindWx = -1;
	private TextView nameView1, nameView2, nameView3;
	private ImageView avatarView1, avatarView2, avatarView3;
	private LinearLayout topLayout, topLayout1, topLayout2, topLayout3;
	private SwipeRefreshWithLoadMoreLayout refreshLayout;
	/**
	 * Server "count_sort"; the top area opens the ranking screen only when it is above 0.
	 */
	private int countSort;
	/**
	 * These user and share fields are overwritten by every successful response and read by the
	 * item click and shareToPlatform.
	 */
	private String weixinUid;
	private String shareTitle;
	private String shareText;
	private String shareUrl;
	private String userIcon;
	private String userName;
	private MessageDialog dialog;
	private ImageView friendShareImage;
	private String shareImageUrl;
	private com.lidroid.xutils.BitmapUtils imageLoader;
	private com.lidroid.xutils.BitmapUtils imageLoaderPlain;
	private int screenWidth;
	private int screenHeight;
	/**
	 * Makes sure the fade-in layout animation is installed only on the first successful response.
	 */
	private boolean animationPlayed = false;

	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (getArguments() != null) {
			// The argument written by getInstance wins over the field default, so a recreated
			// fragment keeps its list type; with no arguments it stays 1.
			listType = getArguments().getInt("listType", listType);
		}
		return inflater.inflate(R.layout.fragment_decrypt_friend_circlre,
				container, false);
	}

	public static DecryptFriendCircleFragment getInstance(int type) {

		DecryptFriendCircleFragment fragment = new DecryptFriendCircleFragment();
		fragment.listType = type;
		switch (type) {
			case 1:
			case 2:
				break;
			// Type 3 is stored as 1 and then falls through to default, so getInstance(3) shows the
			// default list; any other value, e.g. 5, is kept and matches neither branch in
			// initView, so no header or title is set.
			case 3:
				fragment.listType = 1;
			default:
				break;
		}
		// Kept in the arguments too, so a fragment restored after recreation shows the same list.
		Bundle args = new Bundle();
		args.putInt("listType", fragment.listType);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Receives the WxBindModel posted by loginListener when bindwx returns status 1; the progress
	 * dialog shown here stays up until the user answers the rebind prompt.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onWxBingEvent(final WxBindModel model) {
		// 把和原来绑定的解了
		activity.showDialog();
		EventBusHelper.whichRecive(getClass().toString());
		showChangeWxDialog(model);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onWxBindEvent(String key) {
		EventBusHelper.whichRecive(getClass().toString());
		// Only BIND_WX_SUCCESS reloads; pageIndex is reset so the next load-more asks for page 2.
		if (TextUtils.equals(EventBusHelper.BIND_WX_SUCCESS, key)) {
			loadData(1);
			pageIndex = 1;
		}
	}

	/**
	 * The button labelled 取消 only closes both dialogs; the one labelled 确定 sends the model's
	 * Weixin data to getUnBuindWx and reloads page 1 when the status is 1.
	 */
	private void showChangeWxDialog(final WxBindModel model) {
		dialog = new MessageDialog(activity)
				.setTitle("确定更换微信绑定账号吗？")
				.setMessage("你的微信已被绑定到其它测测账号，请问需要换绑到这个账号并解绑另一个账号吗？")
				.setPositiveButton("取消", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						activity.dismissDialog();
					}
				})
				.setNegativeButton("确定", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						ApiClient.getInstance().getUnBuindWx(PrefsUtil.getUserId(), model.getWxUid(), model.getName(), model.getSex(), model.getImageUrl(), model.getOpenId(), new ApiCallback() {
							@Override
							public void success(JSONObject response) {
								activity.dismissDialog();
								if (response.optInt("status") == 1) {
									ToastUtil.show(activity, "绑定成功");
									loadData(1);
								} else {
									ToastUtil.show(activity, "绑定失败");
								}
							}

							@Override
							public void fail(String message) {
								activity.dismissDialog();
								ToastUtil.show(activity, message);
							}

							@Override
							public void check(String message) {

							}
						});
					}
				});
		dialog.show();
	}

	/**
	 * Type 1 opens AddDocActivity in self mode with request code 1101, as startAddDoc does; type 2
	 * starts the Weixin login; any other type only closes the dialog.
	 */
	private void showConfirmDialog(final String title, final String message, final int type) {
		dialog = new MessageDialog(activity).setTitle(title)
				.setMessage(message)
				.setPositiveButton("取消", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				})
				.setNegativeButton("确定", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						if (type == 1) {
							// 添加档案
							Intent intent = new Intent(activity, AddDocActivity.class);
							intent.putExtra("selfMode", true);
							ActivityUtil.startActivityForResultSlideInRight(activity, intent, 1101);
						} else if (type == 2) {
							// 微信绑定
							activity.showDialog();
							loginWithWeixin();
						}
					}
				});
		dialog.show();
	}

	private void loginWithWeixin() {
		MobclickAgent.onEvent(activity, "weixinlog");
		Log.d("xlogin", "oneClickLoginWeixin");
		// The user info arrives asynchronously in loginListener.onComplete.
		PlatformLoginManager.get().getPlatformInfo(getActivity(),
				SharePlatform.WEIXIN, loginListener);
	}

	@Override
	protected void initView(View view) {
		// Header views are added before setAdapter further down, which older ListView versions
		// require.
		scoreListView = (ListView) view.findViewById(R.id.lv_decrypt_score);
		headerView = LayoutInflater.from(activity).inflate(
				R.layout.item_decryp_header2, scoreListView, false);
		headerCountView = (TextView) headerView
				.findViewById(R.id.tv_header_decrypt_count);
		// Hidden until the first successful response, which makes it visible.
		headerView.setVisibility(View.GONE);
		topLayout = (LinearLayout) headerView.findViewById(R.id.ll_circle_top);
		topLayout1 = (LinearLayout) headerView
				.findViewById(R.id.ll_circle_top_1);
		topLayout2 = (LinearLayout) headerView
				.findViewById(R.id.ll_circle_top_2);
		topLayout3 = (LinearLayout) headerView
				.findViewById(R.id.ll_circle_top_3);

		nameView1 = (TextView) headerView.findViewById(R.id.tv_circle_top_1);
		nameView2 = (TextView) headerView.findViewById(R.id.tv_circle_top_2);
		nameView3 = (TextView) headerView.findViewById(R.id.tv_circle_top_3);

		avatarView1 = (ImageView) headerView.findViewById(R.id.iv_circle_top_1);
		avatarView2 = (ImageView) headerView.findViewById(R.id.iv_circle_top_2);
		avatarView3 = (ImageView) headerView.findViewById(R.id.iv_circle_top_3);

		shareButton = (TextView) headerView
				.findViewById(R.id.tv_decrypt_share);
		circleShareLayout = (LinearLayout) view
				.findViewById(R.id.ll_share_circle);
		weixinShareLayout = (LinearLayout) view
				.findViewById(R.id.ll_share_weixin);
		refreshLayout = (SwipeRefreshWithLoadMoreLayout) view
				.findViewById(R.id.ptrf_layout);

		friendShareImage = (ImageView) view.findViewById(R.id.iv_friend_share);
		shareLayout = (RelativeLayout) view
				.findViewById(R.id.rl_decrypt_share);
		bindLayout = (RelativeLayout) view
				.findViewById(R.id.rl_decrypt_bind);
		configView = (TextView) view.findViewById(R.id.tv_decrypt_config);
		adapter = new DecryptFriendAdapter(activity, listType);


		// 获得屏幕的宽和高
		WindowManager wm = activity.getWindowManager();
		// The screen size is sent with each getDecrypt2 request.
		screenWidth = wm.getDefaultDisplay().getWidth();
		screenHeight = wm.getDefaultDisplay().getHeight();

		TextView titleTextView = (TextView) view.findViewById(R.id.tv_app_title);

		LogUtil.d("DecryptFriend", "type: ----- " + this.listType);
		if (this.listType == 1) {
			scoreListView.addHeaderView(headerView);
			titleTextView.setText("揭秘朋友圈");
			View backView = view.findViewById(R.id.ll_app_back);
			backView.setVisibility(View.INVISIBLE);
		} else if (this.listType == 2) {
			// An empty header keeps row positions starting at 1, so the position - 1 indexing in
			// the item click also holds for the ranking-only list.
			scoreListView.addHeaderView(new View(activity));
			titleTextView.setText("排行榜");
			View backView = view.findViewById(R.id.ll_app_back);
			backView.setVisibility(View.VISIBLE);
		}

		// When hosted by DecryptFriendTopActivity the back button is shown even for type 1,
		// overriding the hide above.
		if(activity instanceof DecryptFriendTopActivity){
			View backView = view.findViewById(R.id.ll_app_back);
			backView.setVisibility(View.VISIBLE);
		}

		scoreListView.setAdapter(adapter);
		imageLoader = ItemDbHelper.getBitmapUtils(activity, R.drawable.empty_photo);
		imageLoaderPlain = ItemDbHelper.getBitmapUtils(activity);
		// Needed for the two @Subscribe handlers; onDestroy unregisters.
		EventBusHelper.register(this);
		// Exists before any response so the bounds check in the item click always has a list.
		friendList = new ArrayList<DecryptFriend>();
		PrefsUtil.var("appCircle");
		loadData(1);
		Analytics.sendEventEmptyBody(activity, "进入打分页面");
	}

	/**
	 * Only calls the base method and hides the progress dialog; the network fetch is in
	 * loadData(int).
	 */
	@Override
	protected void loadData() {
		super.loadData();
		activity.dismissDialog();
	}

	private void bindData(JSONObject obj, int currIndex) {

		LogUtil.d("setData", " ----- " + obj.toString());
		// optInt yields 0 and optString "" for missing keys, so a response without "bindwx" counts
		// as bound.
		bindWx = obj.optInt("bindwx");
		countSort = obj.optInt("count_sort");
		userName = obj.optString("username");
		userIcon = obj.optString("usericon");
		shareUrl = obj.optString("share_url");
		shareText = obj.optString("share_text");
		shareTitle = obj.optString("share_title");
		weixinUid = obj.optString("weixinUid");
		shareImageUrl = obj.optString("share_img");

		imageLoaderPlain.display(friendShareImage, shareImageUrl);

		// The bind prompt appears at most once: it needs a logged-in user, and the stored
		// "isDecryptBind" flag keeps it from showing again.
		if (bindWx == -1) {
			if (!PrefsUtil.getBoolean("isDecryptBind")) {
				if (LoginChecker.checkIsLogin()) {
					bindLayout.setVisibility(View.VISIBLE);
					PrefsUtil.setBoolean("isDecryptBind", true);
				}
			}
		} else {
			bindLayout.setVisibility(View.GONE);
		}

		fillFriendList(obj, currIndex);
	}

	/**
	 * 填充排行榜
	 */
	private void fillFriendList(JSONObject obj, int currIndex) {
		try {
			// The podium is set only for page 1; "count_list" 0 or missing hides it, 1 shows the
			// first slot, 2 the first two, 3 or more all three.
			if (currIndex == 1) {
				int count = obj.optInt("count_list");
				if (count == 1) {
					topLayout.setVisibility(View.VISIBLE);
					topLayout1.setVisibility(View.VISIBLE);
					topLayout2.setVisibility(View.GONE);
					topLayout3.setVisibility(View.GONE);
				} else if (count == 2) {
					topLayout.setVisibility(View.VISIBLE);
					topLayout1.setVisibility(View.VISIBLE);
					topLayout2.setVisibility(View.VISIBLE);
					topLayout3.setVisibility(View.GONE);
				} else if (count >= 3) {
					topLayout.setVisibility(View.VISIBLE);
					topLayout1.setVisibility(View.VISIBLE);
					topLayout2.setVisibility(View.VISIBLE);
					topLayout3.setVisibility(View.VISIBLE);
				} else {
					topLayout.setVisibility(View.GONE);
				}
				JSONArray topArray = obj.optJSONArray("list");
				if (topArray != null) {
					// Entries 0 to 2 fill the three slots in order; any further entries are read
					// but not shown.
					for (int j = 0; j < topArray.length(); j++) {
						JSONObject topObj = topArray.getJSONObject(j);
						String name = topObj.optString("name");
						String icon = topObj.optString("icon");
						if (j == 0) {
							loadAvatar(nameView1, avatarView1, name, icon);
						} else if (j == 1) {
							loadAvatar(nameView2, avatarView2, name, icon);
						} else if (j == 2) {
							loadAvatar(nameView3, avatarView3, name, icon);
						}
					}
				}
			}

			// getJSONArray throws when "sort" is missing, which lands in the catch: no rows are
			// appended and the refresh fails.
			JSONArray recommendArray = obj.getJSONArray("sort");
			for (int j = 0; j < recommendArray.length(); j++) {
				JSONObject scoreObj = recommendArray.getJSONObject(j);
				DecryptFriend friend = new DecryptFriend();
				friend.setScore(scoreObj.optString("score"));
				friend.setId(scoreObj.optString("id"));
				friend.setIcon(scoreObj.optString("icon"));
				friend.setSex(scoreObj.optString("sex"));
				friend.setName(scoreObj.optString("name"));
				friend.setContent(scoreObj.optString("mark"));
				friendList.add(friend);
				// The adapter gets the same list object on every iteration, so it always sees all
				// rows loaded so far.
				adapter.setData(friendList);
			}
			scoreListView.setVisibility(View.VISIBLE);
			shareButton.setVisibility(View.VISIBLE);
			// Counts all loaded rows, not just this page: 20 rows on page 1 and 20 on page 2 give
			// "(40)".
			headerCountView.setText("(" + friendList.size() + ")");
			// 数据加载完毕
			refreshLayout.setRefershingSuccess(recommendArray.length());
		} catch (JSONException e) {
			// 加载完毕
			refreshLayout.setRefershingFail();
			e.printStackTrace();
		}
	}

	/**
	 * Sets the name at once and loads the avatar asynchronously; the callback crops it into a
	 * round image with a light stroke.
	 */
	private void loadAvatar(TextView nameTextView, ImageView avatarView,
							String name, String icon) {
		nameTextView.setText(name);
		imageLoader.display(avatarView, icon,
				new com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack<ImageView>() {
					@Override
					public void onLoadCompleted(
							ImageView container,
							String uri,
							android.graphics.Bitmap bitmap,
							com.lidroid.xutils.bitmap.BitmapDisplayConfig from,
							com.lidroid.xutils.bitmap.callback.BitmapLoadFrom options) {
						// getResources needs the fragment to be attached, so a bitmap arriving
						// after detach is dropped.
						if (isAdded()) {
							ItemDbHelper.setStrokeRoundImage(container,
									bitmap, getResources().getColor(
											R.color.cece_ececec));
						}
					}

					@Override
					public void onLoadFailed(
							ImageView container, String uri,
							android.graphics.drawable.Drawable drawable) {

					}
				});
	}

	private void loadData(final int currIndex) {
		if (currIndex == 1) {
			// The adapter keeps its old list until fillFriendList calls setData with this new one.
			friendList = new ArrayList<DecryptFriend>();
		}
		ApiClient.getInstance().getDecrypt2(PrefsUtil.getUserId(), listType,
				currIndex, screenWidth, screenHeight, new ApiCallback() {
					@Override
					public void success(JSONObject response) {
						LogUtil.d("getDecrypt2", "success: ----- " + response.toString());
						// Only the default list is cached under "appCircle".
						if (listType == 1) {
							PrefsUtil.setvar("appCircle", response
									.toString());
						}

						if(!animationPlayed){
							AlphaAnimation fadeIn = new AlphaAnimation(0.00f, 1.00f);
							fadeIn.setDuration(200);
							// The delay is a fraction of the 200 ms duration, so with 1 each row
							// starts 200 ms after the one above: row 0 at 0 ms, row 2 at 400 ms.
							LayoutAnimationController layoutAnimation = new LayoutAnimationController(fadeIn, 1);
							layoutAnimation.setOrder(LayoutAnimationController.ORDER_NORMAL);
							scoreListView.setLayoutAnimation(layoutAnimation);
							animationPlayed = true;
						}

						bindData(response, currIndex);
						// Stays hidden until the first success, so an empty header is never seen
						// before data.
						headerView.setVisibility(View.VISIBLE);
					}

					@Override
					public void fail(String message) {
						ToastUtil.show(activity, message);
						refreshLayout.setRefershingFail();
					}

					@Override
					public void check(String message) {

					}
				});
	}

	@Override
	protected void initEvents() {
		// The fragment itself handles these seven views in onClick.
		shareButton.setOnClickListener(this);
		circleShareLayout.setOnClickListener(this);
		weixinShareLayout.setOnClickListener(this);
		topLayout.setOnClickListener(this);
		configView.setOnClickListener(this);
		bindLayout.setOnClickListener(this);
		shareLayout.setOnClickListener(this);

		/**点击Item跳转到对比页面*/
		scoreListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {

				// Position 0 is the header, so position p maps to friendList index p - 1: tapping
				// the third row gives position 3 and index 2. Positions past the list are ignored.
				if (position <= 0 || position > friendList.size()) {
					return;
				}
				// 1。没登陆
				// 2。没有档案
				// 3，没有有微信绑定账号
				int type = LoginChecker.checkLoginAndItem();
				if (type == LoginChecker.NOT_LOGGED_IN) {
					// 未登录
					ActivityUtil.startActivitySlideInRight(activity,
							UserLoginForWxActivity.class);
				} else if (type == LoginChecker.NO_PROFILE) {
					// 未添加档案
					showConfirmDialog("添加档案", "添加档案后才能打分", 1);
				} else {
					// Unbound users are asked to bind when logged in, or sent to login otherwise.
					if (bindWx == -1) {
						// 绑定微信
						EventTracker.getInstance().addUserEvent("click_grade_getwechat");
						if (LoginChecker.checkIsLogin()) {
							showConfirmDialog("绑定微信，立即打分",
									"绑定微信，和微信好友玩打分", 2);
						} else {
							ActivityUtil.startActivitySlideInRight(activity,
									UserLoginForWxActivity.class);
						}

					} else {
						// The current user from the latest response becomes item1 and the tapped
						// friend item2, with that friend's score.
						Intent intent = new Intent(activity,ConnectScoreActivity.class);
						LogUtil.d("decrypt","wxUid"+weixinUid+" name:"+userName);
						Bundle bundle = new Bundle();
						bundle.putString("type", "wx");
						bundle.putString("item1Id", weixinUid);
						bundle.putString("item1name", userName);
						bundle.putString("item2Id", friendList.get(position -1).getId());
						bundle.putString("item2name", friendList.get(position -1).getName());
						bundle.putString("item1icon", userIcon);
						bundle.putString("item2icon", friendList.get(position -1).getIcon());
						bundle.putBoolean("decrypt", true);
						bundle.putBoolean("isCheck", true);
						bundle.putString("score", friendList.get(position -1).getScore());
						intent.putExtra("bundle", bundle);
						intent.putExtra("wxUid", weixinUid);
						ActivityUtil.startActivitySlideInRight(activity, intent);
					}
				}
			}
		});

		/** 刷新事件 */
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadData(1);
				// loadData takes the page as an argument, so resetting after the call still makes
				// the next load-more request page 2.
				pageIndex = 1;
			}
		});

		/** 加载更多事件 */
		refreshLayout.setOnLoadmoreListener(new SwipeRefreshWithLoadMoreLayout.OnLoadListener() {
			@Override
			public void onLoad() {
				// After page 1 the first load-more requests page 2, the next page 3.
				pageIndex = pageIndex + 1;
				loadData(pageIndex);
			}
		});
	}

	private void startAddDoc() {
		// 跳转到添加档案页面
		Intent intent = new Intent(activity, AddDocActivity.class);
		intent.putExtra("selfMode", true);
		ActivityUtil.startActivityForResultSlideInRight(activity, intent,
				1101);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_decrypt_share:
				int type = LoginChecker.checkLoginAndItem();
				if (type == LoginChecker.NOT_LOGGED_IN) {
					// 未登录
					ActivityUtil.startActivitySlideInRight(activity,
							UserLoginForWxActivity.class);
					return;
				} else if (type == LoginChecker.NO_PROFILE) {
					// 未添加档案
					showConfirmDialog("添加档案", "添加档案后才能分享", 1);
					return;
				}
				if (bindWx == -1) {
					// 绑定微信
					EventTracker.getInstance().addUserEvent("click_grade_getwechat");
					if (LoginChecker.checkIsLogin()) {
						showConfirmDialog("绑定微信，立即打分",
								"绑定微信，和微信好友玩打分", 2);
					} else {
						ActivityUtil.startActivitySlideInRight(activity,
								UserLoginForWxActivity.class);
					}
					return;
				}
				shareLayout.setVisibility(View.VISIBLE);
				break;
			case R.id.rl_decrypt_bind:
			// Both the bind prompt and its text view only hide the prompt.
			case R.id.tv_decrypt_config:
				bindLayout.setVisibility(View.GONE);
				break;
			case R.id.ll_share_circle:
				// Only a missing profile redirects; any other login state goes on to share.
				if (LoginChecker.checkLoginAndItem() == LoginChecker.NO_PROFILE) {
					startAddDoc();
					return;
				}
				EventTracker.getInstance().addUserEvent("click_grade_sharefriends");
				// Dismissed by shareListener whatever the outcome.
				activity.showDialog();
				shareToPlatform(SharePlatform.WEIXIN_CIRCLE);
				Analytics.sendEvent(activity, "邀请朋友打分", "渠道", "微信朋友圈");
				break;
			case R.id.ll_share_weixin:
				if (LoginChecker.checkLoginAndItem() == LoginChecker.NO_PROFILE) {
					startAddDoc();
					return;
				}
				EventTracker.getInstance().addUserEvent("click_grade_sharewechat");
				activity.showDialog();
				shareToPlatform(SharePlatform.WEIXIN);
				Analytics.sendEvent(activity, "邀请朋友打分", "渠道", "微信好友");
				break;
			case R.id.rl_decrypt_share:
				shareLayout.setVisibility(View.GONE);
				break;
			case R.id.ll_circle_top:
				// Opens the ranking-only list (type 2) when there is something to rank.
				if (countSort > 0) {
					EventTracker.getInstance().addUserEvent("click_grade_lookgrade");
					Intent intent = new Intent(activity,DecryptFriendTopActivity.class);
					intent.putExtra("type",2);
					ActivityUtil.startActivitySlideInRight(activity,intent);
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in initView so events stop reaching a destroyed fragment.
		EventBusHelper.unregister(this);
	}

	/**
	 * 第三方分享
	 */
	private void shareToPlatform(SharePlatform platform) {
		// optString never returns null, so this default logo applies only before the first
		// response is bound.
		if (userIcon == null) {
			userIcon = UrlBuilder.getQiniuUserIcon("cecelogo");
		}
		ShareBuilder builder = new ShareBuilder(activity).setShareCallback(
				shareListener);
		// The circle share sends only the server's share image; friend and other platforms send a
		// web page with title, text and the user icon as thumbnail.
		if (platform == SharePlatform.WEIXIN_CIRCLE) {
			// 分享到微信朋友圈
			builder.setShareType(ShareType.IMAGE).setPlatform(
					SharePlatform.WEIXIN_CIRCLE).withImage(shareImageUrl);
		} else if (platform == SharePlatform.WEIXIN) {
			// 分享到微信好友
			builder.setShareType(ShareType.WEBURL).setPlatform(
					SharePlatform.WEIXIN).withWeb(shareUrl)
					.setWebDescription(shareText).setWebTitle(shareTitle)
					.setWebThumbImage(userIcon);
		} else {
			builder.setShareType(ShareType.WEBURL).setPlatform(platform)
					.withWeb(shareUrl).setWebDescription(shareText)
					.setWebTitle(shareTitle).setWebThumbImage(userIcon);
		}
		builder.share();
	}

	/**
	 * Turns the platform user info into a bindwx request; the "access_token" value is passed as
	 * the openId argument.
	 */
	LoginListener loginListener = new LoginListener() {
		@Override
		public void onComplete(SharePlatform platform,
							   Map<String, String> userInfo) {
			// Hides the progress dialog from showConfirmDialog; onWxBingEvent may show it again.
			activity.dismissDialog();
			for (String s : userInfo.keySet()) {
				Log.d("bindwx", "key: " + s);
			}
			final String name = userInfo.get("screen_name");
			final String sex = userInfo.get("gender");
			final String imageUrl = userInfo.get("profile_image_url");
			final String wxUid = userInfo.get("unionid");
			final String openId = userInfo.get("access_token");
			ApiClient.getInstance().bindwx(PrefsUtil.var("userId"), wxUid,
					name, sex, imageUrl, openId, new ApiCallback() {
						@Override
						public void success(JSONObject response) {
							// Status 1 means this Weixin account is bound to another account, so
							// the model is posted for the rebind prompt; any other status counts
							// as bound and triggers a list reload through BIND_WX_SUCCESS.
							if (response.optInt("status") == 1) {
								// 跳转确认页面
								WxBindModel model = new WxBindModel();
								model.setWxUid(wxUid);
								model.setImageUrl(imageUrl);
								model.setSex(sex);
								model.setName(name);
								model.setOpenId(openId);
								EventBusHelper.eventBusPost(model);
							} else {
								ToastUtil.show(activity, "绑定成功");
								// 绑定成功, 发送通知刷新列表
								EventBusHelper
										.eventBusPost(EventBusHelper.BIND_WX_SUCCESS);
								// Stores the bind flag in preferences.
								PrefsUtil.setvar("bindWX", "true");
							}
						}

						@Override
						public void fail(String message) {
							activity.dismissDialog();
							ToastUtil.show(activity, message);
						}

						@Override
						public void check(String message) {

						}
					});
		}

		@Override
		public void onError(SharePlatform platform, Throwable error) {
			super.onError(platform, error);
			activity.dismissDialog();
		}

		@Override
		public void onCancel(SharePlatform platform) {
			super.onCancel(platform);
			activity.dismissDialog();
		}
	};

	/**
	 * 分享回调
	 */
	ShareCallback shareListener = new ShareCallback() {
		@Override
		public void onSuccess(SharePlatform platform) {
			super.onSuccess(platform);
			// Only a successful share hides the share panel; every outcome hides the progress
			// dialog.
			shareLayout.setVisibility(View.GONE);
			activity.dismissDialog();
		}

		@Override
		public void onError(SharePlatform platform, Throwable error) {
			super.onError(platform, error);
			activity.dismissDialog();
		}

		@Override
		public void onCancel(SharePlatform platform) {
			super.onCancel(platform);
			activity.dismissDialog();
		}
	};
}
