package com.quaririx.ilepoints.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quaririx.ilepoints.R;
import com.quaririx.ilepoints.utils.LogWapper;
import com.quaririx.ilepoints.utils.Share;

public class CardInstructionActivity extends BaseActivity {
	/** 后退 */
	private LinearLayout mLytBack;
	/** 前进 */
	private LinearLayout mLytForward;
	/** 刷新 */
	private LinearLayout mLytReload;
	/** 其他 */
	private LinearLayout mLytOther;
	/** 返回 */
	private LinearLayout mImgReturn;
	/** 进度条 */
	private ProgressBar mPgbWeb;
	/** webview */
	private WebView mWebInstruction;
	/** 标题 */
	private TextView mTxtTitle;
	/** 获取类别 */
	private int type;
	/** 公司名称 */
	private String mName;
	/** 操作指引 */
	private String mInstructionUrl;
	/** 传入的网址 */
	private String mGmUrl;
	/** 当前界面网站 */
	private String mCurrentUrl;
	/** imageView上一个 */
	private ImageView mImgBack;
	/** imageView下一个 */
	private ImageView mImgForward;
	/** 标题名称 */
	private String mTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_card_instruction);
		// Must run before initWeb, because the progress callback set there updates the back and
		// forward icons looked up in initEvent.
		initEvent();
		mPgbWeb = (ProgressBar) findViewById(R.id.progressBar1);
		mTxtTitle = (TextView) findViewById(R.id.txt_title);
		mWebInstruction = (WebView) findViewById(R.id.web_instruction);
		// A missing "type" key reads as 0. No extras at all makes getExtras() return null and
		// throw here.
		type = getIntent().getExtras().getInt("type");
		mGmUrl = getIntent().getStringExtra("url");
		switch (type) {
		case -1:
			mName = getIntent().getStringExtra("companyname");
			mCurrentUrl = mGmUrl.contains("http") ? mGmUrl : "http://" + mGmUrl;
			mTxtTitle.setText(mName);
			break;
		case 0:
			mName = getIntent().getStringExtra("companyname");
			mCurrentUrl = mGmUrl.contains("http") ? mGmUrl : "http://" + mGmUrl;
			LogWapper.e("url", mGmUrl.contains("http") + "");
			mTxtTitle.setText(mName);
			break;
		case 1:
			// For type 1 the header text is not set. The title is kept only for the share action.
			mTitle = getIntent().getStringExtra("title");
			mCurrentUrl = getIntent().getStringExtra("content");
			break;
		case 2:
			// The header starts blank and is filled from the page title in onReceivedTitle.
			mTxtTitle.setText("");
			mCurrentUrl = mGmUrl.contains("http") ? mGmUrl : "http://" + mGmUrl;
			break;
		default:
			break;
		}
		initWeb();
	}

	private void initEvent() {
		mLytReload = (LinearLayout) findViewById(R.id.lyt_reload);
		mLytReload.setOnClickListener(listener);
		mImgBack = (ImageView) findViewById(R.id.img_back);
		mLytBack = (LinearLayout) findViewById(R.id.lyt_back);
		mLytBack.setOnClickListener(listener);
		mLytForward = (LinearLayout) findViewById(R.id.lyt_forward);
		mLytForward.setOnClickListener(listener);
		mImgForward = (ImageView) findViewById(R.id.img_forward);
		mLytOther = (LinearLayout) findViewById(R.id.lyt_other);
		mLytOther.setOnClickListener(listener);
		mImgReturn = (LinearLayout) findViewById(R.id.img_return);
		mImgReturn.setOnClickListener(listener);
	}

	private void initWeb() {
		WebSettings settings = mWebInstruction.getSettings();
		/* 设置缓存模式 */
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		/* 设置页面宽度适应屏幕 */
		settings.setUseWideViewPort(true);
		/* 启用localStorage 和 sessionStorage */
		settings.setDomStorageEnabled(true);
		/* 启用缩放功能 */
		settings.setBuiltInZoomControls(true);
		/* 以概览模式加载页面 */
		settings.setLoadWithOverviewMode(true);
		/* 启用Js */
		settings.setJavaScriptEnabled(true);
		// Every type except 2 gets the largest text size and overlay scrollbars, and type 2 keeps
		// the WebView's default text size.
		if (2 != type) {
			settings.supportMultipleWindows();
			mWebInstruction.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
			settings.setSupportZoom(true);
			settings.setBuiltInZoomControls(true);
			settings.setTextSize(WebSettings.TextSize.LARGEST);
		}
		mWebInstruction.loadUrl(mCurrentUrl);
		mWebInstruction.setWebViewClient(new WebViewClient() {
			/* 使用在同一个界面 */
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the link in this same view and returning true keeps navigation inside
				// the WebView. That also builds the history the back and forward buttons walk.
				view.loadUrl(url);
				return true;
			}
		});
		mWebInstruction.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				// Only type 2 takes its header from the page, and other types keep what onCreate
				// set.
				if (2 == type) {
					mTxtTitle.setText(title);
				}
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Progress runs from 0 to 100, and the bar hides only at 100.
				if (newProgress == 100) {
					mPgbWeb.setVisibility(View.GONE);
				} else {
					mPgbWeb.setVisibility(View.VISIBLE);
				}
				// The icons are refreshed on every progress tick, so they follow the history after
				// link clicks as well as button presses.
				if (mWebInstruction.canGoBack()) {
					mImgBack.setBackgroundResource(R.drawable.webview_toolbar_back_enabled);
				} else if (!mWebInstruction.canGoBack()) {
					mImgBack.setBackgroundResource(R.drawable.webview_toolbar_back_disabled);
				}
				if (mWebInstruction.canGoForward()) {
					mImgForward.setBackgroundResource(R.drawable.webview_toolbar_forward_enabled);
				} else if (!mWebInstruction.canGoForward()) {
					mImgForward.setBackgroundResource(R.drawable.webview_toolbar_forward_disabled);
				}
			}
		});
	}

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			/* 后退 */
			case R.id.lyt_back:
				// After a step back, forward is possible, so its icon is enabled at once. With no
				// history the back icon is just marked disabled.
				if (mWebInstruction.canGoBack()) {
					mWebInstruction.goBack();
					mImgForward
							.setBackgroundResource(R.drawable.webview_toolbar_forward_enabled);
				} else {
					mImgBack
							.setBackgroundResource(R.drawable.webview_toolbar_back_disabled);
				}
				break;
			/* 返回 */
			case R.id.img_return:
				finish();
				break;
			/* 前进 */
			case R.id.lyt_forward:
				// Mirrors the back case: a step forward makes back possible.
				if (mWebInstruction.canGoForward()) {
					mWebInstruction.goForward();
					mImgBack.setBackgroundResource(R.drawable.webview_toolbar_back_enabled);
				} else {
					mImgForward
							.setBackgroundResource(R.drawable.webview_toolbar_forward_disabled);
				}
				break;
			/* 刷新 */
			case R.id.lyt_reload:
				mWebInstruction.reload();
				break;
			/* 其他 */
			case R.id.lyt_other:
				// Type 1 shares the stored title with the address it was opened with, not the page
				// now shown. Other types hand the page currently shown to another app.
				if (type == 1) {
					Share share = new Share(mTitle, mCurrentUrl);
					share.showShare(CardInstructionActivity.this);
				} else {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					Uri content_url = Uri.parse(mWebInstruction.getUrl());
					intent.setData(content_url);
					startActivity(intent);
				}
				break;
			default:
				break;
			}

		}
	};
}
