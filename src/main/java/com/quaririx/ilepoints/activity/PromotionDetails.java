/*
 * Shows one promotion's web page in a WebView and lets the user like, favourite, share, comment on
 * or open it, for one of two model types chosen by the "type" extra: 1 means an
 * ImportantPromotion, anything else a Promotion. onCreate must call initWeb first, since it reads
 * type, the promotion and shareIv. initEvent comes next to bind views and listeners, then
 * initViews, which needs the like and favourite icons found in initEvent. Like and favourite taps
 * send network requests and change the local object, icon and favState only when the reply's code
 * is 0. A registered receiver keeps the comment count current while the screen is open.
 */
package com.quaririx.ilepoints.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quaririx.ilepoints.R;
import com.quaririx.ilepoints.constant.UserContant;
import com.quaririx.ilepoints.model.ImportantPromotion;
import com.quaririx.ilepoints.model.Promotion;
import com.quaririx.ilepoints.model.Register;
import com.quaririx.ilepoints.utils.CollectDelete;
import com.quaririx.ilepoints.utils.CollectPost;
import com.quaririx.ilepoints.utils.HttpDeleteTaskLike;
import com.quaririx.ilepoints.utils.HttpPostTaskLike;
import com.quaririx.ilepoints.utils.JSONRegister;
import com.quaririx.ilepoints.utils.LogWapper;
import com.quaririx.ilepoints.utils.Share;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PromotionDetails extends BaseActivity
{
	private WebView mWebDetails;
	private LinearLayout mImgBack;
	private Promotion mPromotion;
	/**
	 * Only one of iPromotion and mPromotion is set, matching type, and every branch below picks
	 * between them by type == 1.
	 */
	private ImportantPromotion iPromotion;
	private ImageView shareIv, mImgFav,mImgLike;
	private LinearLayout mLytFav;
	private RelativeLayout mLytLike,mLytComment;
	private ProgressBar mPgb;
	private LinearLayout mLytVisit;
	private ReceiveBroadCast mReceiver;
	private TextView mTxtCommentNumber;
	/**
	 * favState is 1 while the promotion is a favourite and 0 otherwise; collect() adds on 0 and
	 * removes on 1.
	 */
	private int favState, type;
	private Register reg;
	private LinearLayout addIv;
	private String promotionId;
	private Promotion mBasemPromotion;
	private AsyncTask<Object, Void, Object> collectPost;
	private String res;
	private AsyncTask<Object, Void, Object> collectDelete;
	private String res2;
	/**
	 * Request body for adding a favourite; promotionId is overwritten on each collect() call and
	 * the map is cleared in onDestroy.
	 */
	private Map<String, String> collect = new HashMap<String, String>();
	/**
	 * Holds the data field of the last like or unlike reply whose return_code was 0.
	 */
	private int mResultData;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_promotion_details);
		initWeb();
		initEvent();
		initViews();
	}

	private void initEvent()
	{
		mTxtCommentNumber = (TextView) findViewById(R.id.txt_number_comments);
		// type and both promotion fields were already set by initWeb, so this picks the right
		// object's count.
		if (type == 1)
		{
			mTxtCommentNumber.setText(String.valueOf(iPromotion.commentNumber));
		}
		else
		{
			mTxtCommentNumber.setText(String.valueOf(mPromotion.commentNumber));
		}
		mImgLike=(ImageView) findViewById(R.id.img_like);
		mImgBack = (LinearLayout) findViewById(R.id.img_back);
		mImgBack.setOnClickListener(listener);
		
		mLytVisit = (LinearLayout) findViewById(R.id.lyt_visit_gm);
		mLytVisit.setOnClickListener(listener);
		mPgb = (ProgressBar) findViewById(R.id.progressBar1);
		// shareIv was found in initWeb, which is why initWeb has to run before this method.
		shareIv.setOnClickListener(listener);
		mLytFav = (LinearLayout) findViewById(R.id.lyt_favouite);
		mLytFav.setOnClickListener(listener);
		mImgFav = (ImageView) findViewById(R.id.add_details_iv);
		mLytLike = (RelativeLayout) findViewById(R.id.lyt_like);
		mLytLike.setOnClickListener(listener);
		mLytComment = (RelativeLayout) findViewById(R.id.lyt_comment);
		mLytComment.setOnClickListener(listener);
		mReceiver = new ReceiveBroadCast();
		IntentFilter filter = new IntentFilter();
		filter.addAction("commentnumber");
		// Registered here and unregistered in onDestroy; each broadcast with action commentnumber
		// replaces the count shown.
		registerReceiver(mReceiver, filter);

	}
	
	public void initViews(){
		// Both paths set the starting icons and favState from the shown promotion's flags.
		if (type == 1 ? iPromotion.isFavorite : mPromotion.isFavorite)
		{
			mImgFav.setBackgroundResource(R.drawable.remove_fav_icon);
			// When the promotion is not a favourite, favState keeps its default of 0.
			favState = 1;
		}
		if(type == 1 ? iPromotion.isLiked : mPromotion.isLiked){
			mImgLike.setBackgroundResource(R.drawable.like);
		}else{
			mImgLike.setBackgroundResource(R.drawable.unlike);
		}
		
	}

	private void initWeb()
	{

		// A missing extra or any value other than 1 falls through to the Promotion path.
		type = getIntent().getIntExtra("type", 0);
		if (type == 1)
		{
			iPromotion = (ImportantPromotion) getIntent().getSerializableExtra("iPromotional");
		}
		else
		{
			mPromotion = (Promotion) getIntent().getSerializableExtra("promotional");
			mBasemPromotion=mPromotion;
		}
		mWebDetails = (WebView) findViewById(R.id.web_promotion_details);
		shareIv = (ImageView) findViewById(R.id.promotion_share_iv);
		WebSettings settings = mWebDetails.getSettings();
		// A cached copy is used even when it is stale.
		settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		settings.setUseWideViewPort(true);
		settings.supportMultipleWindows();
		settings.setBuiltInZoomControls(true);
        String userAgent = settings.getUserAgentString();
        // Requests carry the default agent string with a "SampleApp/" prefix, which the log line
        // below prints.
        settings.setUserAgentString( "SampleApp/"+userAgent );
		settings.setLoadWithOverviewMode(true);
		//JS
		mWebDetails.getSettings().setJavaScriptEnabled(true);
		settings.setLoadWithOverviewMode(true);
		settings.setTextSize(WebSettings.TextSize.LARGEST);
		LogWapper.e("agents", settings.getUserAgentString());
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		mWebDetails.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		mWebDetails.getSettings().setSupportZoom(true);
		if (type == 1)
		{
			// contents holds the address of the page to show; the load starts before the clients
			// below are attached.
			mWebDetails.loadUrl(iPromotion.contents);
		}
		else
		{
			mWebDetails.loadUrl(mPromotion.contents);
		}

		// Links followed inside the page load in this same WebView instead of being passed to
		// another app.
		mWebDetails.setWebViewClient(new WebViewClient()
		{
			// override shouldOverrideUrlLoading(WebView view, String url)
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				view.loadUrl(url);// 此函数返回true由WebView处理拦截后的URL，返回false则由系统处理拦截后的URL
				return true;
			}
		});
		mWebDetails.setWebChromeClient(new WebChromeClient()
		{
			@Override
			public void onProgressChanged(WebView view, int newProgress)
			{
				// The bar stays visible for every progress value below 100 and hides only at 100.
				if (newProgress == 100)
				{
					mPgb.setVisibility(View.GONE);
				}
				else
				{
					mPgb.setVisibility(View.VISIBLE);
				}
			}
		});

		mWebDetails.setDownloadListener(new DownloadListener()
		{
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength)
			{
				// A download is not saved here; its address is handed to whichever app can view
				// it.
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});
		
	}
	
	public void setWebView(View view,Object url){
	}

	private View.OnClickListener listener = new View.OnClickListener()
	{
		
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
				case R.id.img_back:
					back();
					break;
				case R.id.lyt_visit_gm:
					Intent intent;
					// ParticipateActivity receives the promotion's url and title under the keys
					// "url" and "title".
					intent = new Intent(PromotionDetails.this, ParticipateActivity.class);
					if (type == 1)
					{
						intent.putExtra("url", iPromotion.url);
						intent.putExtra("title", iPromotion.title);
					}
					else
					{
						intent.putExtra("url", mPromotion.url);
						intent.putExtra("title", mPromotion.title);
					}
					startActivity(intent);
					break;
				case R.id.lyt_favouite:
					collect();
					break;
				case R.id.promotion_share_iv:

					if (type == 1)
					{
						Share mShare = new Share(iPromotion);
						mShare.showShare(PromotionDetails.this);
					}
					else
					{
						Share mShare = new Share(mPromotion);
						mShare.showShare(PromotionDetails.this);
					}
					break;
				case R.id.lyt_like:
					setIsLike();
					break;
				case R.id.lyt_comment:
					// Only the promotion id is passed to the comment screen.
					Intent intent1=new Intent(PromotionDetails.this, PromotionCommentActivity.class);
					if(type==1){
						intent1.putExtra("promotion_id", iPromotion.idPromotion);
					}else{
						intent1.putExtra("promotion_id", mPromotion.idPromotion);
					}
					startActivity(intent1);
					break;
				default:
					break;
			}
		}
	};
	/**
	 * 点赞
	 */
	private void setIsLike(){
		// The request is chosen from the current isLiked flag, so a tap toggles the state; the
		// flag itself flips only after a successful reply.
		if(type==1){
			if(iPromotion.isLiked){
				setUnlike();
			}else{
				setLike();
			}
		}else{
			if(mPromotion.isLiked){
				setUnlike();
			}else{
				setLike();
			}
		}
	}
	/**
	 * The local flag, count and icon change only when the reply's return_code is 0; any other code
	 * or a parse failure leaves everything unchanged.
	 */
	private void setUnlike(){
		HttpDeleteTaskLike pt = new HttpDeleteTaskLike();
		pt.setOnUnLikeLinstener(new HttpDeleteTaskLike.UnLikeLinstener() {
			
			@Override
			public void onAfterConnect(String result) {
				LogWapper.e("123", result);
				try {
					JSONObject json=new JSONObject(result);
					if(json.getInt("return_code")==0){
						mResultData=json.getInt("data");
					}else{
						return;
					}
					if(type==1){
						iPromotion.isLiked=false;
						// The count is changed locally by one; the reply's data value is not used
						// for it.
						iPromotion.likedNumber--;
					}else{
						mPromotion.isLiked=false;
						mPromotion.likedNumber--;
					}
					mImgLike.setBackgroundResource(R.drawable.unlike);
					Toast.makeText(PromotionDetails.this, "取消点赞成功", Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} );
			if (type == 1)
			{
				// Unlike and like use the same promotion/{id}/like address and differ only in
				// which task sends it.
				pt.execute("http://api.example/services/v1//promotion/" + iPromotion.idPromotion + "/like");
			}
			else
			{
				pt.execute("http://api.example/services/v1//promotion/" + mPromotion.idPromotion + "/like");
			}
	}
	
	private void setLike(){
		HttpPostTaskLike pt = new HttpPostTaskLike();
		pt.setOnLikeLinstener(new HttpPostTaskLike.LikeLinstener() {
			
			@Override
			public void onAfterConnect(String result) {
				LogWapper.e("123", result);
				try {
					JSONObject json=new JSONObject(result);
					// Same rule as setUnlike: nothing changes unless return_code is 0.
					if(json.getInt("return_code")==0){
						mResultData=json.getInt("data");
					}else{
						return;
					}
					if(type==1){
						iPromotion.isLiked=true;
						iPromotion.likedNumber++;
					}else{
						mPromotion.isLiked=true;
						mPromotion.likedNumber++;
					}
					Toast.makeText(PromotionDetails.this, "点赞成功", Toast.LENGTH_SHORT).show();
					mImgLike.setBackgroundResource(R.drawable.like);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} );
			if (type == 1)
			{
				pt.execute("http://api.example/services/v1//promotion/" + iPromotion.idPromotion + "/like");
			}
			else
			{
				pt.execute("http://api.example/services/v1//promotion/" + mPromotion.idPromotion + "/like");
			}
	}

	/**
	 * Adds or removes the favourite depending on favState. The reply is handled in onPostExecute, so
	 * the tap returns at once and the screen does not wait for the request.
	 */
	public void collect()
	{

		if (type == 1)
		{
			promotionId = String.valueOf(iPromotion.idPromotion);
		}
		else
		{
			promotionId = String.valueOf(mPromotion.idPromotion);
		}
		// The shared map is reused, so it holds only the current promotion's id.
		collect.put("promotionId", promotionId);

		// The user id comes from a shared constant rather than from this screen's extras.
		String userId = UserContant.USERID;
		String path;

		if (favState == 0)
		{
			path = "http://api.example/services/v1/user/" + userId + "/favourite";
			collectPost = new CollectPost(PromotionDetails.this, path)
			{
				@Override
				protected void onPostExecute(Object reply)
				{
					res = (String) reply;
					reg = JSONRegister.getReply(res);
					// A null register or a non-zero code leaves the icon, the flag and favState unchanged,
					// so the next tap retries the same action.
					if (reg != null)
					{
						int return_code = reg.getCode();

						if (return_code == 0)
						{
							mImgFav.setBackgroundResource(R.drawable.remove_fav_icon);
							Toast.makeText(PromotionDetails.this, "收藏成功", Toast.LENGTH_SHORT).show();
							if (type == 1)
							{
								iPromotion.isFavorite = true;
							}
							else
							{
								mPromotion.isFavorite = true;
							}
							favState = 1;
						}
					}
				}
			}.execute(collect);
		}
		else
		{
			// Removal passes the user and promotion ids through the constructor and calls execute
			// with no arguments, while adding passes the map.
			collectDelete = new CollectDelete(PromotionDetails.this, userId, promotionId)
			{
				@Override
				protected void onPostExecute(Object reply)
				{
					res2 = (String) reply;
					reg = JSONRegister.getReply(res2);
					if (reg != null)
					{
						int return_code = reg.getCode();

						if (return_code == 0)
						{
							mImgFav.setBackgroundResource(R.drawable.add_fav_icon);
							Toast.makeText(PromotionDetails.this, "取消收藏", Toast.LENGTH_SHORT).show();
							if (type == 1)
							{
								iPromotion.isFavorite = false;
							}
							else
							{
								mPromotion.isFavorite = false;
							}
							favState = 0;
						}
					}
				}
			}.execute();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if(keyCode==KeyEvent.KEYCODE_BACK){
			back();
		}
		// Returning true consumes every key, so keys other than back get no default handling.
		return true;
	}

	private void back()
	{
		Intent intent=new Intent();
		// Only the Promotion path broadcasts, inside the app, sending the changed object as the
		// "promotion" extra under action promotiondatachanged.
		if(type!=1){
			intent.setAction("promotiondatachanged");
			intent.putExtra("promotion", mPromotion);
			LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		}
		finish();
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		collect.clear();
		// Pairs with the registerReceiver call in initEvent.
		unregisterReceiver(mReceiver);
	}

	/**
	 * A broadcast without the extra sets the count to 0.
	 */
	private class ReceiveBroadCast extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (type == 1)
			{
				iPromotion.commentNumber = intent.getIntExtra("commentnumber", 0);
				mTxtCommentNumber.setText(String.valueOf(iPromotion.commentNumber));
			}
			else
			{
				mPromotion.commentNumber = intent.getIntExtra("commentnumber", 0);
				mTxtCommentNumber.setText(String.valueOf(mPromotion.commentNumber));
			}
		}
		
	}

}
