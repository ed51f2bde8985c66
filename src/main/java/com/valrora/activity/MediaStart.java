/*
 * Plays the video whose address arrives in the mediaUrl intent extra in a VideoView with a
 * standard MediaController, starting playback as soon as the view is set up.
 */
package com.valrora.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.MediaController;
import android.widget.VideoView;

public class MediaStart extends Activity implements
	MediaPlayer.OnCompletionListener {
    @Override
    public void onCompletion(MediaPlayer mp) {

    }

    private VideoView videoView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.media_start);
	Intent intent = this.getIntent();
	String mediaUrl = intent.getStringExtra("mediaUrl");
	Log.v("LM2", "视频路径地址＝＝＝" + mediaUrl);
	videoView = (VideoView) findViewById(R.id.videoView);
	// Playback depends on the caller passing mediaUrl; its text is parsed into a URI unchanged.
	videoView.setVideoURI(Uri.parse(mediaUrl));
	MediaController mediaController = new MediaController(this);
	videoView.setMediaController(mediaController);
	videoView.start();

    }

}
