/*
 * Screen for changing the password. It checks the three fields on the device, then shows a
 * progress dialog and starts PasswordChangeTask on a new thread. The field checks run in a fixed
 * order and stop at the first failure, each one showing an alert and focusing the field at fault.
 * The device id is read once in onCreate, and the window background follows the application
 * setting on every resume.
 */
package com.valrora.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.valrora.Application.ExamApplication;

public class passWordSetting extends Activity {
	EditText oldPassword;
	EditText newPassword;
	private EditText confirmPassword;
	private Button submitButton;
	private String deviceId;
	ProgressDialog progressDialog;
	String pendingMessage;
	Handler handler = new PasswordHandler(this);

	private void showAlert(String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title).setMessage(message)
				.setPositiveButton("确定", new DismissListener(this));
		builder.show();
	}

	/**
	 * The oldPassword, newPassword and confirmPassword fields are read directly. Whitespace-only
	 * input counts as empty because of trim, but the match check compares the untrimmed text, so
	 * new "abc" with confirm "abc " is rejected as a mismatch.
	 */
	private boolean validateInputs(EditText oldPasswordView, EditText newPasswordView, EditText confirmPasswordView) {
		boolean isValid = false;
		String oldPwd = oldPassword.getText().toString();
		String newPwd = newPassword.getText().toString();
		String confirmPwd = confirmPassword.getText().toString();
		if (oldPwd == null || oldPwd.trim().equals("")) {
			showAlert("验证信息", "旧密码不能为空！");
			oldPassword.requestFocus();
			isValid = false;
		} else if (newPwd == null || newPwd.trim().equals("")) {
			showAlert("验证信息", "新密码不能为空！");
			newPassword.requestFocus();
			isValid = false;
		} else if (confirmPwd == null || confirmPwd.trim().equals("")) {
			showAlert("验证信息", "确认密码不能为空！");
			confirmPassword.requestFocus();
			isValid = false;
		} else if (newPwd.equals("123")) {
			showAlert("验证信息", "新密码不能是默认密码！");
			newPassword.requestFocus();
			isValid = false;
		} else if (!newPwd.equals(confirmPwd)) {
			showAlert("验证信息", "两次输入的新密码不一致！");
			confirmPassword.requestFocus();
			isValid = false;
		} else {
			 isValid = true;
		}
		return isValid;
	}

	public void cancel(View view) {
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.password_setting);
		oldPassword = (EditText) findViewById(R.id.old_password_EditText);
		newPassword = (EditText) findViewById(R.id.new_password_EditText);
		confirmPassword = (EditText) findViewById(R.id.confirm_password_EditText);
		submitButton = (Button) findViewById(R.id.button1);
		TelephonyManager tm = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		deviceId = tm.getDeviceId();
	}

	@Override
	protected void onResume() {

		Log.v("LM", "onResume");

		super.onResume();

		Log.v("LM", "onResume");

		ExamApplication app = (ExamApplication) getApplication();
		getWindow().setBackgroundDrawableResource(app.getBackgroundRes());
	}

	/**
	 * Nothing is started unless validateInputs passes. The dialog is kept in a field so that it
	 * can be reached outside this method.
	 */
	public void storePwd(View view) {
		if (this.validateInputs(oldPassword, newPassword, confirmPassword)) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage("处理中,请稍候...");
			progressDialog.show();
			Thread thread = new Thread(new PasswordChangeTask(this));
			thread.start();
		}
	}
}
