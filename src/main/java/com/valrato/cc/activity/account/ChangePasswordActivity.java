/*
 * Changes the user's password from two entry fields on a single screen. The two values must both
 * be non-empty and equal before setUserNameOrPwd is called with the new password. A server state
 * of 1 closes the screen; a check callback sends the user on through PageRouter.
 */
package com.valrato.cc.activity.account;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.cecehelper.PageRouter;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc5.R;

import org.json.JSONObject;

/**
 * 修改密码
 * 
 */
public class ChangePasswordActivity extends BaseActivity implements
		View.OnClickListener {

	private EditText newPasswordInput, confirmPasswordInput;
	private Button confirmButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_password);
		initViews();
		initListeners();
	}

	/**
	 * 初始化布局
	 */
	private void initViews() {
		newPasswordInput = (EditText) findViewById(R.id.et_change_one);
		confirmPasswordInput = (EditText) findViewById(R.id.et_change_two);
		confirmButton = (Button) findViewById(R.id.bt_change_confirm);
		textView = (TextView) findViewById(R.id.tv_app_title);
		textView.setText("修改密码");
	}

	/**
	 * 监听事件
	 */
	private void initListeners() {
		confirmButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_change_confirm:
			// The text is not trimmed, so leading or trailing spaces count as part of the
			// password.
			String one = newPasswordInput.getText().toString();
			String two = confirmPasswordInput.getText().toString();
			if (!TextUtils.isEmpty(one) && !TextUtils.isEmpty(two)) {
				// A mismatch skips the request, clears both fields and asks the user to type
				// again.
				if (TextUtils.equals(one, two)) {
					showDialog();
					// null is passed as the first argument and the new password as the second.
					ApiClient.getInstance().setUserNameOrPwd(null, one,
							new ApiCallback() {

								@Override
								public void success(JSONObject result) {
									Log.d("setUserNameOrPwd", "success ----- "
											+ result.toString());
									dismissDialog();
									// Only state 1 shows the success toast and closes the screen;
									// any other state just removes the dialog and keeps the screen
									// open without a message.
									if (result.optInt("state") == 1) {
										ToastUtil.show(
												ChangePasswordActivity.this,
												"修改成功");
										finish();
									}
								}

								@Override
								public void fail(String errorMsg) {
									// 网络请求错误
									dismissDialog();
									ToastUtil.show(ChangePasswordActivity.this,
											errorMsg);
								}

								@Override
								public void check(String data) {
									// The dialog is closed before PageRouter opens another screen.
									dismissDialog();
									PageRouter.startActivityToLoginOrBindPhone(ChangePasswordActivity.this, data);
								}
							});
				} else {
					ToastUtil.show(ChangePasswordActivity.this, "两次输入的密码不一致,请重新输入");
					newPasswordInput.setText("");
					confirmPasswordInput.setText("");
					newPasswordInput.setFocusable(true);
				}
			} else {
				ToastUtil.show(ChangePasswordActivity.this, "输入的密码不能为空");
			}
			break;
		}
	}
}
