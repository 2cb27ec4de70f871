/*
 * Rating screen for one answer: the user picks one to five stars, chooses up to three tags from a
 * grid, writes a reason when giving one star, and submits all of it through
 * ApiClient.setResponderReply. open and openForAi launch it with a ResponseModel, a preset star
 * count and a flag that makes the tag lists come from EvaluationProvider for text or AI answers.
 * With neither flag set, star taps build local shuffled tag lists instead, and the replay row
 * plays audio rather than showing text. Star taps, the grid listener and initData all write
 * evaluationList, pointCount, star and is_have_evaluation, which submitEvaluation reads to
 * validate and build the request. Closing or pressing back goes through a dialog whose confirm
 * submits three stars and finishes, while a successful reply updates the model, posts it on the
 * event bus, may open UserSignActivity2 and may write a returned value into a stored ChatMessage.
 */
package com.valrato.cc.mvp.responder;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.cecehelper.AudioPlayer;
import com.valrato.cc.cecehelper.EventBusHelper;
import com.valrato.cc.cecehelper.ItemDbHelper;
import com.valrato.cc.model.ChatMessage;
import com.valrato.cc.model.ResEvaluation;
import com.valrato.cc.model.ResponseModel;
import com.valrato.cc.mvp.usersign.UserSignActivity2;
import com.valrato.cc.mvp.wenwen.EvaluationAdapter;
import com.valrato.cc.util.LogUtil;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc.view.MessageDialog;
import com.valrato.cc5.R;
import com.valrato.cc.wenwen.EvaluationProvider;
import com.socks.library.KLog;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * Serves as the single click listener for the close icon, the confirm text, the five stars and the
 * replay row, and onClick dispatches on the view id.
 */
public class ResponderCommentActivity
        extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra keys written by open and openForAi and read back in initData, so any other
     * launcher must use the same keys.
     */
    public static final String ANSWER_MODEL_KEY = "answerModle";
    public static final String TEXT_RESPONSE_KEY = "key_is_text_response";
    public static final String AI_RESPONSE_KEY = "key_is_ai_response";
    /**
     * open sets the first flag and openForAi the second. When both stay false, star taps load the
     * local tag lists, and the replay row plays audio instead of toggling the answer text.
     */
    private boolean isTextResponse;
    private boolean isAiResponse;
    private ImageView iv_1, iv_2, iv_3, iv_4, iv_5, iv_close;
    private GridView gv;
    private MessageDialog reminDialog;
    /**
     * Free-text reason sent with every submission. It is read from et_comment only when one star
     * is submitted, and each star tap resets it to empty.
     */
    private String evaluation = "";
    private EvaluationAdapter adapter;
    private EditText et_comment;
    /**
     * Time of the last confirm tap that got past both guards, used for a two-second debounce.
     */
    private long lastClickTime;
    private ImageView replayIconView;
    private TextView textResponse;
    private LinearLayout ll_comment_replay;
    private TextView tv_star_tip;
    /**
     * Tracks whether audio replay is running so the replay row alternates between start and stop.
     * The player callbacks also set it.
     */
    private boolean isPlaying = false;
    private TextView tv_comment_replay;
    private TextView tv_user_config;
    public static final String START_KEY = "key_start";

    /**
     * Tags currently shown in the grid. The same list object is passed to the adapter, so the grid
     * listener flips isClick on these items and submitEvaluation reads them back. It stays null
     * until initData presets a star or a star is tapped.
     */
    private List<ResEvaluation> evaluationList;
    /**
     * Number of tags currently selected. The grid listener keeps it at three or below, every star
     * tap and list load resets it to 0, and submitEvaluation requires it to be at least 1 for
     * ratings of two stars or fewer.
     */
    private int pointCount = 0;
    /**
     * Becomes true once a tag list is loaded, either by the initData preset or by any star tap.
     * submitEvaluation refuses with a "choose a star" toast while it is false.
     */
    private boolean is_have_evaluation;
    /**
     * Star count the confirm button submits. It is -1 until a preset arrives through the intent or
     * a star is tapped, and each tap sets it to 1 through 5.
     */
    private int star = -1;
    /**
     * True from the moment a request is handed to ApiClient until a callback returns, so repeated
     * confirm taps are ignored meanwhile.
     */
    private boolean isCommitting = false;

    /**
     * Launches the screen for a text answer. start is the preset star count: any value other than
     * -1 makes initData take the preset branch, while -1 leaves the star-less layout.
     */
    public static void open(Context context, ResponseModel model, int start) {
        Intent intent = new Intent(context, ResponderCommentActivity.class);
        intent.putExtra(ANSWER_MODEL_KEY, model);
        intent.putExtra(START_KEY, start);
        intent.putExtra(TEXT_RESPONSE_KEY, true);
        context.startActivity(intent);
    }

    /**
     * Same as open, but it flags an AI answer. Tags then come from
     * EvaluationProvider.getAiEvaluationList, and ApiClient receives isAiResponse as true.
     */
    public static void openForAi(Context context, ResponseModel model, int start) {
        Intent intent = new Intent(context, ResponderCommentActivity.class);
        intent.putExtra(ANSWER_MODEL_KEY, model);
        intent.putExtra(START_KEY, start);
        intent.putExtra(AI_RESPONSE_KEY, true);
        context.startActivity(intent);
    }

    /**
     * Answer being rated. Its rid identifies it in the request, and after a successful reply it is
     * updated and posted on the event bus. When it is null, submitEvaluation sends nothing.
     */
    private ResponseModel responseModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initView must run first because initData writes into the views and the adapter it
        // creates. setListener runs last, after evaluationList may already hold preset tags.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_responder_comment);
        initView();
        initData();
        setListener();
    }

    protected void initView() {
        // 匹配控件
        iv_1 = (ImageView) findViewById(R.id.iv_star_1);
        iv_2 = (ImageView) findViewById(R.id.iv_star_2);
        iv_3 = (ImageView) findViewById(R.id.iv_star_3);
        iv_4 = (ImageView) findViewById(R.id.iv_star_4);
        iv_5 = (ImageView) findViewById(R.id.iv_star_5);
        iv_close = (ImageView) findViewById(R.id.iv_close);
        ll_comment_replay = (LinearLayout) findViewById(R.id.ll_comment_replay);
        tv_comment_replay = (TextView) findViewById(R.id.tv_comment_replay);
        tv_comment_replay.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv_comment_replay.getPaint().setAntiAlias(true);//抗锯齿
        tv_user_config = (TextView) findViewById(R.id.tv_user_config);
        gv = (GridView) findViewById(R.id.gv_responder_eval);
        et_comment = (EditText) findViewById(R.id.et_responder_comment);
        tv_star_tip = (TextView) findViewById(R.id.tv_star_tip);
        // The tip stays invisible in text and AI mode because only the local tag loaders make it
        // visible.
        tv_star_tip.setVisibility(View.INVISIBLE);
        replayIconView = (ImageView) findViewById(R.id.replayIcon);
        textResponse = (TextView) findViewById(R.id.textResponse);
        // The adapter starts without data and receives a list from initData or from a star tap.
        adapter = new EvaluationAdapter(this);
        gv.setAdapter(adapter);
    }

    /**
     * Reads the launch extras and chooses between the preset layout and the star-less layout. The
     * preset branches need a non-null responseModel because they read its text.
     */
    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            responseModel = (ResponseModel) intent.getSerializableExtra(ANSWER_MODEL_KEY);
            star = intent.getIntExtra(START_KEY, -1);
            isTextResponse = intent.getBooleanExtra(TEXT_RESPONSE_KEY, false);
            isAiResponse = intent.getBooleanExtra(AI_RESPONSE_KEY, false);
        }
        LogUtil.i("okHttp", "star = " + star);
        // Preset for a text answer: the replay icon is hidden, the answer text is filled in, the
        // stars are drawn and the provider's tags for that count are loaded. is_have_evaluation is
        // set here so confirm can submit without any tap.
        if (isTextResponse && -1 != star) {
            replayIconView.setVisibility(View.GONE);
            tv_comment_replay.setText("再看一下(展开)");
            textResponse.setText(responseModel.getPost_txt());
            KLog.d("mAnswerModle->getPost_txt:" + responseModel.getPost_txt());
            updateStarImages(star);
            is_have_evaluation = true;
            evaluationList = EvaluationProvider.getEvaluationList(star);
            adapter.setData(evaluationList);
            et_comment.setVisibility(View.VISIBLE);
        } else if (isAiResponse && -1 != star) {
            replayIconView.setVisibility(View.GONE);
            tv_comment_replay.setText("再看一下(展开)");
            textResponse.setText(responseModel.getPost_txt());
            KLog.d("mAnswerModle->getPost_txt:" + responseModel.getPost_txt());
            updateStarImages(star);
            is_have_evaluation = true;
            evaluationList = EvaluationProvider.getAiEvaluationList(star);
            adapter.setData(evaluationList);
            et_comment.setVisibility(View.VISIBLE);
        } else {
            replayIconView.setVisibility(View.VISIBLE);
            et_comment.setVisibility(View.GONE);
        }
    }

    /**
     * 绑定监听事件
     */
    private void setListener() {
        iv_close.setOnClickListener(this);
        tv_user_config.setOnClickListener(this);
        iv_1.setOnClickListener(this);
        iv_2.setOnClickListener(this);
        iv_3.setOnClickListener(this);
        iv_4.setOnClickListener(this);
        iv_5.setOnClickListener(this);
        ll_comment_replay.setOnClickListener(this);
        // Selection is capped at three. Below the cap a tap toggles the item and moves pointCount
        // by one. At the cap only deselection works: with three selected, tapping a fourth
        // unselected tag shows a toast and changes nothing, and tapping a selected one drops the
        // count to 2. The grid position is used as an index into evaluationList, the same list
        // given to the adapter.
        gv.setOnItemClickListener((parent, view, position, id) -> {
            if (pointCount < 3) {
                if (evaluationList.get(position).isClick() == false) {
                    pointCount++;
                    evaluationList.get(position).setClick(true);
                } else {
                    evaluationList.get(position).setClick(false);
                    pointCount--;
                }
            } else {
                if (evaluationList.get(position).isClick()) {
                    evaluationList.get(position).setClick(false);
                    pointCount--;
                } else {
                    ToastUtil.show(ResponderCommentActivity.this, "最多可以选择三个");
                }
            }
            // Redraws the grid so the flipped isClick state shows.
            adapter.notifyDataSetChanged();
        });
    }

    /**
     * 显示关闭确认对话框。
     */
    private void showExitDialog() {
        // The positive slot carries the cancel label and only dismisses. The negative slot carries
        // the confirm label and runs confirmExit.
        reminDialog = new MessageDialog(this)
                .setTitle("确定关闭")
                .setMessage("关闭表示给出3星评价")
                .setPositiveButton("取消", this::cancelExit)
                .setNegativeButton("确定", this::confirmExit);
        reminDialog.show();
    }

    private void cancelExit(View view) {
        reminDialog.dismiss();
    }

    private void confirmExit(View view) {
        // is_have is passed as true with a start of 3, so none of the star-count checks apply. The
        // rating is sent with whatever tags are selected, as long as responseModel is set. The
        // screen then closes with result code 1002 without waiting for the reply.
        submitEvaluation(true, 3, "1");
        reminDialog.dismiss();
        setResult(1002);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //点击关闭的时候
            case R.id.iv_close: {
                showExitDialog();
            }
            break;
            case R.id.tv_user_config: {
                // Debounce: after a tap at 10,000 ms, a tap at 11,500 ms is dropped because 12,000
                // > 11,500, and a tap at 12,100 ms goes through.
                if (lastClickTime + 2000 > System.currentTimeMillis()) {
                    return;
                }
                if (isCommitting) {
                    return;
                }
                // Submits the current star and tag state with the "0" flag, which marks an
                // explicit confirm.
                submitEvaluation(is_have_evaluation, star, "0");
                // This is recorded even when submitEvaluation returned early on a validation
                // toast, so a retry must also wait two seconds.
                lastClickTime = System.currentTimeMillis();
            }
            break;
            //点击1星的时候
            case R.id.iv_star_1: {
                // One star is the only rating that shows the comment box, because submitEvaluation
                // requires a written reason for it.
                et_comment.setVisibility(View.VISIBLE);
                evaluation = "";
                iv_1.setImageResource(R.drawable.page_pingjia_star_bad);
                iv_2.setImageResource(R.drawable.page_pingjia_star_default);
                iv_3.setImageResource(R.drawable.page_pingjia_star_default);
                iv_4.setImageResource(R.drawable.page_pingjia_star_default);
                iv_5.setImageResource(R.drawable.page_pingjia_star_default);

                // Resets the count because the list loaded next replaces the one whose selections
                // it counted.
                pointCount = 0;
                if (isTextResponse) {
                    is_have_evaluation = true;
                    evaluationList = EvaluationProvider.getEvaluationList(1);
                    adapter.setData(evaluationList);
                } else if(isAiResponse){
                    is_have_evaluation = true;
                    evaluationList = EvaluationProvider.getAiEvaluationList(1);
                    adapter.setData(evaluationList);
                }else {
                    // In local mode one and two stars load the negative tags with type 3. Their
                    // tip marks selection as required, which matches the at-least-one check for
                    // two stars or fewer.
                    loadNegativeEvaluations(3, 1);
                }
                // Assigned after the branch above, once the tags for this tap are loaded.
                star = 1;
            }
            break;
            //点击2星的时候
            case R.id.iv_star_2: {
                // The comment box is hidden for two or more stars since no written reason is
                // checked for them. Clearing evaluation keeps earlier text out of the request,
                // though the field keeps its contents.
                et_comment.setVisibility(View.GONE);
                evaluation = "";
                iv_1.setImageResource(R.drawable.page_pingjia_star_bad);
                iv_2.setImageResource(R.drawable.page_pingjia_star_bad);
                iv_3.setImageResource(R.drawable.page_pingjia_star_default);
                iv_4.setImageResource(R.drawable.page_pingjia_star_default);
                iv_5.setImageResource(R.drawable.page_pingjia_star_default);
                pointCount = 0;
                if (isTextResponse) {
                    is_have_evaluation = true;
                    evaluationList = EvaluationProvider.getEvaluationList(2);
                    adapter.setData(evaluationList);
                } else if(isAiResponse){
                    is_have_evaluation = true;
                    evaluationList = EvaluationProvider.getAiEvaluationList(2);
                    adapter.setData(evaluationList);
                }else {
                    loadNegativeEvaluations(3, 2);
                }
                star = 2;
            }
            break;
            //点击3星的时候
            case R.id.iv_star_3: {
                et_comment.setVisibility(View.GONE);
                evaluation = "";
                iv_1.setImageResource(R.drawable.page_pingjia_star_common);
                iv_2.setImageResource(R.drawable.page_pingjia_star_common);
                iv_3.setImageResource(R.drawable.page_pingjia_star_common);
                iv_4.setImageResource(R.drawable.page_pingjia_star_default);
                iv_5.setImageResource(R.drawable.page_pingjia_star_default);

                pointCount = 0;
                if (isTextResponse) {
                    is_have_evaluation = true;
                    evaluationList = EvaluationProvider.getEvaluationList(3);
                    adapter.setData(evaluationList);
                } else if(isAiResponse){
                    is_have_evaluation = true;
                    evaluationList = EvaluationProvider.getAiEvaluationList(3);
                    adapter.setData(evaluationList);
                }else {
                    // Three stars in local mode get the seven-item list with type 2, where
                    // selection is optional.
                    loadTextEvaluations(2, 3);
                }
                star = 3;
            }
            break;
            //点击4星的时候
            case R.id.iv_star_4: {
                et_comment.setVisibility(View.GONE);
                evaluation = "";
                iv_1.setImageResource(R.drawable.page_pingjia_star_good);
                iv_2.setImageResource(R.drawable.page_pingjia_star_good);
                iv_3.setImageResource(R.drawable.page_pingjia_star_good);
                iv_4.setImageResource(R.drawable.page_pingjia_star_good);
                iv_5.setImageResource(R.drawable.page_pingjia_star_default);
                pointCount = 0;
                if (isTextResponse) {
                    is_have_evaluation = true;
                    evaluationList = EvaluationProvider.getEvaluationList(4);
                    adapter.setData(evaluationList);
                } else if(isAiResponse){
                    is_have_evaluation = true;
                    evaluationList = EvaluationProvider.getAiEvaluationList(4);
                    adapter.setData(evaluationList);
                }else {
                    // Four and five stars share the positive list. Only the star value and the
                    // derived point differ.
                    loadPositiveEvaluations(4);
                }
                star = 4;
            }
            break;
            //点击5星的时候
            case R.id.iv_star_5: {
                et_comment.setVisibility(View.GONE);
                evaluation = "";
                iv_1.setImageResource(R.drawable.page_pingjia_star_good);
                iv_2.setImageResource(R.drawable.page_pingjia_star_good);
                iv_3.setImageResource(R.drawable.page_pingjia_star_good);
                iv_4.setImageResource(R.drawable.page_pingjia_star_good);
                iv_5.setImageResource(R.drawable.page_pingjia_star_good);
                pointCount = 0;
                if (isTextResponse) {
                    is_have_evaluation = true;
                    evaluationList = EvaluationProvider.getEvaluationList(5);
                    adapter.setData(evaluationList);
                } else if(isAiResponse){
                    is_have_evaluation = true;
                    evaluationList = EvaluationProvider.getAiEvaluationList(5);
                    adapter.setData(evaluationList);
                }else {
                    loadPositiveEvaluations(5);
                }
                star = 5;
            }
            break;
            case R.id.ll_comment_replay:
                // Text and AI mode: each tap toggles the answer text, and the label switches
                // between its expand and collapse wording to match.
                if (isTextResponse || isAiResponse) {
                    boolean needOpen = textResponse.getVisibility() == View.GONE;
                    tv_comment_replay.setText(needOpen ? "(收起)" : "再看一下(展开)");
                    textResponse.setVisibility(needOpen ? View.VISIBLE : View.GONE);
                } else {
                    // Audio mode: the first tap starts playback and the next stops it. The URL is
                    // AudioPlayer.BASE_URL followed by the "autoUrl" extra, and buffering and
                    // error callbacks are registered right after the start call.
                    if (isPlaying == false) {
                        isPlaying = true;
                        AudioPlayer.getInstance().startplay(
                                this,
                                AudioPlayer.BASE_URL + getIntent().getStringExtra("autoUrl"),
                                this::onPlayCompletion);
                        AudioPlayer.getInstance().setOnPlayBufferUpdate(this::onBufferingUpdate);
                        AudioPlayer.getInstance().setOnPlayError(this::onPlayError);
                    } else {
                        // A manual stop relabels the row for replay, as completion and error do.
                        isPlaying = false;
                        AudioPlayer.getInstance().stopPlay();
                        tv_comment_replay.setText("重听一下");
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Resets the label and the flag so the next tap on the row starts playback again.
     */
    private void onPlayCompletion() {
        LogUtil.d("MediaRec", "playCompletion");
        tv_comment_replay.setText("重听一下");
        isPlaying = false;
    }

    /**
     * Every progress report relabels the row as playing and marks isPlaying. The percent value is
     * only logged.
     */
    private void onBufferingUpdate(MediaPlayer mp, int percent) {
        LogUtil.d("MediaRec", "onBufferingUpdate: " + percent);
        tv_comment_replay.setText("正在播放");
        isPlaying = true;
    }

    /**
     * Resets the state as completion does and tells the user playback failed. It returns false to
     * its caller.
     */
    private boolean onPlayError(MediaPlayer mp, int what, int extra) {
        LogUtil.d("MediaRec", "player onError: " + what + " extra: " + extra);
        tv_comment_replay.setText("重听一下");
        isPlaying = false;
        ToastUtil.show(this, "播放失败请稍后再试");
        return false;
    }

    /**
     * Draws the star row for a preset count: one or two stars use the bad image, three use the
     * common image, four or five use the good image, and the rest show the default. Only initData
     * calls this, and values outside 1 to 5 leave the images as the layout set them.
     */
    private void updateStarImages(int star) {
        switch (star) {
            case 1:
                iv_1.setImageResource(R.drawable.page_pingjia_star_bad);
                iv_2.setImageResource(R.drawable.page_pingjia_star_default);
                iv_3.setImageResource(R.drawable.page_pingjia_star_default);
                iv_4.setImageResource(R.drawable.page_pingjia_star_default);
                iv_5.setImageResource(R.drawable.page_pingjia_star_default);
                break;
            case 2:
                iv_1.setImageResource(R.drawable.page_pingjia_star_bad);
                iv_2.setImageResource(R.drawable.page_pingjia_star_bad);
                iv_3.setImageResource(R.drawable.page_pingjia_star_default);
                iv_4.setImageResource(R.drawable.page_pingjia_star_default);
                iv_5.setImageResource(R.drawable.page_pingjia_star_default);
                break;
            case 3:
                iv_1.setImageResource(R.drawable.page_pingjia_star_common);
                iv_2.setImageResource(R.drawable.page_pingjia_star_common);
                iv_3.setImageResource(R.drawable.page_pingjia_star_common);
                iv_4.setImageResource(R.drawable.page_pingjia_star_default);
                iv_5.setImageResource(R.drawable.page_pingjia_star_default);
                break;
            case 4:
                iv_1.setImageResource(R.drawable.page_pingjia_star_good);
                iv_2.setImageResource(R.drawable.page_pingjia_star_good);
                iv_3.setImageResource(R.drawable.page_pingjia_star_good);
                iv_4.setImageResource(R.drawable.page_pingjia_star_good);
                iv_5.setImageResource(R.drawable.page_pingjia_star_default);
                break;
            case 5:
                iv_1.setImageResource(R.drawable.page_pingjia_star_good);
                iv_2.setImageResource(R.drawable.page_pingjia_star_good);
                iv_3.setImageResource(R.drawable.page_pingjia_star_good);
                iv_4.setImageResource(R.drawable.page_pingjia_star_good);
                iv_5.setImageResource(R.drawable.page_pingjia_star_good);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops playback through the shared AudioPlayer instance when the screen is destroyed.
        AudioPlayer.getInstance().stopPlay();
    }

    /**
     * 提交点评
     *
     * @param is_have     是否有自定义评价 或者系统预设置得评价
     * @param start       需要提交的星数
     * @param is_evaluate 提交标记，关闭时为"1"，点击确定时为"0"
     */
    private void submitEvaluation(final boolean is_have, int start, final String is_evaluate) {
        StringBuilder mLable = new StringBuilder();
        // A one-star rating needs a trimmed reason longer than ten characters: 10 characters is
        // rejected and 11 passes. The text is stored in evaluation before the check, so the same
        // text is what gets sent.
        if (start == 1) {
            evaluation = et_comment.getText().toString().trim();
            if (evaluation.length() <= 10) {
                ToastUtil.show(this, "请输入详细原因，至少10个字");
                return;
            }
        }
        //2星以下（包含2星）
        if (start <= 2) {
            if (pointCount <= 0) {
                ToastUtil.show(this, "请选择原因后再确定");
                return;
            }
        }
        // Reached as false only when no tag list was loaded, for example in audio mode with a
        // preset star, where initData skips loading.
        if (is_have) {
            // Set before the request goes out. The success callback, the fail callback and the
            // null-model branch each clear it.
            isCommitting = true;
            showDialog();
            //拼接选中的评价标签
            if (evaluationList != null) {
                for (int i = 0; i < evaluationList.size(); i++) {
                    if (evaluationList.get(i).isClick()) {
                        mLable.append(evaluationList.get(i).getEvaluation2());
                    }
                }
            }

            if (responseModel != null)
                ApiClient.getInstance().setResponderReply(isAiResponse, responseModel.getRid(), start, mLable.toString(), evaluation, is_evaluate, new ApiCallback() {
                    @Override
                    public void check(String code) {

                    }

                    @Override
                    public void success(JSONObject response) {
                        isCommitting = false;
                        dismissDialog();
                        // Status 1 means accepted: the returned score and the "text" extra are
                        // copied into the model, the model is posted for other screens, and this
                        // screen finishes.
                        if (response.optInt("status") == 1) {
                            responseModel.setIsgood(response.optInt("score"));
                            responseModel.setText(getIntent().getStringExtra("text"));
                            EventBusHelper.eventBusPost(responseModel);
                            finish();
                            String star_img = response.optString("star_img");
                            String text_img = response.optString("text_img");
                            String star_url = response.optString("star_url");
                            // A follow-up screen opens only when both image URLs are non-empty. It
                            // is started from currentActivity without animation, after this
                            // screen's finish call.
                            if (!TextUtils.isEmpty(star_img) && !TextUtils.isEmpty(text_img)) {
                                Intent intent = new Intent(currentActivity, UserSignActivity2.class);
                                intent.putExtra("imageUrl", star_img);
                                intent.putExtra("type", 10);
                                intent.putExtra("titleImage", text_img);
                                intent.putExtra("url", star_url);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                currentActivity.startActivity(intent);
                            }
                        } else if (response.optInt("status") == 3) {
                            ToastUtil.show(ResponderCommentActivity.this, "你已经评论过了");
                            finish();
                        }
                        // This runs whatever the status: a returned "evaluate" value is stored in
                        // the ChatMessage passed by the "chatMessage" extra, and that row is
                        // updated in the chat database. A database failure is only printed.
                        if (response.has("evaluate")) {
                            ChatMessage chatMessage = (ChatMessage) getIntent().getSerializableExtra("chatMessage");
                            if (chatMessage != null) {
                                chatMessage.setGroupAppId(response.optString("evaluate"));
                                try {
                                    ItemDbHelper.getChatDb().update(chatMessage);
                                } catch (DbException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                    @Override
                    public void fail(String error) {
                        // Clears the in-flight flag so confirm works again, and shows the server's
                        // error text.
                        isCommitting = false;
                        dismissDialog();
                        ToastUtil.show(ResponderCommentActivity.this, error);
                    }
                });
            else {
                // With no model there is nothing to send, so the flag is cleared at once.
                isCommitting = false;
            }
            // Playback is stopped as soon as the request is handed off, without waiting for the
            // reply.
            AudioPlayer.getInstance().stopPlay();
        } else {
            isCommitting = false;
            ToastUtil.show(this, "请选择星级后再确定");
        }
    }

    /**
     * Builds the fifteen positive tags, all with type 1. Each gets point = star - 3, so four stars
     * gives 1 and five stars gives 2.
     */
    private void loadPositiveEvaluations(int star) {
        pointCount = 0;
        is_have_evaluation = true;

        tv_star_tip.setVisibility(View.VISIBLE);
        // The tip marks selection as optional, and submitEvaluation applies no tag check for four
        // or five stars.
        tv_star_tip.setText("下面哪些选项形容Ta的回复更贴切?(可选,最多3项)");

        evaluationList = new ArrayList<>();
        ResEvaluation task1 = new ResEvaluation();
        task1.setType(1);
        task1.setPosition(1);
        task1.setEvaluation("准");
        task1.setStar(star);
        task1.setPoint(star - 3);
        task1.setEvaluation2("「准」");


        ResEvaluation task2 = new ResEvaluation();
        task2.setType(1);
        task2.setPosition(2);
        task2.setEvaluation("很详细");
        task2.setStar(star);
        task2.setPoint(star - 3);
        task2.setEvaluation2("「很详细」");


        ResEvaluation task3 = new ResEvaluation();
        task3.setType(1);
        task3.setEvaluation("有启发");
        task3.setPosition(3);
        task3.setStar(star);
        task3.setPoint(star - 3);
        task3.setEvaluation2("「有启发」");


        ResEvaluation task4 = new ResEvaluation();
        task4.setType(1);
        task4.setPosition(4);
        task4.setEvaluation("声线迷人");
        task4.setStar(star);
        task4.setPoint(star - 3);
        task4.setEvaluation2("「声线迷人」");


        ResEvaluation task5 = new ResEvaluation();
        task5.setType(1);
        task5.setPosition(5);
        task5.setEvaluation("有帮助");
        task5.setStar(star);
        task5.setPoint(star - 3);
        task5.setEvaluation2("「有帮助」");


        ResEvaluation task6 = new ResEvaluation();
        task6.setType(1);
        task6.setEvaluation("负责任");
        task6.setPosition(6);
        task6.setStar(star);
        task6.setPoint(star - 3);
        task6.setEvaluation2("「负责任」");


        ResEvaluation task7 = new ResEvaluation();
        task7.setType(1);
        task7.setEvaluation("有理有据");
        task7.setPosition(7);
        task7.setStar(star);
        task7.setPoint(star - 3);
        task7.setEvaluation2("「有理有据」");


        ResEvaluation task8 = new ResEvaluation();
        task8.setType(1);
        task8.setEvaluation("Get到点");
        task8.setPosition(8);
        task8.setStar(star);
        task8.setPoint(star - 3);
        task8.setEvaluation2("「Get到点」");


        ResEvaluation task9 = new ResEvaluation();
        task9.setType(1);
        task9.setEvaluation("观点明确");
        task9.setPosition(8);
        task9.setStar(star);
        task9.setPoint(star - 3);
        task9.setEvaluation2("「观点明确」");


        ResEvaluation task10 = new ResEvaluation();
        task10.setType(1);
        task10.setEvaluation("语音清晰");
        task10.setPosition(8);
        task10.setStar(star);
        task10.setPoint(star - 3);
        task10.setEvaluation2("「语音清晰」");


        ResEvaluation task11 = new ResEvaluation();
        task11.setType(1);
        task11.setEvaluation("很专业");
        task11.setPosition(8);
        task11.setStar(star);
        task11.setPoint(star - 3);
        task11.setEvaluation2("「很专业」");


        ResEvaluation task12 = new ResEvaluation();
        task12.setType(1);
        task12.setEvaluation("有耐心");
        task12.setPosition(8);
        task12.setStar(star);
        task12.setPoint(star - 3);
        task12.setEvaluation2("「有耐心」");


        ResEvaluation task13 = new ResEvaluation();
        task13.setType(1);
        task13.setEvaluation("一针见血");
        task13.setPosition(8);
        task13.setStar(star);
        task13.setPoint(star - 3);
        task13.setEvaluation2("「一针见血」");


        ResEvaluation task14 = new ResEvaluation();
        task14.setType(1);
        task14.setEvaluation("点醒梦中人");
        task14.setPosition(8);
        task14.setStar(star);
        task14.setPoint(star - 3);
        task14.setEvaluation2("「点醒梦中人」");


        ResEvaluation task15 = new ResEvaluation();
        task15.setType(1);
        task15.setEvaluation("环境嘈杂");
        task15.setPosition(8);
        task15.setStar(star);
        task15.setPoint(star - 3);
        task15.setEvaluation2("「环境嘈杂」");

        evaluationList.add(task1);
        evaluationList.add(task2);
        evaluationList.add(task3);
        evaluationList.add(task4);
        evaluationList.add(task5);
        evaluationList.add(task6);
        evaluationList.add(task7);
        evaluationList.add(task8);
        evaluationList.add(task9);
        evaluationList.add(task10);
        evaluationList.add(task11);
        evaluationList.add(task12);
        evaluationList.add(task13);
        evaluationList.add(task14);
        evaluationList.add(task15);

        // Shuffled before being handed to the adapter, so grid positions differ on each load. Code
        // must reach items through evaluationList by index, not through the position field, which
        // several items share.
        Collections.shuffle(evaluationList);

        adapter.setData(evaluationList);
    }


    /**
     * Builds the fifteen negative tags with the type passed by the caller, which is 3 for both
     * callers. point = star - 3 gives -2 for one star and -1 for two stars.
     */
    private void loadNegativeEvaluations(int type, int star) {
        pointCount = 0;
        is_have_evaluation = true;

        tv_star_tip.setVisibility(View.VISIBLE);
        // The tip marks selection as required, matching submitEvaluation's at-least-one check for
        // two stars or fewer.
        tv_star_tip.setText("下面哪些选项形容Ta的回复更贴切?(必选,最多3项)");

        evaluationList = new ArrayList<>();
        ResEvaluation task1 = new ResEvaluation();
        task1.setType(type);
        task1.setPosition(1);
        task1.setEvaluation("答非所问");
        task1.setStar(star);
        task1.setPoint(star - 3);
        task1.setEvaluation2("「答非所问」");


        ResEvaluation task2 = new ResEvaluation();
        task2.setType(type);
        task2.setPosition(2);
        task2.setEvaluation("不太准");
        task2.setStar(star);
        task2.setPoint(star - 3);
        task2.setEvaluation2("「不太准」");


        ResEvaluation task3 = new ResEvaluation();
        task3.setType(type);
        task3.setEvaluation("凑时长");
        task3.setPosition(3);
        task3.setStar(star);
        task3.setPoint(star - 3);
        task3.setEvaluation2("「凑时长」");

        ResEvaluation task4 = new ResEvaluation();
        task4.setType(type);
        task4.setPosition(4);
        task4.setEvaluation("吐字不清");
        task4.setStar(star);
        task4.setPoint(star - 3);
        task4.setEvaluation2("「吐字不清」");


        ResEvaluation task5 = new ResEvaluation();
        task5.setType(type);
        task5.setPosition(5);
        task5.setEvaluation("铁口");
        task5.setStar(star);
        task5.setPoint(star - 3);
        task5.setEvaluation2("「铁口」");


        ResEvaluation task6 = new ResEvaluation();
        task6.setType(type);
        task6.setEvaluation("态度敷衍");
        task6.setPosition(6);
        task6.setStar(star);
        task6.setPoint(star - 3);
        task6.setEvaluation2("「态度敷衍」");


        ResEvaluation task7 = new ResEvaluation();
        task7.setType(type);
        task7.setEvaluation("答不切题");
        task7.setPosition(7);
        task7.setStar(star);
        task7.setPoint(star - 3);
        task7.setEvaluation2("「答不切题」");


        ResEvaluation task8 = new ResEvaluation();
        task8.setType(type);
        task8.setEvaluation("不够专业");
        task8.setPosition(8);
        task8.setStar(star);
        task8.setPoint(star - 3);
        task8.setEvaluation2("「不够专业」");


        ResEvaluation task9 = new ResEvaluation();
        task9.setType(type);
        task9.setEvaluation("言语恶劣");
        task9.setPosition(9);
        task9.setStar(star);
        task9.setPoint(star - 3);
        task9.setEvaluation2("「言语恶劣」");


        ResEvaluation task10 = new ResEvaluation();
        task10.setType(type);
        task10.setEvaluation("环境嘈杂");
        task10.setPosition(10);
        task10.setStar(star);
        task10.setPoint(star - 3);
        task10.setEvaluation2("「环境嘈杂」");


        ResEvaluation task11 = new ResEvaluation();
        task11.setType(type);
        task11.setEvaluation("声音太小");
        task11.setPosition(11);
        task11.setStar(star);
        task11.setPoint(star - 3);
        task11.setEvaluation2("「声音太小」");


        ResEvaluation task12 = new ResEvaluation();
        task12.setType(type);
        task12.setEvaluation("透露联系方式");
        task12.setPosition(12);
        task12.setStar(star);
        task12.setPoint(star - 3);
        task12.setEvaluation2("「透露联系方式」");


        ResEvaluation task13 = new ResEvaluation();
        task13.setType(type);
        task13.setEvaluation("应付了事");
        task13.setPosition(12);
        task13.setStar(star);
        task13.setPoint(star - 3);
        task13.setEvaluation2("「应付了事」");


        ResEvaluation task14 = new ResEvaluation();
        task14.setType(type);
        task14.setEvaluation("语速太快");
        task14.setPosition(12);
        task14.setStar(star);
        task14.setPoint(star - 3);
        task14.setEvaluation2("「语速太快」");


        ResEvaluation task15 = new ResEvaluation();
        task15.setType(type);
        task15.setEvaluation("话没说完");
        task15.setPosition(12);
        task15.setStar(star);
        task15.setPoint(star - 3);
        task15.setEvaluation2("「话没说完」");

        evaluationList.add(task1);
        evaluationList.add(task2);
        evaluationList.add(task3);
        evaluationList.add(task4);
        evaluationList.add(task5);
        evaluationList.add(task6);
        evaluationList.add(task7);
        evaluationList.add(task8);
        evaluationList.add(task9);
        evaluationList.add(task10);
        evaluationList.add(task11);
        evaluationList.add(task12);
        evaluationList.add(task13);
        evaluationList.add(task14);
        evaluationList.add(task15);

        Collections.shuffle(evaluationList);

        adapter.setData(evaluationList);
    }

    /**
     * Builds the seven tags used for three stars in local mode. point = star - 3, so point is 0
     * for that caller, and the tip marks selection as optional.
     */
    private void loadTextEvaluations(int type, int star) {
        pointCount = 0;
        is_have_evaluation = true;

        tv_star_tip.setVisibility(View.VISIBLE);
        tv_star_tip.setText("下面哪些选项形容Ta的回复更贴切?(可选,最多3项)");

        evaluationList = new ArrayList<>();
        ResEvaluation task1 = new ResEvaluation();
        task1.setType(type);
        task1.setPosition(1);
        task1.setEvaluation("太简短");
        task1.setStar(star);
        task1.setPoint(star - 3);
        task1.setEvaluation2("「太简短」");


        ResEvaluation task2 = new ResEvaluation();
        task2.setType(type);
        task2.setPosition(2);
        task2.setEvaluation("语速太快");
        task2.setStar(star);
        task2.setPoint(star - 3);
        task2.setEvaluation2("「语速太快」");


        ResEvaluation task3 = new ResEvaluation();
        task3.setType(type);
        task3.setEvaluation("不全面");
        task3.setPosition(3);
        task3.setStar(star);
        task3.setPoint(star - 3);
        task3.setEvaluation2("「不全面」");

        ResEvaluation task4 = new ResEvaluation();
        task4.setType(type);
        task4.setPosition(4);
        task4.setEvaluation("可再详细点");
        task4.setStar(star);
        task4.setPoint(star - 3);
        task4.setEvaluation2("「可再详细点」");


        ResEvaluation task5 = new ResEvaluation();
        task5.setType(type);
        task5.setPosition(4);
        task5.setEvaluation("环境嘈杂");
        task5.setStar(star);
        task5.setPoint(star - 3);
        task5.setEvaluation2("「环境嘈杂」");


        ResEvaluation task6 = new ResEvaluation();
        task6.setType(type);
        task6.setPosition(4);
        task6.setEvaluation("观点模糊");
        task6.setStar(star);
        task6.setPoint(star - 3);
        task6.setEvaluation2("「观点模糊」");


        ResEvaluation task7 = new ResEvaluation();
        task7.setType(type);
        task7.setPosition(4);
        task7.setEvaluation("不疼不痒");
        task7.setStar(star);
        task7.setPoint(star - 3);
        task7.setEvaluation2("「不疼不痒」");


        evaluationList.add(task1);
        evaluationList.add(task2);
        evaluationList.add(task3);
        evaluationList.add(task4);
        evaluationList.add(task5);
        evaluationList.add(task6);
        evaluationList.add(task7);

        // Shuffled like the other local lists. Items are reached through evaluationList by index,
        // not by the repeated position values.
        Collections.shuffle(evaluationList);

        adapter.setData(evaluationList);
    }

    @Override
    public void onBackPressed() {
        // Back goes through the same confirmation dialog, so leaving this way also ends in a
        // three-star submission if the user confirms. Cancelling keeps the screen open.
        showExitDialog();
    }
}
