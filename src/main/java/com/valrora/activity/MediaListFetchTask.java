/*
 * Fetches the video material list for the application's current project and subject, with type "5"
 * and cid "0". It appends one map per entry (name, id, ver, prv) to activity.items and passes that
 * list to the adapter. The request uses the same encrypted "req" parameter as the other fetch
 * tasks. The task does network I/O, so it runs off the UI thread, and redrawing is left to a
 * UI-thread step such as MediaCategoryReloadTask. Errors are only printed.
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

class MediaListFetchTask implements Runnable {
   final MediaCategroyActivity2 activity;

   MediaListFetchTask(MediaCategroyActivity2 activity) {
      this.activity = activity;
   }

   public void run() {
      try {
         Request request = new Request("http://203.0.113.10/content/interface/", "post");
         JSONObject params = new JSONObject();
         params.put("act", "materiallist");
         params.put("pid", this.activity.application.getProjectId());
         params.put("sid", this.activity.application.getSubjectId());
         params.put("type", "5");
         params.put("cid", "0");
         request.addParam("req", ExamUtils.encryptDes(params.toString(), "CHANGEME"));

         try {
            String response = HttpHelper.sendRequest(request, this.activity);
            JSONObject jsonObject = JsonParser.parse(response);
            String res = jsonObject.getString("res");
            Log.i("menu", "结果＝" + res);
            // The materials come back under the key "exam", just as in the exam list reply.
            if("1".equals(res)) {
               JSONArray jsonArray = jsonObject.getJSONArray("exam");

               for(int i = 0; i < jsonArray.length(); ++i) {
                  JSONObject temp = jsonArray.getJSONObject(i);
                  Log.i("menu", "视频id=" + temp.getString("id") + "  name=" + temp.getString("name") + "  prv=" + temp.getString("prv") + "  ver=" + temp.getString("ver"));
                  Map map = new HashMap();
                  map.put("name", temp.getString("name"));
                  map.put("id", temp.getString("id"));
                  map.put("ver", temp.getString("ver"));
                  // prv is later passed by ThumbnailLoadTask to ExamUtils.downloadImage as the
                  // image source.
                  map.put("prv", temp.getString("prv"));
                  // Maps are added to the existing list; a repeated run without clearing items
                  // shows each entry twice.
                  this.activity.items.add(map);
               }

               this.activity.adapter.setItems(this.activity.items);
               Log.v("LM2", "medialei.size()==" + this.activity.items.size());
            }
         } catch (Exception e) {
            e.printStackTrace();
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }
}
