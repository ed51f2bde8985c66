/*
 * Fetches an advertisement description on a background thread and shows its picture in the main
 * activity's ad image view. The request sends a JSON object with act and ver, passed through
 * ExamUtils.encryptDes as the req parameter. A reply whose res is "1" supplies pic and lnk. The
 * link is stored in the activity's broadcastUrl and the picture is downloaded to the ad folder.
 * The bitmap, or the bundled ad drawable if the download throws, is then posted to the view.
 */
package com.valrora.activity;

import android.graphics.Bitmap;
import android.util.Log;

import com.valrora.json.JsonParser;
import com.valrora.net.Request;
import com.valrora.request.HttpHelper;
import com.valrora.util.ExamUtils;

import org.json.JSONException;
import org.json.JSONObject;

// 开启子线程加载广告
class AdLoader implements Runnable {

	final MainActivity activity;

	AdLoader(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// 获取广告信息
		Request request = new Request(
				"http://203.0.113.77/content/interface/", "post");
		JSONObject jsReq = new JSONObject();
		// A JSONException here is only printed, so the request still goes out with whatever fields
		// were added.
		try {
			jsReq.put("act", "get_ad");
			jsReq.put("ver", "0");
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		try {
			request.addParam("req",
					ExamUtils.encryptDes(jsReq.toString(), "CHANGEME"));
			String respond = HttpHelper.sendRequest(request, activity);
			JSONObject root = JsonParser.parse(respond);
			String res = root.getString("res");
			Log.v("TAG2", "广告＝＝＝" + res + "....jsonObject==" + root);
			if (res.equals("1")) {
				String imageUrl = root.getString("pic");
				// The link is stored before the picture is fetched, so it stays set on the
				// activity even when the download fails.
				activity.broadcastUrl = root.getString("lnk");
				Log.v("TAG2", "pic＝＝＝" + imageUrl + "....link===" + activity.broadcastUrl);
				if (!imageUrl.equals("") || !activity.broadcastUrl.equals("")) {
					try {
						// The saved file name is the two characters before the last four. For
						// ".../ad01.jpg" that is "01", giving "01.jpg". A URL shorter than six
						// characters throws here and ends in the drawable fallback below.
						final Bitmap bitMap = ExamUtils.downloadImage(imageUrl, activity, ExamUtils.getSavePath() + "examapp/guanggao",imageUrl.substring(imageUrl.length()-6,imageUrl.length()-4)+".jpg");
						String imageName = imageUrl.substring(imageUrl.length()-6,imageUrl.length()-4);
						Log.v("TAG2", "bitMap＝＝＝" + bitMap + "....imageName==" + imageName);
						// views may only be touched on the UI thread
						activity.adImage.post(new Runnable() {
							public void run() {
								activity.adImage.setImageBitmap(bitMap);
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
						activity.adImage.post(new Runnable() {
							public void run() {
								activity.adImage.setBackgroundResource(R.drawable.guanggao);
							}
						});
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
