/*
 * Worker job that posts one finished paper's report to the server. The report holds project,
 * subject and paper ids, book name, maximum score and wrong question numbers, all read through the
 * SubmitClickListener's activity. The payload is wrapped with act "count" and the stored md5,
 * encrypted, and sent as "req". On res "1", the returned ranking entries are only logged; nothing
 * is written back.
 */
package com.valrora.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.valrora.request.HttpHelper;
import com.valrora.json.JsonParser;
import com.valrora.net.Request;
import com.valrora.util.ExamUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能说明：上传答题结果
 */
class ReportUploadTask implements Runnable
{
	final SubmitClickListener listener;

	ReportUploadTask(SubmitClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() 
	{
		Request request = new Request("http://203.0.113.7/content/interface/", "post");//网络请求
		JSONObject json = new JSONObject();
		SharedPreferences sp = this.listener.activity.getSharedPreferences("ExamSystem", Context.MODE_PRIVATE);
		// A missing md5 falls back to an empty string, so the key is always present in the
		// payload.
		String myMd5 = sp.getString("md5", "");//得到用户唯一身份的MD5
		
		JSONArray array = new JSONArray();
		JSONObject childObject = new JSONObject();
		try 
		{
			childObject.put("pid", this.listener.activity.app.getProjectId());//添加指定项目id
			childObject.put("sid", this.listener.activity.app.getSubjectId());//添加指定科目id
			childObject.put("id", this.listener.activity.currentQuestion.get("id"));//添加指定试题id
			childObject.put("name", this.listener.activity.app.getBookName());//添加指定项目名
			childObject.put("points", this.listener.activity.app.getMaxScore());//添加指定试题总分数
			childObject.put("err", this.listener.activity.wrongNos);//添加指定答题错误的题号
		
			// The report array carries a single entry per upload.
			array.put(childObject);
			json.put("act", "count");//添加指定的判断是哪里来的标识
			json.put("md5",myMd5);//添加指定的用户身份的Md5
			json.put("report", array);//添加答题结果
			
			String str = ExamUtils.encryptDes(json.toString(), "CHANGEME");//加密上传的数据
			
			
			Log.v("LM2", "答题结果json.toString()＝＝"+array.toString());
			
			request.addParam("req", str);//添加此次请求的内容
			JSONObject responseJson = JsonParser.parse(HttpHelper.sendRequest(request, this.listener.activity));
			// A missing "res" throws JSONException and skips the ranking loop.
			String res = responseJson.getString("res");//上传成功标记
			
			if(res.equals("1")){
				JSONArray displayArr = responseJson.getJSONArray("report");
				// Each returned entry must have "posi" and "all". A missing key throws and ends
				// the loop.
				for(int i =0; i < displayArr.length();i++){
					JSONObject displayObject = displayArr.getJSONObject(i);
					String posi =displayObject.getString("posi");
					String all =displayObject.getString("all");
					Log.v("LM2", "koshi排名和参加考试的人数＝＝"+posi+"..."+all);
				}
			}
			Log.v("sql", "答题结果上传服务器＝＝"+responseJson);
			
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
}
