/*
 * Shows one knowledge-lesson course: it loads the course detail for the intent's course_id, fills
 * the lesson-list popup, shows the current lesson's text and images, and starts or rebinds
 * KnowledgeLessonPlayService for audio. Control runs onCreate → initData → network callback →
 * bindData → showLesson → start or rebind → PlayServiceConnection, which sets binder and registers
 * this activity as the PlayLessonListener. The play, previous, next and list taps do nothing until
 * binder is set. After that, the service's callbacks (start, pause, complete, updatePlayInfo,
 * showBuyDialog) drive the UI. The fields lessonList, currentIndex, currentBean and binder are the
 * state shared by the UI and the playback paths. Buying goes through BuyDialog to
 * BuyLessonActivity with request code 8888, and a result code of 8889 marks every lesson as
 * bought.
 */
package com.valrato.cc.lesson.view.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.api.JsonCallback;
import com.valrato.cc.data.CryptoUtil;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.cecehelper.AudioPlayer;
import com.valrato.cc.cecehelper.ServiceHelper;
import com.valrato.cc.cecehelper.LoadingDialog;
import com.valrato.cc.service.MemberService;
import com.valrato.cc.service.ServiceFactory;
import com.valrato.cc.lesson.OverlayPermissionGuide;
import com.valrato.cc.lesson.player.LessonPlayBinder;
import com.valrato.cc.lesson.player.PlayLessonListener;
import com.valrato.cc.lesson.service.KnowledgeLessonPlayService;
import com.valrato.cc.lesson.view.BuyDialog;
import com.valrato.cc.lesson.view.KnowledgeListPopup;
import com.valrato.cc.lesson.view.LessonListAdapter;
import com.valrato.cc.model.PlayInfo;
import com.valrato.cc.model.lesson.LessonDetailBean;
import com.valrato.cc.mvp.lesson.BuyLessonActivity;
import com.valrato.cc.util.CipherUtil;
import com.valrato.cc.util.PrefsUtil;
import com.valrato.cc.utils.JsonUtils;
import com.valrato.cc.view.ActionSheetDialog;
import com.valrato.cc.view.banner.Banner;
import com.valrato.cc.view.banner.LessonBannerImageLoader;
import com.valrato.cc5.R;
import com.valrato.cc.share.ShareBuilder;
import com.valrato.cc.share.ShareType;
import com.socks.library.KLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 知识课
 */
public class KnowledgeClassRoomDetailActivity extends BaseActivity implements View.OnClickListener, PlayLessonListener {
    /**
     * Static, so one list is shared by every instance of this activity and outlives it. Only
     * bindData assigns it, and only when the response carries a non-empty list and the adapter
     * exists; otherwise it keeps the value it already had.
     */
    public static ArrayList<LessonDetailBean.ListBean> lessonList;
    private ImageView iv_back;
    private ImageView iv_share;
    private ImageView iv_all_knowledge;
    private TextView tv_title;
    private Banner banner_banner;
    private TextView tv_cur_total_page;
    private SeekBar sb_seekBar;
    private LinearLayout lin_no_text;
    private TextView tv_current_time;
    private TextView tv_total_time;
    private ImageView iv_play;
    private ImageView iv_play_previous;
    private ImageView iv_play_next;
    private TextView tv_currentTotal_knowledge_index;
    private KnowledgeListPopup popup;
    private BuyDialog buyPopup;
    private LessonDetailBean lessonDetail;
    private LessonListAdapter adapter;
    private TextView tv_author_introduce;
    /**
     * Zero-based position in lessonList of the lesson on screen. Callers set it before calling
     * showLesson, which shows it plus one and passes it to the adapter as the highlighted row.
     */
    private int currentIndex;
    /**
     * The lesson last passed to showLesson. createPlayIntent, sharing and the service connection
     * all read it, so it must be set before the service is started or bound.
     */
    private LessonDetailBean.ListBean currentBean;
    private ActionSheetDialog actionSheetDialog;
    private String course_id;
    /**
     * Created lazily by startPlayService or rebindPlayService and reset to null by
     * unbindPlayService, so the next bind gets a fresh connection.
     */
    private PlayServiceConnection serviceConnection;
    /**
     * Null until onServiceConnected runs. The play, previous, next and list-row handlers check it
     * and ignore taps while it is null.
     */
    private LessonPlayBinder binder;
    /**
     * Comes from the "isOld" extra (default false) and chooses between rebinding to a running
     * service and starting a new one.
     */
    private boolean isOldLesson;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_knowledge_classroom);
        // initViews must run before bindListeners, which attaches listeners to the views it finds.
        // initData runs last because its callback uses the adapter and views created here.
        initViews();
        bindListeners();
        initData();
    }

    private void initViews() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_share = (ImageView) findViewById(R.id.iv_share);
        iv_all_knowledge = (ImageView) findViewById(R.id.iv_all_knowledge);


        iv_play = (ImageView) findViewById(R.id.iv_play);
        iv_play_previous = (ImageView) findViewById(R.id.iv_play_previous);
        iv_play_next = (ImageView) findViewById(R.id.iv_play_next);

        banner_banner = (Banner) findViewById(R.id.banner_banner);
        tv_cur_total_page = (TextView) findViewById(R.id.tv_cur_total_page);

        tv_current_time = (TextView) findViewById(R.id.tv_current_time);
        tv_total_time = (TextView) findViewById(R.id.tv_total_time);

        tv_currentTotal_knowledge_index = (TextView) findViewById(R.id.tv_currentTotal_knowledge_index);
        tv_author_introduce = (TextView) findViewById(R.id.tv_author_introduce);
        sb_seekBar = (SeekBar) findViewById(R.id.sb_seekBar);
        tv_title = (TextView) findViewById(R.id.tv_title);

        lin_no_text = (LinearLayout) findViewById(R.id.lin_no_text);
        //初始化
        banner_banner.setImageLoader(new LessonBannerImageLoader());

        // Must happen before initData's response arrives, because bindData fills the adapter taken
        // from this popup.
        initPopup();

        tv_author_introduce.setMovementMethod(ScrollingMovementMethod.getInstance());

        // Row 0 of the buy dialog declines the purchase. Row 1 reports the click and opens the
        // purchase screen; its outcome comes back in onActivityResult under request code 8888.
        buyPopup = new BuyDialog(this, -1, -1);
        buyPopup.setListener(new BuyDialog.BuyDialogListener() {
            @Override
            public void onClickListEvent(final int position) {
                Log.i("okHttp", "position = " + position);
                setStatusBarDimmed(false);
                if (position == 0) {
                    binder.cancelBuy();
                    buyPopup.dismiss();
                } else if (position == 1) {//购买
                    //会员购买课程
                    ServiceFactory.create(MemberService.class).clickBuyCourse(
                            lessonDetail.getList().get(0).getCategory(),
                            lessonDetail.getRecord().getCourse_id(),
                            lessonDetail.getRecord().getTitle(),
                            lessonDetail.getRecord().getUsername(),
                            "APP",
                            lessonDetail.getRecord().getPrice());
                    final Intent intent = new Intent(currentActivity, BuyLessonActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    // Builds a one-item purchase request for the current lesson. For example,
                    // AsccId "a1" and a total price of 9.9 give
                    // {"ids":["a1"],"num":1,"type":"1","total":"9.9"}.
                    intent.putExtra("json", String.format("{\"ids\":[\"%s\"],\"num\":1,\"type\":\"1\",\"total\":\"%s\"}",
                                    currentBean.getAsccId(),
                                    String.valueOf(lessonDetail.getTotal_price())
                            )
                    );
                    startActivityForResult(intent, 8888);
                }
            }
        });

        // The status bar starts white, the undimmed state that every popup dismissal also
        // restores.
        setStatusBarDimmed(false);

        sb_seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Log.i("okHttp", "progress = " + progress + " fromUser = " + fromUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                Log.i("okHttp", "onStartTrackingTouch = ");
            }

            @Override
            @Instrumented
            public void onStopTrackingTouch(SeekBar seekBar) {
                VdsAgent.onStopTrackingTouch(this, seekBar);
                Log.i("okHttp", "onStopTrackingTouch = ");
                //播放器跳到哪个位置
                int duration = AudioPlayer.getInstance().getDuration();
                if (duration > 0) {
                    AudioPlayer.getInstance().setDuration((int) ((duration / 100d) * seekBar.getProgress()));
                }
            }
        });

        // Sets the first icon from the player singleton's state at creation time, before any
        // service callback arrives.
        updatePlayButton();
    }

    private void updatePlayButton() {
        // 当前暂停，并且没有在播放的时候显示播放，否则显示暂停
        if (AudioPlayer.getInstance().isPause() && !AudioPlayer.getInstance().isPlaying()) {
            iv_play.setImageResource(R.drawable.play_playing);
        } else {
            iv_play.setImageResource(R.drawable.play_pause);
        }
    }

    /**
     * Resets both arrows to green and clickable, then greys the previous arrow at index 0 and the
     * next arrow at the last index. A one-item list greys both, and a null lessonList leaves next
     * enabled.
     */
    private void updateNavButtons() {
        //上下首的状态
        iv_play_previous.setImageResource(R.drawable.play_previous_green);
        iv_play_next.setImageResource(R.drawable.play_next_green);
        iv_play_previous.setClickable(true);
        iv_play_next.setClickable(true);
        if (currentIndex == 0) {
            iv_play_previous.setImageResource(R.drawable.play_previous_grey);
            iv_play_previous.setClickable(false);
        }

        if (lessonList != null && currentIndex == lessonList.size() - 1) {
            iv_play_next.setImageResource(R.drawable.play_next_grey);
            iv_play_next.setClickable(false);
        }
    }

    private void initPopup() {
        //知识列表
        popup = new KnowledgeListPopup(this, -1, -1);
        popup.setListener(new KnowledgeListPopup.KnowledgeListListener() {

            @Override
            public void onClickTopEvent() {
                setStatusBarDimmed(false);
            }

            @Override
            public void onClickListEvent(int position) {
                Log.i("okHttp", "position = " + position);
                setStatusBarDimmed(false);
            }
        });
        // The adapter belongs to the popup, so bindData's setData call fills the popup's list
        // directly.
        adapter = popup.getAdapter();

        popup.setListener(new KnowledgeListPopup.KnowledgeListListener() {
            @Override
            public void onClickTopEvent() {

            }

            // Jumping from the list updates currentIndex and the screen first, then asks the
            // service to play that position. The tap is ignored until both the list and the binder
            // exist.
            @Override
            public void onClickListEvent(int position) {
                if (lessonList != null && binder != null) {
                    currentIndex = position;
                    showLesson(lessonList.get(currentIndex));
                    binder.playByPosition(currentIndex);
                }
            }
        });
        // Undoes the dimming that onClick applies when it shows the popup, however the popup is
        // closed.
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setStatusBarDimmed(false);
            }
        });
    }

    /**
     * With no intent or an empty course_id, the method returns before showing the loading dialog
     * and leaves the screen empty. Otherwise the dialog stays up until a failure path here
     * dismisses it, or until updatePlayInfo sees playback progress.
     */
    private void initData() {
        Intent intent = getIntent();
        if (intent == null)
            return;
        isOldLesson = intent.getBooleanExtra("isOld", false);
        course_id = intent.getStringExtra("course_id");
        if (TextUtils.isEmpty(course_id))
            return;
        LoadingDialog.getInstance().show(currentActivity);
        ApiClient.getInstance().getLessonDetail(PrefsUtil.getUserId(), course_id, new JsonCallback() {
            @Override
            public void success(JSONObject response) {
                // An empty response closes the loading dialog and returns early. Only
                // error code 0 binds the data.
                if (response == null || TextUtils.isEmpty(response.toString())) {
                    LoadingDialog.getInstance().dismiss();
                    return;
                }
                // Error code 0 is the only value treated as success. Any other code just closes
                // the loading dialog.
                lessonDetail = JsonUtils.fromJson(response.toString(), LessonDetailBean.class);
                if (lessonDetail.getError() == 0) {
                    bindData();
                } else {
                    LoadingDialog.getInstance().dismiss();
                }
            }

            @Override
            public void fail(String msg) {
                // Both failure callbacks defer to the base JsonCallback first and then close the
                // loading dialog so the screen is not left blocked.
                super.fail(msg);
                LoadingDialog.getInstance().dismiss();
            }

            @Override
            public void check(String msg) {
                super.check(msg);
                LoadingDialog.getInstance().dismiss();
            }
        });
    }

    /**
     * Chooses the starting lesson by finding the record's id in the list. If the record is null,
     * nothing further happens here and the loading dialog stays up.
     */
    private void bindData() {
        if (lessonDetail == null)
            return;
        if (lessonDetail.getList() != null && lessonDetail.getList().size() > 0 && adapter != null) {
            lessonList = lessonDetail.getList();
            adapter.setData(lessonList);
        }

        if (lessonDetail.getRecord() != null) {
            // indexOfLesson returns -1 for a null list too, so a response without lessons ends
            // here without starting playback.
            currentIndex = indexOfLesson(lessonList, lessonDetail.getRecord().getId());
            if (currentIndex < 0) {
                LoadingDialog.getInstance().dismiss();
                return;
            }
            showLesson(lessonList.get(currentIndex));
            // An old lesson reattaches to the existing service. Otherwise startPlayService starts
            // the service fresh and closes other playback services.
            if (isOldLesson) {
                rebindPlayService();
            } else {
                startPlayService();
            }
            return;
        }
    }

    /**
     * Disables the play button until updatePlayInfo re-enables it. Uses currentIndex rather than
     * the bean's own position, so callers must update the index first. For example, index 2 with a
     * total_num of 10 shows "3/10".
     */
    private void showLesson(LessonDetailBean.ListBean bean) {
        if (bean == null)
            return;
        setPlayEnabled(false);
        adapter.setCurrentPlayPosition(currentIndex);
        currentBean = bean;
        tv_title.setText(bean.getTitle());
        tv_total_time.setText(bean.getDuration());
        String index = String.format(Locale.CHINA, "%d/%d", currentIndex + 1, lessonDetail.getTotal_num());
        tv_currentTotal_knowledge_index.setText(index);
        //课程简介
        if (TextUtils.isEmpty(bean.getShow_text())) {
            lin_no_text.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(lin_no_text, View.VISIBLE);
            tv_author_introduce.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(tv_author_introduce, View.GONE);
        } else {
            lin_no_text.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(lin_no_text, View.GONE);
            tv_author_introduce.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(tv_author_introduce, View.VISIBLE);
            tv_author_introduce.setText(bean.getShow_text());
        }

        //图片
        final List<String> imgs = bean.getImgs_file();
        if (imgs != null && imgs.size() > 0) {
            tv_cur_total_page.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(tv_cur_total_page, View.VISIBLE);
            banner_banner.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(banner_banner, View.VISIBLE);
            banner_banner.update(imgs);
            banner_banner.isAutoPlay(false);
            banner_banner.start();
            tv_cur_total_page.setText(Html.fromHtml("<font color='#3dd1e0'>1</font>/" + imgs.size()));
            banner_banner.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    // The page index is zero-based, so with 4 images, selecting page 2 shows
                    // "3/4".
                    tv_cur_total_page.setText(Html.fromHtml("<font color='#3dd1e0'>" + (position + 1) + "</font>/" + imgs.size()));
                }
            });
            banner_banner.setIndicatorVisible(false);
        } else {
            tv_cur_total_page.setText(Html.fromHtml("<font color='#3dd1e0'>0</font>/0"));
        }
    }

    /**
     * Packs currentBean's fields and currentIndex into one intent, which is used both to start and
     * to bind the service. Requires currentBean to be non-null.
     */
    private Intent createPlayIntent() {
        Intent intent = new Intent(this, KnowledgeLessonPlayService.class);
        intent.putExtra("audioUrl", currentBean.getAudio_url());
        intent.putExtra("id", currentBean.getId());
        intent.putExtra("lessonMoney", currentBean.getPrice());
        intent.putExtra("minTime", currentBean.getMax_free_time());
        intent.putExtra("buyStatus", currentBean.getBuy_status());
        intent.putExtra("shareStatus", currentBean.getShare_status());
        intent.putExtra("title", currentBean.getTitle());
        intent.putExtra("currentPosition", currentIndex);
        return intent;
    }

    private void startPlayService() {
        try {
            Intent intent = createPlayIntent();
            // Starts the service with the close action passed along, then binds with the same
            // intent. Any exception is only logged, so binder stays null and the controls stay
            // inert.
            ServiceHelper.getInstance().startServiceAndKillOtherAll(intent, KnowledgeLessonPlayService.class, "cece.audio.action.CLOSE");
            if (serviceConnection == null) {
                serviceConnection = new PlayServiceConnection();
            }
            bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            KLog.e("startAndBind 出错");
        }
    }

    private void rebindPlayService() {
        try {
            if (serviceConnection != null) {
                // Unbinds an existing connection before binding the same object again, and reuses
                // that object.
                unbindService(serviceConnection);
            }
            if (serviceConnection == null) {
                serviceConnection = new PlayServiceConnection();
            }
            bindService(createPlayIntent(), serviceConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            KLog.i("bind 出错");
        }
    }

    /**
     * A linear search by id that returns the first match when ids repeat. Returns -1 for a null
     * list, an empty id or no match.
     */
    private int indexOfLesson(List<LessonDetailBean.ListBean> list, String id) {
        if (list == null || TextUtils.isEmpty(id)) {
            return -1;
        } else {
            for (int i = 0; i < list.size(); i++) {
                if (TextUtils.equals(id, list.get(i).getId()))
                    return i;
            }
            return -1;
        }
    }

    private void bindListeners() {
        iv_share.setOnClickListener(this);
        iv_all_knowledge.setOnClickListener(this);
        tv_currentTotal_knowledge_index.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        iv_play.setOnClickListener(this);
        iv_play_next.setOnClickListener(this);
        iv_play_previous.setOnClickListener(this);
    }

    private void setStatusBarDimmed(boolean isDimmed) {
        Window window = getWindow();
        // Clears the translucent flag and lets the window draw the bar background, so the color
        // set below takes effect. base_black50 is used while the popup is shown and white
        // otherwise.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (isDimmed) {
            window.setStatusBarColor(getResources().getColor(R.color.base_black50));
        } else {
            window.setStatusBarColor(getResources().getColor(R.color.white));
        }
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        switch (view.getId()) {
            case R.id.iv_share:
                new ShareBuilder(currentActivity)
                        .withWeb(currentBean.getShare_url())
                        .setShareType(ShareType.WEBURL)
                        .setWebThumbImage(currentBean.getShare_img())
                        .setWebTitle(currentBean.getShare_title())
                        .setWebDescription(currentBean.getShare_content())
                        .commonShare();
                break;
            case R.id.iv_back:
                showExitSheet();
                break;
            case R.id.iv_all_knowledge:
                if (!popup.isShowing()) {
                    popup.showPopup(getWindow().getDecorView());
                    setStatusBarDimmed(true);
                }
                break;
            case R.id.tv_currentTotal_knowledge_index:
                // The index label is a shortcut that opens the lesson-list popup by clicking the
                // list icon.
                iv_all_knowledge.performClick();
                break;
            case R.id.iv_play:
                if (binder != null) {
                    // Whether to pause or resume is read from the player singleton, not from local
                    // state. The icon changes only when the service calls back.
                    if (AudioPlayer.getInstance().isPlaying()) {
                        KLog.d("testtest", "click_pause");
                        binder.pause();
                    } else {
                        KLog.d("testtest", "click_resume");
                        binder.resume();
                    }
                }
                break;
            case R.id.iv_play_previous:
                if (binder == null)
                    return;
                if (lessonList != null) {
                    // Wraps around: with 5 lessons, going back from index 0 lands on 4. The screen
                    // switches to the target lesson before the service is told to move.
                    currentIndex = currentIndex == 0 ? lessonList.size() - 1 : currentIndex - 1;
                    playCurrent();
                    binder.last();
                }
                break;
            case R.id.iv_play_next:
                if (binder == null)
                    return;
                if (lessonList != null) {
                    // Wraps forward: with 5 lessons, going on from index 4 lands on 0.
                    currentIndex = currentIndex == lessonList.size() - 1 ? 0 : currentIndex + 1;
                    playCurrent();
                    binder.next();
                }
                break;
        }
    }

    private void playCurrent() {
        KLog.d("testtest", "setCurrentPlay");
        if (lessonList == null)
            return;

        // The loading dialog shown here is dismissed by updatePlayInfo once the new lesson's
        // position reaches 100.
        LoadingDialog.getInstance().show(currentActivity);
        showLesson(lessonList.get(currentIndex));
    }

    private void showExitSheet() {
        // Built once and reused. Background play only unbinds the connection and finishes, leaving
        // the service running. Exit releases the binder and stops the service; errors there are
        // swallowed so that finish still runs.
        if (actionSheetDialog == null) {
            actionSheetDialog = new ActionSheetDialog(currentActivity)
                    .builder()
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(true);
            actionSheetDialog
                    .addSheetItem("后台播放", ActionSheetDialog.SheetItemColor.Blue,
                            new ActionSheetDialog.SheetItemListener() {
                                @Override
                                public void onClick(int which) {
                                    Intent intent = new Intent(KnowledgeClassRoomDetailActivity.this, KnowledgeLessonPlayService.class);
                                    unbindPlayService(intent);
                                    finish();
                                }
                            })
                    .addSheetItem("退出", ActionSheetDialog.SheetItemColor.BLACK,
                            new ActionSheetDialog.SheetItemListener() {
                                @Override
                                public void onClick(int which) {
                                    try {
                                        binder.release();
                                        stopPlayService();
                                    } catch (Exception e) {

                                    }
                                    finish();
                                }
                            });
        }
        actionSheetDialog.show();
    }

    private void stopPlayService() {
        Intent intent = new Intent(this, KnowledgeLessonPlayService.class);
        // Stops the service first, then drops the connection through unbindPlayService.
        stopService(intent);
        unbindPlayService(intent);
    }

    private void unbindPlayService(Intent intent) {
        if (serviceConnection != null) {
            // Unbinds only when bindService returned true for this intent. The field is cleared
            // either way, so any later bind creates a new connection.
            if (bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE))
                unbindService(serviceConnection);
            serviceConnection = null;
        }
    }

    /**
     * Settings.canDrawOverlays needs API 23, hence the level requirement.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 17 shows the overlay guide only if the overlay permission has been granted.
        if (requestCode == 17 && Settings.canDrawOverlays(this))
            OverlayPermissionGuide.show();
        // A successful purchase sets buy status 1 on the current bean and on every list entry,
        // sets the course-level status to 1, and tells the service. As a result, complete reports
        // later lessons as bought.
        if (requestCode == 8888 && resultCode == 8889) {
            //购买返回刷新页面
            buyPopup.dismiss();
            if (currentBean != null)
                currentBean.setBuy_status(1);
            if (lessonList != null)
                for (LessonDetailBean.ListBean bean : lessonList) {
                    bean.setBuy_status(1);
                }
            lessonDetail.setCom_buy_status(1);
            binder.successBuy();
        }
    }

    @Override
    public void onBackPressed() {
        showExitSheet();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * start, resume and pause are service callbacks. Each only swaps the play icon.
     */
    @Override
    public void start() {
        iv_play.setImageResource(R.drawable.play_playing);
    }

    @Override
    public void resume() {
        iv_play.setImageResource(R.drawable.play_playing);
    }

    @Override
    public void pause() {
        iv_play.setImageResource(R.drawable.play_pause);
    }

    @Override
    public void complete() {
        //看课更新
        LessonDetailBean.ListBean bean = lessonList.get(currentIndex);
        currentIndex = currentIndex >= lessonList.size() - 1 ? 0 : currentIndex + 1;
        playCurrent();
        // The bought flag comes from the course-level buy status, which onActivityResult sets to 1
        // after a purchase.
        ServiceFactory.create(MemberService.class).watchCourse(bean.getCategory(), bean.getCourse_id(), bean.getId(), bean.getTitle(), bean.getUsername(), lessonDetail.getCom_buy_status() == 1, "88");
    }

    @Override
    public void prepared() {

    }

    @Override
    public void updatePlayInfo(PlayInfo info) {
        // A null info clears the times and the progress. Otherwise the screen mirrors the
        // service's values. The clickable check ties the re-enable and dialog dismissal to the
        // first update at position 100 or more after each showLesson.
        if (info == null) {
            tv_total_time.setText("");
            tv_current_time.setText("");
            sb_seekBar.setProgress(0);
        } else {
            tv_total_time.setText(info.getTotalTime());
            tv_current_time.setText(info.getNowTime());
            sb_seekBar.setProgress(info.getPosition());
            if (AudioPlayer.getInstance().getCurrentPosition() >= 100 && !iv_play.isClickable()) {
                setPlayEnabled(true);
                LoadingDialog.getInstance().dismiss();
            }
        }
    }

    private void setPlayEnabled(boolean b) {
        iv_play.setClickable(b);
    }

    @Override
    public void showBuyDialog(String message) {
        // Shows the course total price in orange over the decor view. Both dialog choices are
        // handled by the listener set in initViews.
        buyPopup.setInfo(Html.fromHtml("试听已结束<br/><font color='#ff9933'>" + lessonDetail.getTotal_price() + "</font> 购买后可查看完整内容"));
        buyPopup.showPopup(getWindow().getDecorView());
    }

    private class PlayServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // Registers this activity for callbacks before deciding whether to continue or reload.
            // Without that, the start call below and later updates would not reach the UI.
            binder = (LessonPlayBinder) iBinder;
            binder.setPlayListener(KnowledgeClassRoomDetailActivity.this);
            // Playback continues only when the player already has play info and the service's
            // lesson id equals currentBean's non-empty id. Any other case reloads the audio.
            if (AudioPlayer.getInstance().getPlayInfo() != null &&
                    !TextUtils.isEmpty(currentBean.getId()) &&
                    TextUtils.equals(currentBean.getId(), KnowledgeLessonPlayService.getLessonId())) {
                start();
                KLog.v("go on play");
            } else {
                KLog.v("reset resource to  play");
                String audioUrl = currentBean.getAudio_url();
                String appKey = currentBean.getApikey();
                // The key is the first 8 characters of the MD5 of the user id followed by the
                // stored audio_url. CipherUtil.decode uses it to turn apikey into the URL handed
                // to the service, and buy status 1 is passed as the bought flag.
                String md5 = CryptoUtil.md5(PrefsUtil.getUserId() + audioUrl);
                md5 = md5.substring(0, 8);
                audioUrl = CipherUtil.decode(md5, appKey);
                binder.resetUrl(currentBean.getId(), currentBean.getTitle(), audioUrl, currentBean.getBuy_status() == 1);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Only logged. binder keeps its last value after a disconnect.
            KLog.d("onServiceDisconnected");
        }
    }
}
