/*
 * Shows an exam intro screen whose start button fetches the "moral" exam content, but only once
 * camera, audio-recording and external-storage permissions are all held. A click either calls the
 * presenter directly or asks for the permissions through EasyPermissions. The system's answer is
 * forwarded back, so EasyPermissions calls onPermissionsGranted or onPermissionsDenied. The
 * presenter answers through onGetExamContentSuccess or onGetExamContentFailed, and a model whose
 * error is 3 opens LessonExamActivity with the model attached.
 */
package com.valrato.cc.mvp.lesson;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.valrato.cc.model.ExamAllModel;
import com.valrato.cc.mvp.base.BasePresenter;
import com.valrato.cc.mvp.base.BasePresenterActivity;
import com.valrato.cc.util.ActivityUtil;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc5.R;

import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * 考试
 */
public class LessonExamGuideActivity extends BasePresenterActivity implements View.OnClickListener, ExamGuideContract.ExamGuideView,EasyPermissions.PermissionCallbacks{
    /**
     * Set in initViews; bindListeners dereferences it, so onCreate must call initViews first.
     */
    private TextView startButton;
    private static final String MORAL_TYPE = "moral";
    /**
     * Request code handed to requestPermissions; neither permission callback here checks it.
     */
    private static final int CAMERA_PERMISSION_REQUEST_CODE = 110;
    /**
     * Error value that showExamContent treats as a successful fetch; any other value on a non-null
     * model shows examModel.message as a toast.
     */
    private static final int EXAM_SUCCESS_CODE = 3;

    @Override
    protected BasePresenter createPresenter() {
        // createExamGuidePresenter only builds the presenter, and the base class stores the
        // result in presenter.
        return createExamGuidePresenter();
    }

    protected ExamGuidePresenter createExamGuidePresenter() {
        return new ExamGuidePresenter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lesson_new_exam_guide);
        initViews();
        bindListeners();
    }

    private void initViews() {
        startButton = (TextView) findViewById(R.id.tv_start);
    }

    private void bindListeners() {
        startButton.setOnClickListener(this);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        if (v.getId() == R.id.tv_start) {
            // The three permissions are checked as one set; if any one is missing, all three are
            // requested again, and EasyPermissions shows the cece_camare_permission rationale.
            if (EasyPermissions.hasPermissions(currentActivity, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // 已经有权限
                ((ExamGuidePresenter) presenter).getExamContent(MORAL_TYPE);
            } else {
                // 没有权限，申请权限。
                EasyPermissions.requestPermissions(currentActivity, getResources().getString(R.string.cece_camare_permission), CAMERA_PERMISSION_REQUEST_CODE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        }
    }

    /**
     * The fetch runs only once all three permissions are held. With a partial grant this callback
     * can fire while some permissions are still missing.
     */
    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        if (EasyPermissions.hasPermissions(currentActivity, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ((ExamGuidePresenter) presenter).getExamContent(MORAL_TYPE);
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        //判断是否是永久拒绝了权限申请，如果是弹出对话框提醒用户到应用信息页面修改权限。
        if (EasyPermissions.somePermissionPermanentlyDenied(currentActivity, perms)) {
            // Shown only when a denied permission was marked never-ask-again, because asking again
            // would not bring up the system prompt; the dialog leads the user to the app's
            // settings page.
            new AppSettingsDialog.Builder(currentActivity)
                    .setTitle("标题")
                    .setRationale("请申请权限")
                    .build()
                    .show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Without this forwarding EasyPermissions never calls onPermissionsGranted or
        // onPermissionsDenied, so granting the permissions would not start the fetch.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults,
                currentActivity);
    }

    /**
     * 获取考试题目成功
     */
    @Override
    public void onGetExamContentSuccess(ExamAllModel model) {
        // A null model passes through silently: showExamContent neither opens the exam screen nor
        // shows a toast.
        showExamContent(model);
    }

    /**
     * 获取考试题目失败
     */
    @Override
    public void onGetExamContentFailed(String mMessage) {
        // The failure message is shown as-is.
        ToastUtil.show(currentActivity,mMessage);
    }

    /**
     * 显示考题
     */
    private void showExamContent(ExamAllModel examModel) {
        // 成功获取考题
        if (examModel!=null&&examModel.error==EXAM_SUCCESS_CODE) {
            // 当前页面跳转到考试中心
            Intent intent = new Intent(currentActivity, LessonExamActivity.class);
            // The putExtra overload chosen here requires ExamAllModel to be Parcelable or
            // Serializable; the model travels under the key "exam_content".
            intent.putExtra("exam_content", examModel);
            ActivityUtil.startActivitySlideInRight(currentActivity, intent,true);
        } else if (examModel != null) {
            // 获取考试失败
            ToastUtil.show(currentActivity, examModel.message);
        }
    }

}
