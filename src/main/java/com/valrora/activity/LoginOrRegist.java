/*
 * Login screen. checkAccount first checks the account's email format; doLogin then compares the
 * entered account with the one cached in the "ExamSystem" preferences, or hands the check to
 * LoginTask on a background thread when that cache is incomplete. login runs these two steps in
 * that order and records the account and the remember box in the "color" preferences only when
 * both pass. Intent extras set the starting state: "recommend" 2 (sent by MainActivity.exit)
 * prefills the last account and wipes the cached password and vip level. "isHaveNet" is forwarded
 * to MainActivity after a local success.
 */
package com.valrora.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.valrora.Application.ExamApplication;

/**
 * 登录
 */
public class LoginOrRegist extends Activity implements CompoundButton.OnCheckedChangeListener {
	private Button loginButton;
	private Button registButton;
	EditText accountField;
	EditText passwordField;
	CheckBox rememberCheck;
	private SharedPreferences prefs;
	String  deviceId;
	
	
	boolean haveNet =false;
	ExamApplication app ;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		prefs = getSharedPreferences("color", Context.MODE_PRIVATE);
		app = (ExamApplication) this.getApplication();
		accountField = (EditText) findViewById(R.id.et_zhanghao);
		passwordField = (EditText) findViewById(R.id.et_mima);
		loginButton = (Button) this.findViewById(R.id.btn_login);
		registButton = (Button) this.findViewById(R.id.btn_regist);
		rememberCheck = (CheckBox) this.findViewById(R.id.cb_remeberPwd);
		rememberCheck.setButtonDrawable(R.drawable.cb);
		
	
		rememberCheck.setOnCheckedChangeListener(this);
		Intent it = getIntent();
		int sign  = it.getIntExtra("recommend", 1);
		// A logout from MainActivity.exit blanks the stored password, so the next doLogin finds an
		// incomplete cache and goes online. The vip level is zeroed both on disk and in the
		// application.
		if(sign==2){
			String mail = prefs.getString("mail", null);
			accountField.setText(mail);
			SharedPreferences sp = getSharedPreferences("ExamSystem", Context.MODE_PRIVATE);
			Editor edt = sp.edit();
			edt.putString("pwd","");
			edt.putInt("vip", 0);
			app.setVipLevel(0);
			edt.commit();
		}
		
		haveNet = it.getBooleanExtra("isHaveNet", true);
		int flag = it.getFlags();
		// getFlags compares the whole flag word, so this prefill happens only when the launching
		// intent carries exactly the value 1.
		if(flag==1){
			String mail = prefs.getString("mail", null);
			accountField.setText(mail);
		}
		
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		deviceId = tm.getDeviceId();
		
	}


	Handler handler = new LoginHandler(this);

		
       
	/**
	 * 验证邮箱
	 */
	public static boolean isValidEmail(String email) {
		int atIdx = email.indexOf("@");
		if (atIdx == -1 || atIdx == 0 || atIdx == email.length() - 1)
			return false;

		// 拆分邮箱名和域名
		String[] parts = email.split("@");
		if (parts.length != 2)
			return false;

		// 检查邮箱用户名
		String user = parts[0];
		for (int i = 0; i < user.length(); i++) {
			char c = user.charAt(i);
			if (! (Character.isLetter(c) || Character.isDigit(c) || "._+-".indexOf(c) >= 0))
				return false;
		}

		// 检查域名
		int dotIdx = parts[1].indexOf(".");
		// The domain's first dot may be neither its first nor its last character, so "mail.com"
		// (dot at 4) passes while "com" and ".com" fail.
		if (dotIdx == -1 || dotIdx == 0 || dotIdx == parts[1].length() - 1)
			return false;

		String[] domains = parts[1].split("\\.");
		for (int i = 0; i < domains.length; i++) {
			String domain = domains[i];
			// Consecutive dots leave an empty label, e.g. "mail..com" splits into "mail", "",
			// "com" and is rejected here. Every label must then be letters or digits only, so a
			// hyphen fails.
			if (domain.length() == 0)
				return false;
			for (int j = 0; j < domain.length(); j++) {
				char c = domain.charAt(j);
				if (! (Character.isLetter(c) || Character.isDigit(c)))
					return false;
			}
		}

		return true;
	}
/**
 * 验证帐号
 * @return
 */
	public boolean  checkAccount(){
		String mail = accountField.getText().toString();
		String etmail = accountField.getText().toString().trim();
		if(!isValidEmail(etmail)){
			   Toast.makeText(this,"您输入帐号格式有误!", Toast.LENGTH_SHORT).show();
			   return false;
		}
		return true;
		
	}
		/**
		 *
		 * 登录
		 */
		public boolean doLogin() {
			String name;
		    SharedPreferences mSharedPreferences_ExamSystem = getSharedPreferences("ExamSystem", Context.MODE_PRIVATE);//初始化SharedPreferences
			String mail = mSharedPreferences_ExamSystem.getString("email", "");//查询数据
		    String pwd= mSharedPreferences_ExamSystem.getString("pwd", "");
		    String MD5="";
			MD5 = mSharedPreferences_ExamSystem.getString("md5", "");//查询数据
			Log.v("LM3","登陆时本地的md5=="+MD5+"   邮箱＝＝"+mail);
			
			// When any of md5, email or pwd is empty there is nothing to compare locally. The
			// check is handed to LoginTask on a new thread together with the dialog, and true
			// comes back without waiting for its result.
			if("".equals(MD5)||MD5.equals(null)||mail.equals("")||pwd.equals("")){
				
				ProgressDialog pd = new ProgressDialog(this);
				pd.setMessage("联网登录中...");
				pd.show();
				// 开启子线程，联网登录
				Thread th = new Thread(new LoginTask(this, pd));
				th.start();
				return true;
			}
			View v = null;
			name = accountField.getText().toString();
			
			name.trim();
			
			// An empty field only shakes; nothing returns there. Past the online branch both
			// cached values are non-empty, so the mismatch checks below reject an empty account or
			// password.
			String pass = passwordField.getText().toString();
			// 帐号密码均不能为空，并且动画提示用户
			if (name.trim().length() == 0) {
				Animation animation = AnimationUtils.loadAnimation(this, R.anim.animlayout);
				accountField.startAnimation(animation);
				v = accountField;
			}else if (pass.trim().length() == 0) {
				Animation animation = AnimationUtils.loadAnimation(this, R.anim.animlayout);
				passwordField.startAnimation(animation);
				v = passwordField;
			}
			
			// 开始验证
			String alert = null;
			
			Log.v("LM","name===="+name+"....mail=="+mail);
			// The untrimmed account text must equal the cached email exactly, and the password
			// must equal the cached pwd exactly. The first mismatch decides the toast, and the
			// field it names gets focus.
			if (!name.equals(mail)) {
				alert = "您输入帐号有误!";
				v = accountField;
			}else if (!passwordField.getText().toString().equals(pwd)) {
				alert = "您输入密码有误!";
				v = passwordField;
			}
			if (alert != null) {
				Toast.makeText(this, alert, Toast.LENGTH_SHORT).show();
				if (null != v) v.requestFocus();
				return false;
			}
			
			SharedPreferences mSharedPreferences_flag = getSharedPreferences("color",Context.MODE_PRIVATE);//初始化SharedPreferences
			Editor flagEditor = mSharedPreferences_flag.edit();
			flagEditor.putBoolean("isLogin", false);
			flagEditor.commit();
	         
			// 验证通过
			Intent intent = new Intent(this,MainActivity.class);
			// Only a local match gets here: MainActivity receives the network state from the
			// launching intent, and finish removes this screen so back does not return to it.
			intent.putExtra("isHaveNet", haveNet);
			startActivity(intent);
			finish();
			
			Toast.makeText(this, "登录成功！", Toast.LENGTH_SHORT).show();
			
			return true;
		}

		/**
		 * 快速注册
		 */
  public void regist(View v) {
	  Intent intent = new Intent(this,Regist.class);
	  startActivity(intent);
  }

	/**
	 * 找回密码
	 */
  public void findPassWord(View v) {
	  Intent intent = new Intent(this,FindPassword.class);
	  startActivity(intent);
  }
  
  /**
   * 主页
   */
  public void zhuYe(View v){
	//清除接在其他Activity顶部的本Activity
		Intent intent = new Intent(this,MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("exit", true);
		startActivity(intent);
		finish();
  }
  
	/**
	 * 登录
	 */
  public void login(View v) {
	// The preferences are written only when doLogin accepts the login (online, before the server
	// answers; LoginHandler clears the flag if it then fails). Logo and MainActivity read cbIschecked
	// to treat the user as logged in.
	if(checkAccount() && doLogin()){
		Editor editor = prefs.edit();
		if(rememberCheck.isChecked()){
			editor.putBoolean("cbIschecked", true);
		}else {
			editor.putBoolean("cbIschecked", false);
		}
		// The raw, untrimmed account text is saved; onCreate reads it back into the account field
		// after a logout or when launched with flags 1.
		editor.putString("mail", accountField.getText().toString());
		editor.commit();
	}
  }

  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
  	if(buttonView.isChecked()){
  		rememberCheck.setButtonDrawable(R.drawable.cbafter);
  		Toast.makeText(this, "已记住密码！", Toast.LENGTH_SHORT).show();
  	}else {
  		rememberCheck.setButtonDrawable(R.drawable.cb);
  		Toast.makeText(this, "未记住密码！", Toast.LENGTH_SHORT).show();
  	}
  }

}
