/*
 * Runs a discussion-group chat screen on top of RongIMClient. onCreate calls initChat, which reads
 * the target id, icon and name from the launching intent, registers a broadcast receiver and asks
 * RongIMClient for the discussion. Only when that lookup succeeds does it build the adapter, look
 * up views, load the newest messages and bind listeners. Messages reach ChatMessageAdapter in
 * oldest-first order: the newest 20 are reloaded on load, after each send and on each new-message
 * broadcast, and older pages of 20 are requested on pull-to-refresh. The creator flag and peer
 * user id, chosen from the member list, are shared state that later feeds sends, the profile
 * lookup and the server checks that unlock the input bar.
 */
package com.valrato.cc.activity.rong;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import astro.engine.StringUtils;

import com.valrato.cc.activity.account.BindMobilePhoneActivity;
import com.valrato.cc.activity.account.UserInfoActivity;
import com.valrato.cc.activity.astro.DocListActivity;
import com.valrato.cc.activity.valueadd.UserRechargeActivity;
import com.valrato.cc.adapter.ExpressionGridAdapter;
import com.valrato.cc.adapter.ExpressionPagerAdapter;
import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.cecehelper.RongIMHelper;
import com.valrato.cc.model.UserVoipInfo;
import com.valrato.cc.util.ActivityUtil;
import com.valrato.cc.util.AppUtils;
import com.valrato.cc.util.LogUtil;
import com.valrato.cc.util.PrefsUtil;
import com.valrato.cc.util.SmileUtils;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc.view.ExpandGridView;
import com.valrato.cc.view.MessageDialog;
import com.valrato.cc.view.PasteEditText;
import com.valrato.cc.view.SwipeRefreshWithLoadMoreLayout;
import com.valrato.cc5.R;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Discussion;
import io.rong.imlib.model.Message;
import io.rong.message.DiscussionNotificationMessage;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every view field below stays null until initViews runs inside the discussion lookup's success
 * branch. One onClick switch on the view id serves the input bar, the emoticon toggles, the
 * open-chat button and the read-confirmation controls.
 */
public class ChatActivityDiscuss extends BaseActivity implements View.OnClickListener {
    /**
     * Set from the Discussion in initChat and passed to ChatMessageAdapter. It is compared with
     * PrefsUtil.getUserId() to set isCreator.
     */
    private String creatorId;
    /**
     * 界面UI
     */
    private LinearLayout bottomLayout;
    /**
     * Read-confirmation panel. It is made visible when checkChatCert reports notice 1 and hidden
     * again after checkRead succeeds.
     */
    private RelativeLayout readLayout;
    /**
     * Its tag holds "check" or "uncheck" and is flipped by ll_center clicks. With no tag set yet,
     * the first click goes to the else branch and sets "check".
     */
    private LinearLayout centerLayout;
    /**
     * The ll_center handler casts its background to GradientDrawable to recolor it, so the layout
     * must give it that kind of background.
     */
    private TextView sureText;
    /**
     * The two icons are switched together: normal means the face grid is closed, checked means it
     * is open.
     */
    private ImageView emoticonNormalIcon, emoticonCheckedIcon;
    /**
     * Swapped with sendButton by the text watcher: more shows while the input is empty, send shows
     * while it has text.
     */
    private Button moreButton;
    private TextView shareText, openChatText;
    private ImageView readIcon;
    /**
     * Bottom panel opened and closed by more() and the emoticon icons; faceContainer and
     * buttonContainer are switched inside it to pick which grid shows.
     */
    private View moreLayout;
    private View spareView;
    private TextView spareText;
    /**
     * 界面UI
     */

    /**
     * 界面功能组件
     */
    private ListView messageList;
    /**
     * Emoticon clicks append SmileUtils text here, and the delete cell removes one emoticon token
     * or one character before the cursor.
     */
    private PasteEditText inputEdit;
    /**
     * Only its visibility is read: emoticon grid clicks do nothing while it is VISIBLE.
     */
    private View keyboardModeButton;
    private View sendButton;
    private LinearLayout faceContainer, buttonContainer;
    /**
     * Pull-down requests older history; each callback reports success or failure back to this
     * layout so its spinner stops.
     */
    private SwipeRefreshWithLoadMoreLayout refreshLayout;
    /**
     * 界面功能组件
     */

    private InputMethodManager inputMethodManager;
    /**
     * Created and registered in initChat and unregistered in onDestroy.
     */
    private ChatMessageReceiver messageReceiver;
    /**
     * Null until the discussion lookup succeeds. The receiver checks it so broadcasts that arrive
     * earlier do not load messages into views that do not exist yet.
     */
    private ChatMessageAdapter messageAdapter;
    public static final int EXPRESSION_PAGE_COUNT = 11;
    public static final int MSG_PAGE_SIZE_LIMIT = 29;

    /**
     * Names ee_1 to ee_76 in order, built in initViews and sliced into four pages by
     * createExpressionPage.
     */
    private List<String> emoticonNames;

    private UserVoipInfo voipInfo;
    /**
     * Stays empty unless the current user created the discussion; then it takes the other of the
     * first two members. An empty value turns off loadPeerIcon and the tv_app_share profile jump.
     */
    private String peerUserId = "";
    /**
     * Discussion id from the "targetId" extra. It is used for every RongIMClient query and send,
     * and to match incoming broadcast messages.
     */
    private String targetId;
    /**
     * When the intent gives a blank icon, loadPeerIcon may replace it with the peer's userIconUrl.
     */
    private String targetIcon;
    private String targetName;//目标名称
    /**
     * Starts true but is reassigned from creatorId before any view exists. It is passed with every
     * message sent through RongIMHelper.
     */
    private boolean isCreator = true;


    /**
     * The layout is set before initChat so that the later findViewById calls in initViews resolve
     * against activity_chat_discuss.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_discuss);
        initChat();
    }

    /**
     * 初始化数据并加载讨论组信息
     */
    private void initChat() {
        // The loading dialog stays up until the discussion callback dismisses it, in either the
        // success or the error branch.
        showDialog();
        targetId = getIntent().getStringExtra("targetId");
        targetIcon = getIntent().getStringExtra("toIcon");
        targetName = getIntent().getStringExtra("toName");
        inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Registered before the lookup, so broadcasts can arrive while messageAdapter is still
        // null.
        registerMessageReceiver();
        // If this lookup fails the loading dialog is dismissed and a message is shown; no views
        // are wired.
        RongIMClient.getInstance().getDiscussion(targetId, new RongIMClient.ResultCallback<Discussion>() {
            @Override
            public void onSuccess(final Discussion discussion) {
                runOnUiThread(() -> {
                    // Runs on the UI thread because the views are built below; initViews must run
                    // before loadLatestMessages and bindClickListeners, which use the views it looks
                    // up.
                    creatorId = discussion.getCreatorId();
                    List<String> list = discussion.getMemberIdList();
                    LogUtil.d("discuss", "createdId: " + creatorId + "list: " + list);
                    dismissDialog();
                    if (TextUtils.equals(creatorId, PrefsUtil.getUserId())) {
                        isCreator = true;
                    } else {
                        isCreator = false;
                    }
                    // Example: if the creator is u1 and the members are [u1, u2, u3], peerUserId
                    // becomes u2. Members [u2, u1] also give u2. Members [u1] alone leave it
                    // empty. Non-creators keep the empty default.
                    if (isCreator) {
                        if (TextUtils.equals(PrefsUtil.getUserId(), list.get(0))) {
                            if (list.size() > 1) {
                                peerUserId = list.get(1);
                            }
                        } else {
                            peerUserId = list.get(0);
                        }
                    }
                    // The adapter must exist before initViews, which attaches it to messageList.
                    messageAdapter = new ChatMessageAdapter(ChatActivityDiscuss.this, targetIcon, creatorId);
                    initViews();
                    loadLatestMessages();
                    bindClickListeners();
                    // These two calls only build the dialogs into fields; neither shows a dialog.
                    showCallConfirmDialog();
                    showBalanceDialog();
                    // Runs last because it reads peerUserId, which is set above, and writes the
                    // fetched icon into messageAdapter.
                    loadPeerIcon(targetIcon);
                });
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                runOnUiThread(() -> {
                    dismissDialog();
                    ToastUtil.show(ChatActivityDiscuss.this, "加载讨论组失败");
                });
            }
        });
    }

    private MessageDialog callConfirmDialog;

    /**
     * Builds the call-confirmation dialog with targetName in its message. Both of its buttons only
     * dismiss it.
     */
    private void showCallConfirmDialog() {
        String content = "确定要与" + targetName + "在线电话吗？";
        callConfirmDialog = new MessageDialog(this).setTitle("通话提示")
                .setMessage(content).setPositiveButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callConfirmDialog.dismiss();
                    }
                }).setNegativeButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callConfirmDialog.dismiss();
                    }
                });
    }

    /**
     * Fetches the peer's icon only when the intent gave a blank icon and a peer id is known, which
     * happens only for the creator. The response must hold an object keyed by peerUserId with a
     * userIconUrl string. A missing key throws JSONException, which is printed, and the old icon
     * stays.
     */
    private void loadPeerIcon(String iconUrl) {
        if (StringUtils.isBlank(iconUrl) && !TextUtils.isEmpty(peerUserId)) {
            ApiClient.getInstance().getUserMsg(peerUserId, new ApiCallback() {
                @Override
                public void success(JSONObject jsonObject) {
                    LogUtil.d("getUserMsg", "success ----- " + jsonObject.toString());
                    try {
                        JSONObject peerInfo = jsonObject.getJSONObject(peerUserId);
                        targetIcon = peerInfo.getString("userIconUrl");
                        messageAdapter.setLeftIcon(targetIcon);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void fail(String s) {
                    LogUtil.d("getUserMsg", "fail ----- " + s);
                }

                @Override
                public void check(String s) {

                }
            });
        }
    }

    private MessageDialog balanceDialog;

    /**
     * Builds the low-balance dialog. Its second button opens UserRechargeActivity with a slide-in
     * before it dismisses the dialog.
     */
    private void showBalanceDialog() {
        balanceDialog = new MessageDialog(this).setTitle("余额提示").setMessage("你当前的余额已不足通话10分钟，请充值后再咨询。")
                .setPositiveButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        balanceDialog.dismiss();
                    }
                }).setNegativeButton("去充值", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityUtil.startActivitySlideInRight(ChatActivityDiscuss.this,
                                UserRechargeActivity.class);
                        balanceDialog.dismiss();
                    }
                });
    }

    /**
     * Must run after initViews, because every target here is a field that initViews assigns.
     */
    private void bindClickListeners() {
        openChatText.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        centerLayout.setOnClickListener(this);
        sureText.setOnClickListener(this);
        readLayout.setOnClickListener(this);
        emoticonCheckedIcon.setOnClickListener(this);
        emoticonNormalIcon.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // With nothing loaded yet, a refresh falls back to the newest 20 messages and
                // stops the spinner at once.
                if (messageAdapter.getCount() == 0) {
                    loadLatestMessages();
                    refreshLayout.setRefershingSuccess(0);
                } else {

                    // Item 0 is the oldest message shown, because both load paths reverse their
                    // lists to oldest-first. Its message id is the anchor for requesting the next
                    // 20 older messages.
                    Message message = (Message) messageAdapter.getItem(0);
                    RongIMClient.getInstance().getHistoryMessages(Conversation.ConversationType.DISCUSSION, targetId, message.getMessageId(), 20, new RongIMClient.ResultCallback<List<Message>>() {
                        @Override
                        public void onSuccess(List<Message> list) {
                            if (list != null) {
                                // The list is reversed to the same oldest-first order
                                // loadLatestMessages uses. The true flag marks this as the
                                // older-page path, while loadLatestMessages passes false.
                                Collections.reverse(list);
                                messageAdapter.setMessageDataList(list, true);
                                // Selection moves to row list.size(); a full page of 20 selects
                                // row 20.
                                messageList.setSelection(list.size());
                            }
                            // A null list still ends the refresh as a success, with nothing added.
                            refreshLayout.setRefershingSuccess(0);
                        }

                        @Override
                        public void onError(RongIMClient.ErrorCode errorCode) {
                            refreshLayout.setRefershingFail();
                        }
                    });
                }
            }
        });
    }

    /**
     * Synchronously reads the newest 20 discussion messages into the adapter. Callers are: after
     * the lookup, after each successful send, on refresh when the list is empty, and on every
     * broadcast once the adapter exists.
     */
    private void loadLatestMessages() {

        List<Message> lastmsg = RongIMClient.getInstance().getLatestMessages(Conversation.ConversationType.DISCUSSION, targetId, 20);

        if (lastmsg != null) {

            // Drops discussion notification entries. The i-- after remove re-checks the element
            // that shifted into slot i, so neighbouring notifications are all removed. Example:
            // [text, note, note, text] becomes [text, text]. When notifications are dropped, fewer
            // than 20 rows are shown.
            for (int i = 0; i < lastmsg.size(); i++) {
                LogUtil.d("discuss", "last message: " + lastmsg.get(i).getContent().toString());
                if (lastmsg.get(i).getContent() instanceof DiscussionNotificationMessage) {
                    lastmsg.remove(i);
                    i--;
                }
            }
            // Reversed to oldest-first so that the last row is the newest message.
            Collections.reverse(lastmsg);
            messageAdapter.setMessageDataList(lastmsg, false);
            // Selecting the index one past the last row scrolls the list to its end, where the
            // newest message is.
            messageList.setSelection(lastmsg.size());
        }
    }

    /**
     * 初始化页面
     */
    private void initViews() {


        // The title shows the toName extra.
        textView = (TextView) findViewById(R.id.tv_app_title);
        textView.setText(targetName);
        openChatText = (TextView) findViewById(R.id.tv_chat_open);
        bottomLayout = (LinearLayout) findViewById(R.id.rl_bottom);
        messageList = (ListView) findViewById(R.id.list);
        refreshLayout = (SwipeRefreshWithLoadMoreLayout) findViewById(R.id.message_refresh_view);


        inputEdit = (PasteEditText) findViewById(R.id.et_sendmessage);
        keyboardModeButton = findViewById(R.id.btn_set_mode_keyboard);
        RelativeLayout editLayout = (RelativeLayout) findViewById(R.id.edittext_layout);
        sendButton = findViewById(R.id.btn_send);


        // Four grid pages of emoticons are built below and handed to this pager.
        ViewPager expressionViewpager = (ViewPager) findViewById(R.id.vPager);
        faceContainer = (LinearLayout) findViewById(R.id.ll_face_container);
        buttonContainer = (LinearLayout) findViewById(R.id.ll_btn_container);
        emoticonNormalIcon = (ImageView) findViewById(R.id.iv_emoticons_normal);
        emoticonCheckedIcon = (ImageView) findViewById(R.id.iv_emoticons_checked);
        moreButton = (Button) findViewById(R.id.btn_more);
        // The screen starts with the face grid closed: the normal icon is shown and the checked
        // icon is hidden.
        emoticonNormalIcon.setVisibility(View.VISIBLE);
        emoticonCheckedIcon.setVisibility(View.INVISIBLE);

        moreLayout = findViewById(R.id.more);

        shareText = (TextView) findViewById(R.id.tv_app_share);
        // The title-bar share text is cleared. Its onClick case opens the peer's profile when a
        // peer id is known.
        shareText.setText("");
        readLayout = (RelativeLayout) findViewById(R.id.rl_read);
        centerLayout = (LinearLayout) findViewById(R.id.ll_center);
        sureText = (TextView) findViewById(R.id.tv_sure);
        readIcon = (ImageView) findViewById(R.id.iv_read);


        // The 76 names are split by createExpressionPage into 20, 20, 20 and the remaining 16. The
        // count must be at least 60, or the slicing in createExpressionPage throws.
        emoticonNames = createEmoticonNames(76);
        List<View> views = new ArrayList<View>();
        View gv1 = createExpressionPage(1);
        View gv2 = createExpressionPage(2);
        View gv3 = createExpressionPage(3);
        View gv4 = createExpressionPage(4);
        views.add(gv1);
        views.add(gv2);
        views.add(gv3);
        views.add(gv4);
        expressionViewpager.setAdapter(new ExpressionPagerAdapter(views));


        editLayout.requestFocus();
        inputEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {

            }
        });
        // Tapping the field closes the bottom panel and both grids, and resets the emoticon icons
        // to their closed state.
        inputEdit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                moreLayout.setVisibility(View.GONE);
                emoticonNormalIcon.setVisibility(View.VISIBLE);
                emoticonCheckedIcon.setVisibility(View.INVISIBLE);
                faceContainer.setVisibility(View.GONE);
                buttonContainer.setVisibility(View.GONE);
            }
        });
        // The send and more buttons swap on every text change: any text shows send, and empty text
        // shows more. This means send is only reachable with non-empty text.
        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s)) {
                    moreButton.setVisibility(View.GONE);
                    sendButton.setVisibility(View.VISIBLE);
                } else {
                    moreButton.setVisibility(View.VISIBLE);
                    sendButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The adapter attached here was created in initChat's success branch just before initViews
        // was called.
        messageList.setAdapter(messageAdapter);
    }

    /**
     * Builds ee_1 through ee_iconCount in order. A count of zero or less gives an empty list.
     */
    private List<String> createEmoticonNames(int iconCount) {
        List<String> names = new ArrayList<String>();
        for (int i = 1; i <= iconCount; i++) {
            names.add("ee_" + i);
        }
        return names;
    }

    /**
     * Receives the new-message action registered with priority 5. The type extra is only logged
     * and does not change what happens next.
     */
    private class ChatMessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.i("chatr", "ChatActivityR接收到新消息");

            String type = intent.getStringExtra("type");
            if ("LoginSucessRongYun".equals(type)) {
                LogUtil.i("chatr", "接收到登录消息从ChatActivity");
            } else if ("receive_message".equals(type)) {
                LogUtil.i("chatr", "接收到正常消息从ChatActivity");
            } else if ("disscuss_message".equals(type)) {
                LogUtil.d("discuss", "接收到匿名消息");

            }

            //多条消息情况下，过滤其它会话推送过来的消息
            Message message = (Message) intent.getParcelableExtra("message");
            // Only a message for this discussion clears its unread status and aborts the ordered
            // broadcast, so lower-priority receivers do not get it. Messages for other targets
            // pass on.
            if (message != null && TextUtils.equals(targetId, message.getTargetId())) {
                RongIMClient.getInstance().clearMessagesUnreadStatus(Conversation.ConversationType.DISCUSSION, targetId);
                abortBroadcast();
            }
            // Reloads on every broadcast, even ones for other conversations, but only after
            // initChat's success branch has built the adapter and views.
            if (messageAdapter != null) {
                loadLatestMessages();
            }
        }
    }


    /**
     * 初始化表情页面
     */
    private View createExpressionPage(int pageIndex) {
        // pageIndex 1 to 4 picks a 20-name slice, and page 4 takes whatever remains. Any other
        // index yields a page that holds only the delete cell.
        View gvLayout = View.inflate(this, R.layout.expression_gridview, null);
        ExpandGridView gridView = (ExpandGridView) gvLayout.findViewById(R.id.gridview);

        final List<String> subList = new ArrayList<String>();
        if (pageIndex == 1) {
            subList.addAll(emoticonNames.subList(0, 20));
        } else if (pageIndex == 2) {
            subList.addAll(emoticonNames.subList(20, 40));
        } else if (pageIndex == 3) {
            subList.addAll(emoticonNames.subList(40, 60));
        } else if (pageIndex == 4) {
            subList.addAll(emoticonNames.subList(60, emoticonNames.size()));
        }

        // Every page ends with the delete cell, so page 1 has 21 cells and page 4 has 17.
        subList.add("delete_expression");
        final ExpressionGridAdapter gridAdapter = new ExpressionGridAdapter(this, 1, subList);
        gridView.setAdapter(gridAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String filename = gridAdapter.getItem(position);
                try {
                    // Grid clicks have no effect while keyboardModeButton is visible.
                    if (keyboardModeButton.getVisibility() != View.VISIBLE) {
                        if (!TextUtils.equals(filename, "delete_expression")) { // 不是删除键，显示表情
                            @SuppressWarnings("rawtypes")
                            Class clz = Class.forName("com.valrato.cc.util.SmileUtils");
                            Field field = clz.getField(filename);
                            inputEdit.append(
                                    SmileUtils.getSmiledText(ChatActivityDiscuss.this,
                                            (String) field.get(null)));
                        } else { // 删除文字或者表情
                            if (!TextUtils.isEmpty(inputEdit.getText())) {

                                int selectionStart = inputEdit.getSelectionStart();// 获取光标的位置
                                // A cursor at 0 has nothing before it, so nothing is deleted.
                                if (selectionStart > 0) {
                                    String body = inputEdit.getText().toString()
                                            .substring(0, selectionStart);
                                    // Looks back from the cursor to the last '['. If the text from
                                    // there to the cursor is a SmileUtils key, the whole token is
                                    // removed; otherwise one character is removed. Example: with
                                    // body "ab[x" and the cursor at 4, tempStart is 2, and if "[x"
                                    // is not a key only "x" is deleted.
                                    int tempStart = body.lastIndexOf("[");// 获取最后一个表情的位置
                                    if (tempStart != -1) {
                                        CharSequence cs = body.substring(tempStart,
                                                selectionStart);
                                        if (SmileUtils.containsKey(cs.toString()))
                                            inputEdit.getEditableText().delete(tempStart,
                                                    selectionStart);
                                        else
                                            inputEdit.getEditableText().delete(
                                                    selectionStart - 1, selectionStart);
                                    } else {
                                        inputEdit.getEditableText().delete(
                                                selectionStart - 1, selectionStart);
                                    }

                                }
                            }

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        return gvLayout;
    }

    /**
     * Cycles the bottom panel. When it is closed, it opens on the button grid and hides the
     * keyboard. When it is open on the face grid, it switches to the buttons and resets the icons.
     * When it is open on the buttons, it closes.
     */
    public void more(View view) {
        if (moreLayout.getVisibility() == View.GONE) {
            hideSoftInput();
            moreLayout.setVisibility(View.VISIBLE);
            buttonContainer.setVisibility(View.VISIBLE);
            faceContainer.setVisibility(View.GONE);

        } else {
            if (faceContainer.getVisibility() == View.VISIBLE) {
                faceContainer.setVisibility(View.GONE);
                buttonContainer.setVisibility(View.VISIBLE);
                emoticonNormalIcon.setVisibility(View.VISIBLE);
                emoticonCheckedIcon.setVisibility(View.INVISIBLE);
            } else {
                moreLayout.setVisibility(View.GONE);
            }

        }

    }

    @Override
    public void onClick(View v) {
        // Ids with no case here do nothing.
        switch (v.getId()) {

            case R.id.tv_chat_open:
                // The feedback conversation, recognized by a toName equal to R.string.feedback,
                // opens the input bar directly and skips the bind and cert checks.
                if (TextUtils.equals(getIntent().getStringExtra("toName"), getString(R.string.feedback))) {
                    emoticonCheckedIcon.setClickable(true);
                    openChatText.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.VISIBLE);
                    return;
                }
                // When isOnlyBindMobile() is true, the server bind lookup is skipped and the cert
                // check runs at once.
                showDialogWithText("开启中,请稍后...");
                if (isOnlyBindMobile()) {
                    checkChatCertAndOpen();
                } else {
                    showDialog();
                    ApiClient.getInstance().getBind(new ApiCallback() {
                        @Override
                        public void success(JSONObject jsonObject) {
                            LogUtil.d("bind", jsonObject.toString());
                            JSONObject bindInfo = null;
                            try {
                                // A non-empty list.mobile continues to the cert check. An empty
                                // one opens BindMobilePhoneActivity with isReBind set to true. A
                                // missing key throws and leaves the bar closed. The dialog is
                                // dismissed in every case.
                                bindInfo = jsonObject.getJSONObject("list");
                                String phone = bindInfo.getString("mobile");
                                if (!TextUtils.isEmpty(phone)) {
                                    checkChatCertAndOpen();
                                } else {
                                    Intent intent = new Intent(ChatActivityDiscuss.this, BindMobilePhoneActivity.class);
                                    intent.putExtra("isReBind", true);
                                    ActivityUtil.startActivityBottmoToTop(ChatActivityDiscuss.this, intent);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            dismissDialog();
                        }

                        @Override
                        public void fail(String s) {
                            dismissDialog();
                        }

                        @Override
                        public void check(String s) {

                        }
                    });
                }
                break;
            case R.id.btn_file:
                // Request code 4001 is what onActivityResult checks, together with result code
                // 1002, to send the picked chart.
                Intent docIntent = new Intent(this, DocListActivity.class);
                docIntent.putExtra("type", "select_doc");
                docIntent.putExtra("count", 2);
                startActivityForResult(docIntent, 4001);
                break;
            case R.id.btn_send:
                String contents = inputEdit.getText().toString();

                // Feedback messages get the device info from AppUtils.getHandSetInfo added on its
                // own line before the text.
                if (TextUtils.equals(getIntent().getStringExtra("toName"), getString(R.string.feedback))) {
                    contents = AppUtils.getHandSetInfo(this) + "\n" + contents;
                }
                // The field is cleared and the list reloaded only when the send succeeds; on error
                // the typed text stays in the field.
                RongIMHelper.getInstance().sendTxtDiscussMessage(targetId, contents, targetIcon, targetName, isCreator, new RongIMClient.ResultCallback<Message>() {
                    @Override
                    public void onSuccess(Message message) {
                        LogUtil.i("discuss", "发送成功");

                        inputEdit.setText("");
                        loadLatestMessages();
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {

                    }
                });
                break;
            // Opens the panel on the face grid, swaps to the checked icon and hides the keyboard.
            case R.id.iv_emoticons_normal:
                moreLayout.setVisibility(View.VISIBLE);
                emoticonNormalIcon.setVisibility(View.INVISIBLE);
                emoticonCheckedIcon.setVisibility(View.VISIBLE);
                buttonContainer.setVisibility(View.GONE);
                faceContainer.setVisibility(View.VISIBLE);
                hideSoftInput();

                break;
            // Closes the whole panel and leaves buttonContainer set to visible, so the next
            // opening through more() shows the buttons.
            case R.id.iv_emoticons_checked:
                emoticonNormalIcon.setVisibility(View.VISIBLE);
                emoticonCheckedIcon.setVisibility(View.INVISIBLE);
                buttonContainer.setVisibility(View.VISIBLE);
                faceContainer.setVisibility(View.GONE);
                moreLayout.setVisibility(View.GONE);
                break;

            case R.id.list:
                hideSoftInput();
                break;
            case R.id.tv_app_share:
                if (!TextUtils.isEmpty(peerUserId)) {
                    Intent intent = new Intent(ChatActivityDiscuss.this, UserInfoActivity.class);
                    intent.putExtra("id", peerUserId);
                    intent.putExtra("type", "chat");
                    ActivityUtil.startActivitySlideInRight(this, intent);
                }
                break;
            case R.id.ll_center:
                // Flips the confirmation tick and recolors sureText: grey when it is unticked and
                // blue when it is ticked. The tag is the state that tv_sure reads.
                String tag = (String) centerLayout.getTag();
                if ("check".equals(tag)) {
                    centerLayout.setTag("uncheck");
                    readIcon.setImageDrawable(getResources().getDrawable(R.drawable.sehngming_election_false));
                    GradientDrawable drawable = (GradientDrawable) sureText.getBackground();
                    drawable.setColor(getResources().getColor(R.color.cece_d9d9d9));
                    sureText.setBackgroundDrawable(drawable);
                } else {
                    centerLayout.setTag("check");
                    readIcon.setImageDrawable(getResources().getDrawable(R.drawable.sehngming_election_true));
                    GradientDrawable drawable = (GradientDrawable) sureText.getBackground();
                    drawable.setColor(getResources().getColor(R.color.blue1_new_cece));
                    sureText.setBackgroundDrawable(drawable);
                }
                break;
            case R.id.tv_sure:
                // Reuses the tag variable declared in the ll_center case, because all switch cases
                // share one scope. When the box is unticked, no request is sent.
                tag = (String) centerLayout.getTag();
                if (!"check".equals(tag)) {
                    break;
                }
                // On success the read panel hides; a failure is only logged, so the panel stays
                // up.
                ApiClient.getInstance().checkRead(peerUserId, new ApiCallback() {
                    @Override
                    public void success(JSONObject jsonObject) {
                        LogUtil.d("checkRead", "success ----- " + jsonObject.toString());
                        readLayout.setVisibility(View.GONE);
                    }

                    @Override
                    public void fail(String s) {
                        LogUtil.d("checkRead", "fail ===== " + s);
                    }

                    @Override
                    public void check(String s) {

                    }
                });
                break;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is registered in initChat, before the discussion loads, so it is
        // unregistered whenever it exists.
        if (messageReceiver != null) {
            unregisterReceiver(messageReceiver);
        }
    }

    /**
     * 注册广播接收者
     */
    private void registerMessageReceiver() {
        // Priority 5 sets where this receiver sits among receivers of the same ordered broadcast,
        // which is what lets it abort delivery for its own discussion.
        messageReceiver = new ChatMessageReceiver();
        IntentFilter filter = new IntentFilter(RongIMHelper.getInstance().getNewMessageBroadcastAction());
        filter.setPriority(5);
        registerReceiver(messageReceiver, filter);
    }

    private void checkChatCertAndOpen() {
        // A notice of 1 shows the read panel instead of opening the bar. Any other value,
        // including a missing key for which optInt gives 0, opens the input bar. On failure the
        // server's text is shown as a toast.
        ApiClient.getInstance().checkChatCert(peerUserId, new ApiCallback() {
            @Override
            public void success(JSONObject jsonObject) {
                LogUtil.d("checkChatCert", "success ----- " + jsonObject.toString());
                int notice = jsonObject.optInt("notice");
                if (notice == 1) {
                    readLayout.setVisibility(View.VISIBLE);
                } else {
                    emoticonCheckedIcon.setClickable(true);
                    openChatText.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.VISIBLE);
                }
                dismissDialog();
            }

            @Override
            public void fail(String s) {
                ToastUtil.show(ChatActivityDiscuss.this, s);
                dismissDialog();
            }

            @Override
            public void check(String s) {

            }
        });
    }

    private static final int REQUEST_CODE_DOC = 28;

    /**
     * 隐藏软键盘
     */
    private void hideSoftInput() {
        // Skips when the window's softInputMode equals SOFT_INPUT_STATE_HIDDEN. Otherwise it hides
        // the keyboard from the focused view's window, but only if some view has focus.
        if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getCurrentFocus() != null)
                inputMethodManager.hideSoftInputFromWindow(
                        getCurrentFocus()
                                .getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.d("voip", "chat: " + requestCode + " " + resultCode);
        // Handles the DocListActivity pick started with 4001. The id and label extras go into an
        // astro message sent through RongIMHelper, with description passed both as the message
        // text and as a field, and the list reloads on success.
        if (requestCode == 4001 && resultCode == 1002) {//发送命盘消息
            String id1 = data.getStringExtra("id1");
            String id2 = data.getStringExtra("id2");
            String currentTime = data.getStringExtra("description");
            String otherName = data.getStringExtra("name");
            String consetllation = data.getStringExtra("constellation");
            LogUtil.i("php", "消息界面发送星盘--->id1:" + id1 + "id2:" + id2 + "description:" + currentTime + "name" + otherName + "constellation" + consetllation);
            RongIMHelper.getInstance().sendTextDiscussAstroItem(targetId, currentTime,
                    targetIcon,
                    targetName,
                    id1, id2, currentTime, otherName, consetllation, isCreator, new RongIMClient.ResultCallback<Message>() {
                        @Override
                        public void onSuccess(Message message) {
                            loadLatestMessages();
                        }

                        @Override
                        public void onError(RongIMClient.ErrorCode errorCode) {
                        }
                    });
        } else if (requestCode == 2220 && resultCode == 2222) {
            // Request 2220 with result 2222 posts the phoneMsg duration as a text message. On
            // success it clears the input and reloads, the same as a normal send.
            RongIMHelper.getInstance().sendTxtDiscussMessage(targetId, "本次通话时长 " + data.getStringExtra("phoneMsg"),
                    targetIcon,
                    targetName, isCreator, new RongIMClient.ResultCallback<Message>() {
                        @Override
                        public void onSuccess(Message message) {
                            LogUtil.i("chatr", "发送成功");

                            inputEdit.setText("");
                            loadLatestMessages();
                        }

                        @Override
                        public void onError(RongIMClient.ErrorCode errorCode) {

                        }
                    });
        }
    }
}
