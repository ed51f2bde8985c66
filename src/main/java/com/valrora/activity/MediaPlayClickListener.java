/*
 * Click handler for a video thumbnail. It opens MediaStart from the adapter's activity and passes
 * the video's URL as the mediaUrl extra.
 */
package com.valrora.activity;

import android.content.Intent;
import android.util.Log;
import android.view.View;

class MediaPlayClickListener implements View.OnClickListener{
	final MediaGridAdapter adapter;
	private final String url;
	
	MediaPlayClickListener(MediaGridAdapter adapter,String url){
		this.adapter = adapter;
		this.url = url;
	}
	
	@Override
	public void onClick(View v) {
		// 跳转到播放界面
		Intent intent = new Intent(adapter.activity,
				MediaStart.class);
		Log.v("TAG2", "视频播放的url==" + url);
		intent.putExtra("mediaUrl", url);
		adapter.activity.startActivity(intent);
	}

}
