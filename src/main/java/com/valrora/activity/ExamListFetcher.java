/*
 * Asks the content server for the exam list of the application's current project, subject and
 * category, and copies each returned entry into the activity's item list. The request fields go
 * into a JSON object, which is DES-encrypted with ExamUtils and posted as the single "req"
 * parameter. The list is only filled when the reply's "res" is "1", and the adapter is then handed
 * the activity's list.
 */
package com.valrora.activity;

import android.util.Log;

import com.valrora.json.JsonParser;
import com.valrora.net.Request;
import com.valrora.request.HttpHelper;
import com.valrora.util.ExamUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

class ExamListFetcher implements Runnable{
	
	final LoadMediaActivity activity;

	ExamListFetcher(LoadMediaActivity activity){
		this.activity = activity;
	}

	public void run() {
		try {
			// The type value "5" and the activity's md5 are sent as-is with the ids taken from the
			// application.
			Request req = new Request("http://203.0.113.10/content/interface/","post");
			JSONObject jo=new JSONObject();
			jo.put("act","examlist");
			jo.put("pid",activity.app.getProjectId());
			jo.put("sid",activity.app.getSubjectId());
			jo.put("cid",activity.app.getCategoryId());
			jo.put("type","5");
			jo.put("md5",activity.md5);
			req.addParam("req", ExamUtils.encryptDes(jo.toString(), "CHANGEME"));
			try{
				JSONObject rjo=JsonParser.parse(HttpHelper.sendRequest(req,activity));
				String rc=rjo.getString("res");
				Log.i("menu","结果＝"+rc);
				// Any other result code leaves the item list and adapter untouched.
				if("1".equals(rc)){
					JSONArray ja=rjo.getJSONArray("exam");
					for(int i=0; i<ja.length(); i++){
						// getString throws JSONException on a missing key, so a bad entry stops
						// the loop and the entries before it stay in the list.
						JSONObject jo1=ja.getJSONObject(i);
						Log.i("menu", "视频id="+jo1.getString("id")+"  name="+jo1.getString("name")+"  prv="+jo1.getString("prv")+"  "+"ver="+jo1.getString("ver"));
						Map item = new HashMap();
						item.put("name", jo1.getString("name"));
						item.put("id", jo1.getString("id"));
						item.put("prv", jo1.getString("prv"));
						item.put("ver", jo1.getString("ver"));
						item.put("size", jo1.getString("size"));
						item.put("url", jo1.getString("url"));
						Log.v("LM2","lililililili");
						// Entries are appended to whatever activity.items already holds, because
						// it is not cleared here.
						activity.items.add(item);
						Log.v("LM2","mediabiao.size()=="+activity.items.size());
					}
					//加到适配器
					activity.adapter.setItems(activity.items);
					Log.v("LM2","mediabiao.size()=="+activity.items.size());
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}
}
