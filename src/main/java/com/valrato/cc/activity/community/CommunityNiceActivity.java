/*
 * Shows a thread's featured replies in a list and lets the signed-in user reply to the thread or
 * to one reply, using either the soft keyboard or an emoji pager. onCreate builds the views and
 * popups, binds listeners, then reads the thread from the launching intent and loads page 1
 * through getHotReply, which replaces the adapter's data on each success. managerThread and
 * setViewFromTop take a list position: the first shows an item popup tagged with that position,
 * and the second sets the shared reply target (replyToThread, replyTo) that sendPost reads. The
 * emoji button's tag records whether the pager is open ("1") or closed ("0"), and the paths that
 * hide the pager also reset it to "0".
 */
package com.valrato.cc.activity.community;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.adapter.ExpressionPagerAdapter;
import com.valrato.cc.adapter.ReplyAdapter;
import com.valrato.cc.adapter.ExpressionGridAdapter;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.cecehelper.ItemDbHelper;
import com.valrato.cc.cecehelper.PageRouter;
import com.valrato.cc.model.MessageData;
import com.valrato.cc.model.ReplyInfo;
import com.valrato.cc.model.ThreadModel;
import com.valrato.cc.util.ActivityUtil;
import com.valrato.cc.util.LogUtil;
import com.valrato.cc.util.PrefsUtil;
import com.valrato.cc.util.SmileUtils;
import com.valrato.cc.util.StringUtil;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc.view.ExpandGridView;
import com.valrato.cc.view.SwipeRefreshWithLoadMoreLayout;
import com.valrato.cc5.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新社区精彩回复
 */
public class CommunityNiceActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "CommunityNiceActivity";
	/**
	 * 发送按钮
	 */
	private TextView sendButton;
	/**
	 * 输入的内容
	 */
	private EditText inputEditText;
	/**
	 * 弹出框1
	 */
	private PopupWindow popupWindow;
	/**
	 * Divider between the item popup's two actions; managerThread shows it only together with the
	 * delete action.
	 */
	private View popupLine;
	/**
	 * 弹出框2
	 */
	private PopupWindow firstPopupWindow;
	private View firstPopupLine;
	/**
	 * emoji按钮
	 */
	private ImageView emojiButton;
	/**
	 * 下拉刷新布局
	 */
	private SwipeRefreshWithLoadMoreLayout refreshLayout;
	private ListView replyListView;
	private RelativeLayout emptyReplyView;
	private ReplyAdapter replyAdapter;
	private List<ReplyInfo> replyList;
	/**
	 * Read from the "setting" preferences; null means no logged-in user, and sendPost then refuses
	 * to post.
	 */
	private String userId = null;
	/**
	 * True posts to the thread itself; setViewFromTop sets it false to target replyTo, and both
	 * success callbacks set it back to true.
	 */
	private boolean replyToThread = true;
	private int replySeq = 0;
	/**
	 * Page that is reloaded after a successful post; this class never changes it from 1.
	 */
	private int pageNumber = 1;
	private InputMethodManager inputMethodManager;
	private ViewPager emojiPager;
	private TextView popupReplyView, popupDeleteView;
	private TextView firstPopupReplyView, firstPopupDeleteView;
	/**
	 * Reply being answered; sendPost reads it only while replyToThread is false.
	 */
	private ReplyInfo replyTo;
	/**
	 * Input layout params captured in initViews, reapplied by setViewFromTop and onBackPressed.
	 */
	private RelativeLayout.LayoutParams inputLayoutParams;
	private List<String> expressionNames;
	private SharedPreferences prefs;
	/**
	 * Both come from the launching intent and are passed straight to ReplyAdapter.
	 */
	private String threadUserId, bestAnswer;
	/**
	 * Supplies the thread id for getHotReply; when null, no replies are requested.
	 */
	private MessageData messageData;
	private DbUtils selfItemDb;
	private ThreadModel threadModel;
	/**
	 * Attachment URL from the thread model; while set, sendPost accepts blank text, and each
	 * successful post clears it.
	 */
	private String dataUrl;
	/**
	 * Helper view shown while typing or while the emoji pager is open, and hidden when the
	 * keyboard is dismissed.
	 */
	private View softShowView;
	private LinearLayout inputContainer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// ADJUST_RESIZE shrinks the layout above the keyboard, and STATE_HIDDEN keeps the keyboard
		// closed when the screen opens.
		getWindow().setSoftInputMode(
				LayoutParams.SOFT_INPUT_ADJUST_RESIZE
						| LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.activity_community_nice);
		// Order matters: bindListeners needs the popup views made in initViews, and initData needs
		// replyListView.
		initViews();
		bindListeners();
		initData();
	}

	private void initViews() {
		selfItemDb = ItemDbHelper.getSelfItemDb();
		inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		prefs = getSharedPreferences("setting", Context.MODE_PRIVATE);
		userId = prefs.getString("userId", null);
		replyList = new ArrayList<ReplyInfo>();
		((TextView) this.findViewById(R.id.tv_app_title)).setText("精彩评论");

		initPopupWindows();// 初始化弹出菜单

		replyListView = (ListView) findViewById(R.id.lv_nice_comment);
		refreshLayout = (SwipeRefreshWithLoadMoreLayout) findViewById(R.id.ptrf_layout);
		inputContainer = (LinearLayout) findViewById(R.id.ll_et);// 输入框容器

		emojiButton = (ImageView) findViewById(R.id.iv_select_emo);// 表情
		sendButton = (TextView) findViewById(R.id.btn_send);// 发送
		inputEditText = (EditText) findViewById(R.id.et_sendmessage);// 输入框
		// With no editor action, the enter key sends nothing; posting only happens through the
		// send button.
		inputEditText.setImeOptions(EditorInfo.IME_ACTION_NONE);

		emojiPager = (ViewPager) findViewById(R.id.vp_posting_emoji);// 表情pager
		softShowView = findViewById(R.id.soft_show);// 协助键盘弹出
		emptyReplyView = (RelativeLayout) findViewById(R.id.empty_reply_view);// 无评论

		emojiButton = (ImageView) this.findViewById(R.id.iv_select_emo);// 表情
		sendButton = (TextView) this.findViewById(R.id.btn_send);// 发送
		emojiPager = (ViewPager) this.findViewById(R.id.vp_posting_emoji);// 表情pager

		// Must run after emojiPager has been looked up, because the pager's adapter is set on it.
		initEmojiPager();// 初始化表情pager

		// 刚开始的输入框布局参数
		inputLayoutParams = (RelativeLayout.LayoutParams) inputEditText.getLayoutParams();
	}

	/**
	 * 初始化弹出菜单
	 */
	private void initPopupWindows() {
		// 第一次弹窗
		View view = LayoutInflater.from(this).inflate(R.layout.popwindow_community_item, null);
		firstPopupReplyView = (TextView) view.findViewById(R.id.tv_pop_rep);
		firstPopupReplyView.setOnClickListener(this);
		firstPopupDeleteView = (TextView) view.findViewById(R.id.tv_pop_del);
		firstPopupDeleteView.setOnClickListener(this);
		firstPopupLine = view.findViewById(R.id.pop_view_line);
		// The final true makes the popup focusable, so it takes touch and key events while shown.
		firstPopupWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		firstPopupWindow.setTouchable(true);
		firstPopupWindow.setOutsideTouchable(true);
		firstPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		firstPopupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);

		// 评论item回复弹窗
		View popupView = LayoutInflater.from(this).inflate(R.layout.popwindow_community_item, null);
		popupReplyView = (TextView) popupView.findViewById(R.id.tv_pop_rep);
		popupDeleteView = (TextView) popupView.findViewById(R.id.tv_pop_del);
		popupLine = popupView.findViewById(R.id.pop_view_line);
		popupWindow = new PopupWindow(popupView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));

		popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
	}

	/**
	 * 绑定监听事件
	 */
	private void bindListeners() {
		sendButton.setOnClickListener(this);// 发送按钮
		emojiButton.setOnClickListener(this);// 表情按钮
		inputEditText.setOnClickListener(this);// 输入框
		// When focus arrives from any source, the soft input mode drops STATE_HIDDEN and
		// performClick runs onClick's input-field branch, so gaining focus closes the emoji pager
		// the same way a tap does.
		inputEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean isFocus) {
				if (isFocus) {
					CommunityNiceActivity.this.getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
					v.performClick(); // 自动触发这个view的点击事件
				}
			}
		});

		// 删除按钮
		popupDeleteView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				// The position was stored as the view's tag by managerThread just before the popup
				// was shown.
				int position = (Integer) popupDeleteView.getTag();
				final ReplyInfo replyInfo = (ReplyInfo) replyAdapter.getItem(position);

				// Deletes by the reply's author id and reply id; on success the list is reloaded
				// from page 1 rather than edited locally.
				ApiClient.getInstance().deleteReply(replyInfo.getAuthorId(), replyInfo.getId(),
						new ApiCallback() {
					@Override
					public void success(JSONObject result) {
						ToastUtil.show(CommunityNiceActivity.this, "删除成功");
						getHotReply(1);
						replyAdapter.notifyDataSetChanged();
					}

					@Override
					public void fail(String errorString) {
						ToastUtil.show(CommunityNiceActivity.this, errorString);
					}

					@Override
					public void check(String data) {
					}
				});
			}
		});

		// 举报按钮
		popupReplyView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				// Despite the view's name, this action opens the complaint screen for the tagged
				// reply, passing "reply" as the complaint kind.
				int position = (Integer) popupReplyView.getTag();
				ReplyInfo replyInfo = (ReplyInfo) replyAdapter.getItem(position);
				Intent intent = new Intent(CommunityNiceActivity.this,
						CommunityComplaintActivity.class);
				intent.putExtra("replyInfo", replyInfo);
				intent.putExtra("complain", "reply");
				ActivityUtil.startActivitySlideInRight(CommunityNiceActivity.this, intent);
			}
		});
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// The extra keys "bestAnwser" and "stateItem" must match what the launching screen puts in
		// the intent.
		threadUserId = getIntent().getStringExtra("threadUserId");
		bestAnswer = getIntent().getStringExtra("bestAnwser");
		messageData = (MessageData) getIntent().getSerializableExtra("messageData");
		// A "stateItem" extra is required: getDataUrl is called on it at once, so a missing extra
		// throws NullPointerException.
		threadModel = (ThreadModel) getIntent().getSerializableExtra("stateItem");
		dataUrl = threadModel.getDataUrl();

		LogUtil.d(TAG, "threadUserId ----- " + threadUserId);
		LogUtil.d(TAG, "bestAnwser ----- " + bestAnswer);
		LogUtil.d(TAG, "stateItem ----- " + threadModel);
		LogUtil.d(TAG, "dataUrl ----- " + dataUrl);

		replyAdapter = new ReplyAdapter(this, threadUserId, bestAnswer, messageData, threadModel);
		replyListView.setAdapter(replyAdapter);

		// 获取精彩评论
		getHotReply(1);
	}

	/**
	 * 获取精彩回复
	 */
	public void getHotReply(int pageIndex) {
		// The third argument is passed as true on every call made in this class.
		if (messageData != null) {
			ApiClient.getInstance().getHotReply(messageData.getThreadId(), pageIndex, true,
					new ApiCallback() {
				@Override
				public void success(JSONObject result) {
					LogUtil.d("getHotReply", "success ----- " + result.toString());
					try {
						// A fresh list is built on every success, so a loaded page replaces the
						// shown replies instead of being appended to them.
						if (replyList != null) {
							replyList.clear();
							replyList = new ArrayList<ReplyInfo>();
						}

						List<ReplyInfo> datas = new ArrayList<ReplyInfo>();
						JSONArray array = result.getJSONArray("list");
						for (int i = 0; i < array.length(); i++) {
							JSONObject json = array.getJSONObject(i);
							ReplyInfo info = ReplyInfo.parseJson(json.toString());
							datas.add(info);
						}

						replyList.addAll(datas);
						replyAdapter.setData(replyList, TAG);

						dismissDialog();

						// 是否空布局
						if (replyList.size() == 0) {
							refreshLayout.setVisibility(View.GONE);
							emptyReplyView.setVisibility(View.VISIBLE);
						} else {
							refreshLayout.setVisibility(View.VISIBLE);
							emptyReplyView.setVisibility(View.GONE);
						}
					} catch (JSONException e) {
						// When "list" is missing, the stack trace is printed and both the dialog
						// dismissal and the visibility update are skipped.
						e.printStackTrace();
					}
				}

				@Override
				public void fail(String errorString) {
					dismissDialog();
					ToastUtil.show(CommunityNiceActivity.this, errorString);
				}

				@Override
				public void check(String data) {
				}
			});
		}
	}

	/**
	 * 管理主题帖
	 */
	public void managerThread(int position, RelativeLayout container) {
		// The author of the reply, or a user whose "isCeceManager" flag is set, sees only delete;
		// everyone else sees only the complaint action.
		ReplyInfo replyInfo = (ReplyInfo) replyAdapter.getItem(position);

		userId = getSharedPreferences("setting", Context.MODE_PRIVATE).getString(
				"userId", null);

		if (replyInfo.getAuthorId().equals(userId) || PrefsUtil.getBoolean("isCeceManager")) {
			popupDeleteView.setVisibility(View.VISIBLE);
			popupLine.setVisibility(View.VISIBLE);
			popupReplyView.setVisibility(View.GONE);
			// Only the visible action carries the position tag, which its click listener later
			// reads back.
			popupDeleteView.setTag(position);
		} else {
			popupReplyView.setVisibility(View.VISIBLE);
			popupDeleteView.setVisibility(View.GONE);
			popupLine.setVisibility(View.GONE);
			popupReplyView.setTag(position);
		}

		popupWindow.showAtLocation(container, Gravity.RIGHT | Gravity.TOP, 20, getLocation(container));
	}

	/**
	 * 回复楼主的回复
	 */
	public void setViewFromTop(int position, LinearLayout layout, ReplyInfo replyInfo) {
		// The target is kept in fields so that sendPost, running later on the send button, knows
		// which reply to answer.
		replyToThread = false;// 表明要回复回复
		replyTo = replyInfo;// 要回复的回复
		// For example, position 0 gives replySeq 1; sendPost does not read this value.
		replySeq = position + 1;

		inputEditText.setSelection(inputEditText.getText().length());
		inputEditText.requestFocus();

		InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (inputmanger != null) {// 弹出键盘
			inputmanger.showSoftInput(inputEditText, 0);
		}

		emojiPager.setVisibility(View.GONE);
		emojiButton.setTag("0");
		inputEditText.setText("");
		// With a reply whose seq is 3, the hint reads "回复3楼" followed by the author's name.
		inputEditText.setHint("回复" + replyInfo.getSeq() + "楼" + replyInfo.getAuthorName());
		inputEditText.setLayoutParams(inputLayoutParams);

		softShowView.setVisibility(View.VISIBLE);
	}

	/**
	 * 初始化表情pager
	 */
	private void initEmojiPager() {
		// Builds the names "ee_1" through "ee_76"; the four pages below take 21, 21, 21 and 13 of
		// them.
		loadExpressionNames(76);

		List<View> pageViews = new ArrayList<View>();
		View page1 = createExpressionPage(1);
		View page2 = createExpressionPage(2);
		View page3 = createExpressionPage(3);
		View page4 = createExpressionPage(4);

		pageViews.add(page1);
		pageViews.add(page2);
		pageViews.add(page3);
		pageViews.add(page4);

		ExpressionPagerAdapter expressionPagerAdapter = new ExpressionPagerAdapter(pageViews);
		emojiPager.setAdapter(expressionPagerAdapter);
	}

	/**
	 * 加载表情名称
	 */
	private void loadExpressionNames(int count) {
		expressionNames = new ArrayList<String>();
		for (int i = 1; i <= count; i++) {
			String filename = "ee_" + i;
			expressionNames.add(filename);
		}
	}

	/**
	 * 表情页
	 */
	private View createExpressionPage(int pageIndex) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.expression_gridview, null);
		ExpandGridView gridview = (ExpandGridView) view.findViewById(R.id.gridview);
		List<String> subList = new ArrayList<String>();
		// Page 1 gets indices 0–20, page 2 gets 21–41 and page 3 gets 42–62; any pageIndex other
		// than 1–4 leaves the grid empty.
		if (pageIndex == 1) {
			subList.addAll(expressionNames.subList(0, 21));
		} else if (pageIndex == 2) {
			subList.addAll(expressionNames.subList(21, 42));
		} else if (pageIndex == 3) {
			subList.addAll(expressionNames.subList(42, 63));
		} else if (pageIndex == 4) {
			// The last page takes whatever remains after index 63, which is 13 names when there
			// are 76.
			subList.addAll(expressionNames.subList(63, expressionNames.size()));
		}

		final ExpressionGridAdapter adapter = new ExpressionGridAdapter(this, 1, subList);
		gridview.setAdapter(adapter);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The item's name, for example "ee_5", is looked up as a public static field of
				// SmileUtils.
				String filename = adapter.getItem(position);
				try {
					// When no field has that name, the exception is caught and printed and nothing
					// is appended.
					Class<?> cl = Class.forName("com.valrato.cc.util.SmileUtils");
					Field field = cl.getField(filename);
					// Text is added only while the input field has focus, so a tap made while it
					// is unfocused is ignored.
					if (inputEditText.isFocused()) {
						inputEditText.append(SmileUtils.getSmiledText(CommunityNiceActivity.this,
								(String) field.get(null)));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_send:// 发送

			sendPost();
			break;

		// Tapping the input field closes the emoji pager, asks for the keyboard and shows the
		// helper view.
		case R.id.et_sendmessage:// 输入框
			emojiPager.setVisibility(View.GONE);
			showKeyboard(emojiPager);

			emojiButton.setTag("0");
			softShowView.setVisibility(View.VISIBLE);
			break;

		case R.id.iv_select_emo:
			// Tag "1" means the pager is open; a press then swaps back to the keyboard. Otherwise
			// the pager opens and the keyboard is hidden.
			if ("1".equals((String) emojiButton.getTag())) {
				emojiPager.setVisibility(View.GONE);
				showKeyboard(emojiPager);
				emojiButton.setTag("0");
				softShowView.setVisibility(View.GONE);
			} else {
				emojiButton.setTag("1");
				emojiPager.setVisibility(View.VISIBLE);
				hideEmojiPanel(emojiPager);
				// This must come after hideEmojiPanel, which sets the helper view to GONE.
				softShowView.setVisibility(View.VISIBLE);
			}

			break;
		}
	}

	/**
	 * 隐藏辅助视图和键盘
	 */
	private void hideEmojiPanel(View view) {
		// Hides only the soft keyboard and the helper view; the emoji pager's visibility stays as
		// it is.
		if (softShowView != null) {
			softShowView.setVisibility(View.GONE);
		}
		inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * 隐藏表情并显示键盘
	 */
	private void showKeyboard(View view) {
		// Hides the pager and resets the emoji tag before requesting the input method for the
		// view's window.
		emojiPager.setVisibility(View.GONE);
		emojiButton.setTag("0");
		inputMethodManager.showSoftInputFromInputMethod(view.getWindowToken(), 0);
	}

	/**
	 * 发送回复
	 */
	public void sendPost() {
		final String replyContent = inputEditText.getText().toString().trim();
		// Sending is blocked only when the text is blank and there is no attachment URL, so an
		// attachment alone can be sent.
		if (StringUtil.isBlank(replyContent) && TextUtils.isEmpty(dataUrl)) {
			ToastUtil.show(this, "请先输入回复的内容吧~");
			return;
		}

		// The progress dialog is shown before the login check; the not-logged-in branch at the end
		// dismisses it again.
		showDialogWithText("正在发送,请稍后...");

		if (null != userId) {
			// A reply to a reply passes the target's group, thread, id, author, seq, trimmed text
			// and image URL with the flag true; a thread reply passes nulls and an empty image URL
			// with the flag false.
			if (!replyToThread && replyTo != null) {
				ApiClient.getInstance().postReply(replyTo.getGid(), replyTo.getTid(), userId, replyContent,
						replyTo.getId(), replyTo.getAuthorId(), System.currentTimeMillis(),
						replyTo.getSeq(), replyTo.getText().trim(), dataUrl, replyTo.getImageUrl(),
						true, new ApiCallback() {

					@Override
					public void success(JSONObject result) {
										// Cleared so that the next send needs text again unless a
										// new attachment is set.
										dataUrl = null;
										
										// Only the in-memory thread model's reply count is raised
										// here.
										threadModel.setReplyCount(threadModel.getReplyCount()+1);
										
										hideEmojiPanel(inputEditText);
							CommunityNiceActivity.this.getHotReply(pageNumber);
							dismissDialog();

							ToastUtil.show(CommunityNiceActivity.this, "评论成功");

							replySeq = 0;
							inputEditText.setText("");
							inputEditText.setHint("回复:");
							inputEditText.setSelection(inputEditText.getText().length());
							inputEditText.requestFocus();

							InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							if (inputmanger != null) {
								// 弹出键盘
								inputmanger.showSoftInput(inputEditText, 0);
							}

							emojiButton.setTag("0");
							emojiPager.setVisibility(View.GONE);

							// 回复时复位
							replyToThread = true;
							softShowView.setVisibility(View.GONE);
						}

						@Override
						public void fail(String errorString) {
							dismissDialog();
							ToastUtil.show(CommunityNiceActivity.this, errorString);
						}

						@Override
						public void check(String data) {
							// The check callback closes the dialog and hands its data to
							// PageRouter, which routes to login or phone binding.
							dismissDialog();
							PageRouter.startActivityToLoginOrBindPhone(CommunityNiceActivity.this,
									data);
						}
					});
				} else if (replyToThread && threadModel != null) {
					// Used when there is no reply target; threadModel supplies the group, thread
					// id and seq.
					ApiClient.getInstance().postReply(threadModel.getGid(),
							threadModel.getThreadId(), userId, replyContent, null, null,
							System.currentTimeMillis(), threadModel.getSeq(), null, dataUrl, "",
							false, new ApiCallback() {

						@Override
						public void success(JSONObject result) {
										dataUrl = null;
										
										// The caller receives result code 1 along with the raw
										// JSON of the response.
										Intent intent = new Intent();
										intent.putExtra("result", result.toString());
						CommunityNiceActivity.this.setResult(1, intent);
										
							hideEmojiPanel(inputEditText);
							CommunityNiceActivity.this.getHotReply(pageNumber);
							dismissDialog();

							ToastUtil.show(CommunityNiceActivity.this, "评论成功");
							// "rpInc" is a stored counter raised by one for each successful thread
							// reply.
							PrefsUtil.setInt("rpInc", PrefsUtil.getInt("rpInc") + 1);
							Calendar c = Calendar.getInstance();
							// Calendar.MONTH is zero-based, so r is the year plus the month index
							// plus the day of month, stored as a string.
							int r = c.get(Calendar.YEAR) + c.get(Calendar.MONTH)
									+ c.get(Calendar.DAY_OF_MONTH);
							PrefsUtil.setvar("fortunt_data", "" + r);

							replySeq = 0;
							inputEditText.setText("");
							inputEditText.setHint("回复:");
							inputEditText.setSelection(inputEditText.getText().length());
							inputEditText.requestFocus();

							InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							if (inputmanger != null) {
								// 弹出键盘
								inputmanger.showSoftInput(inputEditText, 0);
							}

							emojiButton.setTag("0");
							emojiPager.setVisibility(View.GONE);

							// 回复时复位
							replyToThread = true;
							softShowView.setVisibility(View.GONE);

										// The invite handling below runs only when the thread's
										// author is not the current user.
										if (!threadModel.getAuthorId().equals(PrefsUtil.getUserId())) {
											JSONObject messageJson = null;
											try {
												messageJson = result.getJSONObject("message");
											} catch (JSONException e) {
												e.printStackTrace();
											}
											// A response without a "message" object ends the
											// callback here.
											if (messageJson == null) {
												return;
											} else {
												// data and messageData are the same object, so every
												// setter below changes the activity's messageData.
												if (result.optInt("invite") == 1) {
											String title = "我接受了你的邀请。";
											MessageData data = messageData;
													data.setTitle(title);
													// Integer division halves the score: an
													// "inviteScore" of "7" gives 3. optString yields an
													// empty string when the key is absent, and parseInt
													// then throws NumberFormatException, which this
													// callback does not catch.
													int iso = Integer.parseInt(result.optString("inviteScore"));
													iso = iso / 2;
													messageData.setFromName(PrefsUtil.getUserName());
													messageData.setFromId(PrefsUtil.getUserId());
													messageData.setFromIcon(result.optString("icon"));
													// This second call replaces the name set a few lines
													// earlier with the one from the response.
													messageData.setFromName(result.optString("name"));
													messageData.setFromCert(result.optString("cert"));
													messageData.setFromSex(result.optString("sex"));
													messageData.setFromSun(result.optString("sun"));
													messageData.setFromLv(result.optString("lv"));
											// This replaces the earlier title, so the title ends
											// as the thank-you text containing the halved score.
											data.setTitle("谢谢你接受了我的邀请_你获得" + iso + "颗小星星，点击查看我的小星星");
												}
												}
											}
										}

						@Override
								public void fail(String errorString) {
									dismissDialog();
									ToastUtil.show(CommunityNiceActivity.this, errorString);
							}

						@Override
								public void check(String data) {
									dismissDialog();
									PageRouter.startActivityToLoginOrBindPhone(CommunityNiceActivity.this,
											data);
						}
					});
				}
			} else {
			dismissDialog();
			ToastUtil.show(this, "登录后即可发表评论");
		}
	}

	@Override
	public void finish() {
		super.finish();

		// The null check covers finish being called before initViews has assigned the views.
		if (emojiButton != null) {
			emojiButton.setTag("0");
			emojiPager.setVisibility(View.GONE);
		}
	}

	@Override
	public void onBackPressed() {
		// Each back press restores the input's layout params and hides the helper view, whichever
		// branch follows.
		if (inputEditText != null) {
			inputEditText.setLayoutParams(inputLayoutParams);
		}
		softShowView.setVisibility(View.GONE);

		// With the pager open, a back press only closes it; the next back press finishes the
		// activity.
		if (emojiPager != null && emojiPager.getVisibility() == View.VISIBLE) {
			emojiPager.setVisibility(View.GONE);
			emojiButton.setTag("0");
		} else {
			finish();
		}
	}
}
