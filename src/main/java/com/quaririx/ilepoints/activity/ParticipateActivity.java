/*
 * Shows a web page in an embedded WebView, taking its URL and title from the launching intent's
 * "url" and "title" extras. Links open in the same view, and a progress bar stays visible until
 * loading reaches 100. The Back key moves through the page history before it closes the screen.
 */
package com.quaririx.ilepoints.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quaririx.ilepoints.R;

public class ParticipateActivity extends BaseActivity {
	
	private String mUrl,mTitle;
	private LinearLayout mImgBack;
	private TextView mTxtTitle;
	private WebView mWebViewGm;
	private ProgressBar mPgb;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature is requested before setContentView, as the framework requires.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mUrl = getIntent().getStringExtra("url");
		mTitle = getIntent().getStringExtra("title");
		setContentView(R.layout.activity_participate);
		mImgBack = (LinearLayout)findViewById(R.id.img_back);
		mTxtTitle = (TextView)findViewById(R.id.txt_title);
		mWebViewGm = (WebView) findViewById(R.id.web_gm);
		mPgb = (ProgressBar) findViewById(R.id.progressBar1);
		
		mTxtTitle.setText(mTitle);
		mImgBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only the back container has this listener, so the switch has a single real case.
				switch (v.getId()) {
				case R.id.img_back:
					finish();
					break;

				default:
					break;
				}
				
			}
		});
		
		WebSettings webSettings = mWebViewGm.getSettings(); 
		// A cached copy is used whenever one exists, even if stale; the network is used only on a
		// cache miss.
		webSettings.setCacheMode(webSettings.LOAD_CACHE_ELSE_NETWORK);
		webSettings.setUseWideViewPort(true);	 
		webSettings.supportMultipleWindows();
		webSettings.setBuiltInZoomControls(true);
	    webSettings.setLoadWithOverviewMode(true);	
		mWebViewGm.getSettings().setJavaScriptEnabled(true);
		mWebViewGm.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		  mWebViewGm.getSettings().setSupportZoom(true); 
		  mWebViewGm.getSettings().setBuiltInZoomControls(true);
		  mWebViewGm.loadUrl(mUrl);
		  mWebViewGm.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Returning true after loading here keeps every link navigation inside this
					// WebView instead of handing it to another app.
					view.loadUrl(url);
					return true;
				}
			});
		  mWebViewGm.setWebChromeClient(new WebChromeClient(){
				public void onProgressChanged(WebView view, int newProgress) {
	                if(newProgress==100){
	                	mPgb.setVisibility(View.GONE);
	               }else{
	            	   mPgb.setVisibility(View.VISIBLE);
	               }
	            }
			});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {//如果按下的是回退键且历史记录里面有网页，接下来执行回退操作
	        // Back steps through page history first; the screen closes only when no earlier page
	        // is left.
	        if (mWebViewGm.canGoBack()) {
	        	mWebViewGm.goBack();
	       return true;
	        }else{
	        	finish();
	        }
	    }
	    return super.onKeyDown(keyCode, event);
	}
}
