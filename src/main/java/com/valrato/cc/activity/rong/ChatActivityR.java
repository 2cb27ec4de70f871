/*
 * Runs a one-to-one chat screen on the RongIM client, either with a peer user or, when the toName
 * extra equals the feedback string, with a fixed customer-service conversation. onCreate calls
 * initChat, which reads the intent extras, registers an ordered-broadcast receiver for new
 * messages, builds the views and listeners, fetches the peer icon and loads the newest 20
 * messages. Pull-down refresh pages older history by using the oldest loaded message as the
 * anchor. For a peer, opening the chat passes through server checks (getPrivateLitter status,
 * phone binding, checkChatCert) that reveal the input bar, a notice or a read-confirmation panel.
 * Each send callback and each broadcast reloads the list, and targetId, toIcon, toName, inputText
 * and score are shared by all of these callbacks.
 */
package com.valrato.cc.activity.rong;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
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

import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.api.JsonCallback;
import com.valrato.cc.activity.account.BindMobilePhoneActivity;
import com.valrato.cc.activity.account.UserInfoActivity;
import com.valrato.cc.activity.astro.DocListActivity;
import com.valrato.cc.adapter.ExpressionPagerAdapter;
import com.valrato.cc.adapter.ExpressionGridAdapter;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.cecehelper.RongIMHelper;
import com.valrato.cc.util.SmileUtils;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc.util.ActivityUtil;
import com.valrato.cc.util.AppUtils;
import com.valrato.cc.util.LogUtil;
import com.valrato.cc.util.PrefsUtil;
import com.valrato.cc.view.ExpandGridView;
import com.valrato.cc.view.PasteEditText;
import com.valrato.cc.view.SwipeRefreshWithLoadMoreLayout;
import com.valrato.cc5.R;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 私聊
 */

public class ChatActivityR extends BaseActivity implements View.OnClickListener {

    public static final int REQUEST_CODE = 29;
    public static final int RESULT_CODE = 11;
    public static final String IMAGE_TAG = "EASEMOBIMG";
    private final static int SECONDARY_CODE = 28;
    private TextView tv_chat_open, tv_app_share, tv_user_chart_config, tv_user_chart_content, tv_user_chart_title, tv_sure;
    private RelativeLayout rl_read;
    /**
     * 新消息广播接收者
     */
    private ChatMessageReceiver newMessageReceiver;
    /**
     * 消息listview
     */
    private ListView messageList;
    private SwipeRefreshWithLoadMoreLayout refreshLayout;
    private PasteEditText inputEdit;
    private View keyboardModeButton;
    private View sendButton;
    // 表情列表
    private List<String> expressionNames;
    private LinearLayout faceContainer, buttonContainer, ll_center, rl_bottom;
    // 表情图标
    private ImageView emoticonNormalIcon, emoticonCheckedIcon, readIcon;
    private Button moreButton;
    private View moreView;
    private InputMethodManager inputMethodManager;
    private String targetId,
            toIcon, toName;
    /**
     * Text of the outgoing message. The send click sets it, the server may replace it with
     * filtered text, and the later RongIM send and push callbacks read it back, so it is shared
     * mutable state across those async steps.
     */
    private String inputText;
    /**
     * Target id of the customer-service conversation; every CUSTOMER_SERVICE history query and
     * send uses it in place of targetId.
     */
    private String customerServiceId = "KEFU146296197715660";
    /**
     * Built in initChat before initViews, because initViews attaches it to the ListView and
     * loadUserIcon may set its left icon straight away.
     */
    private PrivateChatMessageAdapter messageAdapter;
    private RelativeLayout noticeLayout;
    /**
     * Match score from the "score" extra; checkChatPermission turns null or empty into "0" and
     * sends an automatic score message when the value parses above 0.
     */
    private String score;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_r);
        // Setup waits until after setContentView because initViews finds every widget by id in the
        // inflated layout.
        initChat();
    }

    /**
     * Reads the peer extras, creates the adapter with the peer icon, and then wires views and data
     * in order. Views must exist before setClickListeners and the first load, since both touch
     * messageList and the widgets.
     */
    private void initChat() {
        final Intent intent = getIntent();
        targetId = intent.getStringExtra("targetId");
        toIcon = intent.getStringExtra("toIcon");
        toName = intent.getStringExtra("toName");
        score = intent.getStringExtra("score");
        messageAdapter = new PrivateChatMessageAdapter(this, toIcon);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // 注册新消息广播接收者
        registerMessageReceiver();
        // 初始化会话列表
        initViews();
        setClickListeners();
        // 从服务器拉取用户信息
        loadUserIcon(toIcon);
        // The feedback title selects the customer-service conversation; every later branch on it
        // repeats this same comparison against the intent extra.
        if (TextUtils.equals(toName, getString(R.string.feedback))) {
            loadCustomerServiceMessages();
        } else {
            loadLatestMessages();
        }
    }

    /**
     * For the feedback conversation the given icon goes onto the adapter at once. When the icon is
     * empty, for either kind of chat, the peer profile is fetched by targetId and userIconUrl is
     * read from the object keyed by that id. The result updates both toIcon, which later sends
     * pass along, and the adapter.
     */
    private void loadUserIcon(String icon) {

        if (TextUtils.equals(getIntent().getStringExtra("toName"), getString(R.string.feedback))) {
            messageAdapter.setLeftIcon(icon);
        }
        if (TextUtils.isEmpty(icon)) {
            ApiClient.getInstance().getUserMsg(targetId, new ApiCallback() {
                @Override
                public void success(JSONObject response) {
                    LogUtil.d("getUserMsg", "success ----- " + response.toString());
                    try {
                        JSONObject object = response.getJSONObject(targetId);
                        toIcon = object.getString("userIconUrl");
                        messageAdapter.setLeftIcon(toIcon);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void check(String error) {

                }

                @Override
                public void fail(String error) {

                }
            });
        }
    }


    /**
     * 设置点击事件监听器
     */
    private void setClickListeners() {
        tv_app_share.setOnClickListener(this);
        tv_chat_open.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        ll_center.setOnClickListener(this);
        tv_sure.setOnClickListener(this);
        rl_read.setOnClickListener(this);
        emoticonCheckedIcon.setOnClickListener(this);
        emoticonNormalIcon.setOnClickListener(this);
        tv_user_chart_config.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // With nothing loaded yet there is no anchor message, so the initial load is
                // repeated. Because both loaders read synchronously, the refresh can be marked
                // done right away.
                if (messageAdapter.getCount() == 0) {
                    if (TextUtils.equals(getIntent().getStringExtra("toName"), getString(R.string.feedback))) {
                        loadCustomerServiceMessages();
                    } else {
                        loadLatestMessages();
                    }
                    refreshLayout.setRefershingSuccess(0);
                } else {
                    // 下拉接着加载更多历史消息，以消息列表第一条消息位置为参照点
                    Message oldestMsg = (Message) messageAdapter.getItem(0);
                    Conversation.ConversationType type = TextUtils.equals(getIntent().getStringExtra("toName"), getString(R.string.feedback)) ? Conversation.ConversationType.CUSTOMER_SERVICE : Conversation.ConversationType.PRIVATE;
                    // Requests up to 20 messages older than the anchor from the same conversation
                    // the screen was opened on: the customer-service id or targetId.
                    RongIMClient.getInstance().getHistoryMessages(type, type == Conversation.ConversationType.CUSTOMER_SERVICE ? customerServiceId : targetId, oldestMsg.getMessageId(), 20, new RongIMClient.ResultCallback<List<Message>>() {
                        @Override
                        public void onSuccess(List<Message> rMessageList) {
                            if (rMessageList != null) {
                                // The batch is flipped into the same order that loadLatestMessages
                                // hands to the adapter.
                                Collections.reverse(rMessageList); //将rMessageList排序反转
                                // 下拉刷新追加的位置点
                                messageAdapter.setMessageDataList(rMessageList, true);
                                // The selection moves to the index equal to the batch size. For a
                                // full page of 20 it lands on row 20, the row just past the newly
                                // loaded older messages.
                                messageList.setSelection(rMessageList.size());  //定位到追加的位置
                            }
                            // A null list still ends the refresh spinner. Only onError reports a
                            // failure.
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
     * Reads up to 20 most recent private messages for targetId synchronously from the client and
     * reverses them to oldest-first. Sends, broadcasts and results all call it to refresh the
     * screen.
     */
    private void loadLatestMessages() {
        //获取最新的count条聊天记录列表
        List<Message> rMessageList = RongIMClient.getInstance().getLatestMessages(Conversation.ConversationType.PRIVATE, targetId, 20);
        if (rMessageList != null) {
            Collections.reverse(rMessageList);     //将rMessageList排序反转
            messageAdapter.setMessageDataList(rMessageList, false);   //设置消息数据到适配器
        }
        // Scrolls to the last adapter row so the newest message shows. An empty list leaves the
        // position unchanged.
        if (messageAdapter.getCount() > 0) {
            messageList.setSelection(messageAdapter.getCount() - 1);
        }
    }

    /**
     * Unlike loadLatestMessages, this keeps only TextMessage content and always passes a list to
     * the adapter. For example, 20 fetched messages with 3 non-text ones show 17 rows, and a null
     * result passes an empty list.
     */
    private void loadCustomerServiceMessages() {
        //获取最新的count条客服聊天记录列表，只保留文本消息
        List<Message> rMessageList = RongIMClient.getInstance().getLatestMessages(Conversation.ConversationType.CUSTOMER_SERVICE, customerServiceId, 20);
        List<Message> messages = new ArrayList<>();
        // Putting the null check in the loop condition makes a null result act as an empty list.
        for (int i = 0; rMessageList != null && i < rMessageList.size(); i++) {
            if (rMessageList.get(i).getContent() instanceof TextMessage) {
                messages.add(rMessageList.get(i));
            }
        }
        Collections.reverse(messages);   //将rMessageList排序反转
        messageAdapter.setMessageDataList(messages, false);   //设置消息数据到适配器
        if (messageAdapter.getCount() > 0) {
            messageList.setSelection(messageAdapter.getCount() - 1);
        }
    }

    /**
     * Looks up the widgets, sets the title to toName, builds four emoticon pages, and hooks the
     * input field's tap and text-change behaviour before attaching the adapter.
     */
    private void initViews() {
        textView = (TextView) findViewById(R.id.tv_app_title);
        textView.setText(toName);
        tv_chat_open = ((TextView) findViewById(R.id.tv_chat_open));
        rl_bottom = (LinearLayout) findViewById(R.id.rl_bottom);
        messageList = (ListView) findViewById(R.id.list);
        refreshLayout = (SwipeRefreshWithLoadMoreLayout) findViewById(R.id.message_refresh_view);
        inputEdit = (PasteEditText) findViewById(R.id.et_sendmessage);
        keyboardModeButton = findViewById(R.id.btn_set_mode_keyboard);
        RelativeLayout edittext_layout = (RelativeLayout) findViewById(R.id.edittext_layout);
        sendButton = findViewById(R.id.btn_send);
        ViewPager expressionViewpager = (ViewPager) findViewById(R.id.vPager);
        faceContainer = (LinearLayout) findViewById(R.id.ll_face_container);
        buttonContainer = (LinearLayout) findViewById(R.id.ll_btn_container);
        emoticonNormalIcon = (ImageView) findViewById(R.id.iv_emoticons_normal);
        emoticonCheckedIcon = (ImageView) findViewById(R.id.iv_emoticons_checked);
        moreButton = (Button) findViewById(R.id.btn_more);
        emoticonNormalIcon.setVisibility(View.VISIBLE);
        emoticonCheckedIcon.setVisibility(View.INVISIBLE);
        moreView = findViewById(R.id.more);
        tv_app_share = (TextView) findViewById(R.id.tv_app_share);
        // The profile button that opens UserInfoActivity; it is hidden for the feedback
        // conversation, which has no peer profile.
        tv_app_share.setText("资料");
        if (TextUtils.equals(getIntent().getStringExtra("toName"), getString(R.string.feedback))) {
            tv_app_share.setVisibility(View.INVISIBLE);
        }
        rl_read = (RelativeLayout) findViewById(R.id.rl_read);
        ll_center = (LinearLayout) findViewById(R.id.ll_center);
        tv_sure = (TextView) findViewById(R.id.tv_sure);
        readIcon = (ImageView) findViewById(R.id.iv_read);
        noticeLayout = (RelativeLayout) findViewById(R.id.rl_user_chart_notice);
        tv_user_chart_title = (TextView) findViewById(R.id.tv_user_chart_title);
        tv_user_chart_config = (TextView) findViewById(R.id.tv_user_chart_config);
        tv_user_chart_content = (TextView) findViewById(R.id.tv_user_chart_content);
        // Produces names ee_1 through ee_76. createExpressionPage slices them into pages of 20,
        // 20, 20 and 16, and each page adds a delete key.
        expressionNames = buildExpressionNames(76);
        // 初始化表情viewpager
        List<View> views = new ArrayList<>();
        View gv1 = createExpressionPage(1);
        View gv2 = createExpressionPage(2);
        View gv3 = createExpressionPage(3);
        View gv4 = createExpressionPage(4);
        views.add(gv1);
        views.add(gv2);
        views.add(gv3);
        views.add(gv4);
        expressionViewpager.setAdapter(new ExpressionPagerAdapter(views));
        edittext_layout.requestFocus();
        // Tapping the input collapses the emoticon and button panels and resets the emoticon
        // toggle, so the keyboard does not open over them.
        inputEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moreView.setVisibility(View.GONE);
                emoticonNormalIcon.setVisibility(View.VISIBLE);
                emoticonCheckedIcon.setVisibility(View.INVISIBLE);
                faceContainer.setVisibility(View.GONE);
                buttonContainer.setVisibility(View.GONE);
            }
        });
        // 监听文字框
        inputEdit.addTextChangedListener(new TextWatcher() {
            // A non-empty input shows the send button in place of the more button. Clearing the
            // text swaps them back.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s)) {
                    moreButton.setVisibility(View.GONE);
                    sendButton.setVisibility(View.VISIBLE);
                } else {
                    moreButton.setVisibility(View.VISIBLE);
                    sendButton.setVisibility(View.GONE);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });
        // The empty footer is added before setAdapter because older platform versions reject
        // addFooterView after an adapter is set.
        View view = new View(this);
        messageList.addFooterView(view);
        messageList.setAdapter(messageAdapter);
    }

    /**
     * 生成表情文件名列表
     */
    private List<String> buildExpressionNames(int length) {
        List<String> names = new ArrayList<String>();
        for (int x = 1; x <= length; x++) {
            names.add("ee_" + x);
        }
        return names;
    }

    /**
     * 注册新消息广播接收者
     */
    private void registerMessageReceiver() {

        // 注册新消息广播
        newMessageReceiver = new ChatMessageReceiver();
        IntentFilter intentFilter = new IntentFilter(RongIMHelper.getInstance()
                .getNewMessageBroadcastAction());
        intentFilter.setPriority(5);
        registerReceiver(newMessageReceiver, intentFilter);
    }

    /**
     * Dispatches every click registered in setClickListeners by view id.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Opens the document picker with request code 4001; onActivityResult handles the pick
            // when the result code is 1002.
            case R.id.btn_file:
                Intent intentToPic = new Intent(ChatActivityR.this, DocListActivity.class);
                intentToPic.putExtra("type", "select_doc");
                intentToPic.putExtra("count", 2);
                startActivityForResult(intentToPic, 4001);
                break;
            // Shows the emoticon panel in place of the button panel, swaps to the checked icon and
            // hides the keyboard so the panel is visible.
            case R.id.iv_emoticons_normal:
                moreView.setVisibility(View.VISIBLE);
                emoticonNormalIcon.setVisibility(View.INVISIBLE);
                emoticonCheckedIcon.setVisibility(View.VISIBLE);
                buttonContainer.setVisibility(View.GONE);
                faceContainer.setVisibility(View.VISIBLE);
                hideSoftInput();
                break;
            case R.id.iv_emoticons_checked:
                emoticonNormalIcon.setVisibility(View.VISIBLE);
                emoticonCheckedIcon.setVisibility(View.INVISIBLE);
                buttonContainer.setVisibility(View.VISIBLE);
                faceContainer.setVisibility(View.GONE);
                moreView.setVisibility(View.GONE);
                break;
            // The feedback chat opens the input bar at once. A peer chat first asks the server
            // whether private messaging is allowed.
            case R.id.tv_chat_open:
                if (TextUtils.equals(getIntent().getStringExtra("toName"), getString(R.string.feedback))) {
                    emoticonCheckedIcon.setClickable(true);
                    tv_chat_open.setVisibility(View.GONE);
                    rl_bottom.setVisibility(View.VISIBLE);
                } else {
                    showDialog();
                    ApiClient.getInstance().getPrivateLitter(targetId, new ApiCallback() {
                        @Override
                        public void success(JSONObject response) {
                            dismissDialog();
                            // Status 0 or 1 continues to the permission steps, and status 3 shows
                            // the server's message. Any other status just leaves the dialog
                            // dismissed.
                            int status = response.optInt("status");
                            if (status == 0 || status == 1) {
                                // isDestroyed exists only from API 17, so the SDK check keeps
                                // older devices from calling it while still skipping the dialog on
                                // a closing screen.
                                if (!isFinishing()
                                        && (Build.VERSION.SDK_INT < 17 || !isDestroyed())) {
                                    showDialogWithText("开启中,请稍后...");
                                }
                                // When isOnlyBindMobile is true the certificate check runs
                                // directly. Otherwise the user's binding record is fetched first
                                // and a bound mobile number is required.
                                if (isOnlyBindMobile()) {
                                    checkChatPermission();
                                } else {
                                    showDialog();
                                    ApiClient.getInstance().getBind(new ApiCallback() {
                                        @Override
                                        public void success(JSONObject response) {
                                            LogUtil.d("bind", response.toString());
                                            try {
                                                JSONObject object = response.getJSONObject("list");
                                                // A non-empty "list.mobile" continues to
                                                // checkChatPermission. An empty one sends the user
                                                // to the binding screen in re-bind mode, and the
                                                // chat stays closed.
                                                if (!TextUtils.isEmpty(object.getString("mobile"))) {
                                                    checkChatPermission();
                                                } else {
                                                    // 未绑定手机，跳转到绑定手机界面
                                                    Intent intent = new Intent(
                                                            ChatActivityR.this,
                                                            BindMobilePhoneActivity.class);
                                                    intent.putExtra("isReBind", true);
                                                    ActivityUtil.startActivityBottmoToTop(ChatActivityR.this, intent);
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            // Dismisses after either branch. checkChatPermission
                                            // also dismisses the dialog in its own callbacks.
                                            dismissDialog();
                                        }

                                        @Override
                                        public void check(String error) {
                                        }

                                        @Override
                                        public void fail(String error) {
                                            dismissDialog();
                                        }
                                    });
                                }
                            } else if (status == 3) {
                                dismissDialog();
                                ToastUtil.show(ChatActivityR.this, response.optString("message"));
                            }
                        }

                        @Override
                        public void check(String error) {
                        }

                        @Override
                        public void fail(String error) {
                            dismissDialog();
                            ToastUtil.show(ChatActivityR.this, error);
                        }
                    });
                }
                break;
            case R.id.btn_send:
                // Reads the text once into the shared inputText field, which the async callbacks
                // below read again.
                inputText = inputEdit.getText().toString();
                if (TextUtils.equals(getIntent().getStringExtra("toName"), getString(R.string.feedback))) {
                    // Feedback messages carry a device-info line ahead of the text, for example
                    // "<handset info>\nhello", and go straight to the customer-service
                    // conversation.
                    inputText = AppUtils.getHandSetInfo(ChatActivityR.this) + "\n" + inputText;
                    RongIMHelper.getInstance().sendCustomerMessage(customerServiceId, inputText, toIcon, toName, new RongIMClient.ResultCallback<Message>() {
                        @Override
                        public void onSuccess(Message message) {
                            LogUtil.d("chatr", "发送成功");
                            inputEdit.setText("");
                            loadCustomerServiceMessages();
                        }

                        @Override
                        public void onError(RongIMClient.ErrorCode errorCode) {

                        }
                    });
                } else {
                    // Peer messages are first sent to the server. The reply decides the final
                    // text, then RongIM sends it, then a push request goes out and the list
                    // reloads.
                    ApiClient.getInstance().privateLetterText(targetId, inputText, new ApiCallback() {
                        @Override
                        public void success(JSONObject response) {
                            int status = response.optInt("status");
                            String text = response.optString("text");
                            // Status 0 keeps the typed text. Any other status replaces inputText
                            // with the server's "text" field, and that replacement is what gets
                            // sent and pushed.
                            if (status != 0) {
                                inputText = text;
                            }
                            RongIMHelper.getInstance().sendTxtMessage(targetId, inputText, toIcon, toName, new RongIMClient.ResultCallback<Message>() {
                                @Override
                                public void onSuccess(Message message) {
                                    // The push uses the same inputText that was sent, so it
                                    // carries any server replacement as well.
                                    ApiClient.getInstance().privateMessagePush(targetId, PrefsUtil.getUserId(), inputText, new JsonCallback());
                                    LogUtil.d("chatr", "发送成功");
                                    inputEdit.setText("");
                                    loadLatestMessages();
                                }

                                @Override
                                public void onError(RongIMClient.ErrorCode errorCode) {

                                }
                            });
                        }

                        @Override
                        public void check(String error) {

                        }

                        @Override
                        public void fail(String error) {

                        }
                    });

                }
                break;
            case R.id.tv_app_share:
                Intent intent = new Intent(ChatActivityR.this,
                        UserInfoActivity.class);
                intent.putExtra("id", targetId);
                intent.putExtra("type", "chat");
                ActivityUtil.startActivitySlideInRight(this, intent);
                break;
            case R.id.list:
                hideSoftInput();
                break;
            // Toggles the tag between "check" and "uncheck" and recolors tv_sure to match. Any tag
            // other than "check", including null, goes to the else branch and becomes "check".
            case R.id.ll_center:
                String tag = (String) ll_center.getTag();
                if ("check".equals(tag)) {
                    ll_center.setTag("uncheck");
                    readIcon.setImageDrawable(getResources().getDrawable(R.drawable.sehngming_election_false));
                    // The button's GradientDrawable is recolored in place and then set back as the
                    // background.
                    GradientDrawable drawable = (GradientDrawable) tv_sure.getBackground();
                    drawable.setColor(getResources().getColor(R.color.cece_d9d9d9));
                    tv_sure.setBackgroundDrawable(drawable);
                } else {
                    ll_center.setTag("check");
                    readIcon.setImageDrawable(getResources().getDrawable(R.drawable.sehngming_election_true));
                    GradientDrawable drawable = (GradientDrawable) tv_sure.getBackground();
                    drawable.setColor(getResources().getColor(R.color.blue1_new_cece));
                    tv_sure.setBackgroundDrawable(drawable);
                }
                break;
            // Reports the read confirmation only when the agreement is checked; the read panel is
            // hidden once the server answers successfully.
            case R.id.tv_sure:
                tag = (String) ll_center.getTag();
                if ("check".equals(tag)) {
                    // 请求告知已读
                    ApiClient.getInstance().checkRead(targetId, new ApiCallback() {

                        @Override
                        public void success(JSONObject response) {
                            LogUtil.i("user", "已读:" + response.toString());
                            rl_read.setVisibility(View.GONE);
                        }

                        @Override
                        public void fail(String error) {
                        }

                        @Override
                        public void check(String error) {
                        }
                    });
                }
                break;
            case R.id.tv_user_chart_config:
                noticeLayout.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * 准备 显示表情的gridview
     */
    private View createExpressionPage(int i) {
        // 表情布局
        final View view = View.inflate(this, R.layout.expression_gridview, null);
        ExpandGridView gridview = (ExpandGridView) view.findViewById(R.id.gridview);
        List<String> lists = new ArrayList<String>();
        if (i == 1) {
            lists.addAll(expressionNames.subList(0, 20));
        } else if (i == 2) {
            lists.addAll(expressionNames.subList(20, 40));
        } else if (i == 3) {
            lists.addAll(expressionNames.subList(40, 60));

        } else if (i == 4) {
            lists.addAll(expressionNames.subList(60, expressionNames.size()));
        }
        lists.add("delete_expression");
        final ExpressionGridAdapter expressionAdapter = new ExpressionGridAdapter(this, 1, lists);
        gridview.setAdapter(expressionAdapter);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String filename = expressionAdapter.getItem(position);
                try {
                    // Emoticon taps only edit the input while the keyboard-mode button is hidden.
                    if (keyboardModeButton.getVisibility() != View.VISIBLE) {
                        if (!TextUtils.equals(filename, "delete_expression")) {
                            // 不是删除键，显示表情
                            // 这里用的反射，所以混淆的时候不要混淆SmileUtils这个类
                            Class clazz = Class.forName("com.valrato.cc.util.SmileUtils");
                            Field field = clazz.getField(filename);
                            inputEdit.append(SmileUtils.getSmiledText(
                                    ChatActivityR.this, (String) field.get(null)));
                        } else { // 删除文字或者表情
                            if (!TextUtils.isEmpty(inputEdit.getText())) {
                                // Deletes the character before the cursor, or a whole emoticon key
                                // when the text from the last "[" up to the cursor is one. For
                                // example, with "ab[xy]" and the cursor at 6, i is 2 and "[xy]" is
                                // checked: a known key removes characters 2 to 6, otherwise only
                                // character 5 goes. A cursor at 0 does nothing.
                                int selectionStart = inputEdit.getSelectionStart();
                                if (selectionStart > 0) {
                                    String body = inputEdit.getText().toString().substring(0, selectionStart);
                                    int i = body.lastIndexOf("[");
                                    if (i != -1) {
                                        CharSequence cs = body.substring(i, selectionStart);
                                        if (SmileUtils.containsKey(cs.toString())) {
                                            inputEdit.getEditableText().delete(i, selectionStart);
                                        } else {
                                            inputEdit.getEditableText().delete(selectionStart - 1, selectionStart);
                                        }
                                    } else {
                                        inputEdit.getEditableText().delete(selectionStart - 1, selectionStart);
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
        return view;
    }

    /**
     * A three-state toggle. A hidden panel opens on the button grid; an open emoticon grid swaps
     * to buttons and resets the icons; an open button grid closes the panel.
     */
    public void more(View view) {
        if (moreView.getVisibility() == View.GONE) {
            hideSoftInput();
            moreView.setVisibility(View.VISIBLE);
            buttonContainer.setVisibility(View.VISIBLE);
            faceContainer.setVisibility(View.GONE);
        } else {
            if (faceContainer.getVisibility() == View.VISIBLE) {
                faceContainer.setVisibility(View.GONE);
                buttonContainer.setVisibility(View.VISIBLE);
                emoticonNormalIcon.setVisibility(View.VISIBLE);
                emoticonCheckedIcon.setVisibility(View.INVISIBLE);

            } else {
                moreView.setVisibility(View.GONE);
            }

        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver registered in initChat. The null check covers an activity
        // destroyed before initChat assigned it.
        super.onDestroy();
        if (newMessageReceiver != null) {
            unregisterReceiver(newMessageReceiver);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes the chat notice if it is showing, and only leaves the screen when the
        // notice is already hidden.
        if (noticeLayout.getVisibility() == View.VISIBLE) {
            noticeLayout.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }


    /**
     * 新消息广播接收者
     */
    private class ChatMessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.i("chatr", "ChatActivityR接收到新消息");
            // 要更新消息内容
            Message message = intent.getParcelableExtra("message");
            // A message for this peer clears the private unread state and aborts the ordered
            // broadcast so lower-priority receivers do not also handle it.
            if (message != null &&
                    TextUtils.equals(targetId, message.getTargetId())) {
                //清除未读状态
                RongIMClient.getInstance().clearMessagesUnreadStatus(Conversation.ConversationType.PRIVATE, targetId);
                abortBroadcast();
            }
            String type = intent.getStringExtra("type");
            if ("LoginSucessRongYun".equals(type)) {
                LogUtil.i("chatr", "接收到登录消息从ChatActivity");
            } else if ("receive_message".equals(type)) {
                LogUtil.i("chatr", "接收到正常消息从ChatActivity");
            } else if (TextUtils.equals(type, "customer_service")) {
                RongIMClient.getInstance().clearMessagesUnreadStatus(Conversation.ConversationType.CUSTOMER_SERVICE, customerServiceId);
                abortBroadcast();
            }
            // The reload happens for every broadcast, whether or not the message matched this
            // conversation.
            if (TextUtils.equals(getIntent().getStringExtra("toName"), getString(R.string.feedback))) {
                loadCustomerServiceMessages();
            } else {
                loadLatestMessages();
            }
        }
    }

    /**
     * Asks the server whether this chat needs a notice. Status 1 shows the notice with the
     * server's title and message; otherwise notice 1 shows the read-confirmation panel; otherwise
     * the input bar opens. The score step runs after any of these outcomes.
     */
    private void checkChatPermission() {
        ApiClient.getInstance().checkChatCert(targetId, new ApiCallback() {
            @Override
            public void success(JSONObject response) {
                LogUtil.i("user", "checkChatCert:" + response.toString());
                if (response.optInt("status") == 1) {
                    noticeLayout.setVisibility(View.VISIBLE);
                    tv_user_chart_title.setText(response.optString("title"));
                    tv_user_chart_content.setText(response.optString("message"));
                } else {
                    if (response.optInt("notice") == 1) {
                        rl_read.setVisibility(View.VISIBLE);
                    } else {
                        emoticonCheckedIcon.setClickable(true);
                        tv_chat_open.setVisibility(View.GONE);
                        rl_bottom.setVisibility(View.VISIBLE);
                    }
                }
                // A missing score is treated as "0", so the parse below gets a number string in
                // that case.
                if (TextUtils.isEmpty(score)) {
                    score = "0";
                }
                // A positive score sends an automatic match message with that score each time this
                // check succeeds.
                if (Integer.parseInt(score) > 0) {
                    RongIMHelper.getInstance().sendTxtMessage(targetId, "我与你合盘啦~契合度" + score + "分！点击看看我们的合盘详情吧~", toIcon, toName, new RongIMClient.ResultCallback<Message>() {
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
                // Dismisses the dialog shown by the open-chat flow after every outcome. The fail
                // path also dismisses it after showing the error.
                dismissDialog();
            }

            @Override
            public void fail(String error) {
                ToastUtil.show(ChatActivityR.this, error);
                dismissDialog();
            }

            @Override
            public void check(String error) {
            }
        });
    }

    /**
     * Skips hiding when the window's soft input mode equals exactly SOFT_INPUT_STATE_HIDDEN. A
     * focused view is needed for its window token, so with no focus nothing happens.
     */
    private void hideSoftInput() {
        if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getCurrentFocus() != null) {
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.d("voip", "chat: " + requestCode + " " + resultCode);
        // A document picked from the 4001 request is sent as an astrology item. The description
        // fills both the message text and the description field, and the list reloads on success.
        if (requestCode == 4001 && resultCode == 1002) {
            String id1 = data.getStringExtra("id1");
            String id2 = data.getStringExtra("id2");
            String description = data.getStringExtra("description");
            String name = data.getStringExtra("name");
            String constellation = data.getStringExtra("constellation");
            LogUtil.i("php", "消息界面发送星盘--->id1:" + id1 + "id2:" + id2 +
                    "description:" + description + "name" + name + "constellation" + constellation);
            RongIMHelper.getInstance().sendTextAstroItem(targetId, description, toIcon, toName,
                    id1, id2, description, name, constellation, new RongIMClient.ResultCallback<Message>() {

                        @Override
                        public void onSuccess(Message message) {
                            loadLatestMessages();
                        }

                        @Override
                        public void onError(RongIMClient.ErrorCode errorCode) {
                        }
                    });
        } else if (requestCode == 2220 && resultCode == 2222) {
            String time = data.getStringExtra("phoneMsg");
            RongIMHelper.getInstance().sendTxtMessage(targetId, "本次通话时长 " + time, toIcon, toName, new RongIMClient.ResultCallback<Message>() {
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
