/*
 * Email form that either starts password recovery or recommends the app to a friend, depending on
 * the "recommend" intent extra: value 1 switches the title and button text to the recommend mode.
 * findPwd validates the address, shows a progress dialog and starts PasswordRecoveryTask or
 * ShareTask on a new thread, chosen by the button's current text. resultHandler is a
 * FindPasswordHandler built with this activity.
 */
package com.valrora.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.valrora.Application.ExamApplication;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FindPassword extends Activity {

	String findText, recommendText;
	EditText emailInput;
	private TextView titleView;
	private Button actionButton;
	private ExamApplication app;

	ProgressDialog progressDialog;

	public boolean validateEmail() {
		boolean flag = true;
		String emailStr = emailInput.getText().toString().trim();
		Pattern pattern = Pattern
				.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");
		Matcher matcher = pattern.matcher(emailStr);
		if (!matcher.matches()) {
			Toast.makeText(FindPassword.this, "您输入的邮箱格式不正确!",
					Toast.LENGTH_LONG).show();
			flag = false;
		}
		return flag;

	}

	public void findPwd(View view) {

		if (!validateEmail())
			return;
		progressDialog = new ProgressDialog(FindPassword.this);
		progressDialog.setMessage("处理中,请稍候...");
		progressDialog.show();

		// The action is chosen by comparing the button label, so the texts set in onCreate and
		// checked here must stay identical.
		if (validateEmail() && actionButton.getText().toString().equals("找回密码")) {
			new Thread(new PasswordRecoveryTask(this)).start();
		} else if (validateEmail()
				&& actionButton.getText().toString().equals("推荐好友")) {
			Log.v("LM2", ".....推荐好友");
			new Thread(new ShareTask(this)).start();
		}

	}

	Handler resultHandler = new FindPasswordHandler(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.findpwd);
		titleView = (TextView) findViewById(R.id.tv_title);
		actionButton = (Button) findViewById(R.id.btn_zhaohuimima);
		emailInput = (EditText) findViewById(R.id.et_findPwdEmail);
		app = (ExamApplication) getApplication();// 獲取共享的對象

		Intent intent = getIntent();
		// Defaults to 0 when the extra is absent, which keeps the layout's own labels.
		int intExtra = intent.getIntExtra("recommend", 0);

		if (intExtra == 1) {
			titleView.setText("推荐好友");
			actionButton.setText("推荐好友");

		}

	}

	@Override
	protected void onResume() {
		Log.v("LM", "onResume");
		super.onResume();
		Log.v("LM", "onResume");
		ExamApplication app = (ExamApplication) getApplication();// 獲取共享的對象
		int backgroundRes = app.getBackgroundRes();
		// backgroundRes is used directly as a drawable resource id.
		getWindow().setBackgroundDrawableResource(backgroundRes);
	}

}
