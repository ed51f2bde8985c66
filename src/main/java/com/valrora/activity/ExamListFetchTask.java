/*
 * Fetches the exam list for SubjectDownload's project, subject, type, VIP mode and md5 from the
 * content server, and appends one map per exam to activity.items. The request fields form a JSON
 * object that ExamUtils encrypts and sends as the single parameter "req". The reply must carry res
 * "1" and an "exam" array. The task does network I/O, so it has to run off the UI thread, and it
 * never calls notifyDataSetChanged; a later UI-thread step such as SubjectDownloadReloadTask must
 * redraw the list. Failures are only printed.
 */
package com.valrora.activity;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import com.valrora.json.JsonParser;
import com.valrora.net.Request;
import com.valrora.request.HttpHelper;
import com.valrora.util.ExamUtils;

class ExamListFetchTask implements Runnable {
   final SubjectDownload activity;

   ExamListFetchTask(SubjectDownload activity) {
      this.activity = activity;
   }

   public void run() {
      try {
         Request request = new Request("http://203.0.113.10/content/interface/", "post");
         JSONObject params = new JSONObject();
         params.put("act", "examlist");
         params.put("pid", this.activity.projectId);
         params.put("sid", this.activity.subjectId);
         params.put("type", this.activity.subjectType);
         params.put("vip", this.activity.examApplication.getVipMode());
         Log.v("LM2", "myType==" + this.activity.subjectType);
         params.put("md5", this.activity.md5);
         Log.v("LM", "myMd5 set");
         // The server gets every field only through this one encrypted "req" value.
         request.addParam("req", ExamUtils.encryptDes(params.toString(), "CHANGEME"));

         try {
            String response = HttpHelper.sendRequest(request, this.activity);
            Log.i("menu", "current。。。。。" + response + "....." + this.activity.projectId + "....." + this.activity.subjectId);
            JSONObject jsonObject = JsonParser.parse(response);
            String res = jsonObject.getString("res");
            Log.i("menu", "结果＝" + res);
            // Any res other than "1" leaves items unchanged and tells the user nothing.
            if("1".equals(res)) {
               JSONArray jsonArray = jsonObject.getJSONArray("exam");

               for(int i = 0; i < jsonArray.length(); ++i) {
                  JSONObject exam = jsonArray.getJSONObject(i);
                  Log.i("menu", "题id=" + exam.getString("id") + "  name=" + exam.getString("name") + "  ver=" + exam.getString("ver") + "  url=" + exam.getString("url"));
                  // getString throws if name, url, size, id or ver is missing. That ends the loop
                  // at that entry, while maps added earlier stay in items.
                  Map map = new HashMap();
                  map.put("name", exam.getString("name"));
                  map.put("url", exam.getString("url"));
                  map.put("size", exam.getString("size"));
                  map.put("id", exam.getString("id"));
                  map.put("ver", exam.getString("ver"));
                  // New maps are added to the existing list, so a second run without clearing
                  // items lists every exam twice.
                  this.activity.items.add(map);
               }

               // Hands over the same list object, so the adapter and the activity share one list.
               this.activity.adapter.setItems(this.activity.items);
               Log.v("LM2", "myList.size()==" + this.activity.items.size());
            }
         } catch (Exception e) {
            e.printStackTrace();
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }
}
