/*
 * Account deletion screen: the confirm button sends the logoff request only after the user has
 * ticked the consent checkbox, and the close image simply finishes the activity. The agreed flag
 * mirrors the checkbox through its listener and is the only gate on requestLogoff. The request
 * reports whether com.valrato.live is installed, and the server's status in the reply decides
 * between a dialog, an account reset and a retry toast. ButterKnife binding in onCreate must come
 * before the checkbox is used.
 */
package com.valrato.cc.activity.account;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.api.JsonCallback;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.cecehelper.LoadingDialog;
import com.valrato.cc.cecehelper.PageRouter;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc.utils.AccountManager;
import com.valrato.cc.view.MessageDialog;
import com.valrato.cc5.R;

import org.json.JSONObject;

public class LogoffActivity extends BaseActivity {

    @BindView(R.id.cb_is_check)
    CheckBox cbIsCheck;
    @BindView(R.id.iv_no)
    ImageView ivNo;
    @BindView(R.id.tv_yes)
    TextView tvYes;
    /**
     * Starts false and changes only through the checkbox listener, so a fresh screen refuses to
     * log off until the box is ticked.
     */
    private boolean agreed;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logoff);
        // Fills cbIsCheck and the other bound fields; without it the next line would dereference
        // null.
        ButterKnife.bind(this);
        cbIsCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            @Instrumented
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                VdsAgent.onCheckedChanged(this, buttonView, isChecked);
                agreed = isChecked;
            }
        });
    }


    @OnClick({R.id.iv_no, R.id.tv_yes})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_no:
                finish();
                break;
            case R.id.tv_yes:
                // Without consent, a toast asks the user to read the text and tick the box, and no
                // request is sent.
                if (agreed) {
                    requestLogoff();
                } else {
                    ToastUtil.show(currentActivity, "如希望继续注销，请仔细阅读以上内容，并选中确认选框。");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shows the loading dialog, then sends the logoff request. appStatus is 1 when com.valrato.live
     * is installed and 2 otherwise.
     */
    private void requestLogoff() {
        // The loading dialog is dismissed in both success and fail, so each reply closes it.
        LoadingDialog.getInstance().show(currentActivity);
        int appStatus = PageRouter.isAppAvailable(currentActivity, "com.valrato.live") ? 1 : 2;
        ApiClient.getInstance().userLogOff(appStatus, new JsonCallback() {
            @Override
            public void success(JSONObject object) {
                LoadingDialog.getInstance().dismiss();
                // optInt gives 0 when "status" is missing or not numeric, so such a reply takes
                // the account reset branch.
                int status = object.optInt("status");
                // Status 1: the user must sign out in com.valrato.live first, and the dialog offers
                // to open it. Status 0: the local account is reset. Any other value: a generic
                // retry toast.
                if (status == 1) {
                    MessageDialog messageDialog = new MessageDialog(currentActivity);
                    messageDialog.setTitle("系统提示");
                    messageDialog.setMessage("注销账号需要退出测测达人\n请在测测达人——我的——设置——退出当前账号");
                    messageDialog.setPositiveButton("去测测达人", (view) -> {
                        VdsAgent.lambdaOnClick(view);
                        messageDialog.dismiss();
                        PageRouter.startTargetApp(currentActivity, "com.valrato.live", "", "");
                    });
                    messageDialog.setNegativeButton("取消", (view) -> {
                        VdsAgent.lambdaOnClick(view);
                        messageDialog.dismiss();
                    });
                    messageDialog.show();
                } else if (status == 0) {
                    AccountManager.getInstance().resetAccount(currentActivity, true);
                } else {
                    ToastUtil.show(currentActivity, "操作失败，请重试");
                }
            }

            @Override
            public void fail(String msg) {
                super.fail(msg);
                // The parent fail handler runs first, then the dialog is closed and the server
                // message is shown as is.
                LoadingDialog.getInstance().dismiss();
                ToastUtil.show(currentActivity, msg);
            }
        });
    }
}
