/*
 * Shows the stored chat messages of one thread, or the system messages that have no thread, from
 * the local chat database, and lets the user delete a message by long press or reply to one.
 * onCreate reads the intent extras, builds the views, then calls loadMessages to fill the adapter;
 * a long-press delete reloads through the same method. replyListener (the ReplyListener callback)
 * opens the reply box and records the target message. sendReply then picks one of four routes from
 * the shape of threadUrl: a posted reply, two detail screens, or a community comment call. The
 * reply box is hidden again by back, backPress or a successful send.
 */
package com.valrato.cc.activity.rong;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.valrato.cc.activity.community.CommunityServiceActivity;
import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.api.UrlBuilder;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.cecehelper.ItemDbHelper;
import com.valrato.cc.cecehelper.PageRouter;
import com.valrato.cc.listener.ReplyListener;
import com.valrato.cc.model.ChatMessage;
import com.valrato.cc.mvp.responder.ResponderDetailAnswerActivity;
import com.valrato.cc.util.ActivityUtil;
import com.valrato.cc.util.PrefsUtil;
import com.valrato.cc.util.StringUtil;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc.wenwen.activity.ResponderDetailActivity;
import com.valrato.cc5.R;

import java.util.List;

import org.json.JSONObject;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

public class MessageByActionDetailActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemLongClickListener, ReplyListener {
	private ListView listView;
	private TextView titleView;
	private TextView noMessageView;
	private TextView threadTitleView;
	private LinearLayout titleLayout;
	private DbUtils db;
	private List<ChatMessage> chatMessages;
	private ChatAdapter adapter;
	private View headerView;
	/**
	 * Static, so it holds the input method service fetched by the most recently created instance;
	 * it is set in initData and used by replyListener, back's keyboard handling and hideKeyboard.
	 */
	private static InputMethodManager imm;
	private LinearLayout replyLayout;
	private EditText replyEditText;
	/**
	 * Chooses the query in loadMessages: "comment" loads by threadId and shows the thread header,
	 * "system" loads messages whose threadId is null, and any other value, or none, loads nothing.
	 */
	private String dataType;
	private String threadTitle;
	/**
	 * Set by showOperationDialog and read back in the dialog's click handler to decide what the
	 * tapped item does.
	 */
	private String[] dialogItems;
	private String threadId;
	private String userId;
	private String threadUrl;
	private RelativeLayout headLayout;
	private String groupAppId;
	/**
	 * From the "system" extra, default false; when true the question and ask buttons are shown.
	 */
	private boolean isSystem;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_new);

		// initData must run before initViews and loadMessages, since initViews writes threadTitle
		// into the title bar and loadMessages needs db, adapter and dataType.
		initData();
		userId = PrefsUtil.getUserId();
		initViews();

		// Only thread messages get the header row with the thread title; for other types rl_head
		// keeps the visibility it has in the layout.
		if ("comment".equals(dataType)) {
			headLayout.setVisibility(View.VISIBLE);
			VdsAgent.onSetViewVisibility(headLayout, View.VISIBLE);
		}
		listView.setAdapter(adapter);

		//等待提问部分
		Button questionButton= (Button) findViewById(R.id.bt_chat_question);
		Button askButton= (Button) findViewById(R.id.bt_chat_ask);
		LinearLayout questionLayout= (LinearLayout) findViewById(R.id.ll_chat_question);
		questionButton.setOnClickListener(this);
		askButton.setOnClickListener(this);
		if (isSystem) {
			questionLayout.setVisibility(View.VISIBLE);
			VdsAgent.onSetViewVisibility(questionLayout, View.VISIBLE);
		}else {
			questionLayout.setVisibility(View.GONE);
			VdsAgent.onSetViewVisibility(questionLayout, View.GONE);
		}
		// The query runs synchronously on the calling thread through the xUtils DbUtils instance.
		loadMessages();

		bindListeners();
	}

	private void initData() {
		db = ItemDbHelper.getChatDb();
		adapter = new ChatAdapter(this);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		Intent intent = getIntent();
		dataType = intent.getStringExtra("data_type");
		threadTitle = intent.getStringExtra("title");
		threadId = intent.getStringExtra("threadId");
		threadUrl = intent.getStringExtra("threadUrl");
		groupAppId = intent.getStringExtra("groupAppId");
		isSystem = intent.getBooleanExtra("system",false);
	}

	private void bindListeners() {
		titleLayout.setOnClickListener(this);
		listView.setOnItemLongClickListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			@Instrumented
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				VdsAgent.onItemClick(this, parent, view, position, id);
				// Row taps act only for responder links; for other URLs the thread is opened
				// through the header title row instead.
				if (!TextUtils.isEmpty(threadUrl) && threadUrl.contains("/responder")) {
					openThreadUrl();
				}
			}
		});
	}

	private void loadMessages() {
		if (dataType != null) {
			if (dataType.equals("comment")) {
				titleView.setText("帖子消息");
				try {
					// Newest 50 messages of this thread first; if the query fails chatMessages
					// keeps its old value, which is null on the first load.
					chatMessages = db.findAll(Selector.from(ChatMessage.class).where("threadId", "=", threadId).orderBy("askTime", true).limit(50));
				} catch (DbException e) {
					e.printStackTrace();
				}
				Log.d("message----------", String.valueOf(chatMessages));
				threadTitleView.setText(threadTitle);

			} else if (dataType.equals("system")) {
				try {
					// System messages are those stored with no thread id, with the same 50-row
					// limit and newest-first order.
					chatMessages = db.findAll(Selector.from(ChatMessage.class).where("threadId", "=", null).orderBy("askTime", true).limit(50));
				} catch (DbException e) {
					e.printStackTrace();
				}
			}
		}
		// The "no message" label starts visible in initViews; it is hidden while there are
		// messages and shown again when deletes empty the list.
		if (chatMessages != null && chatMessages.size() > 0) {
			noMessageView.setVisibility(View.GONE);
			VdsAgent.onSetViewVisibility(noMessageView, View.GONE);
		} else {
			noMessageView.setVisibility(View.VISIBLE);
			VdsAgent.onSetViewVisibility(noMessageView, View.VISIBLE);
		}
		// The list passed here may be null when no type matched or the first query failed;
		// setSelection(0) scrolls to the first, newest row.
		adapter.setData(dataType, chatMessages);
		listView.setSelection(0);
	}

	private void initViews() {
		titleView = (TextView) findViewById(R.id.tv_app_title);
		headLayout = (RelativeLayout) findViewById(R.id.rl_head);
		TextView setTextRight = (TextView) findViewById(R.id.tv_app_share);

		setTextRight.setVisibility(View.INVISIBLE);
		VdsAgent.onSetViewVisibility(setTextRight, View.INVISIBLE);

		listView = (ListView) findViewById(R.id.list);
		// Inflated with no parent and then added into rl_head; ll_title inside it is the clickable
		// row that opens the thread URL.
		headerView = LayoutInflater.from(this).inflate(R.layout.head_message_thread, null);
		titleLayout = (LinearLayout) headerView.findViewById(R.id.ll_title);
		threadTitleView = (TextView) headerView.findViewById(R.id.thread_title);
		headLayout.addView(headerView);
		replyLayout = (LinearLayout) findViewById(R.id.ll_et);
		replyEditText = (EditText) findViewById(R.id.et_sendmessage);

		// For "comment" threads loadMessages later replaces this with a fixed label; other types
		// keep the passed title.
		titleView.setText(threadTitle);
		noMessageView = (TextView) findViewById(R.id.no_message);
		noMessageView.setVisibility(View.VISIBLE);
		VdsAgent.onSetViewVisibility(noMessageView, View.VISIBLE);

	}

	/**
	 * Shows the reply box, focuses the input, raises the keyboard and stores the message as the
	 * target for sendReply; nothing happens while replyLayout is null, which is only before
	 * initViews has run.
	 */
	public void replyListener(ChatMessage chatMessage) {
		if (replyLayout != null) {
			replyLayout.setVisibility(View.VISIBLE);
			VdsAgent.onSetViewVisibility(replyLayout, View.VISIBLE);
			replyEditText.requestFocus();
			imm.showSoftInput(replyEditText, 0);
			replyTarget = chatMessage;
		}
	}

	@Override
	public void back(View view) {

		// Collapses the reply box and keyboard before the base back handling runs.
		replyLayout.setVisibility(View.GONE);
		VdsAgent.onSetViewVisibility(replyLayout, View.GONE);
		hideSoftKeyboard(replyEditText);
		super.back(view);
	}

	@Override
	public void finish() {
		super.finish();

	}

	private ChatMessage replyTarget;

	/**
	 * Does nothing until replyListener has set replyTarget. The sending dialog is shown first and
	 * dismissed on every exit: blank text, each API callback, or right away for the two routes
	 * that open another screen.
	 */
	public void sendReply(View view) {
		if (replyTarget != null) {
			Log.d("postReply", "sendReply ----- " + replyTarget.toString());
			Log.d("postReply", "threadUrl ----- " + threadUrl);
			showDialogWithText("正在发送,请稍后...");
			String content = replyEditText.getText().toString();
			if (StringUtil.isBlank(content)) {
				dismissDialog();
				ToastUtil.show(MessageByActionDetailActivity.this, "请输入回复内容");
				return;
			}
			// The stored post sequence is parsed as a decimal int; a blank one is sent as 0.
			int postSeq = 0;
			if (!StringUtil.isBlank(replyTarget.getPostSeq())) {
				postSeq = Integer.parseInt(replyTarget.getPostSeq());
			}

			// Route order matters: a "/threads/" prefix wins over a "/responder" or "/directly"
			// anywhere later in the URL, and a URL matching none, including an empty one, falls
			// through to getAddNewsCommunity.
			if (!TextUtils.isEmpty(threadUrl) && threadUrl.startsWith("/threads/")) {
				Log.d("postReply", "sendReply ----- postReply");
				// The group id falls back to "service" when the target has none; on success the
				// reply box and keyboard are hidden but the typed text stays in the field.
				ApiClient.getInstance().postReply(//
						TextUtils.isEmpty(replyTarget.getGroupAppId()) ? "service" : replyTarget.getGroupAppId(),//
						replyTarget.getThreadId(), userId, content,//
						replyTarget.getPostId(), replyTarget.getFromId(),//
						System.currentTimeMillis(), postSeq, replyTarget.getComment(), "", "", true, new ApiCallback() {
							@Override
							public void success(JSONObject json) {
								Log.d("postReply", "success ----- " + json.toString());
								replyLayout.setVisibility(View.GONE);
								VdsAgent.onSetViewVisibility(replyLayout, View.GONE);
								hideSoftKeyboard(replyEditText);
								ToastUtil.show(MessageByActionDetailActivity.this, "回复成功");
								dismissDialog();
							}

							@Override
							public void check(String message) {
								dismissDialog();
								PageRouter.startActivityToLoginOrBindPhone(MessageByActionDetailActivity.this, message);
							}

							@Override
							public void fail(String message) {
								dismissDialog();
								ToastUtil.show(MessageByActionDetailActivity.this, message);
							}
						});
			} else if (!TextUtils.isEmpty(threadUrl) && threadUrl.contains("/responder")) {
				dismissDialog();
				// the thread id is the third path segment, without any query part
				Intent intent = new Intent(this, ResponderDetailActivity.class);
				// For "/responder/123?x=1" the split gives ["", "responder", "123?x=1"], so
				// strings[2] is cut to "123" and passed as "tid".
				String[] strings = threadUrl.split("/");
				if (strings[2].contains("?")) {
					int i = strings[2].indexOf("?");
					String tid = strings[2].substring(0, i);
					strings[2] = tid;
					intent.putExtra("tid", strings[2]);
				} else {
					intent.putExtra("tid", strings[2]);
				}
				ActivityUtil.startActivitySlideInRight(MessageByActionDetailActivity.this, intent);
			} else if (!TextUtils.isEmpty(threadUrl) && threadUrl.contains("/directly")) {
				dismissDialog();
				Intent intent = new Intent(this, ResponderDetailAnswerActivity.class);
				// Everything after the first "&" is split off, and s[1] is passed on as "tips"; a
				// "/directly" URL with no "&" passes no "tips".
				String[] s = threadUrl.split("&");
				// For "/directly/45?a=1&b", s is ["/directly/45?a=1", "b"], strings[2] is
				// "45?a=1", so "tid" becomes "45" and "tips" becomes "b".
				String[] strings = s[0].split("/");
				if (strings[2].contains("?")) {
					int i = strings[2].indexOf("?");
					String tid = strings[2].substring(0, i);
					strings[2] = tid;
					intent.putExtra("tid", strings[2]);
				} else {
					intent.putExtra("tid", strings[2]);
				}
				intent.putExtra("type", "directional");
				if (s.length > 1) {
					intent.putExtra("tips", s[1]);
				}
				ActivityUtil.startActivitySlideInRight(MessageByActionDetailActivity.this, intent);
			} else {
				Log.d("postReply", "sendReply ----- getAddNewsCommunity");
				// Posts the reply as a community comment against the raw threadUrl, with the
				// target's post id, the constant 1, this screen's thread title and the target's
				// group id; the callbacks handle the outcome the same way as the postReply ones.
				ApiClient.getInstance().getAddNewsCommunity(threadUrl, content, replyTarget.getPostId(), 1, threadTitle, replyTarget.getGroupAppId(), new ApiCallback() {
					@Override
					public void success(JSONObject json) {
						Log.d("getAddNewsCommunity", "success ----- " + json.toString());
						replyLayout.setVisibility(View.GONE);
						VdsAgent.onSetViewVisibility(replyLayout, View.GONE);
						hideSoftKeyboard(replyEditText);
						ToastUtil.show(MessageByActionDetailActivity.this, "回复成功");
						dismissDialog();
					}

					@Override
					public void fail(String message) {
						dismissDialog();
						ToastUtil.show(MessageByActionDetailActivity.this, message);
					}

					@Override
					public void check(String message) {
						dismissDialog();
						PageRouter.startActivityToLoginOrBindPhone(MessageByActionDetailActivity.this, message);
					}
				});

			}
		}
	}

	/**
	 * Shared by the header row click and the responder row tap; PageRouter gets the URL together
	 * with the group app id from the intent.
	 */
	private void openThreadUrl() {
		PageRouter.goUrl(MessageByActionDetailActivity.this, threadUrl, groupAppId);
	}

	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);

		switch (v.getId()) {
			case R.id.ll_title:
				openThreadUrl();
				break;
			case R.id.bt_chat_question:
				PageRouter.go(this, UrlBuilder.QUESTION_URL,null);
				break;
			case R.id.bt_chat_ask:
				Intent intent=new Intent(this,CommunityServiceActivity.class);
				// Opens the community service screen for the fixed "service" group.
				intent.putExtra("groupId","service");
				ActivityUtil.startActivitySlideInRight(this,intent);
				break;
		}
	}
	@Override
	public void backPress() {
			if (replyLayout != null) {
				hideKeyboard(replyLayout);
				replyLayout.setVisibility(View.GONE);
				VdsAgent.onSetViewVisibility(replyLayout, View.GONE);
			}
	}


	private void hideKeyboard(View v) {
		// Hides the keyboard through the static imm, using the window token of the given view.
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	@Override
	public boolean onItemLongClick(final AdapterView<?> parent, View view, final int position, long id) {
		final ChatMessage message = (ChatMessage) adapter.getItem(position);
		if (message != null) {
			showOperationDialog(message, "delete_message");
		}
		return true;
	}

	private void showOperationDialog(final ChatMessage message, String type) {
		// Only "delete_message" fills dialogItems; the click handler matches on the item text, so
		// the single "删除" entry at index 0 is the delete action.
		if ("delete_message".equals(type)) {
			dialogItems = new String[]{"删除"};
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(dialogItems, new DialogInterface.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(DialogInterface dialog, int which) {
				VdsAgent.onClick(this, dialog, which);
				if (which == 0) {
					if ("删除".equals(dialogItems[0])) {
						try {
							// Removes the row from the chat database and then reloads, which
							// re-queries and shows the "no message" label once the list is empty;
							// a failed delete is only logged and the list is still reloaded.
							db.delete(message);
						} catch (DbException e) {
							e.printStackTrace();
						}
						loadMessages();
					}
				}
			}
		});
		// The back key does not cancel the dialog, but a touch outside it does.
		builder.setCancelable(false);
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		VdsAgent.showDialog((Dialog) dialog);
	}

}
