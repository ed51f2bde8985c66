/*
 * Shows a book in a WebView, either by loading a local file directly or by building an HTML page
 * from a list of image names resolved against the book's folder on storage. A loading overlay
 * covers the view while it opens, and a message with what 1 is sent to ReadBookHandler three
 * seconds after creation. Touches on the scroll view are observed but never consumed.
 */
package com.valrora.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valrora.Application.ExamApplication;
import com.valrora.util.ExamUtils;

public class ReadBookActivity extends Activity implements View.OnTouchListener {
    private RelativeLayout rootLayout;
    private WebView webView;
    private View loadingView;
    private TextView bookNameView;
    private ExamApplication application;
    private String[] urls;
   private ScrollView scrollView;
    private Handler handler = new ReadBookHandler(this);

    /**
     * Each name becomes one img tag followed by a line break, so [a.jpg, b.jpg] yields two stacked
     * images; names are inserted as given, relative to the base URL set in onCreate.
     */
    private String buildHtml(String[] urls) {
	StringBuffer sb = new StringBuffer(
		"<html><meta content=\"text/html; charset=UTF-8\" http-equiv=\"content-type\" /><head></head><body>");
	for (int i = 0; i < urls.length; i++) {
	    sb.append("<img src=\"").append(urls[i]).append("\"/>").append("</br>");

	}
	sb.append("</body></html>");
	return sb.toString();
    }

    public void showLoading() {
	// Removing an existing overlay first keeps only one attached.
	if (loadingView != null) {
	    rootLayout.removeView(loadingView);
	}
	loadingView = getLayoutInflater()
		.inflate(R.layout.loading_dialog, null);
	RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
		RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
	rootLayout.addView(loadingView, lp);
	loadingView.requestFocus();
    }

    public void hideLoading() {
	if (loadingView != null) {
	    rootLayout.removeView(loadingView);
	    loadingView = null;
	}
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	this.setContentView(R.layout.read_book);
	application = (ExamApplication) this.getApplication();
	webView = (WebView) findViewById(R.id.webview);
	webView.setBackgroundColor(Color.parseColor("#faebd7"));

	rootLayout = (RelativeLayout) findViewById(R.id.rl_media);
	bookNameView = (TextView) findViewById(R.id.book_name);
	scrollView=(ScrollView)findViewById(R.id.sv_read);
	scrollView.setOnTouchListener(this);

	this.showLoading();
	WebSettings webSettings = webView.getSettings();
	webSettings.setBuiltInZoomControls(true);
	webSettings.setJavaScriptEnabled(true);
	Intent intent = this.getIntent();
	 String url= intent.getStringExtra("url");
	
	String bookName = intent.getStringExtra("bookName");
	String bookId = intent.getStringExtra("bookId");
	bookNameView.setText(bookName);
	
	
	Log.v("menu", "readbookurl===" + url);

	// A missing isZip extra counts as true, so the url extra is then treated as a local file path
	// and the pipe-separated branch is not taken.
	if (intent.getBooleanExtra("isZip", true)) {

	    webView.loadUrl("file://" + url);
	} else {
	    // split takes a regular expression, so the pipe is escaped; "p1.jpg|p2.jpg" gives two
	    // names.
	    urls = url.split("\\|");
	    
	    Log.v("menu", "urls===" + urls);
	    String htmlCode = buildHtml(urls);
	    // The base URL points at the book's folder under the save path, built from the project,
	    // subject, category and book ids, so relative image names resolve to files there.
	    webView.loadDataWithBaseURL("file://" + ExamUtils.getSavePath()
		    + "venci/" + application.getProjectId() + "/"
		    + application.getSubjectId() + "/"
		    + application.getCategoryId() + "/" + bookId + "/",

		    htmlCode, "text/html", "utf-8", null);
	}
	
	
	// Sent with a 3000 ms delay, so whatever the handler does for message 1 happens three seconds
	// after onCreate, whether or not the page has finished loading.
	Message msg = handler.obtainMessage(1);
	handler.sendMessageDelayed(msg, 3000);

    }

    @Override
    protected void onPause() {
	super.onPause();
    }

    @Override
    protected void onResume() {
	super.onResume();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
	
	// Returning false leaves the event to the ScrollView, so scrolling keeps working.
	return false;
    }

}
