/*
 * Runs a chat with a robot, seeded by a TipModel from the intent that supplies greetings, initial
 * tips and suggested questions. onCreate reads that model, builds the views and starts the
 * presenter's init behind a progress dialog. onInitSuccess then sends a random greeting, seeds the
 * chat and shows two suggested questions. Typed text, tapped questions and chosen options all go
 * through sendMessage to the presenter's chat, and replies arrive in onChat, which can swap the
 * input bar for up to three option buttons. Pulling down loads history through onHistory, and a
 * FinishEvent on the bus closes the screen.
 */
package com.valrato.cc.mvp.robot;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.valrato.cc.cecehelper.EventBusHelper;
import com.valrato.cc.mvp.base.BasePresenter;
import com.valrato.cc.mvp.base.BasePresenterActivity;
import com.valrato.cc.receiver.KeyboardChangeListener;
import com.valrato.cc5.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 类描述：机器人回复
 */
public class RobotReplyActivity extends BasePresenterActivity implements View.OnClickListener, RobotReplyContract.View {

    private ImageView rightIcon;
    private Button sendButton;
    private EditText inputEdit;
    private ImageView titleImage;
    private TextView questionText1;
    private TextView questionText2;
    private Button selectButton1;
    private Button selectButton2;
    private Button selectButton3;
    private RecyclerView recyclerView;
    private View questionLayout;
    private ImageView questionCloseIcon;
    private ImageView questionRefreshIcon;
    private RelativeLayout selectLayout;
    private ImageView selectCloseIcon;
    private RelativeLayout inputLayout;
    private RobotChatAdapter adapter;
    /**
     * Comes from the "tipModel" extra and holds the greetings, initial tips and suggested
     * questions that the screen draws from.
     */
    private TipModel tipModel;
    private SwipeRefreshLayout refreshLayout;
    private RelativeLayout contentLayout;
    private View headerView;
    private KeyboardChangeListener keyboardListener;

    @Override
    protected BasePresenter createPresenter() {
        return createRobotPresenter();
    }

    protected RobotPresenter createRobotPresenter() {
        return new RobotPresenter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_robot_reply);

        // Without a TipModel, setup stops here: no views are bound, the presenter is not
        // initialized and the bus is not registered.
        tipModel = (TipModel) getIntent().getSerializableExtra("tipModel");
        if (tipModel == null) {
            RobotLog.D("RobotReplyActivity", "fatal error");
            return;
        }
        initViews();

        ((RobotPresenter) presenter).init();

        // The dialog opened here is closed by onInitSuccess or onInitFail once the presenter's
        // init call reports back.
        showProgress();

        EventBusHelper.register(this);
    }

    @Override
    @Instrumented
    protected void onNewIntent(Intent intent) {
        VdsAgent.onNewIntent(this, intent);
        super.onNewIntent(intent);

        RobotLog.D("RobotReplyActivity", "onNewIntent");
    }

    private void initViews() {
        contentLayout = (RelativeLayout) findViewById(R.id.rl_content);
        titleImage = (ImageView) findViewById(R.id.iv_title_image);
        rightIcon = (ImageView) findViewById(R.id.iv_app_right_icon);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        headerView = findViewById(R.id.linear_header);
        questionLayout = findViewById(R.id.ll_robot_question);
        questionRefreshIcon = (ImageView) findViewById(R.id.iv_robot_question_refresh);
        questionText1 = (TextView) findViewById(R.id.tv_robot_question_1);
        questionText2 = (TextView) findViewById(R.id.tv_robot_question_2);
        questionCloseIcon = (ImageView) findViewById(R.id.iv_robot_question_close);
        inputLayout = (RelativeLayout) findViewById(R.id.rl_robot_input);
        inputEdit = (EditText) findViewById(R.id.et_robot_input);
        sendButton = (Button) findViewById(R.id.btn_robot_send);
        selectLayout = (RelativeLayout) findViewById(R.id.rl_robot_select);
        selectCloseIcon = (ImageView) findViewById(R.id.iv_robot_select_close);
        selectButton1 = (Button) findViewById(R.id.btn_robot_select_1);
        selectButton2 = (Button) findViewById(R.id.btn_robot_select_2);
        selectButton3 = (Button) findViewById(R.id.btn_robot_select_3);

        questionRefreshIcon.setOnClickListener(this);
        questionText1.setOnClickListener(this);
        questionText2.setOnClickListener(this);
        questionCloseIcon.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        selectCloseIcon.setOnClickListener(this);
        selectButton1.setOnClickListener(this);
        selectButton2.setOnClickListener(this);
        selectButton3.setOnClickListener(this);

        refreshLayout.setColorSchemeResources(R.color.robot_progress);

        // Both bottom bars start hidden. The input bar appears only after an option is chosen or
        // the option bar is closed.
        inputLayout.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(inputLayout, View.GONE);
        selectLayout.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(selectLayout, View.GONE);

        // Hides the suggested questions at first; onInitSuccess fills and shows them.
        refreshQuestionTips(false);

        // RecyclerView
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // With a reverse layout that stacks from the end, adapter position 0 is drawn at the
        // bottom, which is why every scroll in this class targets position 0 to reach the bottom
        // of the chat.
        layoutManager.setStackFromEnd(true);
        layoutManager.setReverseLayout(true);
        recyclerView.setLayoutManager(layoutManager);

        ItemSpaceDecoration decoration = new ItemSpaceDecoration(10,
                getResources().getDisplayMetrics().density);
        recyclerView.addItemDecoration(decoration);

        adapter = new RobotChatAdapter(this);
        recyclerView.setAdapter(adapter);

        titleImage.setImageResource(R.drawable.ic_robot_title_image);

        initRefresh();

        keyboardListener = new KeyboardChangeListener(this);
        // When the soft keyboard opens, the list scrolls back to position 0 so the bottom of the
        // chat is not covered.
        keyboardListener.setKeyBoardListener(new KeyboardChangeListener.KeyBoardListener() {

            @Override
            public void onKeyboardChange(boolean isShow, int keyboardHeight) {
                if (isShow) {
                    recyclerView.smoothScrollToPosition(0);
                }
            }

        });

    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // Buttons are TextViews too, so selectContent holds the label of any clicked button or
        // question text and stays null for the image icons.
        String selectContent = null;
        if (v instanceof TextView) {
            selectContent = ((TextView) v).getText().toString();
        }
        switch (v.getId()) {
            case R.id.iv_app_right_icon:
                break;
            // An option button carries its id in its tag, set in onChat. Choosing one swaps the
            // option bar for the input bar, sends that id as an action and echoes the button's
            // label in the chat.
            case R.id.btn_robot_select_1:
            case R.id.btn_robot_select_2:
            case R.id.btn_robot_select_3:
                selectLayout.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(selectLayout, View.GONE);
                inputLayout.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(inputLayout, View.VISIBLE);

                String id = (String) v.getTag();
                RobotLog.D("select name= " + selectContent);
                sendMessage(id, selectContent);
                break;
            case R.id.iv_robot_question_refresh:
                refreshQuestionTips(true);
                break;
            // Closing the questions also stores today's close. refreshQuestionTips checks it
            // through RobotUtil.isTodayClose, so later refreshes keep the questions hidden.
            case R.id.iv_robot_question_close:
                refreshQuestionTips(false);
                RobotUtil.saveTodayClose();
                break;
            // A tapped question is sent as a search with its own text as the query.
            case R.id.tv_robot_question_1:
            case R.id.tv_robot_question_2:
                RobotLog.D("select question= " + selectContent);
                sendMessage(null, selectContent);
                break;
            case R.id.iv_robot_select_close:
                selectLayout.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(selectLayout, View.GONE);
                inputLayout.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(inputLayout, View.VISIBLE);
                break;
            // The field is cleared even when its text was empty and sendMessage sent nothing.
            case R.id.btn_robot_send:
                String text = inputEdit.getText().toString();
                sendMessage(null, text);
                inputEdit.setText("");
                break;
        }
    }

    /**
     * Shows the question bar only when refresh is true and the bar was not closed today; refresh
     * false always hides it. With at least two questions, it draws two different random indexes.
     * For a count of 5, Math.random() * 5 truncates to 0..4, and index2 is redrawn until it
     * differs from index1. The size check keeps that loop from spinning forever on a one-element
     * list.
     */
    private void refreshQuestionTips(boolean refresh) {
        boolean todayClose = RobotUtil.isTodayClose();
        boolean showTips = !todayClose && refresh;
        questionLayout.setVisibility(showTips ? View.VISIBLE : View.GONE);
        VdsAgent.onSetViewVisibility(questionLayout, showTips ? View.VISIBLE : View.GONE);
        if (showTips) {
            if (tipModel.questions != null && tipModel.questions.size() >= 2) {
                int count = tipModel.questions.size();
                int index1 = (int) (Math.random() * count);
                int index2 = (int) (Math.random() * count);
                while (index2 == index1) {
                    index2 = (int) (Math.random() * count);
                }
                questionText1.setText(tipModel.questions.get(index1));
                questionText2.setText(tipModel.questions.get(index2));
            }
        }
    }

    /**
     * Empty text sends nothing, even when an id is given. A non-empty id is sent as an "action";
     * otherwise the text is sent as a "search". Either way, the text is then added to the chat as
     * a TYPE_INPUT item and the list scrolls to the bottom.
     */
    private void sendMessage(String id, String text) {
        RobotLog.D("id= " + id + " text= " + text);
        if (TextUtils.isEmpty(text)) {
            return;
        }
        if (!TextUtils.isEmpty(id)) {
            ((RobotPresenter) presenter).chat(id, "action");
        } else {
            ((RobotPresenter) presenter).chat(text, "search");
        }

        // 添加文本消息
        RobotChatModel model = new RobotChatModel(RobotChatType.TYPE_INPUT);
        model.content = text;
        adapter.addNewItem(model);
        recyclerView.smoothScrollToPosition(0);
    }

    private void initRefresh() {
        // Pulling down asks the presenter for history; onHistory and onHistoryFail both stop the
        // spinner.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                ((RobotPresenter) presenter).history();
            }
        });
    }

    /**
     * Acts only on API 23 and above, where light status bar icons exist. It makes the status bar
     * transparent with dark icons and lets the content draw behind it.
     */
    private void setTransparentStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final Window window = currentActivity.getWindow();
            final View decorView = window.getDecorView();
            // need to change the statusbar color, clear the statusbar transparent flag first
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // lay the content out behind the statusbar, with dark statusbar icons
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            // statusbar set to transparent color
            window.setStatusBarColor(Color.TRANSPARENT);
            // let the window draw the system bar backgrounds
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
    }

    /**
     * Reads the platform dimension named "status_bar_height". An identifier of 0 means it was not
     * found, and 0 is then returned.
     */
    private int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Hides the soft keyboard through the decor view's window token; a missing InputMethodManager
     * is skipped.
     */
    private void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
    }


    /**
     * After init succeeds, a random greeting goes to the presenter as an action without being
     * echoed in the chat. A random initial tip then seeds the adapter, and two suggested questions
     * are shown.
     */
    @Override
    public void onInitSuccess(String message) {
        dismissDialog();

        // random greetings
        String text = tipModel.greetings.get(RobotUtil.getRandomInRange(tipModel.greetings.size()));
        ((RobotPresenter) presenter).chat(text, "action");

        String initText = tipModel.initTips.get(RobotUtil.getRandomInRange(tipModel.initTips.size()));
        adapter.initData(initText);

        refreshQuestionTips(true);
    }

    @Override
    public void onInitFail(String message) {
        dismissDialog();
    }

    /**
     * Reply messages are appended and the list scrolls to the bottom. When options come with the
     * reply, the option bar replaces the input bar and the keyboard is hidden, since the input
     * field is no longer on screen. A reply without options leaves both bars as they are.
     */
    @Override
    public void onChat(RobotReplyModel model) {
        adapter.addNewData(model.messages);
        recyclerView.smoothScrollToPosition(0);

        if (model.options != null) {
            selectLayout.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(selectLayout, View.VISIBLE);
            inputLayout.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(inputLayout, View.GONE);
            hideKeyboard();
            Button[] buttons = new Button[]{selectButton1, selectButton2, selectButton3};
            // Only the count of 2 hides the third button; any other count shows it again. The
            // loop indexes buttons, so optionCount above 3, or above the size of options, would
            // throw.
            if (model.optionCount == 2) {
                selectButton3.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(selectButton3, View.GONE);
            } else {
                selectButton3.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(selectButton3, View.VISIBLE);
            }
            for (int i = 0; i < model.optionCount; i++) {
                buttons[i].setText(model.options.get(i).text);
                buttons[i].setTag(model.options.get(i).tag);
            }
        }
    }

    @Override
    public void onChatFail(String message) {
        adapter.addNewDataFail();
    }

    @Override
    public void onHistory(RobotHistoryModel model) {
        refreshLayout.setRefreshing(false);

        // The time marker is built from the stamp of the last record and appended after all
        // records before the list goes to the adapter.
        RobotChatModel time = new RobotChatModel(RobotChatType.TYPE_TIME);
        time.time = RobotUtil.getTimeByStamp(model.records.get(model.records.size() - 1).stamp);
        model.records.add(time);

        adapter.addHistoryData(model.records);
    }

    @Override
    public void onHistoryFail(String message) {
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void showProgress() {
        showDialog();
    }

    @Override
    public void dismissProgress() {
        dismissDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // adapter is null when onCreate stopped early for a missing TipModel, since initViews
        // never ran.
        if (adapter != null) {
            adapter.release();
        }

        EventBusHelper.unregister(this);
    }

    /**
     * Any FinishEvent on the bus closes this screen, delivered on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FinishEvent event) {
        RobotLog.D("onEvent");
        finish();
    }
}
