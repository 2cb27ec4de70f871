/*
 * Shows the comments on one news item, named by the intent's "id" extra, as a paged list with
 * pull-to-refresh and load-more. It also offers a compose bar with an emoji panel for posting a
 * top-level comment or a reply to one comment. The boolean "isAll" extra picks the mode. Normal
 * mode pages by the server cursor lastSeq and shows the input bar; all-comments mode pages by
 * pageIndex and hides the bar. Each fetch callback merges into the shared replys list and hands it
 * to the adapter. setViewFromTop arms a reply through topLevelReply and replyInfo, and sendReply
 * consumes them; after a post the list is rebuilt through the "replay" action.
 */
package com.valrato.cc.activity.community;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.instrumentation.Instrumented;
import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.api.UrlBuilder;
import com.valrato.cc.activity.account.UserLoginForWxActivity;
import com.valrato.cc.adapter.ExpressionGridAdapter;
import com.valrato.cc.adapter.ExpressionPagerAdapter;
import com.valrato.cc.adapter.NewsCommunityAdapter;
import com.valrato.cc.data.AstroUtil;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.cecehelper.ItemDbHelper;
import com.valrato.cc.cecehelper.PageRouter;
import com.valrato.cc.model.Item3;
import com.valrato.cc.model.ReplyInfo;
import com.valrato.cc.model.WebReplyMessage;
import com.valrato.cc.util.SmileUtils;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc.util.PrefsUtil;
import com.valrato.cc.util.ActivityUtil;
import com.valrato.cc.util.StringUtil;
import com.valrato.cc.utils.LoginChecker;
import com.valrato.cc.view.ExpandGridView;
import com.valrato.cc.view.SwipeRefreshWithLoadMoreLayout;
import com.valrato.cc5.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity screen; its own click handling covers only the emoji toggle button.
 */
public class NewsCommunityActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Passed to the API as its page argument: 1 for load-more calls, 2 for first loads and
     * reloads.
     */
    private static final int LOAD_TYPE_MORE = 1;
    private static final int LOAD_TYPE_INIT = 2;
    /**
     * Action strings decide how a success response is merged: "get" appends to the list, "replay"
     * clears and rebuilds it.
     */
    private static final String ACTION_GET = "get";
    private static final String ACTION_REPLAY = "replay";

    private static final String TAG = "NewsCommunityActivity";
    /**
     * Only used in all-comments mode; refreshComments resets it to 0 and each load-more
     * pre-increments it, so the first load-more requests page 1.
     */
    private int pageIndex = 0;
    private static final int PAGE_SIZE = 15;
    /**
     * Set from the "isAll" intent extra in initViews; it selects the fetch method and whether the
     * input bar is shown.
     */
    private boolean isAllComments = false;
    private EditText messageInput;
    private LinearLayout inputLayout;
    /**
     * Shared by every fetch: refreshComments replaces it, "get" responses append to it, "replay"
     * responses clear and refill it, and each result is passed to newsAdapter.setData.
     */
    private LinkedList<ReplyInfo> replys;
    private ImageView emoSelectButton;
    private ViewPager emojiPager;
    private InputMethodManager inputMethodManager;
    private SwipeRefreshWithLoadMoreLayout refreshLayout;
    private ListView replyList;
    private NewsCommunityAdapter newsAdapter;
    private RelativeLayout emptyLayout;
    private TextView emptyText;
    /**
     * True means sendReply posts with an empty replyId; setViewFromTop sets it false and sendReply
     * sets it back to true after posting the reply.
     */
    private boolean topLevelReply = true;
    private String currentUserId;
    private String[] menuItems;
    private List<String> emojiNames;
    /**
     * The comment being replied to, set by setViewFromTop; sendReply takes its id, and sendComment
     * copies its fields into a reply message.
     */
    private ReplyInfo replyInfo;
    /**
     * Load-more cursor for normal mode, starting at "0" and overwritten from "last_seq" whenever a
     * response has a positive count; optInt makes a missing value "0".
     */
    private String lastSeq = "0";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_community);
        // Views and fields must exist before listeners are bound and before the first fetch
        // touches emptyLayout, refreshLayout and the adapter.
        initViews();
        bindListeners();
        refreshComments();
        initEmojiPanel();
    }

    /**
     * 加载评论列表
     */
    private void refreshComments() {
        // A fresh list drops earlier items; since "get" responses append, reusing the old list
        // would duplicate every comment on refresh.
        replys = new LinkedList<>();
        pageIndex = 0;
        // Normal mode starts at cursor "0"; all-comments mode starts at page 0. isInit is true so
        // an empty answer shows the empty view.
        if (!isAllComments) {
            fetchNewsCommunity("0", LOAD_TYPE_INIT, PAGE_SIZE, ACTION_GET, true);
        } else {
            fetchAllNewsCommunity(pageIndex, LOAD_TYPE_INIT, PAGE_SIZE, ACTION_GET, true);
        }
    }

    /**
     * Arms the compose bar to reply to the given comment: moves focus to the input, asks for the
     * soft keyboard, closes the emoji panel and sets a hint such as "回复3楼Ann" for seq 3 by author
     * Ann.
     */
    public void setViewFromTop(ReplyInfo info) {
        replyInfo = info;
        messageInput.setSelection(messageInput.getText().length());
        messageInput.requestFocus();
        InputMethodManager manager = ((InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE));
        if (manager != null)
            manager.showSoftInput(messageInput, 0);
        emojiPager.setVisibility(View.GONE);
        // Tag "0" means closed, so the next emoji button click opens the panel again.
        emoSelectButton.setTag("0");
        messageInput.setText("");
        messageInput.setHint("回复" + info.getSeq() + "楼" + info.getAuthorName());
        // Makes the next sendReply post as a reply to replyInfo instead of a top-level comment.
        topLevelReply = false;
        Log.d(TAG, "info: ----- " + info.getRtext() + " ----- " + info.toString());
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        // The loading dialog opened here is closed when the first load finishes.
        showDialog();
        textView = findViewById(R.id.tv_app_title);
        // Read here for showReplyMenu's owner check; sendReply reads it again before posting.
        currentUserId = PrefsUtil.var("userId");
        messageInput = findViewById(R.id.et_sendmessage);
        emoSelectButton = findViewById(R.id.iv_select_emo);
        emojiPager = findViewById(R.id.vp_posting_emoji);
        inputMethodManager = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);
        refreshLayout = findViewById(R.id.rtrl_news_layout);
        replyList = findViewById(R.id.lv_news_list);
        // The adapter receives the news id and title from the same intent extras the API calls
        // use.
        newsAdapter = new NewsCommunityAdapter(this, getIntent().getStringExtra("id"), getIntent().getStringExtra("title"));
        emptyLayout = findViewById(R.id.rl_news_empty);
        replyList.addFooterView(new View(this));
        replyList.setAdapter(newsAdapter);
        emptyText = findViewById(R.id.tv_news_empty);
        isAllComments = getIntent().getBooleanExtra("isAll", false);
        inputLayout = findViewById(R.id.ll_et);
        if (replyList != null) {
            replyList.addFooterView(new View(this));
            replyList.setAdapter(newsAdapter);
        } else {
            finish();
        }
        // All-comments mode is read-only: the input bar is hidden and the title becomes "精彩评论".
        if (isAllComments) {
            inputLayout.setVisibility(View.GONE);
            textView.setText("精彩评论");
        } else {
            inputLayout.setVisibility(View.VISIBLE);
            textView.setText("评论");
        }
    }

    /**
     * 绑定监听
     */
    private void bindListeners() {
        emoSelectButton.setOnClickListener(this);
        // Pull-to-refresh discards the list and reloads from the start.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshComments();
            }
        });
        // Load-more sends isInit false, so an empty page keeps the list visible instead of
        // switching to the empty view.
        refreshLayout.setOnLoadmoreListener(new SwipeRefreshWithLoadMoreLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                if (!isAllComments) {
                    fetchNewsCommunity(lastSeq, LOAD_TYPE_MORE, PAGE_SIZE, ACTION_GET, false);
                } else {
                    // Pre-increment: with pageIndex at 0 this requests page 1 and leaves pageIndex
                    // at 1.
                    fetchAllNewsCommunity(++pageIndex, LOAD_TYPE_MORE, PAGE_SIZE, ACTION_GET, false);
                }
                // Scrolls to one past the current item count, taken right after the fetch has been
                // started.
                replyList.setSelection(replys.size() + 1);
            }
        });
    }

    /**
     * 管理帖子
     */
    public void managerThread(final int position) {
        // Looks up the comment at the adapter position; the same position is later passed to
        // deleteReply so the adapter can remove that row.
        ReplyInfo info = (ReplyInfo) newsAdapter.getItem(position);
        showReplyMenu(info, position);
    }

    /**
     * 获取新闻评论
     */
    private void fetchNewsCommunity(String seq_t, final int page, int rows, final String action, final boolean isInit) {
        // seq_t is the cursor ("0" for a first load, lastSeq for more), page carries the load
        // type, and action picks the merge rule in the callback.
        ApiClient.getInstance().getNewsCommunity(seq_t, rows, getIntent().getStringExtra("id"), page, new ApiCallback() {
            @Override
            public void success(JSONObject json) {
                Log.d("getNewsCommunity", "success ----- " + json.toString());
                try {
                    // optInt yields 0 when "count" is absent, so a missing count is treated as an
                    // empty result.
                    int count = json.optInt("count");
                    if (count <= 0) {
                        Log.d(TAG, "isInit ----- " + isInit);
                        // Only a first load switches to the empty view; an empty load-more just
                        // keeps the current list shown.
                        if (isInit) {
                            emptyLayout.setVisibility(View.VISIBLE);
                            emptyText.setVisibility(View.VISIBLE);
                            refreshLayout.setVisibility(View.GONE);
                        } else {
                            emptyLayout.setVisibility(View.GONE);
                            emptyText.setVisibility(View.GONE);
                            refreshLayout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        emptyLayout.setVisibility(View.GONE);
                        refreshLayout.setVisibility(View.VISIBLE);
                        // "get" appends items in server order and advances lastSeq for the next
                        // load-more.
                        if (TextUtils.equals(ACTION_GET, action)) {
                            JSONArray list = json.getJSONArray("list");
                            lastSeq = String.valueOf(json.optInt("last_seq"));
                            for (int i = 0; i < list.length(); i++) {
                                JSONObject info = list.getJSONObject(i);
                                ReplyInfo reply = parseReply(info);
                                // parseReply returns null when building a reply throws; such items
                                // are skipped.
                                if (reply != null) {
                                    replys.addLast(reply);
                                }
                            }
                            newsAdapter.setData(replys);
                        } else if (TextUtils.equals(ACTION_REPLAY, action)) {
                            lastSeq = json.optInt("last_seq") + "";
                            JSONArray list = json.getJSONArray("list");
                            emptyLayout.setVisibility(View.GONE);
                            refreshLayout.setVisibility(View.VISIBLE);
                            replys.clear();
                            for (int i = list.length() - 1; i >= 0; i--) {
                                JSONObject info = list.getJSONObject(i);
                                ReplyInfo reply = parseReply(info);
                                if (reply != null) {
                                    replys.addFirst(reply);
                                }
                            }
                            newsAdapter.setData(replys);
                            replyList.setSelection(0);
                        }
                    }
                    // Stops the refresh indicator with the reported count; getInt throws if the
                    // key is absent, which the catch below absorbs.
                    refreshLayout.setRefershingSuccess(json.getInt("count"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Placed after the try so the loading dialog closes even when parsing fails.
                dismissDialog();
            }

            @Override
            public void fail(String msg) {
                // On failure the server message is toasted, the refresh indicator is stopped and
                // the dialog is closed.
                ToastUtil.show(NewsCommunityActivity.this, msg);
                refreshLayout.setRefershingFail();
                dismissDialog();
            }

            @Override
            public void check(String msg) {
            }
        });
    }

    /**
     * 获取全部精彩评论
     */
    private void fetchAllNewsCommunity(int seq_t, final int page, int rows, final String action, final boolean isInit) {
        // Same handling as fetchNewsCommunity, but seq_t is the integer page index and the
        // all-comments endpoint is called.
        ApiClient.getInstance().getAllNewsCommunity(seq_t, rows, getIntent().getStringExtra("id"), page, new ApiCallback() {
            @Override
            public void success(JSONObject json) {
                Log.d("getAllNewsCommunity", "success ----- " + json.toString());
                try {
                    // Unlike the normal-mode handler, count is read with getInt, so a response
                    // without it jumps to the catch and only the dialog is closed.
                    int count = json.getInt("count");
                    if (count <= 0) {
                        Log.d(TAG, "isInit ===== " + isInit);
                        if (isInit) {
                            emptyLayout.setVisibility(View.VISIBLE);
                            emptyText.setVisibility(View.VISIBLE);
                            refreshLayout.setVisibility(View.GONE);
                        } else {
                            emptyLayout.setVisibility(View.GONE);
                            emptyText.setVisibility(View.GONE);
                            refreshLayout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        emptyLayout.setVisibility(View.GONE);
                        refreshLayout.setVisibility(View.VISIBLE);
                        if (TextUtils.equals(ACTION_GET, action)) {
                            JSONArray list = json.getJSONArray("list");
                            // lastSeq is updated here too, though only normal-mode load-more reads
                            // it.
                            lastSeq = String.valueOf(json.optInt("last_seq"));
                            for (int i = 0; i < list.length(); i++) {
                                JSONObject info = list.getJSONObject(i);
                                ReplyInfo reply = parseReply(info);
                                if (reply != null) {
                                    replys.addLast(reply);
                                }
                            }
                            newsAdapter.setData(replys);
                        } else if (TextUtils.equals(ACTION_REPLAY, action)) {
                            lastSeq = json.optInt("last_seq") + "";
                            JSONArray list = json.getJSONArray("list");
                            emptyLayout.setVisibility(View.GONE);
                            refreshLayout.setVisibility(View.VISIBLE);
                            replys.clear();
                            for (int i = list.length() - 1; i >= 0; i--) {
                                JSONObject info = list.getJSONObject(i);
                                ReplyInfo reply = parseReply(info);
                                if (reply != null) {
                                    replys.addFirst(reply);
                                }
                            }
                            newsAdapter.setData(replys);
                            replyList.setSelection(0);
                        }
                    }
                    refreshLayout.setRefershingSuccess(json.getInt("count"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dismissDialog();
            }

            @Override
            public void fail(String msg) {
                ToastUtil.show(NewsCommunityActivity.this, msg);
                refreshLayout.setRefershingFail();
                dismissDialog();
            }

            @Override
            public void check(String msg) {
            }
        });
    }

    /**
     * 发送评论
     *
     * @param comment  评论内容
     * @param replyId  回复ID
     */
    private void sendComment(String comment, String replyId, int needSign) {
        // Posts the comment for this news id and title; replyId is empty for a top-level comment,
        // and needSign is passed through unchanged.
        ApiClient.getInstance().getAddNewsCommunity(getIntent().getStringExtra("id"), comment, replyId, needSign, getIntent().getStringExtra("title"), new ApiCallback() {
            @Override
            public void success(JSONObject json) {
                Log.d("getAddNewsCommunity", "success ----- " + json.toString());
                // Reloads from cursor "0" with "replay", so the list is rebuilt with the new
                // comment. isInit is false, so an empty answer keeps the list visible.
                fetchNewsCommunity("0", LOAD_TYPE_INIT, PAGE_SIZE, ACTION_REPLAY, false);
                dismissDialog();
                messageInput.setText("");
                // Resets the input and restores the default hint after a successful post.
                messageInput.setHint("我的回复...");
                // A reply message is assembled only when a target comment was chosen through
                // setViewFromTop.
                if (replyInfo != null) {
                    // 构造新评论的web端消息
                    WebReplyMessage message = new WebReplyMessage();
                    message.fromId = PrefsUtil.getUserId();
                    message.raid = replyInfo.getRaid();
                    message.threadTitle = getIntent().getStringExtra("title");
                    //我回复了别人的评论
                    message.raName = replyInfo.authorName;
                    message.rpid = replyInfo.rpid;
                    message.postSeq = replyInfo.seq + "";
                    message.groupAppId = replyInfo.getGid();
                    message.threadId = getIntent().getStringExtra("id");
                    //本次回复的内容
                    message.comment = comment;
                    message.askTime = System.currentTimeMillis() + "";
                    message.rtext = replyInfo.text;
                    message.toIcon = replyInfo.getAuthorIconUrl();
                    message.postId = replyInfo.getId();
                    message.rseq = replyInfo.rseq + "";
                    // Sun sign and sex come from the user's own stored record and are filled only
                    // when that record exists.
                    Item3 myDoc = ItemDbHelper.getSelfDoc();
                    if (myDoc != null) {
                        String sun = AstroUtil.getAstroName(myDoc.sun);
                        message.fromSun = sun;
                        message.fromSex = myDoc.sex;
                    }
                    message.fromLv = PrefsUtil.var("user_lv");
                    message.fromCert = PrefsUtil.var("user_cert");
                    String iconId = PrefsUtil.var("iconId");
                    /**匿名用户，用iconId填写匿名用户的占位符号*/
                    if (StringUtil.isBlank(iconId))
                        iconId = "anonymous";
                    // The sender icon URL is built from the stored iconId, or from "anonymous"
                    // when none is stored.
                    message.fromIcon = UrlBuilder.getQiniuUserIcon(iconId);
                    message.fromName = PrefsUtil.getUserName();
                }
            }
            @Override
            public void fail(String msg) {
                ToastUtil.show(NewsCommunityActivity.this, msg);
                dismissDialog();
            }

            @Override
            public void check(String msg) {
                dismissDialog();
                PageRouter.startActivityToLoginOrBindPhone(NewsCommunityActivity.this, msg);
            }
        });
    }

    /**
     * 发送回复
     */
    public void sendReply(View view) {
        if (!LoginChecker.checkIsLogin()) {
            // A user who is not logged in is sent to the login screen and nothing is posted.
            ActivityUtil.startActivitySlideInRight(this, UserLoginForWxActivity.class);
            return;
        }
        currentUserId = PrefsUtil.var("userId");
        if (StringUtil.isBlank(currentUserId)) {
            ToastUtil.show(this, "登录后即可发表评论");
            return;
        }
        // The dialog is shown before the text is validated, so the blank-text branch must close it
        // itself.
        showDialogWithText("正在发送,请稍后...");
        String message = messageInput.getText().toString().trim();
        if (StringUtil.isBlank(message)) {
            ToastUtil.show(this, "回复不能为空");
            dismissDialog();
        } else {
            if (topLevelReply) {
                sendComment(message, "", 1);
            } else {
                // Posts as a reply to replyInfo's id, then returns to top-level mode for the next
                // send.
                sendComment(message, replyInfo.getId(), 1);
                topLevelReply = true;
            }
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        // The emoji button's tag tracks panel state: "1" open, "0" closed. Opening the panel hides
        // the keyboard; closing it brings the keyboard back.
        switch (v.getId()) {
            case R.id.iv_select_emo:
                if ("1".equals((String) emoSelectButton.getTag())) {
                    emojiPager.setVisibility(View.GONE);
                    showKeyboard(emojiPager);
                    emoSelectButton.setTag("0");
                } else {
                    emoSelectButton.setTag("1");
                    emojiPager.setVisibility(View.VISIBLE);
                    hideKeyboard(emojiPager);
                }
                break;
        }
    }

    /**
     * 隐藏键盘
     */
    private void hideKeyboard(View view) {
        // Hides the soft keyboard for the window holding the given view, with no flags.
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * 显示键盘
     */
    private void showKeyboard(View view) {
        // Showing the keyboard always closes the emoji panel and resets its tag, so the two never
        // appear together.
        emojiPager.setVisibility(View.GONE);
        emoSelectButton.setTag("0");
        inputMethodManager.showSoftInputFromInputMethod(view.getWindowToken(), 0);
    }

    /**
     * 初始化表情面板
     */
    private void initEmojiPanel() {
        // Creates 76 names, "ee_1" to "ee_76", split over four pages of 21, 21, 21 and 13 (76 −
        // 63).
        buildEmojiNames(76);
        List<View> views = new ArrayList<>();
        views.add(createEmojiPage(1));
        views.add(createEmojiPage(2));
        views.add(createEmojiPage(3));
        views.add(createEmojiPage(4));
        ExpressionPagerAdapter pagerAdapter = new ExpressionPagerAdapter(views);
        emojiPager.setAdapter(pagerAdapter);
    }

    /**
     * Names are 1-based: pageAmount 76 gives "ee_1" through "ee_76" in order.
     */
    private void buildEmojiNames(int pageAmount) {
        emojiNames = new ArrayList<>();
        for (int i = 1; i <= pageAmount; i++) {
            String name = "ee_" + i;
            emojiNames.add(name);
        }
    }

    /**
     * 构建第i个page
     */
    private View createEmojiPage(int i) {
        // Builds the grid for emoji page i from 1 to 4; any other i gives an empty grid. The slice
        // bounds assume at least 63 names exist.
        View view = View.inflate(this, R.layout.expression_gridview, null);
        ExpandGridView gridview = view.findViewById(R.id.gridview);
        List<String> list = new ArrayList<String>();
        if (i == 1) {
            list.addAll(emojiNames.subList(0, 21));
        } else if (i == 2) {
            list.addAll(emojiNames.subList(21, 42));
        } else if (i == 3) {
            list.addAll(emojiNames.subList(42, 63));
        } else if (i == 4) {
            list.addAll(emojiNames.subList(63, emojiNames.size()));
        }
        final ExpressionGridAdapter gridAdapter = new ExpressionGridAdapter(this, 1, list);
        gridview.setAdapter(gridAdapter);
        // Each grid item name is looked up by reflection as a public static field of SmileUtils.
        // Its String value is turned into styled text and appended only while the input has focus.
        // A missing field or wrong type is printed and ignored.
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {  //点击表情时，输入框有焦点则追加相应表情符号
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String filename = gridAdapter.getItem(position);
                try {
                    Class<?> smileUtilClazz = Class.forName("com.valrato.cc.util.SmileUtils");
                    Field field = smileUtilClazz.getField(filename);
                    if (messageInput.isFocused()) {
                        messageInput.append(SmileUtils.getSmiledText(NewsCommunityActivity.this, (String) field.get(null)));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        return view;
    }

    /**
     * 回复操作菜单
     */
    private void showReplyMenu(final ReplyInfo info, final int position) {
        if (info.getAuthorId() == null) {
            // menuItems is kept in a field because the click handler below reads menuItems[0] to
            // tell which action was offered.
            menuItems = new String[]{"投诉"};
        } else {
            if (info.getAuthorId().equals(currentUserId) || PrefsUtil.getBoolean("isCeceManager")) {
                menuItems = new String[]{"删除"};
            } else {
                menuItems = new String[]{"投诉"};
            }
        }
        AlertDialog.Builder menuDialog = new AlertDialog.Builder(this);
        menuDialog.setItems(menuItems, new DialogInterface.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        // A complaint opens the complaint screen with the reply object and the
                        // "reply" tag.
                        if ("投诉".equals(menuItems[0])) {
                            Intent intent = new Intent(NewsCommunityActivity.this, CommunityComplaintActivity.class);
                            intent.putExtra("replyInfo", info);
                            intent.putExtra("complain", "reply");  //用于评论
                            ActivityUtil.startActivitySlideInRight(NewsCommunityActivity.this, intent);
                        } else if ("删除".equals(menuItems[0])) {
                            deleteReply(info.getId(), position);
                        }
                        break;
                    case 1:
                        deleteReply(info.getId(), position);
                        break;
                }
            }
        });
        // The dialog is closed by choosing an item or by touching outside it.
        menuDialog.setCancelable(false);
        AlertDialog alertDialog = menuDialog.create();
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
    }

    /**
     * 删除评论
     */
    private void deleteReply(String id, final int position) {
        // Deletes the comment on the server. On success the row at position is removed from the
        // adapter, the empty view appears if no rows remain, and the server's "msg" is toasted.
        ApiClient.getInstance().deleteCommunityNews(id, new ApiCallback() {
            @Override
            public void success(JSONObject json) {
                newsAdapter.deleteData(position);
                if (newsAdapter.getCount() <= 0) {
                    emptyLayout.setVisibility(View.VISIBLE);
                    refreshLayout.setVisibility(View.GONE);
                }
                try {
                    ToastUtil.show(NewsCommunityActivity.this, json.getString("msg"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void fail(String msg) {
                ToastUtil.show(NewsCommunityActivity.this, msg);
            }

            @Override
            public void check(String msg) {

            }
        });
    }

    /**
     * Maps one server JSON object to a ReplyInfo. The opt getters give defaults for absent keys
     * ("" for strings, 0 for numbers), and "loveIt" equal to 1 becomes true. Any exception yields
     * null, which callers skip.
     */
    private ReplyInfo parseReply(JSONObject info) {
        ReplyInfo reply = null;
        try {
            reply = new ReplyInfo();
            reply.setRaid(info.optString("raid"));
            reply.setRseq(info.optInt("rseq"));
            reply.setText(info.optString("text"));
            reply.setLoveCount(info.optInt("loveCount"));
            reply.setId(info.optString("_id"));
            reply.setRtime(info.optLong("rtime"));
            reply.setServerTime(info.optLong("serverTime"));
            reply.setSeq(info.optInt("seq"));
            reply.setRpid(info.optString("rpid"));
            reply.setTid(info.optString("tid"));
            reply.setAuthorId(info.optString("authorId"));
            reply.setAuthorIconUrl(info.optString("authorIcon"));
            reply.setAuthorName(info.optString("authorName"));
            reply.setRname(info.optString("rname"));
            reply.setRtext(info.optString("rtext"));
            reply.setCert(info.optString("cert"));
            reply.setSun(info.optString("sun"));
            reply.setSex(info.optString("sex"));
            reply.setLv(info.optString("lv"));
            reply.setC_cert(info.optString("c_cert"));
            reply.setExcellent(info.optInt("excellent"));
            reply.setPlace(info.optString("place"));
            if (info.optInt("loveIt") == 1) {
                reply.setLoveIt(true);
            } else {
                reply.setLoveIt(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = null;
        }
        return reply;
    }

    @Override
    public void onBackPressed() {
        if (messageInput != null) {
            hideKeyboard(messageInput);
        }
        if (emojiPager != null) {
            emojiPager.setVisibility(View.GONE);
            emoSelectButton.setTag(Integer.valueOf(0));
        }
        if (emoSelectButton != null) {
            emoSelectButton.setTag("0");
            emojiPager.setVisibility(View.GONE);
        }
        finish();
    }
}
