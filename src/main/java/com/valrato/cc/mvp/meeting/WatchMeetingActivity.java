/*
 * Runs a live quiz room: it joins a RongIM chat room, plays or pushes an anyRTC RTMP stream, and
 * drives a three-option question cycle from typed chat-room messages. The host side loads the
 * question list and sends show-problem messages. Every message sent through sendMessageToRoom, and
 * every one delivered to the broadcast receiver, goes through dispatchRoomMessage. That method
 * switches on the type field in the message's extra JSON. Show-problem and show-answer messages
 * start one-second Handler chains that hand off to one another and swap between the play panel and
 * the countdown panel. The fields isCorrect, selectedAnswer, checkStatus, questionNo and
 * correctCount carry the player's standing from one question to the next.
 */
package com.valrato.cc.mvp.meeting;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrato.cc.activity.live.LiveVideoView;
import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.api.UrlBuilder;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.cecehelper.EventTracker;
import com.valrato.cc.cecehelper.RongIMHelper;
import com.valrato.cc.cecehelper.ImageLoader;
import com.valrato.cc.model.MeetingRoomModel;
import com.valrato.cc.share.ShareBuilder;
import com.valrato.cc.share.ShareType;
import com.valrato.cc.util.AppUtils;
import com.valrato.cc.util.LogUtil;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc.view.MessageDialog;
import com.valrato.cc.view.PasteEditText;
import com.valrato.cc.view.Tasktimer;
import com.valrato.cc5.R;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;

import java.util.LinkedList;
import java.util.Random;

import org.anyrtc.common.enums.AnyRTCScreenOrientation;
import org.anyrtc.common.utils.AnyRTCAudioManager;
import org.anyrtc.rtmpc_hybrid.RTMPCGuestKit;
import org.anyrtc.rtmpc_hybrid.RTMPCGuestVideoOption;
import org.anyrtc.rtmpc_hybrid.RTMPCHosterKit;
import org.anyrtc.rtmpc_hybrid.RTMPCHosterVideoOption;
import org.anyrtc.rtmpc_hybrid.RTMPCHybrid;
import org.anyrtc.rtmpc_hybrid.RTMPCVideoGuestEvent;
import org.anyrtc.rtmpc_hybrid.RTMPCVideoHosterEvent;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.RendererCommon;
import org.webrtc.VideoRenderer;

/**
 * 问鼎答题直播间页面
 */

public class WatchMeetingActivity extends BaseActivity implements View.OnClickListener {
    //    RoomLayout
    private TextView watchingCountText;
    private TextView watchingCeceText;
    private TextView timeCountText;
    private TextView overText;
    private TextView useCardText;
    private RelativeLayout resultLayout;
    private TextView resultText;
    private ImageView resultImage;

    //    PlayLayout
    private TextView topicText;
    private RelativeLayout answer1Layout;
    private RelativeLayout answer2Layout;
    private RelativeLayout answer3Layout;
    private TextView answer1Text;
    private TextView answer2Text;
    private TextView answer3Text;
    private TextView answer1CountText;
    private TextView answer2CountText;
    private TextView answer3CountText;


    //    MessageLayout
    private ListView messageListView;

    //    BottomLayout
    private ImageView speakButton;
    private ImageView closeButton;
    private LinearLayout playLayout;

    //    系统提示
    private RelativeLayout systemLayout;

    //    GG提示
    private RelativeLayout noticeLayout;
    private ImageView noticeCloseButton;
    private ImageView noticeIcon;
    private TextView noticeNameText;
    private TextView noticeRightText;
    private TextView noticeRemainText;
    private TextView noticeShareText;
    private TextView noticeResumeText;

    //    胜利布局
    private RelativeLayout successLayout;
    private ImageView successCloseImage;
    private TextView successMoneyText;
    private ImageView successPic1;
    private ImageView successPic2;
    private ImageView successPic3;
    private TextView successText1;
    private TextView successText2;

    //    发送框
    private LinearLayout bottomChatLayout;
    private PasteEditText messageInput;
    private Button sendButton;
    private RelativeLayout meetingLayout;
    private RelativeLayout bottomLayout;
    private ImageView arrowImage;
    private ImageView backgroundImage;

    private static final String TAG = "WatchMeetingActivity666";
    /**
     * Chat lines shown in the list, appended at the end; dispatchRoomMessage drops the oldest once
     * more than 50 are held, so the adapter never gets more than 50.
     */
    private LinkedList<MeetingRoomModel> messageList;
    private MeetingMessageAdapter messageAdapter;
    private JSONArray questionArray;
    private RTMPCGuestVideoOption guestVideoOption;
    private RTMPCHosterVideoOption hosterVideoOption;
    public RTMPCGuestKit guestKit;
    public RTMPCHosterKit hosterKit;
    public AnyRTCAudioManager audioManager = null;
    private String sessionId;
    /**
     * messageNum only acts as a switch: when it is non-zero, each chat line the user sends is
     * followed by a few lines built from the messageNames and messageTexts extras. minNum and
     * maxNum bound the random leave count sent in exit messages.
     */
    private int msgType, status, maxNum, minNum, linkMikeFlag, messageNum, videoFlag;
    private String staffId, roomId, roomIcon, roomName, service, ipArray, liveUrl, stageId, staffName,
            staffIcon, cardNumber, messageNames, messageTexts, type, bgUrl;
    /**
     * Built in initData by splitting the two comma-separated extras. onClick picks distinct random
     * indices into these arrays to build the extra chat lines.
     */
    private String messageNameArray[], messageTextArray[];
    /**
     * Phase lengths in seconds, read from intent extras in initData. waitAnswerTime,
     * showAnswerTime and startSpeakTime get one second added, while showProblemTime is used as
     * given.
     */
    private int startSpeakTime, showProblemTime, waitAnswerTime, showAnswerTime;
    private long initialViewerNum, countDown, viewerCount;
    /**
     * Index of the option the player tapped for the current question, from 0 to 2. The value 3
     * means no choice was made, and the show-answer branch resets it to 3 once each answer has
     * been revealed.
     */
    private int selectedAnswer = 3;
    /**
     * isCorrect means the player is still in the game. It starts as the is_join extra, stays true
     * through right answers and status 3, and turns false on a wrong or missing answer.
     */
    private boolean isHost, isJoin = true, isCorrect;
    /**
     * Next position in questionArray to send. sendQuestionMessage increments it before building
     * the message, so the following timer completion picks the next entry.
     */
    private int questionIndex = 0;
    private int correctCount = 0;
    private int questionTotal;
    /**
     * These static counters hold the seconds left in the question, time-up, reveal and card-label
     * phases. Each start method reloads its counter and the matching Handler case decrements it
     * once per tick.
     */
    private static int showProblemSeconds;
    private static int timeUpSeconds = 3;
    private static int revealSeconds = 6, useCardSeconds = 3;
    private TextView countdownText;
    /**
     * Result of the last answer check. checkAnswer sets it to -1 before each request. The
     * show-answer branch treats 1 as right, 0 as wrong and out, 3 as wrong but still in, and
     * anything else as no result.
     */
    private int checkStatus, randomExitNum;
    public LiveVideoView liveVideoView;
    public static final String MESSAGE_SEND_NAME = "messageSendName";

    /**
     * Key in each message's extra JSON that holds one of the TYPE_ values below;
     * dispatchRoomMessage branches on it.
     */
    private static final String MESSAGE_SEND_TYPE = "messageSendType";
    private static final String TYPE_JOIN_ROOM = "MessageSendType_JoinRoom";//加入房间
    private static final String TYPE_TEXT = "MessageSendType_Text";// 普通聊天
    private static final String TYPE_SHOW_PROBLEM = "MessageSendType_ShowProblem";//显示问题
    private static final String TYPE_END_PROBLEM = "MessageSendType_EndProblem";//问题答题结束
    private static final String TYPE_SHOW_ANSWER = "MessageSendType_ShowAnswer";//显示答案
    private static final String TYPE_END_ANSWER = "MessageSendType_EndAnswer";//答案显示结束
    private static final String TYPE_CLOSE_ROOM = "MessageSendType_CloseRoom";//关闭房间
    private static final String TYPE_SHOW_MONEY = "MessageSendType_ShowMoney";//显示问鼎结果
    private static final String TYPE_EXIT_ROOM = "MessageSendType_ExitRoom";//用户退出房间
    /**
     * Key for the sender's user id. Base and text messages carry it, while join, problem, answer,
     * money and exit messages do not.
     */
    private static final String MESSAGE_SEND_USER_ID = "messageSendUserId";
    private Tasktimer countdownTimer;
    private LinearLayout timeCountLayout;
    private MessageReceiver messageReceiver;
    private MessageDialog exitDialog;
    private MessageDialog liveEndDialog;
    /**
     * Whether the "answered N questions" panel may still pop up after a wrong answer. Closing or
     * dismissing that panel sets it to false for the rest of the session.
     */
    private boolean noticeShown = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_watch_meeting);
        initViews();
        initData();
        joinRoom();
        initExitDialog();
        initLiveEndDialog();
        bindClickListeners();
    }

    /**
     * Binds every view, creates the message list, adapter and empty question array, and registers
     * the room-message receiver. It also prepares both video option objects, which must exist
     * before pushVideo or startGuestPlay builds a kit from them.
     */
    private void initViews() {
        watchingCountText = (TextView) findViewById(R.id.tv_watching_count);
        watchingCeceText = (TextView) findViewById(R.id.tv_watching_cece);
        timeCountText = (TextView) findViewById(R.id.tv_watching_time_count);
        useCardText = (TextView) findViewById(R.id.tv_watching_use_card);
        overText = (TextView) findViewById(R.id.tv_watching_over);
        resultLayout = (RelativeLayout) findViewById(R.id.rl_watching_result);
        resultImage = (ImageView) findViewById(R.id.iv_watching_result);
        resultText = (TextView) findViewById(R.id.tv_watching_result);

        topicText = (TextView) findViewById(R.id.tv_watching_topic);
        answer1Layout = (RelativeLayout) findViewById(R.id.rl_watching_answer1);
        answer2Layout = (RelativeLayout) findViewById(R.id.rl_watching_answer2);
        answer3Layout = (RelativeLayout) findViewById(R.id.rl_watching_answer3);
        answer1Text = (TextView) findViewById(R.id.tv_watching_answer1);
        answer2Text = (TextView) findViewById(R.id.tv_watching_answer2);
        answer3Text = (TextView) findViewById(R.id.tv_watching_answer3);

        answer1CountText = (TextView) findViewById(R.id.tv_watching_number1);
        answer2CountText = (TextView) findViewById(R.id.tv_watching_number2);
        answer3CountText = (TextView) findViewById(R.id.tv_watching_number3);

        messageListView = (ListView) findViewById(R.id.lv_watching);
        speakButton = (ImageView) findViewById(R.id.iv_watching_speak);
        closeButton = (ImageView) findViewById(R.id.iv_watching_close);
        playLayout = (LinearLayout) findViewById(R.id.ll_watching_play);

        systemLayout = (RelativeLayout) findViewById(R.id.rl_watching_system);

        noticeLayout = (RelativeLayout) findViewById(R.id.rl_watching_gg);
        noticeCloseButton = (ImageView) findViewById(R.id.iv_watching_gg_close);
        noticeIcon = (ImageView) findViewById(R.id.iv_watching_gg_icon);
        noticeNameText = (TextView) findViewById(R.id.tv_watching_gg_name);
        noticeRightText = (TextView) findViewById(R.id.tv_watching_gg_right);
        noticeRemainText = (TextView) findViewById(R.id.tv_watching_gg_remain);
        noticeShareText = (TextView) findViewById(R.id.tv_watching_gg_share);
        noticeResumeText = (TextView) findViewById(R.id.tv_watching_gg_resume);

        successLayout = (RelativeLayout) findViewById(R.id.rl_meeting_success);
        successCloseImage = (ImageView) findViewById(R.id.iv_meeting_success_close);
        successMoneyText = (TextView) findViewById(R.id.tv_meeting_success_money);
        successPic1 = (ImageView) findViewById(R.id.iv_meeting_success_pic1);
        successPic2 = (ImageView) findViewById(R.id.iv_meeting_success_pic2);
        successPic3 = (ImageView) findViewById(R.id.iv_meeting_success_pic3);
        successText1 = (TextView) findViewById(R.id.tv_meeting_success1);
        successText2 = (TextView) findViewById(R.id.tv_meeting_success2);


        timeCountLayout = (LinearLayout) findViewById(R.id.ll_watching_time_count);
        countdownTimer = (Tasktimer) findViewById(R.id.tv_watching_countdown_in);
        countdownText = (TextView) findViewById(R.id.tv_watching_countdown);

        bottomChatLayout = (LinearLayout) findViewById(R.id.ll_bottom_chat);
        messageInput = (PasteEditText) findViewById(R.id.et_room_message);
        sendButton = (Button) findViewById(R.id.bt_room_send);

        meetingLayout = (RelativeLayout) findViewById(R.id.rl_watching_meeting);
        bottomLayout = (RelativeLayout) findViewById(R.id.rl_watching_bottom);
        arrowImage = (ImageView) findViewById(R.id.iv_room_irrow);
        backgroundImage = (ImageView) findViewById(R.id.iv_watching_bg);
        // The adapter is attached to an empty list first, and dispatchRoomMessage later replaces
        // its data with the whole message list after each new chat line.
        messageAdapter = new MeetingMessageAdapter(this);
        messageListView.setAdapter(messageAdapter);
        messageList = new LinkedList<>();
        questionArray = new JSONArray();
        messageReceiver = new MessageReceiver();
        // Only intents carrying this action reach MessageReceiver. The priority affects ordering
        // only when the broadcast is sent as an ordered one.
        IntentFilter intentFilter = new IntentFilter("www.valrato.com.roommessage");
        intentFilter.setPriority(10);
        // Sent by this app only; RECEIVER_NOT_EXPORTED (from TIRAMISU on) keeps other apps' out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(messageReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(messageReceiver, intentFilter);
        }


        // The guest options turn on the front camera and audio, and the host options turn on the
        // front camera; both fix the capture orientation to portrait.
        guestVideoOption = new RTMPCGuestVideoOption();
        guestVideoOption.setmBFront(true);
        guestVideoOption.setmBAudio(true);
        guestVideoOption.setmScreenOriention(AnyRTCScreenOrientation.AnyRTC_SCRN_Portrait);

        hosterVideoOption = new RTMPCHosterVideoOption();
        hosterVideoOption.setmBFront(true);
        hosterVideoOption.setmScreenOriention(AnyRTCScreenOrientation.AnyRTC_SCRN_Portrait);
    }

    /**
     * Copies the room setup out of the launching intent into fields. It then decides whether this
     * user is the host and, if so, starts loading questions.
     */
    private void initData() {
        stageId = getIntent().getStringExtra("stage");
        staffName = getIntent().getStringExtra("staffName");
        staffIcon = getIntent().getStringExtra("staffIcon");
        int userScore = getIntent().getIntExtra("score_u2", 0);
        linkMikeFlag = getIntent().getIntExtra("linkMike", 0);
        msgType = getIntent().getIntExtra("msg", 0);
        roomId = getIntent().getStringExtra("roomId");
        roomIcon = getIntent().getStringExtra("roomIcon");
        roomName = getIntent().getStringExtra("roomName");
        staffId = getIntent().getStringExtra("staffId");
        sessionId = getIntent().getStringExtra("sessionId");
        status = getIntent().getIntExtra("status", 0);
        initialViewerNum = getIntent().getLongExtra("num", 0);
        String systemNotice = getIntent().getStringExtra("system_notice");
        service = getIntent().getStringExtra("service");
        ipArray = getIntent().getStringExtra("ip_arr");
        liveUrl = getIntent().getStringExtra("liveAddress");
        cardNumber = getIntent().getStringExtra("cardNumber");

        maxNum = getIntent().getIntExtra("max", 0);
        minNum = getIntent().getIntExtra("min", 0);
        messageNames = getIntent().getStringExtra("messageNames");
        messageTexts = getIntent().getStringExtra("messageTexts");
        messageNum = getIntent().getIntExtra("messageNum", 0);
        countDown = getIntent().getLongExtra("count_down", -1);
        // For example, a time1 extra of 20 (or the default) gives waitProblemTime 21, which
        // startNextQuestionCountdown hands to the timer.
        waitProblemTime = getIntent().getIntExtra("time1", 20) + 1;

        showProblemTime = getIntent().getIntExtra("time2", 10);
        waitAnswerTime = getIntent().getIntExtra("time3", 20) + 1;
        showAnswerTime = getIntent().getIntExtra("time4", 5) + 1;
        startSpeakTime = getIntent().getIntExtra("time5", 180) + 1;
        int ifJoin = getIntent().getIntExtra("is_join", 1);
        videoFlag = getIntent().getIntExtra("isVideo", 0);
        type = getIntent().getStringExtra("type");
        // questionTotal (default 12) is compared with questionNo to tell the last question apart,
        // and it feeds the "questions remaining" text.
        questionTotal = getIntent().getIntExtra("snum", 12);
        bgUrl = getIntent().getStringExtra("bgUrl");
        // split is called directly, so both extras must be present. Their pieces are cleaned of
        // quotes and brackets later, in onClick.
        messageNameArray = messageNames.split(",");
        messageTextArray = messageTexts.split(",");
        ImageLoader.showRoundImageNoStroke(noticeIcon, staffIcon);
        noticeNameText.setText(staffName);
        // A missing is_join extra defaults to 1, so by default the user counts as joined.
        if (ifJoin == 1) {
            isJoin = true;
        } else {
            isJoin = false;
        }
        // A non-empty staffId marks the host. Only the host fetches the question list, because
        // only the host sends show-problem messages.
        isHost = !TextUtils.isEmpty(staffId);
        if (isHost) {
            loadQuestions();
        }

        Log.d("uuuuuuuuuuuuuuu", "startTimeCountDown ----- " + countDown);
        Log.d("uuuuuuuuuuuuuuu", "waitProblemTime ----- " + waitProblemTime);
        Log.d("uuuuuuuuuuuuuuu", "showProblemTime ----- " + showProblemTime);
        Log.d("uuuuuuuuuuuuuuu", "waitAnswerTime ----- " + waitAnswerTime);
        Log.d("uuuuuuuuuuuuuuu", "showAnswerTime: ----- " + showAnswerTime);
        Log.d("uuuuuuuuuuuuuuu", "startSpeakTime: ----- " + startSpeakTime);
        Log.d("uuuuuuuuuuuuuuu", "initData: ifJoin -------------" + ifJoin);
        Log.d("uuuuuuuuuuuuuuu", "initData: num -------------" + initialViewerNum);
        Log.d("uuuuuuuuuuuuuuu", "initData: messageNames -------------" + messageNames);
        Log.d("uuuuuuuuuuuuuuu", "initData: messageTexts -------------" + messageTexts);
        Log.d("uuuuuuuuuuuuuuu", "initData: messageNum -------------" + messageNum);
        Log.d("ppppppppppppppppppppppp", "initData: max -------------" + maxNum);
        Log.d("ppppppppppppppppppppppp", "initData: min -------------" + minNum);
        Log.d("ppppppppppppppppppppppp", "initData: snum -------------" + questionTotal);
        Log.d("ppppppppppppppppppppppp", "initData: bgUrl -------------" + bgUrl);
    }

    @Override
    public void onResume() {
        // The background image is reloaded on every resume, not just at creation.
        ImageLoader.showImage(backgroundImage, bgUrl, 0, null);
        super.onResume();
    }

    /**
     * Joins the chat room and, once in, announces the starting viewer count and sets up video and
     * the first countdown by role. On failure only a toast appears, and neither video nor
     * countdown starts.
     */
    private void joinRoom() {
        RongIMClient.getInstance().joinChatRoom(roomId, -1, new RongIMClient.OperationCallback() {
            @Override
            public void onSuccess() {
                // The local viewer count is seeded from the num extra. Later join and exit
                // messages overwrite it or subtract from it.
                viewerCount = initialViewerNum;
                watchingCountText.setText(String.valueOf(initialViewerNum));
                sendJoinRoomMessage(String.valueOf(initialViewerNum));
                if (isHost) {
                    playLayout.setVisibility(View.INVISIBLE);
                    timeCountLayout.setVisibility(View.VISIBLE);
                    pushVideo();
                } else {
                    // A guest who joined in time is still in the game and sees the countdown to
                    // the start. A late guest is marked as out, and the timer is set to zero with
                    // the "in progress" label.
                    startGuestPlay();
                    if (isJoin) {
                        isCorrect = true;
                        playLayout.setVisibility(View.INVISIBLE);
                        timeCountLayout.setVisibility(View.VISIBLE);
                        countdownTimer.setVisibility(View.VISIBLE);
                        startSpeakCountdown(countDown);
                    } else {
                        isCorrect = false;
                        playLayout.setVisibility(View.INVISIBLE);
                        timeCountLayout.setVisibility(View.VISIBLE);
                        countdownTimer.setVisibility(View.VISIBLE);
                        countdownTimer.initTime(0, 0);
                        countdownText.setText("答题进行中");
                    }
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                ToastUtil.show(WatchMeetingActivity.this, "加入直播间失败");
            }
        });
    }

    /**
     * Shows a "until answering starts" countdown. When the timer completes and questions are
     * loaded, it reveals the play panel and sends the question at questionIndex. The length check
     * holds back sending until loadQuestions has filled the array.
     */
    private void startAnswerCountdown(long countDown) {
        countdownTimer.setVisibility(View.VISIBLE);
        countdownTimer.initTime(0, countDown);
        countdownText.setText("距离答题开始");
        countdownTimer.start();
        countdownTimer.setOnTimeCompleteListener(new Tasktimer.TimeCompleteListener() {
            @Override
            public void onTimeComplete() {
                if (!TextUtils.isEmpty(questionArray.toString()) && questionArray.length() != 0) {
                    try {
                        playLayout.setVisibility(View.VISIBLE);
                        timeCountText.setVisibility(View.VISIBLE);
                        overText.setVisibility(View.GONE);
                        resultLayout.setVisibility(View.GONE);
                        timeCountLayout.setVisibility(View.INVISIBLE);
                        sendQuestionMessage(questionArray.get(questionIndex).toString());
                        countdownTimer.stop();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Starts the guest's pre-game countdown. If countDown is below startSpeakTime it shows the
     * answering label at once. Otherwise it shows the meeting label and starts Handler case 5,
     * which switches to the answering label once countDown falls to startSpeakTime. Example: 300
     * with 181 switches after 119 ticks.
     */
    private void startSpeakCountdown(long countDown) {
        countdownTimer.setVisibility(View.VISIBLE);
        countdownTimer.initTime(0, countDown);
        if (countDown < startSpeakTime) {
            countdownText.setText("距离答题开始");
        } else {
            Message message = messageHandler.obtainMessage(5);
            messageHandler.sendMessageDelayed(message, 1000);
            countdownText.setText("距离大会开始");
        }
        countdownTimer.start();
    }

    /**
     * Starts the per-question seconds display. With showProblemTime 10 it shows 10, then Handler
     * case 1 ticks 9 down to 0 and hands over to startTimeUpCountdown.
     */
    private void startProblemCountdown() {
        showProblemSeconds = showProblemTime;
        timeCountText.setText(String.valueOf(showProblemSeconds));
        Message message = messageHandler.obtainMessage(1);
        messageHandler.sendMessageDelayed(message, 1000);
    }

    /**
     * Starts three one-second ticks of Handler case 2, which keep the "time up" or "not joined"
     * label on screen before the wait for the answer.
     */
    private void startTimeUpCountdown() {
        timeUpSeconds = 3;
        Message message = messageHandler.obtainMessage(2);
        messageHandler.sendMessageDelayed(message, 1000);
    }


    /**
     * Starts three one-second ticks of Handler case 4, after which the use-card label shown by
     * checkStatus 3 is hidden.
     */
    private void startCardHideCountdown() {
        useCardSeconds = 3;
        Message message = messageHandler.obtainMessage(4);
        messageHandler.sendMessageDelayed(message, 1000);
    }

    /**
     * Swaps to the countdown panel for waitAnswerTime seconds (default 21). The completion
     * listener only stops the timer; the answer itself appears when a TYPE_SHOW_ANSWER message
     * arrives.
     */
    private void startAnswerRevealCountdown() {
        playLayout.setVisibility(View.INVISIBLE);
        timeCountLayout.setVisibility(View.VISIBLE);
        countdownTimer.setVisibility(View.VISIBLE);
        countdownTimer.initTime(0, waitAnswerTime);
        countdownText.setText("距离公布答案");
        countdownTimer.start();
        countdownTimer.setOnTimeCompleteListener(new Tasktimer.TimeCompleteListener() {
            @Override
            public void onTimeComplete() {
                countdownTimer.stop();
            }
        });
    }

    /**
     * Loads revealSeconds from showAnswerTime (default 6) and starts Handler case 3. When that
     * reaches zero it clears the answer display and moves to the next question or to the end
     * screen.
     */
    private void startShowAnswerCountdown() {
        revealSeconds = showAnswerTime;
        Message message = messageHandler.obtainMessage(3);
        messageHandler.sendMessageDelayed(message, 1000);
    }

    /**
     * Swaps to the countdown panel for waitProblemTime seconds until the next question. The next
     * question itself arrives as a TYPE_SHOW_PROBLEM message, not from this timer.
     */
    private void startNextQuestionCountdown() {
        playLayout.setVisibility(View.INVISIBLE);
        timeCountLayout.setVisibility(View.VISIBLE);
        countdownTimer.setVisibility(View.VISIBLE);
        countdownTimer.initTime(0, waitProblemTime);
        countdownText.setText("距离下一题");
        countdownTimer.start();
        countdownTimer.setOnTimeCompleteListener(new Tasktimer.TimeCompleteListener() {
            @Override
            public void onTimeComplete() {
                countdownTimer.stop();
            }
        });
    }

    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                // Question phase: shows the remaining seconds to players who are still in, and a
                // "not joined" label to the rest. On zero it chains to the time-up phase.
                case 1:
                    showProblemSeconds--;
                    timeCountText.setText(String.valueOf(showProblemSeconds));
                    if (TextUtils.isEmpty(topicText.getText().toString().trim())) {
                        playLayout.setVisibility(View.INVISIBLE);
                        timeCountLayout.setVisibility(View.VISIBLE);
                        countdownTimer.initTime(0, 0);
                        countdownText.setText("答题进行中");
                    } else {
                        playLayout.setVisibility(View.VISIBLE);
                        timeCountLayout.setVisibility(View.INVISIBLE);
                        if (isCorrect) {
                            timeCountText.setVisibility(View.VISIBLE);
                            overText.setVisibility(View.GONE);
                            resultLayout.setVisibility(View.GONE);
                        } else {
                            timeCountText.setVisibility(View.GONE);
                            resultLayout.setVisibility(View.GONE);
                            overText.setVisibility(View.VISIBLE);
                            overText.setText("未参加");
                            overText.setBackgroundResource(R.drawable.meeting_result_not_in_bg);
                        }
                    }
                    if (showProblemSeconds > 0) {
                        Message msg = messageHandler.obtainMessage(1);
                        messageHandler.sendMessageDelayed(msg, 1000);
                    } else {
                        startTimeUpCountdown();
                    }
                    break;
                // Time-up phase: keeps the question visible with a "time up" label for players who
                // are still in, or a "not joined" label otherwise. After three ticks it starts the
                // wait-for-answer countdown.
                case 2:
                    timeUpSeconds--;
                    if (TextUtils.isEmpty(topicText.getText().toString().trim())) {
                        playLayout.setVisibility(View.INVISIBLE);
                        timeCountLayout.setVisibility(View.VISIBLE);
                        countdownTimer.initTime(0, 0);
                        countdownText.setText("答题进行中");
                    } else {
                        playLayout.setVisibility(View.VISIBLE);
                        timeCountLayout.setVisibility(View.INVISIBLE);
                        overText.setVisibility(View.VISIBLE);
                        timeCountText.setVisibility(View.GONE);
                        resultLayout.setVisibility(View.GONE);
                        if (isCorrect) {
                            overText.setText("时间到");
                            overText.setBackgroundResource(R.drawable.meeting_result_over_bg);
                        } else {
                            overText.setText("未参加");
                            overText.setBackgroundResource(R.drawable.meeting_result_not_in_bg);
                        }
                    }
                    if (timeUpSeconds > 0) {
                        Message msg = messageHandler.obtainMessage(2);
                        messageHandler.sendMessageDelayed(msg, 1000);
                    } else {
                        startAnswerRevealCountdown();
                    }
                    break;
                // Reveal phase: keeps the answer and vote counts visible. On zero it hides the
                // counts and resets all three option backgrounds so the next question starts
                // clean.
                case 3:
                    revealSeconds--;
                    if (TextUtils.isEmpty(topicText.getText().toString().trim())) {
                        playLayout.setVisibility(View.INVISIBLE);
                        timeCountLayout.setVisibility(View.VISIBLE);
                        countdownTimer.initTime(0, 0);
                        countdownText.setText("答题进行中");
                    } else {
                        playLayout.setVisibility(View.VISIBLE);
                        timeCountLayout.setVisibility(View.INVISIBLE);
                    }
                    if (revealSeconds > 0) {
                        Message msg = messageHandler.obtainMessage(3);
                        messageHandler.sendMessageDelayed(msg, 1000);
                    } else {
                        playLayout.setVisibility(View.INVISIBLE);
                        timeCountLayout.setVisibility(View.VISIBLE);
                        answer1CountText.setVisibility(View.GONE);
                        answer2CountText.setVisibility(View.GONE);
                        answer3CountText.setVisibility(View.GONE);
                        answer1Layout.setBackgroundResource(R.drawable.meeting_answer_bg);
                        answer2Layout.setBackgroundResource(R.drawable.meeting_answer_bg);
                        answer3Layout.setBackgroundResource(R.drawable.meeting_answer_bg);
                        // questionNo comes from the last show-problem message. When it equals
                        // questionTotal (for example 12 of 12) the end-of-challenge "drawing
                        // results" text is shown instead of another countdown.
                        if (questionNo != questionTotal) {
                            startNextQuestionCountdown();
                        } else {
                            playLayout.setVisibility(View.INVISIBLE);
                            timeCountLayout.setVisibility(View.VISIBLE);
                            countdownTimer.setVisibility(View.INVISIBLE);
                            countdownText.setText("挑战结束\n\n\n正在开奖...");
                        }
                    }
                    break;
                // Hides the use-card label three ticks after it was shown.
                case 4:
                    useCardSeconds--;
                    if (useCardSeconds > 0) {
                        Message msg = messageHandler.obtainMessage(4);
                        messageHandler.sendMessageDelayed(msg, 1000);
                    } else {
                        useCardText.setVisibility(View.GONE);
                    }
                    break;
                // Pre-game tick: counts countDown down each second, stops reposting at zero, and
                // switches the label to the answering one at or below startSpeakTime.
                case 5:
                    countDown--;
                    if (countDown > 0) {
                        Message msg = messageHandler.obtainMessage(5);
                        messageHandler.sendMessageDelayed(msg, 1000);
                    }
                    if (countDown <= startSpeakTime) {
                        countdownText.setText("距离答题开始");
                    }
                    break;
            }
            super.handleMessage(message);
        }
    };

    /**
     * Host only. It replaces questionArray with the response's "list" array, whose items are later
     * copied into show-problem messages. A failure only shows a toast.
     */
    private void loadQuestions() {
        ApiClient.getInstance().getMeetingQuestions(stageId, new ApiCallback() {
            @Override
            public void success(JSONObject r) {
                Log.d("uuuuuuuuuuuuuuu", "getMeetingQuestions: r ----------- " + r.toString());
                questionArray = r.optJSONArray("list");
            }

            @Override
            public void fail(String message) {
                ToastUtil.show(WatchMeetingActivity.this, message);
            }

            @Override
            public void check(String status) {

            }
        });
    }

    /**
     * Asks the server for the final result and relays the response to the whole room as a
     * TYPE_SHOW_MONEY message. A failure is silent.
     */
    private void requestMeetingSuccess() {
        ApiClient.getInstance().meetingSuccess(stageId, new ApiCallback() {
            @Override
            public void success(JSONObject r) {
                sendSuccessMessage(r.toString());

            }

            @Override
            public void fail(String message) {

            }

            @Override
            public void check(String status) {

            }
        });
    }

    /**
     * Besides the buttons, the background layouts are registered so that a tap outside the chat
     * bar hides it and the keyboard.
     */
    private void bindClickListeners() {
        watchingCeceText.setOnClickListener(this);
        speakButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        noticeCloseButton.setOnClickListener(this);
        noticeShareText.setOnClickListener(this);
        noticeResumeText.setOnClickListener(this);
        successCloseImage.setOnClickListener(this);

        answer1Layout.setOnClickListener(this);
        answer2Layout.setOnClickListener(this);
        answer3Layout.setOnClickListener(this);
        sendButton.setOnClickListener(this);

        meetingLayout.setOnClickListener(this);
        bottomLayout.setOnClickListener(this);
        playLayout.setOnClickListener(this);
        timeCountLayout.setOnClickListener(this);

        arrowImage.setOnClickListener(this);
    }

    /**
     * Host stream callbacks. Only reconnecting changes state; every other callback just logs.
     */
    private RTMPCVideoHosterEvent rtmpcVideoHosterEvent = new RTMPCVideoHosterEvent() {
        @Override
        public void onRtmpStreamOk() {
            Log.d("hosttest", "onRtmpStreamOk: --- OK");
        }

        @Override
        public void onRtmpStreamReconnecting(int nCode) {
            Log.d("hosttest", "onRtmpStreamReconnecting: --- " + nCode);
            // For reconnect codes 10, 20 and 40, the push address is chosen from the ip_arr JSON
            // list by its length, taking the last of up to three entries. The push and the RTC
            // line are then restarted. Example: ["a","b"] gives "b". With zero or more than three
            // entries, liveUrl is left unchanged.
            if (nCode == 10 && !TextUtils.isEmpty(ipArray)) {
                JSONArray ipJSONArray;
                try {
                    ipJSONArray = new JSONArray(ipArray);
                    switch (ipJSONArray.length()) {
                        case 1:
                            liveUrl = ipJSONArray.get(0).toString();
                            break;
                        case 2:
                            liveUrl = ipJSONArray.get(1).toString();
                            break;
                        case 3:
                            liveUrl = ipJSONArray.get(2).toString();
                            break;
                    }
                    hosterKit.startPushRtmpStream(liveUrl);
                    hosterKit.createRTCLine(sessionId, AppUtils.getUserId(), getUserData(), "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (nCode == 20 && !TextUtils.isEmpty(ipArray)) {
                JSONArray ipJSONArray;
                try {
                    ipJSONArray = new JSONArray(ipArray);
                    switch (ipJSONArray.length()) {
                        case 1:
                            liveUrl = ipJSONArray.get(0).toString();
                            break;
                        case 2:
                            liveUrl = ipJSONArray.get(1).toString();
                            break;
                        case 3:
                            liveUrl = ipJSONArray.get(2).toString();
                            break;
                    }
                    hosterKit.startPushRtmpStream(liveUrl);
                    hosterKit.createRTCLine(sessionId, AppUtils.getUserId(), getUserData(), "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // For code 30, a fresh address list is requested from the server. ipArray is replaced,
            // and the last entry is used when the list is not empty. The push restarts only if
            // that request succeeds.
            if (nCode == 30) {
                ApiClient.getInstance().getGoodLiveUrl(sessionId, new ApiCallback() {
                    @Override
                    public void success(JSONObject r) {
                        ipArray = r.optString("ip_arr");
                        Log.d("getGoodLiveUrl", "success: ----- " + r.toString());
                        try {
                            JSONArray ipJSONArray = new JSONArray(ipArray);
                            if (ipJSONArray.length() > 0) {
                                liveUrl = ipJSONArray.get(ipJSONArray.length() - 1).toString();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        hosterKit.startPushRtmpStream(liveUrl);
                        hosterKit.createRTCLine(sessionId, AppUtils.getUserId(), getUserData(), "");
                    }

                    @Override
                    public void fail(String message) {
                        Log.d("getGoodLiveUrl", "fail: ----- " + message);
                    }

                    @Override
                    public void check(String status) {

                    }
                });
            }
            if (nCode == 40 && !TextUtils.isEmpty(ipArray)) {
                JSONArray ipJSONArray;
                try {
                    ipJSONArray = new JSONArray(ipArray);
                    switch (ipJSONArray.length()) {
                        case 1:
                            liveUrl = ipJSONArray.get(0).toString();
                            break;
                        case 2:
                            liveUrl = ipJSONArray.get(1).toString();
                            break;
                        case 3:
                            liveUrl = ipJSONArray.get(2).toString();
                            break;
                    }
                    hosterKit.startPushRtmpStream(liveUrl);
                    hosterKit.createRTCLine(sessionId, AppUtils.getUserId(), getUserData(), "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onRtmpStreamStatus(int nDelayTime, int nNetBand) {
            Log.d("hosttest", "onRtmpStreamStatus: --- nDelayTime ---" + nDelayTime + "=== nNetBand---" + nNetBand);

        }

        @Override
        public void onRtmpStreamFailed(int nCode) {
            Log.d("hosttest", "onRtmpStreamFailed: --- nCode ---" + nCode);
        }

        @Override
        public void onRtmpStreamClosed() {
            Log.d("hosttest", "onRtmpStreamClosed: ");
        }

        @Override
        public void onRTCCreateLineResult(int nCode) {
            Log.d("hosttest", "onRTCCreateLineResult: --- " + nCode);
        }

        @Override
        public void onRTCApplyToLine(String rtcLinkId, String userId, String strUserData) {
            Log.d("hosttest", "onRTCApplyToLine: --- " + rtcLinkId + "---" + userId + "---" + strUserData);
        }

        @Override
        public void onRTCCancelLine(int nCode, String userId) {
            Log.d("hosttest", "onRTCCancelLine: --- " + nCode + "---" + userId);
        }

        @Override
        public void onRTCLineClosed(int nCode) {
            Log.d("hosttest", "onRTCLineClosed: --- " + nCode);
        }

        @Override
        public void onRTCOpenVideoRender(String userId, String strUserData, String nObj, String rtcLinkId) {
            Log.d("hosttest", "onRTCAudioActive: --- " + userId + "---" + strUserData + "---" + nObj + "---" + rtcLinkId);
        }

        @Override
        public void onRTCCloseVideoRender(String userId, String strUserData, String rtcLinkId) {
            Log.d("hosttest", "onRTCCloseVideoRender: --- " + userId + "---" + strUserData + "---" + rtcLinkId);
        }

        @Override
        public void onRTCOpenAudioLine(String userId, String strUserData, String rtcLinkId) {
            Log.d("hosttest", "onRTCOpenAudioLine: --- " + userId + "---" + strUserData + "---" + rtcLinkId);
        }

        @Override
        public void onRTCCloseAudioLine(String userId, String rtcLinkId) {
            Log.d("hosttest", "onRTCOpenAudioLine: --- " + userId + "---" + rtcLinkId);
        }

        @Override
        public void onRTCAudioActive(String userId, String rtcLinkId, int nVolume) {
            Log.d("hosttest", "onRTCAudioActive: --- " + userId + "---" + rtcLinkId + "---" + nVolume);
        }

        @Override
        public void onRTCAVStatus(String userId, boolean audio, boolean video) {
            Log.d("hosttest", "onRTCAVStatus: --- " + userId + "---" + audio + "---" + video);
        }

        @Override
        public void onRTCUserMessage(int nContentType, String userId, String strUserData, String rtcLinkId, String strMsg) {
            Log.d("hosttest", "onRTCUserMessage: --- " + nContentType + "---" + userId + "---" + strUserData + "---" + rtcLinkId + "---" + strMsg);
        }

        @Override
        public void onRTCMemberNotify(String strUserData, String rtcLinkId, int nSize) {
            Log.d("hosttest", "onRTCUserMessage: --- " + strUserData + "---" + nSize);
        }

        @Override
        public void onRTCLanScreenFound(String userId, String strUserData, String rtcAudience) {
            Log.d("hosttest", "onRTCLanScreenFound: --- " + userId + "---" + strUserData + "---" + rtcAudience);
        }

        @Override
        public void onRTCLanScreenClosed(String userId) {
            Log.d("hosttest", "onRTCLanScreenClosed: --- " + userId);
        }
    };


    /**
     * Guest player and RTC-line callbacks. Every one only logs, so player state never changes the
     * quiz display.
     */
    private RTMPCVideoGuestEvent rtmpcVideoGuestEvent = new RTMPCVideoGuestEvent() {
        @Override
        public void onRtmpPlayerOk() {
            LogUtil.d("rtmprtc", "OnRtmplayerOK: 连接成功");
        }

        @Override
        public void onRtmpPlayerStart() {
            LogUtil.d("rtmprtc", "OnRtmplayerStart");
        }

        @Override
        public void onRtmpPlayerStatus(int cacheTime, int curBitrate) {
            LogUtil.d("rtmprtc", "onRtmpPlayerStatus: ----- cacheTime:" + cacheTime + " curBitrate: " + curBitrate);
        }

        @Override
        public void onRtmpPlayerLoading(int loadDelay) {
            LogUtil.d("rtmprtc", "OnRtmplayerLoading: ----- " + loadDelay);
        }

        @Override
        public void onRtmpPlayerClosed(int i) {
            LogUtil.d("rtmprtc", "OnRtmplayerClosed: ----- " + i);
        }

        @Override
        public void onRTCJoinLineResult(int nCode) {
            LogUtil.d("rtmprtc", "OnRTCJoinLineResult: ----- " + nCode);
        }

        @Override
        public void onRTCApplyLineResult(int nRsp) {
            LogUtil.d("rtmprtc", "onRTCApplyLineResult:-----" + nRsp);
        }

        @Override
        public void onRTCHangupLine() {
            LogUtil.d("rtmprtc", "onRTCHangupLine:");
        }

        @Override
        public void onRTCLineLeave(int nCode) {
            LogUtil.d("rtmprtc", "onRTCLineLeave:--- " + nCode);
        }

        @Override
        public void onRTCOpenVideoRender(String userId, String strUserData, String nObj, String rtcLinkId) {
            LogUtil.d("rtmprtc", "onRTCOpenVideoRender: --- " + userId + "---" + strUserData + "---" + nObj + "---" + rtcLinkId);
        }

        @Override
        public void onRTCCloseVideoRender(String userId, String strUserData, String rtcLinkId) {
            LogUtil.d("rtmprtc", "onRTCCloseVideoRender: --- " + userId + "---" + strUserData + "---" + rtcLinkId);
        }

        @Override
        public void onRTCOpenAudioLine(String userId, String strUserData, String rtcLinkId) {
            LogUtil.d("rtmprtc", "onRTCOpenAudioLine: --- " + userId + "---" + strUserData + "---" + rtcLinkId);
        }

        @Override
        public void onRTCCloseAudioLine(String userId, String rtcLinkId) {
            LogUtil.d("rtmprtc", "onRTCCloseAudioLine: --- " + userId + "---" + rtcLinkId);
        }

        @Override
        public void onRTCAudioActive(String userId, String rtcLinkId, int nVolume) {
            LogUtil.d("rtmprtc", "onRTCCloseAudioLine: --- " + userId + "---" + rtcLinkId + "---" + nVolume);
        }

        @Override
        public void onRTCAVStatus(String userId, boolean audio, boolean video) {
            LogUtil.d("rtmprtc", "onRTCCloseAudioLine: --- " + userId + "---" + audio + "---" + video);
        }


        @Override
        public void onRTCUserMessage(int nContentType, String userId, String strUserData, String rtcLinkId, String strMsg) {
            LogUtil.d("rtmprtc", "onRTCUserMessage: --- " + nContentType + "---" + userId + "---" + strUserData + "---" + rtcLinkId + "---" + strMsg);
        }

        @Override
        public void onRTCMemberNotify(String strUserData, String rtcLinkId, int nSize) {
            LogUtil.d("rtmprtc", "onRTCMemberNotify: --- " + strUserData + "---" + rtcLinkId + "---" + nSize);
        }

        @Override
        public void onRTCUserShareOpen(int nType, String strWBInfo, String userId, String strUserData) {
            LogUtil.d("rtmprtc", "onRTCUserShareOpen: --- " + nType + "---" + strWBInfo + "---" + userId + "---" + strUserData);
        }

        @Override
        public void onRTCUserShareClose() {
            LogUtil.d("rtmprtc", "onRTCUserShareClose: --- ");
        }
    };

    /**
     * Host only. It pushes to the URL in the "data" extra and does nothing if that extra is empty.
     * videoType 1 attaches the local camera render, and any other value switches the hybrid engine
     * to audio mode. Any exception on the way ends in a toast asking for camera and microphone
     * permission.
     */
    public void pushVideo() {
        try {

            if (!TextUtils.isEmpty(getIntent().getStringExtra("data"))) {
                initVideoView(true);
                hosterKit = new RTMPCHosterKit(rtmpcVideoHosterEvent, hosterVideoOption);
                if (getIntent().getIntExtra("videoType", 0) == 1) {
                    VideoRenderer localRender = liveVideoView.OnRtcOpenLocalRender(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
                    hosterKit.setLocalVideoCapturer(localRender.GetRenderPointer());
                } else {
                    RTMPCHybrid.Inst().setAudioModel(true, true);
                }
                hosterKit.startPushRtmpStream(getIntent().getStringExtra("data"));
                hosterKit.createRTCLine(sessionId, AppUtils.getUserId(), getUserData(), "");
            }
        } catch (Exception e) {
            ToastUtil.show(this, "请允许摄像头和麦克风权限。");
        }
    }

    /**
     * Guest only. It plays liveUrl into the video area when videoType is 1. Otherwise it hides
     * that area and passes a zero render pointer for audio only. In both cases it then joins the
     * RTC line with the same user JSON the host uses.
     */
    private void startGuestPlay() {
        initVideoView(false);
        guestKit = new RTMPCGuestKit(rtmpcVideoGuestEvent, guestVideoOption);
        RTMPCHybrid.Inst().setAudioModel(true, true);
        VideoRenderer localRender = liveVideoView.OnRtcOpenLocalRender(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
        RelativeLayout videoIsShow = (RelativeLayout) findViewById(R.id.rl_show_video);
        if (getIntent().getIntExtra("videoType", 0) == 1) {
            videoIsShow.setVisibility(View.VISIBLE);
            guestKit.startRtmpPlay(liveUrl, localRender.GetRenderPointer());
        } else {
            videoIsShow.setVisibility(View.GONE);
            guestKit.startRtmpPlay(liveUrl, 0);
        }
        Log.d(TAG, "playVideo:sessionId ----- " + sessionId);
        Log.d(TAG, "playVideo:AppUtils.getUserId() ----- " + AppUtils.getUserId());
        Log.d(TAG, "playVideo:getUserData() ----- " + getUserData());
        guestKit.joinRTCLine(sessionId, AppUtils.getUserId(), getUserData());
    }

    /**
     * Builds the user JSON attached to RTC lines, with the user id under both userId and fromId. A
     * missing icon id is replaced by "anonymous" before the icon URL is built. It returns an empty
     * string if building fails.
     */
    public String getUserData() {
        JSONObject data = new JSONObject();
        try {
            data.put("userId", AppUtils.getUserId());
            data.put("fromId", AppUtils.getUserId());
            data.put("userName", AppUtils.getUserName());
            String iconId = AppUtils.var("iconId");
            data.put("userIcon", UrlBuilder.getQiniuUserIcon_L(TextUtils.isEmpty(iconId) ? "anonymous" : iconId));
            return data.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Creates the video layout inside rl_show_video before any kit asks it for a render. It also
     * starts the audio manager, whose callback routes the volume keys to the voice-call stream.
     */
    private void initVideoView(boolean isHost) {
        liveVideoView = new LiveVideoView(this, (RelativeLayout) findViewById(R.id.rl_show_video),
                RTMPCHybrid.Inst().egl(), isHost, LiveVideoView.VideoLayoutMode.RTMPC_V_1X3);
        // 初始化音频管理模块
        audioManager = AnyRTCAudioManager.create(this, new Runnable() {
            @Override
            public void run() {
                setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
            }
        });
        audioManager.init();
    }


    /**
     * An empty name makes a normal chat line sent under the user's own name and id. A given name
     * comes from the simulated lines in onClick, so those show under the picked name with the
     * user's id.
     */
    public void sendTextMessage(String content, String name) {
        Log.d("ppppppppppppppppppppppp", "----------- sendTextMessage");
        TextMessage textMessage = TextMessage.obtain(content);
        try {
            if (TextUtils.isEmpty(name)) {
                textMessage.setExtra(buildBaseMessage(TYPE_TEXT).toString());
            } else {
                textMessage.setExtra(buildTextMessageJson(name).toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendMessageToRoom(textMessage);
    }

    /**
     * The content is left empty; the count travels in the extra as "num" and replaces every
     * client's viewer count.
     */
    public void sendJoinRoomMessage(String num) {
        Log.d("ppppppppppppppppppppppp", "----------- sendJoinRoomMessage");
        TextMessage textMessage = TextMessage.obtain("");
        try {
            textMessage.setExtra(buildJoinRoomJson(num).toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendMessageToRoom(textMessage);
    }


    /**
     * The question JSON text is merged into the extra so that receivers read its no, mainTitle and
     * choice fields. questionIndex is advanced before sending.
     */
    public void sendQuestionMessage(String question) {
        Log.d("ppppppppppppppppppppppp", "----------- sendQuestionMessage");
        questionIndex++;
        TextMessage textMessage = TextMessage.obtain("");
        try {
            textMessage.setExtra(buildShowProblemJson(question).toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendMessageToRoom(textMessage);
    }

    /**
     * Sends the text as content with an end-of-problem type. dispatchRoomMessage has no branch for
     * this type, so receiving it leaves the screen unchanged.
     */
    public void sendQuestionEndMessage(String question) {
        Log.d("ppppppppppppppppppppppp", "----------- sendQuestionEndMessage");
        TextMessage textMessage = TextMessage.obtain(question);
        try {
            textMessage.setExtra(buildBaseMessage(TYPE_END_PROBLEM).toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendMessageToRoom(textMessage);
    }

    /**
     * The answer JSON, with its answer and num0 to num2 fields, becomes the extra that the
     * show-answer branch reads.
     */
    public void sendAnswerMessage(String answer) {
        Log.d("ppppppppppppppppppppppp", "----------- sendAnswerMessage");

        TextMessage textMessage = TextMessage.obtain("");
        try {
            textMessage.setExtra(buildShowAnswerJson(answer).toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendMessageToRoom(textMessage);
    }

    /**
     * Like sendQuestionEndMessage, its type has no branch in dispatchRoomMessage.
     */
    public void sendAnswerEndMessage(String answer) {
        Log.d("ppppppppppppppppppppppp", "----------- sendAnswerEndMessage");

        TextMessage textMessage = TextMessage.obtain(answer);
        try {
            textMessage.setExtra(buildBaseMessage(TYPE_END_ANSWER).toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendMessageToRoom(textMessage);
    }

    /**
     * Sent by the host on leaving. Receivers switch to the end screen and show the live-end
     * dialog.
     */
    public void sendLiveEndMessage(String message) {
        Log.d("ppppppppppppppppppppppp", "----------- sendLiveEndMessage");

        TextMessage textMessage = TextMessage.obtain(message);
        try {
            textMessage.setExtra(buildBaseMessage(TYPE_CLOSE_ROOM).toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendMessageToRoom(textMessage);
    }

    /**
     * Wraps the server's result JSON so that each receiver reads money or score in the show-money
     * branch.
     */
    public void sendSuccessMessage(String message) {
        Log.d("ppppppppppppppppppppppp", "----------- sendSuccessMessage");

        TextMessage textMessage = TextMessage.obtain("");
        try {
            textMessage.setExtra(buildShowMoneyJson(message).toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendMessageToRoom(textMessage);
    }

    /**
     * The extra carries a random leave count that receivers subtract from their viewer count. The
     * message argument only becomes the text content.
     */
    public void sendUserExitMessage(String message) {
        Log.d("ppppppppppppppppppppppp", "----------- sendUserExitMessage");

        TextMessage textMessage = TextMessage.obtain(message);
        try {
            textMessage.setExtra(buildExitRoomJson(TYPE_EXIT_ROOM).toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendMessageToRoom(textMessage);
    }

    /**
     * Common extra with type, the user's name and the user's id; it is used for plain chat, end
     * markers and close-room.
     */
    private JSONObject buildBaseMessage(String messageType) throws JSONException {
        JSONObject object = new JSONObject();
        object.put(MESSAGE_SEND_TYPE, messageType);
        object.put(MESSAGE_SEND_NAME, AppUtils.getUserName());
        object.put(MESSAGE_SEND_USER_ID, AppUtils.getUserId());
        return object;
    }


    private JSONObject buildTextMessageJson(String name) throws JSONException {
        JSONObject object = new JSONObject();
        object.put(MESSAGE_SEND_TYPE, TYPE_TEXT);
        object.put(MESSAGE_SEND_NAME, name);
        object.put(MESSAGE_SEND_USER_ID, AppUtils.getUserId());
        return object;
    }

    private JSONObject buildJoinRoomJson(String num) throws JSONException {
        JSONObject object = new JSONObject();
        object.put(MESSAGE_SEND_TYPE, TYPE_JOIN_ROOM);
        object.put(MESSAGE_SEND_NAME, AppUtils.getUserName());
        object.put("num", num);
        return object;
    }

    /**
     * The question object is copied as a whole, and type and sender name are added on top of its
     * own fields.
     */
    private JSONObject buildShowProblemJson(String questionObject) throws JSONException {
        JSONObject object = new JSONObject(questionObject);
        object.put(MESSAGE_SEND_TYPE, TYPE_SHOW_PROBLEM);
        object.put(MESSAGE_SEND_NAME, AppUtils.getUserName());
        return object;
    }

    private JSONObject buildShowAnswerJson(String answerObject) throws JSONException {
        JSONObject object = new JSONObject(answerObject);
        object.put(MESSAGE_SEND_TYPE, TYPE_SHOW_ANSWER);
        object.put(MESSAGE_SEND_NAME, AppUtils.getUserName());
        return object;
    }

    private JSONObject buildShowMoneyJson(String successObject) throws JSONException {
        JSONObject object = new JSONObject(successObject);
        object.put(MESSAGE_SEND_TYPE, TYPE_SHOW_MONEY);
        object.put(MESSAGE_SEND_NAME, AppUtils.getUserName());
        return object;
    }

    /**
     * Also stores the drawn count in randomExitNum, which userLeaveRoom reports to the server.
     * Example: minNum 3 and maxNum 8 draw from 3 to 7, and equal bounds always give minNum.
     */
    private JSONObject buildExitRoomJson(String sendType) throws JSONException {
        randomExitNum = getNum(minNum, maxNum);
        Log.d("ppppppppppppppppppppppp", "randNum ----------- " + randomExitNum);
        JSONObject object = new JSONObject();
        object.put(MESSAGE_SEND_TYPE, TYPE_EXIT_ROOM);
        object.put(MESSAGE_SEND_NAME, AppUtils.getUserName());
        object.put("exitRoomNum", randomExitNum);
        return object;
    }

    /**
     * time1 extra plus one (default 21), the wait before each next question.
     */
    private int waitProblemTime;

    /**
     * 把消息发送到聊天室
     *
     * @param message 要发送的消息
     */
    private void sendMessageToRoom(MessageContent message) {
        // On success the sent message is also run through dispatchRoomMessage, so the sender's own
        // screen reacts to it. The cast holds because every sender here builds a TextMessage.
        // Errors are ignored.
        RongIMHelper.getInstance().setChatRoomMessage(roomId, message, new RongIMClient.ResultCallback<io.rong.imlib.model.Message>() {
            @Override
            public void onSuccess(io.rong.imlib.model.Message message) {
                TextMessage textMessage = (TextMessage) message.getContent();
                dispatchRoomMessage(textMessage);
                Log.d("kkkkkkkkkkkk", "onSuccess: content.getContent() ---------- " + textMessage.getContent());
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
            }
        });
    }

    /**
     * Single entry point for room messages, used for this client's own sends and for broadcast
     * ones. runOnUiThread lets it be called from SDK callbacks. An empty extra is ignored, and any
     * exception while parsing or applying a message abandons that message only.
     */
    private void dispatchRoomMessage(final TextMessage textMessage) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String extra = textMessage.getExtra();
                Log.d("kkkkkkkkkkkk", "setMessageData: extra---------- " + extra);
                if (TextUtils.isEmpty(extra)) {
                    return;
                }
                try {
                    JSONObject
                            object = new JSONObject(extra);
                    String messageType = object.optString(MESSAGE_SEND_TYPE);
                    if (TextUtils.equals(TYPE_TEXT, messageType)) {
                        MeetingRoomModel roomModel = new MeetingRoomModel();
                        // 该发送者的消息不截断
                        if (TextUtils.equals("stff10af25899abb7877490aa2a9", object.optString(MESSAGE_SEND_USER_ID))) {
                            roomModel.setBody(textMessage.getContent());
                        } else {
                            // Other senders' text is cut to its first 30 characters before
                            // newlines are removed. Example: a 45-character line keeps characters
                            // 0 to 29.
                            roomModel.setBody(textMessage.getContent().length() >= 30 ? textMessage.getContent().substring(0, 30).replace("\n", "") : textMessage.getContent().replace("\n", ""));
                        }
                        roomModel.setName(object.optString(MESSAGE_SEND_NAME));
                        messageList.addLast(roomModel);
                        if (messageList.size() > 50) {
                            messageList.removeFirst();
                        }
                        messageAdapter.setDatas(messageList);
                        if (messageList.size() != 0) {
                            messageListView.smoothScrollToPosition(messageList.size() - 1);
                        }
                    } else if (TextUtils.equals(TYPE_JOIN_ROOM, messageType)) {
                        // The room's announced count replaces the local one. A non-numeric num
                        // throws and is dropped by the catch below.
                        viewerCount = Long.valueOf(object.optString("num"));
                        watchingCountText.setText(String.valueOf(viewerCount));
                    } else if (TextUtils.equals(TYPE_SHOW_PROBLEM, messageType)) {
                        if (!TextUtils.isEmpty(object.toString())) {
                            // A show-problem that arrives while a question is already on the play
                            // panel is dropped, so the question countdown is not started twice.
                            if ((playLayout.getVisibility() == View.VISIBLE) && (timeCountLayout.getVisibility() == View.INVISIBLE)) {
                                return;
                            }
                            // questionNo is what answer checks send and what the reveal phase
                            // compares with questionTotal to spot the last question.
                            questionNo = Integer.valueOf(object.optString("no"));
                            playLayout.setVisibility(View.VISIBLE);
                            timeCountLayout.setVisibility(View.INVISIBLE);
                            topicText.setText(object.optString("mainTitle"));
                            // choice must hold three parts joined by "&". Fewer parts throw, and
                            // the outer catch stops the rest of this branch, including the
                            // countdown.
                            String[] questionArr = object.optString("choice").split("&");
                            answer1Text.setText(questionArr[0]);
                            answer2Text.setText(questionArr[1]);
                            answer3Text.setText(questionArr[2]);
                        } else {
                            playLayout.setVisibility(View.INVISIBLE);
                            timeCountLayout.setVisibility(View.VISIBLE);
                            countdownTimer.initTime(0, 0);
                            countdownText.setText("答题进行中");
                        }
                        // Only players who are still in can tap an option. Others see "not joined"
                        // in place of the seconds counter.
                        if (isCorrect) {
                            answer1Layout.setClickable(true);
                            answer2Layout.setClickable(true);
                            answer3Layout.setClickable(true);
                            timeCountText.setVisibility(View.VISIBLE);
                            overText.setVisibility(View.GONE);
                            resultLayout.setVisibility(View.GONE);
                        } else {
                            answer1Layout.setClickable(false);
                            answer2Layout.setClickable(false);
                            answer3Layout.setClickable(false);
                            timeCountText.setVisibility(View.GONE);
                            resultLayout.setVisibility(View.GONE);
                            overText.setVisibility(View.VISIBLE);
                            overText.setText("未参加");
                            overText.setBackgroundResource(R.drawable.meeting_result_not_in_bg);
                        }
                        startProblemCountdown();
                    } else if (TextUtils.equals(TYPE_SHOW_ANSWER, messageType)) {
                        timeCountText.setVisibility(View.GONE);
                        answer1Layout.setClickable(false);
                        answer2Layout.setClickable(false);
                        answer3Layout.setClickable(false);
                        if (TextUtils.isEmpty(topicText.getText().toString().trim())) {
                            playLayout.setVisibility(View.INVISIBLE);
                            timeCountLayout.setVisibility(View.VISIBLE);
                            countdownTimer.initTime(0, 0);
                            countdownText.setText("答题进行中");
                        } else {
                            if ((playLayout.getVisibility() == View.VISIBLE) && (timeCountLayout.getVisibility() == View.INVISIBLE)) {
                                return;
                            }
                            playLayout.setVisibility(View.VISIBLE);
                            timeCountLayout.setVisibility(View.INVISIBLE);
                            answer1CountText.setVisibility(View.VISIBLE);
                            answer2CountText.setVisibility(View.VISIBLE);
                            answer3CountText.setVisibility(View.VISIBLE);
                            answer1CountText.setText("" + object.optInt("num0"));
                            answer2CountText.setText("" + object.optInt("num1"));
                            answer3CountText.setText("" + object.optInt("num2"));
                        }
                        String answer = object.optString("answer");
                        if (isCorrect) {
                            // Still in but no option tapped: the player is now out and only the
                            // right option is highlighted.
                            if (selectedAnswer == 3) {
                                isCorrect = false;
                                overText.setVisibility(View.VISIBLE);
                                overText.setText("未参加");
                                overText.setBackgroundResource(R.drawable.meeting_result_not_in_bg);
                                resultLayout.setVisibility(View.GONE);
                                timeCountText.setVisibility(View.GONE);
                                switch (answer) {
                                    case "0":
                                        answer1Layout.setBackgroundResource(R.drawable.meeting_answer_right_bg);
                                        answer2Layout.setBackgroundResource(R.drawable.meeting_answer_bg);
                                        answer3Layout.setBackgroundResource(R.drawable.meeting_answer_bg);
                                        break;
                                    case "1":
                                        answer1Layout.setBackgroundResource(R.drawable.meeting_answer_bg);
                                        answer2Layout.setBackgroundResource(R.drawable.meeting_answer_right_bg);
                                        answer3Layout.setBackgroundResource(R.drawable.meeting_answer_bg);
                                        break;
                                    case "2":
                                        answer1Layout.setBackgroundResource(R.drawable.meeting_answer_bg);
                                        answer2Layout.setBackgroundResource(R.drawable.meeting_answer_bg);
                                        answer3Layout.setBackgroundResource(R.drawable.meeting_answer_right_bg);
                                        break;
                                }
                            } else {
                                timeCountText.setVisibility(View.GONE);
                                overText.setVisibility(View.GONE);
                                resultLayout.setVisibility(View.VISIBLE);
                                // checkStatus comes from the server's check of the tapped option.
                                // If no reply has arrived yet it is still -1, and the default case
                                // just hides the result badge.
                                switch (checkStatus) {
                                    case 1:
                                        isCorrect = true;
                                        // correctCount grows only here, so a status-3 pass does
                                        // not count towards the "answered N" total.
                                        correctCount++;
                                        resultText.setText("正确");
                                        resultImage.setImageResource(R.drawable.meeting_result_right);
                                        resultLayout.setBackgroundResource(R.drawable.meeting_result_right_bg);
                                        switch (answer) {
                                            case "0":
                                                answer1Layout.setBackgroundResource(R.drawable.meeting_answer_right_bg);
                                                answer2Layout.setBackgroundResource(R.drawable.meeting_answer_bg);
                                                answer3Layout.setBackgroundResource(R.drawable.meeting_answer_bg);
                                                break;
                                            case "1":
                                                answer2Layout.setBackgroundResource(R.drawable.meeting_answer_right_bg);
                                                answer1Layout.setBackgroundResource(R.drawable.meeting_answer_bg);
                                                answer3Layout.setBackgroundResource(R.drawable.meeting_answer_bg);
                                                break;
                                            case "2":
                                                answer3Layout.setBackgroundResource(R.drawable.meeting_answer_right_bg);
                                                answer2Layout.setBackgroundResource(R.drawable.meeting_answer_bg);
                                                answer1Layout.setBackgroundResource(R.drawable.meeting_answer_bg);
                                                break;
                                        }
                                        break;
                                    case 0:
                                        isCorrect = false;
                                        resultText.setText("错误");
                                        resultImage.setImageResource(R.drawable.meeting_result_wrong);
                                        resultLayout.setBackgroundResource(R.drawable.meeting_result_wrong_bg);
                                        if (noticeShown) {
                                            noticeLayout.setVisibility(View.VISIBLE);
                                            // Example: after 4 right answers out of questionTotal
                                            // 12, the panel reads answered 4 and 8 remaining. It
                                            // appears only while noticeShown is still true.
                                            noticeRightText.setText("答对了" + correctCount + "题");
                                            noticeRemainText.setText("距离问鼎奖金仅剩" + (questionTotal - correctCount) + "题");
                                        }
                                        // The tapped option is marked wrong, and the right one is
                                        // found among the other two by comparing answer. Example:
                                        // tapped 0 with answer "2" marks option 3 as right.
                                        switch (selectedAnswer) {
                                            case 0:
                                                answer1Layout.setBackgroundResource(R.drawable.meeting_answer_wrong_bg);
                                                if (TextUtils.equals(answer, "1")) {
                                                    answer2Layout.setBackgroundResource(R.drawable.meeting_answer_right_bg);
                                                    answer3Layout.setBackgroundResource(R.drawable.meeting_answer_bg);
                                                } else {
                                                    answer3Layout.setBackgroundResource(R.drawable.meeting_answer_right_bg);
                                                    answer2Layout.setBackgroundResource(R.drawable.meeting_answer_bg);
                                                }
                                                break;
                                            case 1:
                                                answer2Layout.setBackgroundResource(R.drawable.meeting_answer_wrong_bg);
                                                if (TextUtils.equals(answer, "0")) {
                                                    answer1Layout.setBackgroundResource(R.drawable.meeting_answer_right_bg);
                                                    answer3Layout.setBackgroundResource(R.drawable.meeting_answer_bg);
                                                } else {
                                                    answer3Layout.setBackgroundResource(R.drawable.meeting_answer_right_bg);
                                                    answer1Layout.setBackgroundResource(R.drawable.meeting_answer_bg);
                                                }
                                                break;
                                            case 2:
                                                answer3Layout.setBackgroundResource(R.drawable.meeting_answer_wrong_bg);
                                                if (TextUtils.equals(answer, "1")) {
                                                    answer2Layout.setBackgroundResource(R.drawable.meeting_answer_right_bg);
                                                    answer1Layout.setBackgroundResource(R.drawable.meeting_answer_bg);
                                                } else {
                                                    answer1Layout.setBackgroundResource(R.drawable.meeting_answer_right_bg);
                                                    answer2Layout.setBackgroundResource(R.drawable.meeting_answer_bg);
                                                }
                                                break;
                                        }
                                        break;
                                    case 3:
                                        // Status 3 shows the result as wrong but keeps the player
                                        // in, and shows the use-card label for three seconds.
                                        isCorrect = true;
                                        resultText.setText("错误");
                                        resultImage.setImageResource(R.drawable.meeting_result_wrong);
                                        resultLayout.setBackgroundResource(R.drawable.meeting_result_wrong_bg);
                                        useCardText.setVisibility(View.VISIBLE);
                                        switch (selectedAnswer) {
                                            case 0:
                                                answer1Layout.setBackgroundResource(R.drawable.meeting_answer_wrong_bg);
                                                if (TextUtils.equals(answer, "1")) {
                                                    answer2Layout.setBackgroundResource(R.drawable.meeting_answer_right_bg);
                                                    answer3Layout.setBackgroundResource(R.drawable.meeting_answer_bg);
                                                } else {
                                                    answer3Layout.setBackgroundResource(R.drawable.meeting_answer_right_bg);
                                                    answer2Layout.setBackgroundResource(R.drawable.meeting_answer_bg);
                                                }
                                                break;
                                            case 1:
                                                answer2Layout.setBackgroundResource(R.drawable.meeting_answer_wrong_bg);
                                                if (TextUtils.equals(answer, "0")) {
                                                    answer1Layout.setBackgroundResource(R.drawable.meeting_answer_right_bg);
                                                    answer3Layout.setBackgroundResource(R.drawable.meeting_answer_bg);
                                                } else {
                                                    answer3Layout.setBackgroundResource(R.drawable.meeting_answer_right_bg);
                                                    answer1Layout.setBackgroundResource(R.drawable.meeting_answer_bg);
                                                }
                                                break;
                                            case 2:
                                                answer3Layout.setBackgroundResource(R.drawable.meeting_answer_wrong_bg);
                                                if (TextUtils.equals(answer, "1")) {
                                                    answer2Layout.setBackgroundResource(R.drawable.meeting_answer_right_bg);
                                                    answer1Layout.setBackgroundResource(R.drawable.meeting_answer_bg);
                                                } else {
                                                    answer1Layout.setBackgroundResource(R.drawable.meeting_answer_right_bg);
                                                    answer2Layout.setBackgroundResource(R.drawable.meeting_answer_bg);
                                                }
                                                break;
                                        }
                                        startCardHideCountdown();
                                        break;
                                    default:
                                        resultLayout.setVisibility(View.GONE);
                                        break;
                                }
                            }
                        } else {
                            // A player who was already out stays out, and the running right-answer
                            // count is cleared.
                            isCorrect = false;
                            correctCount = 0;
                            timeCountText.setVisibility(View.GONE);
                            resultLayout.setVisibility(View.GONE);
                            overText.setVisibility(View.VISIBLE);
                            overText.setText("未参加");
                            overText.setBackgroundResource(R.drawable.meeting_result_not_in_bg);
                            switch (answer) {
                                case "0":
                                    answer1Layout.setBackgroundResource(R.drawable.meeting_answer_right_bg);
                                    answer2Layout.setBackgroundResource(R.drawable.meeting_answer_bg);
                                    answer3Layout.setBackgroundResource(R.drawable.meeting_answer_bg);
                                    break;
                                case "1":
                                    answer1Layout.setBackgroundResource(R.drawable.meeting_answer_bg);
                                    answer2Layout.setBackgroundResource(R.drawable.meeting_answer_right_bg);
                                    answer3Layout.setBackgroundResource(R.drawable.meeting_answer_bg);
                                    break;
                                case "2":
                                    answer1Layout.setBackgroundResource(R.drawable.meeting_answer_bg);
                                    answer2Layout.setBackgroundResource(R.drawable.meeting_answer_bg);
                                    answer3Layout.setBackgroundResource(R.drawable.meeting_answer_right_bg);
                                    break;
                            }
                        }
                        // selectedAnswer is reset so that the next question starts with no choice
                        // recorded.
                        selectedAnswer = 3;
                        startShowAnswerCountdown();
                    } else if (TextUtils.equals(TYPE_CLOSE_ROOM, messageType)) {
                        playLayout.setVisibility(View.INVISIBLE);
                        timeCountLayout.setVisibility(View.VISIBLE);
                        countdownTimer.setVisibility(View.INVISIBLE);
                        countdownText.setText("挑战结束");
                        liveEndDialog.show();
                    } else if (TextUtils.equals(TYPE_SHOW_MONEY, messageType)) {
                        // Players still in see the prize, as money for type "money" or otherwise
                        // as score; everyone else sees the failure panel.
                        if (isCorrect) {
                            successLayout.setVisibility(View.VISIBLE);
                            successPic1.setImageResource(R.drawable.meeting_success1);
                            successPic2.setImageResource(R.drawable.meeting_success2);
                            successPic3.setVisibility(View.GONE);
                            successMoneyText.setVisibility(View.VISIBLE);
                            if (TextUtils.equals("money", type)) {
                                successMoneyText.setText("¥" + object.optString("money"));
                                successText1.setText("奖金可转至示例账户的贡献值中提现,");
                                successText2.setText("隔月15日将自动打入您的支付宝账号中");
                            } else {
                                successMoneyText.setText(object.optString("score") + " 小星星");
                                successText1.setText("小星星稍后会全部转到当前示例账户中,");
                                successText2.setText("注意查收");
                            }
                        } else {
                            successLayout.setVisibility(View.VISIBLE);
                            successPic1.setImageResource(R.drawable.meeting_failed1);
                            successPic2.setImageResource(R.drawable.meeting_failed2);
                            successPic3.setVisibility(View.VISIBLE);
                            successMoneyText.setVisibility(View.GONE);
                            successText1.setText("关注公众号(示例应用)和示例应用APP,");
                            successText2.setText("会不定时划重点祝你冲关一臂之力~");
                        }
                        countdownTimer.setVisibility(View.INVISIBLE);
                        countdownText.setText("挑战结束");
                    } else if (TextUtils.equals(TYPE_EXIT_ROOM, messageType)) {
                        // Example: viewerCount 500 and exitRoomNum 5 show 495. A missing
                        // exitRoomNum throws and leaves the count as it was.
                        int randNum = object.getInt("exitRoomNum");
                        viewerCount = viewerCount - randNum;
                        Log.d("ppppppppppppppppppppppp", "userLeaveRoom: exitRoomNum--------- " + randNum);
                        watchingCountText.setText(String.valueOf(viewerCount));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * checkStatus is set to -1 before the request, so a reply that never comes leaves the reveal
     * showing no result. A reply is applied only if questionNo still matches the question it was
     * sent for, which keeps a late reply from being applied to a newer question.
     */
    private void checkAnswer(String stageId, final int questionNum, int choice) {
        checkStatus = -1;
        ApiClient.getInstance().meetingCheckAnswer(stageId, questionNum, choice, new ApiCallback() {
            @Override
            public void success(JSONObject r) {
                Log.d("uuuuuuuuuuuuuuu", "checkAnswer success: ----- " + r.toString());
                if (questionNum == questionNo) {
                    checkStatus = r.optInt("status");
                }
            }

            @Override
            public void fail(String message) {
                ToastUtil.show(WatchMeetingActivity.this, message);
            }

            @Override
            public void check(String status) {

            }
        });
    }

    /**
     * Requests the right answer for the current question and type, and only logs the reply.
     */
    private void loadRightAnswer() {
        ApiClient.getInstance().getMeetingAnswer(stageId, questionNo, type, new ApiCallback() {
            @Override
            public void success(JSONObject r) {
                Log.d("uuuuuuuuuuuuuuu", "getRightAnswer success: ----- " + r.toString());
            }

            @Override
            public void fail(String message) {
                ToastUtil.show(WatchMeetingActivity.this, message);
            }

            @Override
            public void check(String status) {

            }
        });
    }

    /**
     * Number of the question now on screen, set from each show-problem message; it starts at 1.
     */
    private int questionNo = 1;

    @Override
    public void onClick(View view) {
        InputMethodManager imm;
        switch (view.getId()) {
            // The user's own line is trimmed, cut to 30 characters and stripped of newlines, then
            // sent under the user's own name.
            case R.id.bt_room_send:
                if (TextUtils.isEmpty(messageInput.getText().toString().trim())) {
                    ToastUtil.show(this, "请输入内容");
                } else {
                    String content = messageInput.getText().toString().trim();
                    sendTextMessage(content.length() >= 30 ? content.substring(0,30).replace("\n","")  : content.replace("\n","") , "");
                    // When messageNum is non-zero, getNum(2, 6) sends 2 to 5 extra lines. Fresh
                    // distinct indices are drawn on every pass, and a pass is skipped when an
                    // array has fewer entries than that count. Quotes and brackets are removed
                    // because the pieces come from splitting bracketed, quoted lists: "[\"hi\""
                    // becomes hi.
                    if (messageNum != 0) {
                        int randNum = getNum(2, 6);
                        for (int i = 0; i < randNum; i++) {
                            int[] randTextIndex = randomCommon(0, messageTextArray.length, randNum);
                            int[] randNameIndex = randomCommon(0, messageNameArray.length, randNum);
                            if (randTextIndex != null && randNameIndex != null) {
                                sendTextMessage(messageTextArray[randTextIndex[i]].replace("\"", "").replace("[", "").replace("]", ""), messageNameArray[randNameIndex[i]].replace("\"", "").replace("[", "").replace("]", ""));
                            }
                        }
                    }
                    messageInput.setText("");
                    bottomChatLayout.setVisibility(View.GONE);
                }
                imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                }
                break;
            case R.id.iv_watching_close:
                exitDialog.show();
                break;
            case R.id.iv_meeting_success_close:
                successLayout.setVisibility(View.GONE);
                break;
            // The arrow and the background areas all hide the chat bar and the soft keyboard.
            case R.id.iv_room_irrow:
                Log.d("ppppppppppppppppppppppp", "----------- R.id.iv_room_irrow");
                bottomChatLayout.setVisibility(View.GONE);
                imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                }
                break;
            case R.id.rl_watching_bottom:
                Log.d("ppppppppppppppppppppppp", "----------- R.id.rl_watching_bottom");
                if (bottomChatLayout.getVisibility() == View.VISIBLE) {
                    bottomChatLayout.setVisibility(View.GONE);
                }
                imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                }
                break;
            case R.id.ll_watching_time_count:
                Log.d("ppppppppppppppppppppppp", "----------- R.id.ll_watching_time_count");
                if (bottomChatLayout.getVisibility() == View.VISIBLE) {
                    bottomChatLayout.setVisibility(View.GONE);
                }
                imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                }
                break;
            case R.id.ll_watching_play:
                Log.d("ppppppppppppppppppppppp", "----------- R.id.ll_watching_play");
                if (bottomChatLayout.getVisibility() == View.VISIBLE) {
                    bottomChatLayout.setVisibility(View.GONE);
                }
                imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                }
                break;
            // Closing the panel also stops it from opening again after later wrong answers.
            case R.id.iv_watching_gg_close:
                noticeLayout.setVisibility(View.GONE);
                noticeShown = false;
                break;
            // Tapping an option leaves only that option clickable, records it and starts a server
            // check. Tapping it again sends another check, which resets checkStatus first.
            case R.id.rl_watching_answer1:
                answer1Layout.setClickable(true);
                answer2Layout.setClickable(false);
                answer3Layout.setClickable(false);
                selectedAnswer = 0;
                checkAnswer(stageId, questionNo, 0);
                answer1Layout.setBackgroundResource(R.drawable.meeting_answer_select_bg);
                answer2Layout.setBackgroundResource(R.drawable.meeting_answer_bg);
                answer3Layout.setBackgroundResource(R.drawable.meeting_answer_bg);
                break;
            case R.id.rl_watching_answer2:
                answer1Layout.setClickable(false);
                answer2Layout.setClickable(true);
                answer3Layout.setClickable(false);
                selectedAnswer = 1;
                checkAnswer(stageId, questionNo, 1);
                answer2Layout.setBackgroundResource(R.drawable.meeting_answer_select_bg);
                answer1Layout.setBackgroundResource(R.drawable.meeting_answer_bg);
                answer3Layout.setBackgroundResource(R.drawable.meeting_answer_bg);
                break;
            case R.id.rl_watching_answer3:
                answer1Layout.setClickable(false);
                answer2Layout.setClickable(false);
                answer3Layout.setClickable(true);
                selectedAnswer = 2;
                checkAnswer(stageId, questionNo, 2);
                answer3Layout.setBackgroundResource(R.drawable.meeting_answer_select_bg);
                answer1Layout.setBackgroundResource(R.drawable.meeting_answer_bg);
                answer1Layout.setBackgroundResource(R.drawable.meeting_answer_bg);
                break;
            case R.id.iv_watching_speak:
                bottomChatLayout.setVisibility(View.VISIBLE);
                messageInput.setFocusable(true);
                messageInput.setFocusableInTouchMode(true);
                messageInput.requestFocus();
                imm = (InputMethodManager) messageInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(messageInput, 0);
                }
                break;
            // The share image is kept as a base64 string in an app variable. A cached copy is
            // decoded straight away, and otherwise it is fetched from the server first.
            case R.id.tv_watching_gg_share:
                showDialog();
                if (TextUtils.isEmpty(AppUtils.var("meetingShareImageUrl"))) {
                    loadShareImage();
                } else {
                    onShareImageReady(decodeBase64Bitmap(AppUtils.var("meetingShareImageUrl")));
                }
                break;
            case R.id.tv_watching_gg_resume:
                noticeLayout.setVisibility(View.GONE);
                noticeShown = false;
                break;
        }

    }

    /**
     * A null bitmap (bad base64 or bad image bytes) clears the cached string, so the next tap
     * fetches it again.
     */
    private void onShareImageReady(Bitmap imageBitmap) {
        dismissDialog();
        if (imageBitmap == null) {
            AppUtils.setvar("meetingShareImageUrl", "");
            ToastUtil.show(this, "分享图片加载失败");
            return;
        }
        shareImage(imageBitmap);
    }

    private void shareImage(Bitmap imageBitmap) {
        // The image goes to the common image share flow of ShareBuilder, built on the base class's
        // currentActivity.
        ShareBuilder shareBuilder = new ShareBuilder(currentActivity);
        shareBuilder.setShareType(ShareType.IMAGE)
                .withImage(imageBitmap).commonShare();
        dismissDialog();
    }

    /**
     * The positive button is labelled cancel and only closes the dialog. The negative button
     * confirms: the host leaves and broadcasts close-room, while a guest leaves and broadcasts an
     * exit count.
     */
    private void initExitDialog() {
        exitDialog = new MessageDialog(this).setTitle("退出房间").setMessage("你确定要退出房间吗？").setPositiveButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitDialog.dismiss();
            }
        }).setNegativeButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitDialog.dismiss();
                if (isHost) {
                    hostLeaveRoom();
                    sendLiveEndMessage("");
                } else {
                    userLeaveRoom();
                    sendUserExitMessage("");
                }
                EventTracker.getInstance(WatchMeetingActivity.this).addUserEvent("click_live_end");
            }
        });
    }

    /**
     * Shown when the host closes the room. It leaves without sending any message of its own.
     */
    private void initLiveEndDialog() {
        liveEndDialog = new MessageDialog(this).setTitle("退出房间").setMessage("直播已结束").setPositiveButton("确定", true, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                liveEndDialog.dismiss();
                if (isHost) {
                    hostLeaveRoom();
                } else {
                    userLeaveRoom();
                }
                EventTracker.getInstance(WatchMeetingActivity.this).addUserEvent("click_live_end");
            }
        });
    }

    /**
     * Runs two chains side by side. The meeting exit call only logs or toasts. Leaving the chat
     * room is followed by the room exit call, and every outcome of that chain finishes the
     * activity and closes the progress dialog.
     */
    public void hostLeaveRoom() {
        showDialog();
        ApiClient.getInstance().exitMeetingRoom(roomId, sessionId, stageId, new ApiCallback() {
            @Override
            public void success(JSONObject r) {
                Log.d("uuuuuuuuuuuuuuu", "exitMeetingRoom: --------- " + r.toString());
            }

            @Override
            public void fail(String message) {
                ToastUtil.show(WatchMeetingActivity.this, message);
            }

            @Override
            public void check(String status) {

            }
        });
        RongIMHelper.getInstance().exitChatRoom(roomId, new RongIMClient.OperationCallback() {
            @Override
            public void onSuccess() {
                ApiClient.getInstance().exitRoom(roomId, sessionId, new ApiCallback() {
                    @Override
                    public void success(JSONObject r) {
                        finish();
                        dismissDialog();
                        LogUtil.d("chatRoom", "exitRoom: " + r.toString());
                    }

                    @Override
                    public void fail(String message) {
                        finish();
                        dismissDialog();
                        LogUtil.d("chatRoom", "exitRoom: " + message);
                    }

                    @Override
                    public void check(String status) {

                    }
                });
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                finish();
                dismissDialog();
            }
        });
    }

    public void userLeaveRoom() {
        showDialog();
        // Reports randomExitNum, the count last drawn by buildExitRoomJson, or 0 if none has been
        // drawn yet; failures are ignored.
        ApiClient.getInstance().userLeaveRoom(sessionId, randomExitNum, new ApiCallback() {
            @Override
            public void success(JSONObject r) {
                Log.d("uuuuuuuuuuuuuuu", "userLeaveRoom: --------- " + r.toString());
            }

            @Override
            public void fail(String message) {

            }

            @Override
            public void check(String status) {

            }
        });
        RongIMHelper.getInstance().exitChatRoom(roomId, new RongIMClient.OperationCallback() {
            @Override
            public void onSuccess() {
                ApiClient.getInstance().exitRoom(roomId, sessionId, new ApiCallback() {
                    @Override
                    public void success(JSONObject r) {
                        finish();
                        dismissDialog();
                        LogUtil.d("chatRoom", "exitRoom: " + r.toString());
                    }

                    @Override
                    public void fail(String message) {
                        finish();
                        dismissDialog();
                        LogUtil.d("chatRoom", "exitRoom: " + message);
                    }

                    @Override
                    public void check(String status) {

                    }
                });
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                finish();
                dismissDialog();
            }
        });
    }

    /**
     * share_url holds base64 image data rather than a link, since it is cached and then decoded by
     * decodeBase64Bitmap.
     */
    private void loadShareImage() {
        ApiClient.getInstance().getShareImage(staffName, cardNumber, staffIcon, new ApiCallback() {
            @Override
            public void success(JSONObject r) {
                dismissDialog();
                AppUtils.setvar("meetingShareImageUrl", r.optString("share_url"));
                onShareImageReady(decodeBase64Bitmap(r.optString("share_url")));
            }

            @Override
            public void fail(String message) {
                dismissDialog();
                ToastUtil.show(WatchMeetingActivity.this, message);
            }

            @Override
            public void check(String status) {

            }
        });
    }

    /**
     * Flag 0 is Base64.DEFAULT. Malformed base64 returns null, and BitmapFactory also returns null
     * for bytes it cannot decode, so callers check for null once.
     */
    private Bitmap decodeBase64Bitmap(String imageData) {
        byte[] bshare;
        try {
            bshare = Base64.decode(imageData, 0);
        } catch (IllegalArgumentException e) {
            return null;
        }
        Bitmap bimg = BitmapFactory.decodeByteArray(bshare, 0, bshare.length);
        return bimg;
    }

    /**
     * Returns a value in [start, end), or start when end is not greater. Example: getNum(2, 6)
     * gives 2, 3, 4 or 5.
     */
    public static int getNum(int start, int end) {
        if (end > start) {
            return new Random().nextInt(end - start) + start;
        }
        return start;
    }

    /**
     * Returns a value from 0 up to but not including end.
     */
    private int randomInt(int end) {
        Random random = new Random();
        return random.nextInt(end);
    }

    /**
     * Draws n distinct integers in [min, max) by retrying repeats, so it returns null when n is
     * larger than the range size. Example: (0, 4, 3) returns three different values from 0 to 3,
     * and n = 0 returns an empty array.
     */
    public static int[] randomCommon(int min, int max, int n) {
        if (n > (max - min) || max < min) {
            return null;
        }
        int[] result = new int[n];
        int count = 0;
        while (count < n) {
            int num = (int) (Math.random() * (max - min)) + min;
            boolean flag = true;
            for (int j = 0; j < count; j++) {
                if (num == result[j]) {
                    flag = false;
                    break;
                }

            }
            if (flag) {
                result[count] = num;
                count++;
            }

        }
        return result;
    }

    /**
     * Back never leaves directly: it hides the chat bar and asks for confirmation through the exit
     * dialog, which performs the leave.
     */
    @Override
    public void onBackPressed() {
        if (bottomChatLayout.getVisibility() == View.VISIBLE) {
            bottomChatLayout.setVisibility(View.GONE);
        }
        exitDialog.show();
    }

    /**
     * Pending Handler ticks are removed so no countdown step touches views after destruction. Then
     * the receiver is unregistered and each kit is stopped, cleared and nulled before the audio
     * manager is closed.
     */
    @Override
    public void onDestroy() {
        if (successLayout.getVisibility() == View.VISIBLE) successLayout.setVisibility(View.GONE);
        if (messageHandler != null) {
            messageHandler.removeCallbacksAndMessages(null);
        }
        if (exitDialog != null) {
            exitDialog.dismiss();
        }
        if (liveEndDialog != null) {
            liveEndDialog.dismiss();
        }
        if (messageReceiver != null) {
            unregisterReceiver(messageReceiver);
        }
        if (guestKit != null) {
            guestKit.stopRtmpPlay();
            guestKit.clear();
            guestKit = null;
        }
        if (hosterKit != null) {
            hosterKit.stopRtmpStream();
            hosterKit.clear();
            hosterKit = null;
        }
        if (audioManager != null) {
            audioManager.close();
            audioManager = null;
        }
        super.onDestroy();
    }

    /**
     * Routes room messages broadcast inside the app through the same dispatcher used for this
     * client's own sends, so both paths update the screen the same way.
     */
    private class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            TextMessage textMessage = intent.getParcelableExtra("message");
            dispatchRoomMessage(textMessage);
            Log.d("kkkkkkkkkkkk", "onReceive: message.getContent() ---------- " + textMessage.getContent());
        }
    }
}
