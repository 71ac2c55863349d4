/*
 * Builds and opens a one-key share dialog with the share SDK for a promotion, an important
 * promotion, or a plain title and text. A constructor picks the source, and showShare fills the
 * dialog's title, text, image and link from it, with the QQ platform hidden. For the two promotion
 * sources it also installs a callback. Once the user picks a platform, that callback posts a share
 * record for the promotion to the server and waits for the post to finish.
 */
package com.quaririx.ilepoints.utils;

import android.content.Context;
import android.os.AsyncTask;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.tencent.qq.QQ;

import com.quaririx.ilepoints.R;
import com.quaririx.ilepoints.model.ImportantPromotion;
import com.quaririx.ilepoints.model.Promotion;

import java.util.concurrent.ExecutionException;

public class Share {
	private OnekeyShare oks;
	private Promotion mPromotion;
	private ImportantPromotion iPromotion;
	/**
	 * Holds the most recent share-record post; it and shareToNum are written only inside the share
	 * callback.
	 */
	private AsyncTask<Object, Void, Object> result;
	private String shareToNum;
	private String title;
	private String content;

	public Share(Promotion promotion) {
		this.mPromotion = promotion;
	}

	public Share(ImportantPromotion iPromotion) {
		this.iPromotion = iPromotion;
	}
	
	public Share(String title,String contents){
		this.title=title;
		this.content=contents;
		
	}

	public void showShare(Context context) {
		ShareSDK.initSDK(context);
		oks = new OnekeyShare();

		oks.addHiddenPlatform(QQ.NAME);
		// Sources are tried in this order, and each constructor sets just one of them, so at most
		// one branch fills the dialog.
		if (mPromotion != null) {
			oks.setNotification(R.drawable.ic_launcher, "乐分独家分享");
			oks.setTitle("乐分APP独家分享\n" + mPromotion.title);
			oks.setText(mPromotion.title + "\n" + mPromotion.contents);
			oks.setImageUrl("http://cdn.example/static/app/resources/icons/clubs/bird-logo-80x80.png");
			oks.setUrl(mPromotion.contents);
			sendData(1);
		} else if (title!=null&&content!=null) {
			oks.setNotification(R.drawable.ic_launcher, "乐分独家分享");
			oks.setTitle("乐分APP独家分享\n" + title);
			oks.setText(title + "\n" + content);
			oks.setImageUrl("http://cdn.example/static/app/resources/icons/clubs/bird-logo-80x80.png");
			oks.setUrl(content);
		}else if(iPromotion!=null){
			oks.setNotification(R.drawable.ic_launcher, "乐分独家分享");
			oks.setTitle("乐分APP独家分享\n" + iPromotion.title);
			oks.setText(iPromotion.title + "\n" + iPromotion.contents);
			oks.setImageUrl("http://cdn.example/static/app/resources/icons/clubs/bird-logo-80x80.png");
			oks.setUrl(iPromotion.contents);
			sendData(2);
		}

		oks.show(context);
	}

	/**
	 * Type 1 reads mPromotion and type 2 reads iPromotion, so the caller must pass the type that
	 * matches the field its constructor set.
	 */
	private void sendData(int type) {
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
			@Override
			public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
				// Platform ids other than those listed leave shareToNum at its previous value,
				// which is null on the first share.
				switch (platform.getId()) {
				case 1:
					shareToNum = "1";
					break;
				case 4:
					shareToNum = "2";
					break;
				case 5:
					shareToNum = "3";
					break;
				case 12:
					shareToNum = "4";
					break;
				case 13:
					shareToNum = "5";
					break;
				}
				String path = null;
				switch (type) {
				case 1:
					path = "http://api.example/services/v1/promotion/"
							+ mPromotion.idPromotion + "/shareto/" + shareToNum;
					break;
				case 2:
					path = "http://api.example/services/v1/promotion/"
							+ iPromotion.idPromotion + "/shareto/" + shareToNum;
					break;
				}
				// get() makes the callback wait until SharePost completes; interruption or failure
				// is only printed.
				result = new SharePost(path).execute();
				try {
					result.get();
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (ExecutionException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
