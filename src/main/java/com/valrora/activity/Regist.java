/*
 * Registers a user. The regist button handler checks the e-mail, the phone number and the password
 * confirmation in that order and stops with a toast at the first failure. Otherwise it shows a
 * progress dialog and runs RegisterTask on a new thread. The device id is read once in onCreate,
 * and RegisterTask and RegistHandler both receive this activity, whose package-visible fields
 * include deviceId, progressDialog and statusText.
 */
package com.valrora.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.valrora.Application.ExamApplication;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Regist extends Activity {
    EditText emailEdit;
    EditText phoneEdit;
    EditText passwordEdit;
    private EditText passwordConfirmEdit;
    private Button registButton;
    private ExamApplication application;
    public static boolean isPhoneValid(String phoneNumber) {
	boolean isValid = false;
	// A null number makes the matcher throw; the catch turns that into false.
	try {
	    // Accepts exactly 11 digits starting with 13, 15 or 18: 13812345678 passes, while
	    // 17012345678 and 1381234567 fail.
	    String expression = "^((13[0-9])|(15[0-9])|(18[0-9]))\\d{8}$";// 手机的

	    CharSequence inputStr = phoneNumber;

	    Pattern pattern = Pattern.compile(expression);

	    Matcher matcher = pattern.matcher(inputStr);
	    if (matcher.matches()) {

	        isValid = true;

	    }

	} catch (Exception e) {

	}

	return isValid;
    }

    /**
     * 验证邮箱格式
     */
    public static boolean isEmailValid(String emailStr) {

	// Check 1.@
	int atIndex = emailStr.indexOf("@");
	// The first @ may not be the first or last character, so the user part and the domain are both
	// non-empty.
	if (atIndex == -1 || atIndex == 0 || atIndex == emailStr.length() - 1) {

	    return false;
	}
	String[] strs = emailStr.split("@");
	// Extra @ signs produce more than two pieces and are rejected: a@@b.c splits into three.
	if (strs.length != 2) {

	    return false;
	}
	CharSequence user = strs[0];
	for (int n = 0; n < user.length(); n++) {
	    char ch = user.charAt(n);

	    // The user part allows letters, digits and the four characters . _ + -; Character.isLetter
	    // also accepts non-Latin letters.
	    if (!Character.isLetter(ch) && !Character.isDigit(ch) && "._+-".indexOf(ch) < 0) {
		return false;
	    }

	}

	int dotIndex = strs[1].indexOf(".");
	if (dotIndex == -1 || dotIndex == 0 || dotIndex == strs[1].length() - 1) {

	    return false;
	}

	String[] str2 = strs[1].split("\\.");

	for (int k = 0; k < str2.length; k++) {

	    CharSequence each = str2[k];
	    if (each.length() == 0) {
		return false;
	    }
	    for (int kk = 0; kk < each.length(); kk++) {
		char ch = each.charAt(kk);
		if (!Character.isLetter(ch) && !Character.isDigit(ch)) {
		    return false;
		}
	    }

	}

	return true;
    }

    public boolean validateInput() {
	boolean flag = false;
	emailEdit.getText().toString();
	boolean emailValid = isEmailValid(emailEdit.getText().toString().trim());
	if (!emailValid) {
	    Toast.makeText(this, "您输入邮箱格式有误!", Toast.LENGTH_SHORT).show();
	    return flag;
	}
	boolean isPhoneValid = isPhoneValid(phoneEdit.getText().toString()
		.trim());
	if (!isPhoneValid) {
	    Toast.makeText(this, "您输入手机号码格式有误!", Toast.LENGTH_SHORT).show();
	    return flag;
	}
	// Both passwords are trimmed before comparing, so surrounding spaces don't cause a mismatch;
	// two empty fields also match.
	boolean passwordMatch = passwordEdit.getText().toString().trim()
		.equals(passwordConfirmEdit.getText().toString().trim());
	if (!passwordMatch) {
	    Toast.makeText(this, "您输入2次密码不一致!", Toast.LENGTH_SHORT).show();
	    return flag;
	}
	flag = true;
	return flag;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.regist);
	registButton = (Button) findViewById(R.id.btn_regist);

	emailEdit = (EditText) findViewById(R.id.et_findPwdEmail);
	phoneEdit = (EditText) findViewById(R.id.et_phoneNumber);
	passwordEdit = (EditText) findViewById(R.id.et_mima);
	passwordConfirmEdit = (EditText) findViewById(R.id.et_mima2);
	application=(ExamApplication) this.getApplication();
    TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);

      // Reading the device id needs the READ_PHONE_STATE permission; the value is kept in
      // deviceId.
      deviceId = telephonyManager.getDeviceId();
    }

    @Override
    protected void onResume() {
	Log.v("LM", "onResume");
	super.onResume();
	Log.v("LM", "onResume");
	ExamApplication app = (ExamApplication) getApplication();
	getWindow().setBackgroundDrawableResource(app.getBackgroundRes());
    };

    ProgressDialog progressDialog;
    String statusText;
    Handler registHandler = new RegistHandler(this);
    String deviceId;

    public void regist(View view) {

	// When validation fails only the toast appears; the dialog and the worker thread start only
	// for valid input.
	if (validateInput()) {

	    progressDialog = new ProgressDialog(this);
	    progressDialog.setMessage("处理中,请稍候...");
	    progressDialog.show();

	    // RegisterTask runs on its own thread, leaving the UI thread free while the dialog shows.
	    new Thread(new RegisterTask(this)).start();

	}

    }

}
