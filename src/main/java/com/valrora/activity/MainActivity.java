/*
 * Home screen showing one gallery card per cached project; a tap opens that project's grid.
 * onCreate starts NetService, restores the vip level for remembered users and decodes each
 * project's image from the local save path. It then starts AdLoader on a worker thread, schedules
 * DelayedStartTask after 300 ms and unzips my.zip into the save path's mytext folder. The buttons
 * route to the login, registration, password, color and logout screens. The back key first closes
 * the settings panel and only then asks through ExitDialogListener whether to quit.
 */
package com.valrora.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.valrora.Application.ExamApplication;
import com.valrora.Service.NetService;
import com.valrora.adapter.GalleryAdapter;
import com.valrora.db.DbManager;
import com.valrora.util.ExamUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 首页
 */
public class MainActivity extends Activity implements AdapterView.OnItemClickListener {
	private MyGallery gallery;
	private DbManager dbHelper;
	private List projects; // 项目表
	private Bitmap[] bitmaps;
	private RelativeLayout mainLayout;
	LinearLayout settingLayout;
	ImageView adImage;
	private ImageView closeImage;
	ExamApplication app;
	String broadcastUrl;
	private Button settingButton1, settingButton2, settingButton3,
			settingButton4;
	private Boolean haveNet;
	Intent startintent;

	/**
	 * Builds a Message carrying only the what code and queues it on handler, the MainHandler built
	 * with this activity.
	 */
	final void notifyHandler(int what) {

		Message msg = new Message();
		msg.what = what;
		handler.sendMessage(msg);

	}

	/**
	 * 修改密码
	 */
	public void alertPwd(View view) {
		Intent intent = new Intent(this, passWordSetting.class);
		startActivity(intent);
	}

	private Handler handler = new MainHandler(this);
	private String deviceId;

	private void startWorker() {
		Thread thread = new Thread(new AdLoader(this));
		thread.start();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		SharedPreferences mSharedPreferences_ExamSystem = getSharedPreferences(
				"ExamSystem", Context.MODE_PRIVATE);// 初始化SharedPreferences

		startintent = new Intent(this, NetService.class);
		startService(startintent); // 开启服务
		app = (ExamApplication) this.getApplication();
		Log.v("LM2", "MyUtils.getSavepath()＝＝＝" + ExamUtils.getSavePath());
		SharedPreferences mSharedPreferences_flag = getSharedPreferences(
				"color", Context.MODE_PRIVATE);// 初始化SharedPreferences
		// For remembered users the stored vip goes to setVipLevel; logging out through exit
		// resets vip to 0.
		Boolean flagLogin = mSharedPreferences_flag.getBoolean("cbIschecked",
				false);
		if (flagLogin) {
			app.setVipLevel(mSharedPreferences_ExamSystem.getInt("vip", 0));

		}
		dbHelper = new DbManager(MainActivity.this);

		projects = dbHelper.query("ProjectTable", null, null, null);

		// One slot per ProjectTable row in query order; onItemClick relies on the same order to
		// map a card back to its row.
		bitmaps = new Bitmap[projects.size()];
		Bitmap imageBitmap = null;
		Log.v("menu", "projectList==" + projects);
		for (int i = 0; i < projects.size(); i++) {

			Map map = (Map) projects.get(i);
			String imageUrl = (String) map.get("project_image_url");
			String projectId = (String) map.get("project_id");
			// Moves the stored path into the save folder: "/mnt/sdcard/img/a.png" loses "/mnt" and
			// becomes "/sdcard/img/a.png", then "/sdcard/" is replaced by getSavePath(), giving
			// getSavePath()+"img/a.png". A null project_image_url throws NullPointerException
			// here.
			imageUrl = imageUrl.replaceAll("/mnt", "");
			imageUrl = imageUrl.replaceAll("/sdcard/", ExamUtils.getSavePath());
			Log.v("menu", "url==" + imageUrl);
			// decodeFile returns null when the file is missing or cannot be decoded, so such a
			// slot reaches GalleryAdapter as null.
			imageBitmap = BitmapFactory.decodeFile(imageUrl);
			Log.v("menu", "imageBitmap==" + imageBitmap);
			bitmaps[i] = imageBitmap;
		}

		GalleryAdapter adapter = new GalleryAdapter(this, bitmaps);
		Log.v("LM", "adapter==" + adapter);
		gallery = (MyGallery) findViewById(R.id.gallery);
		settingLayout = (LinearLayout) findViewById(R.id.ll_setting);
		settingLayout.setVisibility(View.VISIBLE);
		Timer timer = new Timer();
		TimerTask task = new DelayedStartTask(this);
		timer.schedule(task, 300);
		settingButton1 = (Button) findViewById(R.id.bt_settingbutton1);
		settingButton2 = (Button) findViewById(R.id.bt_settingbutton2);
		settingButton3 = (Button) findViewById(R.id.bt_settingbutton3);
		settingButton4 = (Button) findViewById(R.id.bt_settingbutton4);
		adImage = (ImageView) findViewById(R.id.iv_guanggao);
		closeImage = (ImageView) findViewById(R.id.iv_x);
		mainLayout = (RelativeLayout) findViewById(R.id.mainll);

		Log.v("LM", "galleryFlow==" + gallery);
		gallery.setAdapter(adapter);
		// Negative spacing makes neighbouring cards overlap by 50 pixels, and selection 1 starts
		// on the adapter's second item.
		gallery.setSpacing(-50);
		gallery.setSelection(1);
		gallery.setFadingEdgeLength(0);
		gallery.setOnItemClickListener(this);
		Intent intent = getIntent();
		haveNet = intent.getBooleanExtra("isHaveNet", true);
		startWorker();

		try {

			// A failure is only printed, so onCreate carries on without the unzipped files.
			ExamUtils.unzipFile(new File((ExamUtils.getSavePath() + "my.zip")),
					ExamUtils.getSavePath() + "mytext");
		} catch (IOException e) {
			e.printStackTrace();
		}
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		deviceId = tm.getDeviceId();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		 // Folds the gallery position back onto the project list; for example, with 3 projects
		 // position 4 maps to row 1.
		 int num = position % bitmaps.length;
		Map map =(Map) projects.get(num);
		String imageUrl = (String) map.get("project_image_url");
		String projectId = (String) map.get("project_id");
		Intent intent = new Intent(this, GridViewActivity.class);
		intent.putExtra("isHaveNet",haveNet);
		// The project id is sent as the intent flags, so project_id must be a numeric string or
		// Integer.valueOf throws NumberFormatException.
		intent.setFlags(Integer.valueOf(projectId));
	
		Log.v("LM", "arg2...." + (position % bitmaps.length + 1));
		startActivity(intent);

	}

	public void broadCast(View v) {
		// Opens broadcastUrl with ACTION_VIEW only when it holds a non-empty value; until then the
		// tap does nothing.
		if (broadcastUrl != null && !broadcastUrl.equals("")) {
			Uri my_url1 = Uri.parse(broadcastUrl);
			Intent intent_url1 = new Intent(Intent.ACTION_VIEW, my_url1);
			startActivity(intent_url1);
		}
	}

	public void close(View v) {

		if (adImage.getVisibility() == View.VISIBLE) {
			adImage.setVisibility(View.GONE);
			closeImage.setVisibility(View.GONE);
		}
	}

	/**
	 * 退出帐号
	 * 
	 * @param v
	 */
	public void exit(View v) {
		Intent intent = new Intent(this, LoginOrRegist.class);
		// recommend 2 makes LoginOrRegist blank the cached password and reset vip to 0, so the
		// next login goes online.
		intent.putExtra("recommend", 2);
		startActivity(intent);
		finish();
	}

	/**
	 * 颜色界面
	 * 
	 * @param v
	 */
	public void colorFace(View v) {
		Intent intent = new Intent(this, SurfaceColor.class);
		startActivity(intent);

	}

	/**
	 * 推荐会员
	 * 
	 * @param v
	 */
	public void recommend(View v) {
		Intent intent1 = new Intent(this, FindPassword.class);
		intent1.putExtra("recommend", 1);
		startActivity(intent1);
	}

	public void login(View v) {
		Intent intent = new Intent(this, LoginOrRegist.class);

		startActivity(intent);
	}

	public void regist(View v) {

		Intent intent = new Intent(this, Regist.class);

		startActivity(intent);
	}

	public void mySetting(View v) {

		if (settingLayout.getVisibility() == View.GONE) {
			settingLayout.setVisibility(View.VISIBLE);

		} else if (settingLayout.getVisibility() == View.VISIBLE) {
			settingLayout.setVisibility(View.GONE);
		}

	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isExit = false;
		// The back key is not passed to super, so it does not finish the activity directly. It
		// hides an open settings panel or shows the quit dialog, and false is returned in both
		// cases.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (settingLayout.getVisibility() == View.VISIBLE) {
				settingLayout.setVisibility(View.GONE);
			} else {
				// 显示确认对话框
				AlertDialog dialog = new AlertDialog.Builder(this)
						.setTitle("退出").setMessage("您确认要退出程序吗？")
						.setPositiveButton("确定", new ExitDialogListener(this))
						.setNegativeButton("取消", null).create();
				dialog.show();
			}
		} else {
			isExit = super.onKeyDown(keyCode, event);
		}

		return isExit;
	}

	@Override
	protected void onResume() {
		Log.v("LM", "onResume");
		super.onResume();
		ExamApplication	mApplication = (ExamApplication) getApplication();		
		// The background resource kept by the application is reapplied on each resume, so a change
		// made elsewhere (Logo resets it to gray) shows when returning here.
		getWindow().setBackgroundDrawableResource(mApplication.getBackgroundRes());
		getIntent().getBooleanExtra("exit", false);
	}

}
