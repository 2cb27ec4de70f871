/*
 * Displays one exam result. The result comes from the launching Intent's "exam_to_exam_result"
 * extra or, if that is absent, from the presenter for type "moral", which delivers it to
 * setExamResultView. bindResult fills the views and switches on getPass() == 1 between a passed
 * layout (QR code, share row) and a failed one (ceceImage, countdown text). It then sets
 * tipsEnabled from getTips(). The remind button toggles reminders through the presenter, and only
 * a reply with error 3 flips tipsEnabled and redraws the button. Share clicks capture the inner
 * share view into a softly held bitmap that is reused across shares and recycled in onDestroy.
 */
package com.valrato.cc.mvp.lesson;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.valrato.cc.cecehelper.ResourceHelper;
import com.valrato.cc.cecehelper.ImageLoader;
import com.valrato.cc.share.ShareBuilder;
import com.valrato.cc.share.ShareType;
import com.valrato.cc.share.SharePlatform;
import com.valrato.cc.model.BaseModel;
import com.valrato.cc.model.ExamResultModel;
import com.valrato.cc.mvp.base.BasePresenter;
import com.valrato.cc.mvp.base.BasePresenterActivity;
import com.valrato.cc.util.BitmapUtil;
import com.valrato.cc.util.CalendarUtil;
import com.valrato.cc5.R;

import java.lang.ref.SoftReference;

/**
 * 考试结果 模块
 */

public class LessonExamResultActivity extends BasePresenterActivity implements View.OnClickListener,
        ExamResultContract.ExamResultView {

    /**
     * Value of getTips() meaning a reminder is already set; TextUtils.equals makes a null tips
     * value read as off.
     */
    private static final String TIPS_ON_VALUE = "1";
    /**
     * Error value in the setTips reply that counts as success; any other value leaves the button
     * unchanged, though the dialog is still dismissed.
     */
    private static final int EXAM_PASS_CODE = 3;
    private static final String MORAL_TYPE = "moral";
    /**
     * TIPS_TYPE is sent to setTips when the button shows the remind text, CANCEL_TYPE otherwise.
     */
    private static final String TIPS_TYPE = "tips";
    private static final String CANCEL_TYPE = "cancel";
    /**
     * Local copy of the reminder state, read by updateRemindButton; set in bindResult and flipped
     * only after a successful setTips reply.
     */
    private boolean tipsEnabled;
    /**
     * Null until loadResult or setExamResultView fills it; bindResult dereferences it with no
     * check.
     */
    private ExamResultModel examResult;
    private ImageView resultIcon;
    private ImageView backButton;
    private ImageView ceceImage;
    private TextView titleView;
    private TextView nameView;
    private TextView lessonNameView;
    private TextView remindView;
    private TextView scoreView;
    private TextView shareToView;
    private TextView passView;
    private TextView examTimeView;
    private TextView nextTimeView;
    private TextView timeView;
    private LinearLayout shareLayout;
    private LinearLayout wechatLayout;
    private LinearLayout circleLayout;
    private LinearLayout sinaLayout;
    private LinearLayout qqLayout;
    private RelativeLayout qrCodeLayout;
    /**
     * A SoftReference lets the garbage collector reclaim the capture under memory pressure;
     * ensureShareBitmap rebuilds it on the next share.
     */
    private SoftReference<Bitmap> shareBitmap;

    @Override
    protected BasePresenter createPresenter() {
        return createExamResultPresenter();
    }

    protected ExamResultPresenter createExamResultPresenter() {
        return new ExamResultPresenter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lesson_exam_result);
        initViews();
        bindListeners();
        // loadResult runs after initViews because bindResult may run right away and writes to
        // every view.
        loadResult();
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.iv_lesson_result_back);
        resultIcon = (ImageView) findViewById(R.id.iv_lesson_result_icon);
        ceceImage = (ImageView) findViewById(R.id.iv_cece);
        titleView = (TextView) findViewById(R.id.tv_lesson_result_title);
        nameView = (TextView) findViewById(R.id.tv_lesson_result_name);
        lessonNameView = (TextView) findViewById(R.id.tv_result_lesson_name);
        timeView = (TextView) findViewById(R.id.tv_lesson_result_time);
        remindView = (TextView) findViewById(R.id.tv_lesson_result_if_remind);
        shareToView = (TextView) findViewById(R.id.tv_lesson_share_to);
        scoreView = (TextView) findViewById(R.id.tv_result_exam_score);
        passView = (TextView) findViewById(R.id.tv_result_is_pass);
        examTimeView = (TextView) findViewById(R.id.tv_result_exam_time);
        nextTimeView = (TextView) findViewById(R.id.tv_result_next_time);
        shareLayout = (LinearLayout) findViewById(R.id.ll_lesson_result_share);
        wechatLayout = (LinearLayout) findViewById(R.id.ll_lesson_share_wechat);
        circleLayout = (LinearLayout) findViewById(R.id.ll_lesson_share_circle);
        sinaLayout = (LinearLayout) findViewById(R.id.ll_lesson_share_sina);
        qqLayout = (LinearLayout) findViewById(R.id.ll_lesson_share_qq);
        qrCodeLayout = (RelativeLayout) findViewById(R.id.rl_erweima);
    }

    private void bindListeners() {
        backButton.setOnClickListener(this);
        remindView.setOnClickListener(this);
        wechatLayout.setOnClickListener(this);
        circleLayout.setOnClickListener(this);
        sinaLayout.setOnClickListener(this);
        qqLayout.setOnClickListener(this);
    }

    /**
     * 获取考试结果
     */
    private void loadResult() {
        // When the previous screen passed the result, no request is made; otherwise the presenter
        // answers through setExamResultView or getExamResultFailed.
        if (getIntent() != null && getIntent().getParcelableExtra("exam_to_exam_result") != null) {
            examResult = getIntent().getParcelableExtra("exam_to_exam_result");
            // 绑定数据
            bindResult();
        } else {
            // 调用接口，获取考试的结果
            ((ExamResultPresenter) presenter).getExamResult(MORAL_TYPE);
        }
    }

    /**
     * 绑定数据
     */
    private void bindResult() {
        // 考试的题目
        titleView.setText(examResult.getTitle());
        // 用户的姓名
        nameView.setText(examResult.getUsername());
        // 用户的头像
        ImageLoader.showImage(resultIcon, examResult.getIcon());
        // 考试的课程
        lessonNameView.setText(examResult.getTitle());
        // 考试分数
        scoreView.setText(String.valueOf(examResult.getScore()));

        // 考试的时间
        examTimeView.setText(examResult.getTest_time());

        // 下次考试的时间
        nextTimeView.setText(examResult.getNext_time());

        // 是否通过
        passView.setText(examResult.getPass() == 1 ? R.string.has_pass : R.string.not_pass);

        // 二维码
        int qrCodeVisibility = examResult.getPass() == 1 ? View.VISIBLE : View.GONE;
        // Each setVisibility on qrCodeLayout, timeView and shareLayout is followed by a matching
        // VdsAgent.onSetViewVisibility call with the same value; ceceImage has no such call.
        qrCodeLayout.setVisibility(qrCodeVisibility);
        VdsAgent.onSetViewVisibility(qrCodeLayout, qrCodeVisibility);
        // The inverse of the QR code: ceceImage shows for any pass value other than 1, such as 0
        // or 2.
        ceceImage.setVisibility(examResult.getPass() == 1 ? View.GONE : View.VISIBLE);
        if (examResult.getPass() == 1) {
            shareToView.setText(ResourceHelper.getString(R.string.share_to));
            timeView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(timeView, View.GONE);
            shareLayout.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(shareLayout, View.VISIBLE);
        } else {
            shareToView.setText(ResourceHelper.getString(R.string.exam_unable_time));
            timeView.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(timeView, View.VISIBLE);
            shareLayout.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(shareLayout, View.GONE);
            // On a failed result, shareToView shows the exam_unable_time text and timeView shows
            // getFreeze_time() formatted by CalendarUtil.formateDuring.
            timeView.setText(CalendarUtil.formateDuring(examResult.getFreeze_time()));
        }

        // For example, tips "1" gives true and the button reads cancel_remind, while "0" or null
        // gives false and the button reads remind.
        tipsEnabled = TextUtils.equals(TIPS_ON_VALUE, examResult.getTips());
        // 提醒按钮
        updateRemindButton();
    }


    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // The back button finishes the screen, the remind text toggles the reminder, and each
        // share layout calls shareTo with its own platform.
        switch (v.getId()) {
            // 返回
            case R.id.iv_lesson_result_back:
                finish();
                break;

            // 提醒
            case R.id.tv_lesson_result_if_remind:
                toggleRemind();
                break;

            // 微信好友
            case R.id.ll_lesson_share_wechat:
                shareTo(SharePlatform.WEIXIN);
                break;

            // 微信朋友圈
            case R.id.ll_lesson_share_circle:
                shareTo(SharePlatform.WEIXIN_CIRCLE);
                break;

            // 新浪微博
            case R.id.ll_lesson_share_sina:
                shareTo(SharePlatform.SINA);
                break;

            // QQ
            case R.id.ll_lesson_share_qq:
                shareTo(SharePlatform.QQ);
                break;

            default:
                break;
        }

    }


    /**
     * 分享
     */
    private void shareTo(SharePlatform platform) {
        ensureShareBitmap();
        // If the capture is null at this point, nothing is shared and the user gets no feedback.
        if (shareBitmap.get() != null) {
            new ShareBuilder(currentActivity).setShareType(ShareType.IMAGE).withImage(shareBitmap.get()).setPlatform
                    (platform).share();
        }
    }

    private void ensureShareBitmap() {
        // A new capture of ll_lesson_result_share_inside is made only when none exists or the
        // garbage collector cleared it, so repeated shares reuse one image.
        if (shareBitmap == null || shareBitmap.get() == null) {
            shareBitmap = new SoftReference<>(BitmapUtil.getRootBitmap(currentActivity, R.id
                    .ll_lesson_result_share_inside));
        }
    }

    /**
     * 提醒
     */
    private void toggleRemind() {
        // The progress dialog shown here is dismissed by both setTipsSuccess and setTipsFail.
        showDialog();
        // The action is chosen from the button's current text rather than tipsEnabled;
        // updateRemindButton keeps the two in step.
        if (TextUtils.equals(remindView.getText(), ResourceHelper.getString(R.string.remind))) {
            // 设置提醒
            ((ExamResultPresenter) presenter).setTips(MORAL_TYPE, TIPS_TYPE);
        } else {
            // 取消提醒
            ((ExamResultPresenter) presenter).setTips(MORAL_TYPE, CANCEL_TYPE);

        }
    }

    /**
     * 更新提醒按钮
     */
    private void updateRemindButton() {
        if (!tipsEnabled) {
            // 可以设置提醒
            remindView.setText(ResourceHelper.getString(R.string.remind));
            remindView.setBackgroundResource(R.drawable.lesson_result_remind_bg);
        } else {
            // 取消提醒
            remindView.setText(ResourceHelper.getString(R.string.cancel_remind));
            remindView.setBackgroundResource(R.drawable.lesson_result_not_remind_bg);
        }
    }


    /**
     * 获取结果失败
     */
    @Override
    public void getExamResultFailed() {
    }

    /**
     * 显示考试结果
     */
    @Override
    public void setExamResultView(ExamResultModel examResultModel) {
        // Replaces any result already shown and rebinds every view, including the remind button
        // state.
        this.examResult = examResultModel;
        // 设置数据
        bindResult();
    }


    /**
     * 设置提醒成功
     */
    @Override
    public void setTipsSuccess(BaseModel baseModel) {
        dismissDialog();
        if (baseModel.error == EXAM_PASS_CODE) {
            // The state flips locally instead of being read from the reply: remind, then a
            // successful tips request, gives true and the button reads cancel_remind.
            tipsEnabled = !tipsEnabled;
            updateRemindButton();
        }
    }

    /**
     * 设置提醒失败
     */
    @Override
    public void setTipsFail() {
        dismissDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The bitmap is recycled, and the field nulled, only while it is still held and not yet
        // recycled.
        if (shareBitmap != null && shareBitmap.get() != null && !shareBitmap.get().isRecycled()) {
            shareBitmap.get().recycle();
            shareBitmap = null;
        }
    }

}
