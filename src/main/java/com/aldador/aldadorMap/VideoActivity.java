/*
 * Plays a local file named by the "strPath" extra inside a WebView. onCreate reads the extra and
 * finishes at once if the intent has no extras. It then builds the title bar, creates the WebView,
 * loads the file path and makes the WebView the whole content view. When the page finishes
 * loading, seekTo injects a script that moves the first video element to the start and plays it.
 * onDestroy stops and destroys the WebView.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.aldador.aldadorLib.StrUtil;

import java.util.ArrayList;

public class VideoActivity extends BaseActivity implements View.OnClickListener{
	public String videoPath;
	TitleBar titleBar;	
	TextView titleText;
	ArrayList items = new ArrayList();
	ListHelper helper=null;
	WebView webView;

	void initViews(){
		ViewUtil.setText(titleBar.titleLabel,StrUtil.getText("\u6807\u9898"));
		ViewUtil.setText(titleBar.rightButton,StrUtil.getText("\u786e\u5b9a"));
		ViewUtil.setText(titleText,"");
	}
	/**
	 * Returns false when the intent has no extras; a missing key leaves videoPath null.
	 */
	boolean initBundleData(){
		Bundle bundle=this.getIntent().getExtras();
		if(bundle == null){
			LogUtil.log(this, "InitBundleData bundle == null");
			return false;
		}
		videoPath = bundle.getString("strPath");
		return true;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without extras the activity finishes before any view is set.
		if(!initBundleData()){
			finish();
			return;
		}
		setContentView(LayoutRes.VIDEO_LAYOUT);
		titleBar = new TitleBar(this);
		titleText=findViewById(ResourceIds.TITLE_TEXT);
		initViews();
		titleBar.setup(this, true);
		
		webView = new WebView(this);

		webView.setWebChromeClient(new WebChromeClient());
 
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setAllowFileAccess(true);
		// File access is on for the loaded file, but pages from file URLs may not read other file
		// or cross-origin URLs.
		webView.getSettings().setAllowFileAccessFromFileURLs(false);
		webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
	
		// 开启硬件加速
		webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

		// videoPath is appended straight after the file scheme, so it must be an absolute path.
		webView.loadUrl("file://"+videoPath);
		webView.setWebViewClient(new WebViewClient()
		{
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					return super.shouldOverrideUrlLoading(view, url);
				}
				@Override
				public void onPageFinished(WebView view, String url) {
					// The seek runs after loading, so the video element exists when the script
					// looks for it.
					seekTo(0);
					super.onPageFinished(view, url);
				}

				@Override
				public void onPageStarted(WebView view, String url,Bitmap favicon) {
					
						
				}
				
		});
		setContentView(webView);
		

	
	}

	/**
	 * position is in milliseconds and integer-divided by 1000, so 1500 becomes 1 second. If the
	 * page has no video element the script does nothing. One evaluation defines the function and a
	 * second calls it.
	 */
	private void seekTo(long position) {
		String javascript = "function your_function() {   " +
				"var video = document.querySelector('video');  " +
				"if (video) {    " +
				"video.currentTime = " + position / 1000 + ";     " +
				"video.play();   " +
				"}" +
				"}";
		// 使用evaluateJavascript注入函数
		webView.evaluateJavascript(javascript, null);
		webView.evaluateJavascript("javascript:your_function()", null);
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A nonnegative exit code means ViewUtil handled the result; otherwise the fallback
		// handler gets it.
		int exitCode=ViewUtil.handleResult(this,requestCode, resultCode, data);
		if(exitCode >=0){
			
			return;
		}
		ViewUtil.handleResultFallback(resultCode, data);
	}
	@Override
	public void onClick(View v) {
		if(v == titleBar.backButton){
			finish();
			return;
		}
		if(v == titleBar.rightButton){
		
		}
	
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}
	
	@Override
	protected void onDestroy() {
		// Setting the field to null makes a later call skip destroying the WebView again.
		if(webView != null){
			webView.stopLoading();
			webView.destroy();
			webView = null;
		}
		super.onDestroy();
	}
}
