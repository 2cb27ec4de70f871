/*
 * Shows one wish's detail screen. It fetches the wish and its voice replies from the server, lists
 * the replies in a grid, and plays a reply's audio when it is tapped. On devices whose
 * manufacturer is Huawei, playback runs through an HTML audio element inside a WebView; on others
 * it runs through the shared AudioPlayer. Both paths re-enable the three response buttons and stop
 * the wave animation when playback finishes. The report, thanks and no-feelings buttons send a
 * verdict for the reply in currentReplyId, and thanks and no-feelings then move on to the next
 * unread reply after currentPosition.
 */
package com.valrato.cc.mvp.wish;

import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.smtt.sdk.WebView;
import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.cecehelper.AudioPlayer;
import com.valrato.cc.cecehelper.ServiceHelper;
import com.valrato.cc.cecehelper.ImageLoader;
import com.valrato.cc.model.WishReplyModel;
import com.valrato.cc.mvp.web.JsBridge;
import com.valrato.cc.util.ActivityUtil;
import com.valrato.cc.util.PrefsUtil;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc.view.WaveAnimator;
import com.valrato.cc.view.WaveView;
import com.valrato.cc5.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements OnClickListener so that one switch in onClick handles the more, close, report, thanks
 * and no-feelings views registered in bindListeners.
 */
public class MyWishDetailActivity extends BaseActivity implements View.OnClickListener {

    private TextView moreText, fromText, reportText, thanksText, noFeelingsText;
    private TextView contentText, numberText;
    /**
     * dialogLayout and detailLayout are always shown and hidden together, forming the playback
     * dialog for one reply.
     */
    private RelativeLayout dialogLayout;
    private ImageView backgroundView, iconView, closeButton;
    private WebView webView;
    private JsBridge audioBridge;
    private GridView wishGrid;
    private WishReplyAdapter replyAdapter;
    private List<WishReplyModel> replyList;
    private FrameLayout detailLayout;
    private WaveView waveView;
    private WaveAnimator waveController;
    /**
     * Taken from the "wishId" intent extra; it is used both to load the detail and to add stars or
     * gold, and it is null if the extra is absent.
     */
    private String wishId;
    /**
     * The reply that wishResponder acts on; it is null until a reply is tapped and is updated on
     * each tap and each auto-advance.
     */
    private String currentReplyId;

    private RelativeLayout letterLayout;
    /**
     * Both border values stay zero and are only passed to waveView.setBorder in initViews.
     */
    private int borderWidth = 0;
    private int borderRadius = 0;
    private static final String TAG = "MyWishDetailActivity666";
    private String chooseType;
    /**
     * Filled from the card screen's result; it is -1 when that result carries no "chooseNum"
     * extra.
     */
    private int chooseNum;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_wish_detail);
        // initViews must run before loadWishDetail because the load callback writes into the
        // views, list and adapter that initViews creates.
        initViews();

        loadWishDetail();
        bindListeners();
    }

    private void initViews() {
        ((TextView) findViewById(R.id.tv_app_title)).setText("愿 望 详 情");
        letterLayout = (RelativeLayout) findViewById(R.id.rl_wish_detail_letter);
        contentText = (TextView) findViewById(R.id.tv_wish_detail_content);
        numberText = (TextView) findViewById(R.id.tv_wish_detail_number);
        moreText = (TextView) findViewById(R.id.tv_wish_detail_more);
        fromText = (TextView) findViewById(R.id.tv_wish_detail_from);
        reportText = (TextView) findViewById(R.id.tv_wish_detail_report);
        thanksText = (TextView) findViewById(R.id.tv_wish_detail_thanks);
        noFeelingsText = (TextView) findViewById(R.id.tv_wish_detail_no_feelings);
        wishGrid = (GridView) findViewById(R.id.gv_wish_detail);
        dialogLayout = (RelativeLayout) findViewById(R.id.rl_wish_detail_dialog);
        closeButton = (ImageView) findViewById(R.id.iv_wish_detail_close);
        detailLayout = (FrameLayout) findViewById(R.id.fl_my_wish_detail);
        iconView = (ImageView) findViewById(R.id.iv_wish_detail_icon);
        backgroundView = (ImageView) findViewById(R.id.iv_my_wish_detail_bg);
        waveView = (WaveView) findViewById(R.id.wave_detail);
        waveView.setShapeType(WaveView.ShapeType.SQUARE);
        waveView.setBorder(borderRadius, borderWidth);
        // Each color is an eight-digit ARGB string, and all three share the same alpha prefix, so
        // the waves are equally translucent.
        waveView.setWaveColor(Color.parseColor("#59f2a7c7"), Color.parseColor("#59e085f0"),
                Color.parseColor("#5946a8f2"));
        waveController = new WaveAnimator(waveView);
        webView = (WebView) findViewById(R.id.wv_wish_detail);
        // A single bridge is reused for every playback; playAudio registers it under the name
        // "ceceapp", which the generated page's script calls.
        audioBridge = new JsBridge();

        wishId = getIntent().getStringExtra("wishId");
        replyList = new ArrayList<>();
        replyAdapter = new WishReplyAdapter(this);
        // The adapter is attached before any data arrives, so the grid starts empty until
        // loadWishDetail fills replyList.
        wishGrid.setAdapter(replyAdapter);
        // The response buttons start enabled and are greyed out only while a reply is playing.
        changeButtonsBgAndClickable(true);
    }

    private void loadWishDetail() {
        // Asks for the wish as seen by the stored user id; the callback fills the text, the
        // background, the reply count and the reply grid.
        ApiClient.getInstance().wishDetail(PrefsUtil.getUserId(), wishId, new ApiCallback() {
            @Override
            public void success(JSONObject result) {
                // A status other than 1 leaves the screen unfilled and shows no message.
                if (result.optInt("status") == 1) {
                    // A status-1 response must carry a wish_detail object, because its fields are
                    // read below without a null check.
                    JSONObject wish_detail = result.optJSONObject("wish_detail");
                    contentText.setText(wish_detail.optString("text"));
                    ImageLoader.showImage(backgroundView,
                            wish_detail.optString("view_type_url"));
                    // replyCount is read as a string and placed into the label; if the field is
                    // missing, optString yields an empty string and the number is blank.
                    numberText.setText("已收到" + wish_detail.optString("replyCount")
                            + "个语音祝福");
                    // A missing score reads as 0 through optInt, so the server's tip is toasted in
                    // that case too, just as for a zero or negative score.
                    if (wish_detail.optInt("score") <= 0) {
                        ToastUtil.showCenter(MyWishDetailActivity.this,
                                wish_detail.optString("tip"));
                    }

                    JSONArray wish_reply = result.optJSONArray("wish_reply");
                    // Without a wish_reply array, the list and the adapter are left as they were.
                    if (wish_reply != null) {
                        WishReplyModel model;
                        JSONObject reply = null;
                        for (int i = 0; i < wish_reply.length(); i++) {
                            reply = wish_reply.optJSONObject(i);
                            // Non-object entries are skipped; missing fields fall back to "" or 0,
                            // so a reply without is_read counts as unread.
                            if (reply != null) {
                                model = new WishReplyModel();
                                model.set_id(reply.optString("_id"));
                                model.setIcon(reply.optString("icon"));
                                model.setAudioUrl(reply.optString("audioUrl"));
                                model.setIs_read(reply.optInt("is_read"));
                                model.setStrEval(reply.optInt("strEval"));
                                model.setAuthorId(reply.optString("authorId"));
                                model.setUsername(reply.optString("username"));
                                // onItemClick indexes replyList by grid position, so the adapter
                                // must show replies in this same order.
                                replyList.add(model);
                            }
                        }
                        replyAdapter.setDatas(replyList);
                    }

                }
            }

            @Override
            public void fail(String error) {
                ToastUtil.show(MyWishDetailActivity.this, error);
            }

            // check callbacks are ignored here and in every other request on this screen.
            @Override
            public void check(String error) {

            }
        });
    }

    /**
     * Index in replyList of the reply now being handled; thanks and no-feelings increment it
     * before searching for the next unread reply.
     */
    private int currentPosition;

    private void bindListeners() {
        moreText.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        reportText.setOnClickListener(this);
        thanksText.setOnClickListener(this);
        noFeelingsText.setOnClickListener(this);
        wishGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                dialogLayout.setVisibility(View.VISIBLE);
                detailLayout.setVisibility(View.VISIBLE);
                // Set before any verdict button becomes usable, so wishResponder sends its verdict
                // for the tapped reply.
                currentReplyId = replyList.get(position).get_id();
                currentPosition = position;
                // The server-side read mark is sent before playback starts, whether or not the
                // reply was already read.
                setWishRead(replyList.get(position).get_id());
                // The buttons stay greyed until playback completes or fails, so no verdict can be
                // sent mid-playback.
                changeButtonsBgAndClickable(false);
                playAudio(replyList.get(position).getAudioUrl(),
                        replyList.get(position).getUsername(),
                        replyList.get(position).getIcon());
                replyList.get(position).setIs_read(1);
                Log.d(TAG, "onItemClick: nowPosition ----- " + currentPosition);
            }
        });

    }

    private void playAudio(String audioUrl, String username, String iconUrl) {
        // Redraws the grid from the current contents of replyList.
        replyAdapter.notifyDataSetChanged();
        fromText.setText("来自" + username + "的祝福");
        ImageLoader.showImage(iconView, iconUrl, 2, null);
        Log.d("uuuuuuuuuuuuuu", "playAudio 1----- " + audioUrl);
        changeButtonsBgAndClickable(false);
        waveController.start();
        // Broadcasts the close action so that a service stopping on it does not play alongside
        // this reply.
        ServiceHelper.getInstance().stopServiceByBroadcast("cece.audio.action.CLOSE");
        String MODEL = Build.MANUFACTURER;
        // Build.MANUFACTURER is compared case-insensitively, so "HUAWEI" and "Huawei" both take
        // the WebView path despite the variable's name.
        if ("huawei".equalsIgnoreCase(MODEL)) {
            // The full URL is HTML-escaped because it is spliced into src attributes; for example
            // "a&b" becomes "a&amp;b", and the browser decodes it back.
            String source = TextUtils.htmlEncode(AudioPlayer.BASE_URL + audioUrl);
            // The page's body onload calls startPlay, which plays the audio element, and its
            // onended handler calls ceceapp.isOver() on the bridge; the same source is offered
            // under both mp3 and ogg types.
            String play =
                    "<!DOCTYPE html>\n" +
                            "<html lang=\"en\">\n" +
                            "<head>\n" +
                            "\t<meta charset=\"UTF-8\">\n" +
                            "\t<title>音乐播放</title>\n" +
                            "\n" +
                            "</head>\n" +
                            "<body onload=\"startPlay()\">\n" +
                            "\t<div class=\"J_audio\">\n" +
                            "\t\t<audio id=\"music\"  controls=\"controls\" style=\"width:100%;\" " +
                            "controlsList=\"nodownload\" " +
                            "onended=\"audioEnded()\">\n" +
                            "\t\t    <source src=\"" + source + "\" type=\"audio/mp3\"/>\n" +
                            "\t\t    <source src=\"" + source + "\" type=\"audio/ogg\"/>\n" +
                            "\t\t</audio>\n" +
                            "\t\t<span class=\"J_span\"></span>\t\t\t\n" +
                            "\t</div>\n" +
                            "\t\t<script type=\"text/javascript\">\n" +
                            "\t\t\tfunction audioEnded(){\n" +
                            "\t\t\t\tceceapp.isOver();\n" +
                            "\t\t\t}\n" +
                            "\n" +
                            "\t\t\tfunction startPlay(){\n" +
                            "\t\t\t\tvar audio = document.getElementById('music');\n" +
                            "\t\t\t\taudio.play();\n" +
                            "\t\t\t}\n" +
                            "\t\t</script>\n" +
                            "</body>\n" +
                            "</html>";
            // Blanking the page first drops any earlier reply's audio element before the new page
            // loads.
            webView.loadDataWithBaseURL("about:blank", "", "text/html", "UTF-8", "");
            webView.getSettings().setJavaScriptEnabled(true);//启用js
            // Lets audio.play() in the onload handler start without the user touching the page.
            webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
            // The name "ceceapp" must match the calls in the page script above; the bridge is
            // registered again on every playback.
            webView.addJavascriptInterface(audioBridge, "ceceapp");
            webView.loadDataWithBaseURL("about:blank", play, "text/html", "UTF-8", "");
            Log.d("uuuuuuuuuuuuuu", "play 3----- " + play);
            // The finish listener is replaced on every call; it posts its UI work with
            // runOnUiThread because it is triggered from the JavaScript bridge rather than from a
            // UI event.
            audioBridge.setCustomPlayListener(new JsBridge.PlayFinishListener() {
                @Override
                public void playFinish() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.show(MyWishDetailActivity.this, "播放完成");
                            Log.d("uuuuuuuuuuuuuu", "onClick: ----- finish play");
                            changeButtonsBgAndClickable(true);
                            waveController.cancel();
                        }
                    });
                }
            });
        } else {
            // On the non-Huawei path the same base URL plus path is handed to the AudioPlayer
            // singleton, and its completion callback restores the buttons and stops the wave.
            AudioPlayer.getInstance().startplay(this, AudioPlayer.BASE_URL + audioUrl, new AudioPlayer.PlayCompletionListener() {
                                                    @Override
                                                    public void playCompletion() {
                                                        ToastUtil.show(MyWishDetailActivity.this, "播放完成");
                                                        changeButtonsBgAndClickable(true);
                                                        waveController.cancel();
                                                    }
                                                }
            );
            // Buffering progress is only logged.
            AudioPlayer.getInstance().setOnPlayBufferUpdate(new MediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(MediaPlayer mp, int percent) {
                    Log.d("MediaRec", "onBufferingUpdate: " + percent);
                }
            });
            // On an error the buttons and wave are reset just as on completion; returning false
            // tells MediaPlayer the error was not handled.
            AudioPlayer.getInstance().setOnPlayError(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    Log.d("MediaRec", "player onError: " + what + " extra: " + extra);
                    changeButtonsBgAndClickable(true);
                    waveController.cancel();
                    ToastUtil.show(MyWishDetailActivity.this, "播放失败请稍后再试");
                    return false;
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_wish_detail_more:
                Intent it = new Intent(MyWishDetailActivity.this, VowCardActivity.class);
                it.putExtra("from", "MyWishDetailActivity");
                // Request code 4321 is matched in onActivityResult, where the chosen stars or gold
                // are applied to this wish.
                ActivityUtil.startActivityForResultSlideInRight(this, it, 4321);
                break;
            case R.id.iv_wish_detail_close:
                dialogLayout.setVisibility(View.GONE);
                detailLayout.setVisibility(View.GONE);
                // Blanking the WebView and stopping AudioPlayer together covers whichever playback
                // path was in use.
                webView.loadDataWithBaseURL("about:blank", "", "text/html", "UTF-8", "");
                AudioPlayer.getInstance().stopPlay();
                break;
            case R.id.tv_wish_detail_report:
                // Type 3 reports the current reply; unlike thanks and no-feelings, it closes the
                // dialog without advancing to another reply.
                wishResponder(3);
                dialogLayout.setVisibility(View.GONE);
                detailLayout.setVisibility(View.GONE);
                changeButtonsBgAndClickable(true);
                break;
            case R.id.tv_wish_detail_thanks:
                // Advancing first makes the search start after the reply just heard. For example,
                // with three replies at position 0, it moves to 1; if reply 1 is read and reply 2
                // unread, reply 2 plays and currentPosition becomes 2. From position 2 it moves to
                // 3, which exceeds size - 1 = 2, so the else branch closes the dialog.
                currentPosition++;
                Log.d(TAG, "222: nowPosition ----- " + currentPosition);
                // The reply id is read from currentReplyId at call time, so the verdict must be
                // sent before the loop below overwrites it with the next reply's id.
                wishResponder(2);
                if (currentPosition <= replyList.size() - 1) {
                    // The dialog closes first and reopens only if an unread reply is found; if
                    // none remains, it stays closed and currentPosition keeps its incremented
                    // value.
                    dialogLayout.setVisibility(View.GONE);
                    detailLayout.setVisibility(View.GONE);
                    changeButtonsBgAndClickable(true);
                    for (int i = currentPosition; i < replyList.size(); i++) {
                        if (replyList.get(i).getIs_read() == 0) {
                            setWishRead(replyList.get(i).get_id());
                            replyList.get(i).setIs_read(1);
                            dialogLayout.setVisibility(View.VISIBLE);
                            detailLayout.setVisibility(View.VISIBLE);
                            changeButtonsBgAndClickable(false);
                            playAudio(replyList.get(i).getAudioUrl(),
                                    replyList.get(i).getUsername(),
                                    replyList.get(i).getIcon());
                            currentPosition = i;
                            currentReplyId = replyList.get(i).get_id();
                            break;
                        }
                    }
                } else {
                    dialogLayout.setVisibility(View.GONE);
                    detailLayout.setVisibility(View.GONE);
                    changeButtonsBgAndClickable(true);
                }
                Log.d(TAG, "222: nowPosition ===== " + currentPosition);
                break;
            case R.id.tv_wish_detail_no_feelings:
                // Follows the same advance-and-search flow as thanks, but sends type 1.
                currentPosition++;
                Log.d(TAG, "111: nowPosition ----- " + currentPosition);
                wishResponder(1);
                if (currentPosition <= replyList.size() - 1) {
                    dialogLayout.setVisibility(View.GONE);
                    detailLayout.setVisibility(View.GONE);
                    changeButtonsBgAndClickable(true);
                    for (int i = currentPosition; i < replyList.size(); i++) {
                        if (replyList.get(i).getIs_read() == 0) {
                            setWishRead(replyList.get(i).get_id());
                            replyList.get(i).setIs_read(1);
                            dialogLayout.setVisibility(View.VISIBLE);
                            detailLayout.setVisibility(View.VISIBLE);
                            changeButtonsBgAndClickable(false);
                            playAudio(replyList.get(i).getAudioUrl(),
                                    replyList.get(i).getUsername(),
                                    replyList.get(i).getIcon());
                            currentPosition = i;
                            currentReplyId = replyList.get(i).get_id();
                            break;
                        }
                    }
                } else {
                    dialogLayout.setVisibility(View.GONE);
                    detailLayout.setVisibility(View.GONE);
                    changeButtonsBgAndClickable(true);
                }
                Log.d(TAG, "111: nowPosition ===== " + currentPosition);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes must match; when the result code is 4322, data is expected to be non-null,
        // since it is read without a check.
        if (requestCode == 4321 && resultCode == 4322) {
            chooseNum = data.getIntExtra("chooseNum", -1);
            chooseType = data.getStringExtra("chooseType");
            Log.d(TAG, "onActivityResult: chooseType ---" + chooseType);
            Log.d(TAG, "onActivityResult: chooseNum ---" + chooseNum);
            // Only a null or empty type is skipped; chooseNum is passed on as received, including
            // -1.
            if (!TextUtils.isEmpty(chooseType)) {
                addStarOrGold(wishId, chooseType, chooseNum);
            }

        }
    }

    /**
     * 设置我的愿望祝福为已读
     */
    public void setWishRead(String wishId) {
        // The parameter shadows the wishId field, and every caller passes a reply's _id; success
        // and failure are only logged.
        ApiClient.getInstance().setWishRead(wishId, new ApiCallback() {
            @Override
            public void success(JSONObject result) {
                Log.d(TAG, "success: -----" + result.toString());
            }

            @Override
            public void fail(String error) {
                Log.d(TAG, "success: -----" + error);
            }

            @Override
            public void check(String error) {

            }
        });
    }

    /**
     * 为愿望添加星星或金币
     */
    public void addStarOrGold(String wishId, String chooseType, int num) {
        // On success, the server's "message" field is toasted whatever the response's status
        // fields say.
        ApiClient.getInstance().wishAddStarGold(wishId, chooseType, num, new ApiCallback() {
            @Override
            public void success(JSONObject result) {
                Log.d(TAG, "success: ----- " + result.toString());
                ToastUtil.showCenter(MyWishDetailActivity.this, result.optString("message"));
            }

            @Override
            public void fail(String error) {
                ToastUtil.show(MyWishDetailActivity.this, error);
            }

            @Override
            public void check(String error) {

            }
        });
    }

    /**
     * 对愿望祝福进行处理
     */
    public void wishResponder(final int type) {
        // Type codes follow onClick: 1 for no feelings, 2 for thanks and 3 for report.
        ApiClient.getInstance().wishResponder(currentReplyId, type, new ApiCallback() {
            @Override
            public void success(JSONObject result) {
                Log.d(TAG, "success: ----- " + result.toString());
                // A missing "error" field reads as 0 through optInt, so a report then also counts
                // as successful; only type 3 shows a toast.
                if (result.optInt("error") == 0) {
                    if (type == 3) {
                        ToastUtil.showCenter(MyWishDetailActivity.this, "举报成功");
                    }
                }
            }

            @Override
            public void fail(String error) {
                ToastUtil.show(MyWishDetailActivity.this, error);
            }

            @Override
            public void check(String error) {

            }
        });
    }

    /**
     * 改变按钮的背景色和点击效果
     */
    public void changeButtonsBgAndClickable(boolean isClick) {
        // Clickable false stops taps on the three buttons from reaching onClick, and the grey
        // backgrounds signal that state.
        if (isClick) {
            reportText.setClickable(true);
            thanksText.setClickable(true);
            noFeelingsText.setClickable(true);
            reportText.setBackgroundResource(R.drawable.tv_money_left_bg);
            thanksText.setBackgroundColor(getResources().getColor(R.color.blue1_new_cece));
            noFeelingsText.setBackgroundResource(R.drawable.tv_right_bg_blue1);
        } else {
            reportText.setClickable(false);
            thanksText.setClickable(false);
            noFeelingsText.setClickable(false);
            reportText.setBackgroundResource(R.drawable.tv_money_left_bg_grey);
            thanksText.setBackgroundColor(Color.parseColor("#cecece"));
            noFeelingsText.setBackgroundResource(R.drawable.tv_right_bg_blue1_grey);
        }
    }


    @Override
    protected void onDestroy() {
        // Both playback paths are stopped and recording is halted before the WebView page is
        // blanked, all ahead of super.onDestroy.
        AudioPlayer.getInstance().stopPlay();
        AudioPlayer.getInstance().stopRecord();
        if (webView != null) {
            webView.loadDataWithBaseURL("about:blank", "", "text/html", "UTF-8", null);
        }
        super.onDestroy();
    }
}
