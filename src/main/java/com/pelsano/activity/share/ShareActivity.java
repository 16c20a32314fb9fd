/*
 * Screen with buttons for sharing the app through Umeng. Each click builds an image from a bundled
 * drawable, then uses the view id to either open the share panel or share straight to one
 * platform. The shared link is read once in onCreate from saved preferences. Every share reports
 * through one listener that toasts the outcome. Activity results are handed to the Umeng API so
 * platform callbacks can complete.
 */
package com.pelsano.activity.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.pelsano.activity.R;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.ShareContent;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMVideo;
import com.umeng.socialize.media.UMusic;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

public class ShareActivity extends Activity {

	SharedPreferences sharedPreferences;
	String url;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_share);
		sharedPreferences = getSharedPreferences("userinfo",
				Context.MODE_PRIVATE);
		// The fixed code-page path is appended to whatever base was saved. The result is the
		// target link for the panel contents and for every single-platform branch except email and
		// SMS.
		url = sharedPreferences.getString("networkUrl", "")
				+ "/api/Html/code/code.html";

	}


	public void onClick(View view) {
		// The image is decoded from the bundled drawable on every click and reused as the media of
		// whichever branch runs.
		UMImage image = new UMImage(ShareActivity.this, BitmapFactory.decodeResource(getResources(), R.drawable.maop));//本地
		UMusic music = new UMusic("http://music.huoxing.com/upload/20130330/1364651263157_1085.mp3");//音乐链接
		music.setTitle("sdasdasd");
		music.setThumb(
				new UMImage(ShareActivity.this,
						"http://www.umeng.com/images/pic/social/chart_1.png"));//音乐缩略图

		new UMVideo(url);//视频链接
		switch (view.getId()) {
			// The panel lists Sina, QQ, Qzone, WeChat and WeChat Moments. It is given two
			// identical content entries from buildContent, a matching listener for each, and the
			// image as media.
			case R.id.app_open_share:
				// 两份分享内容，各配一个回调
				new ShareAction(ShareActivity.this)
						.setDisplayList(SHARE_MEDIA.SINA,
								SHARE_MEDIA.QQ,
								SHARE_MEDIA.QZONE,
								SHARE_MEDIA.WEIXIN,
								SHARE_MEDIA.WEIXIN_CIRCLE)
						.setContentList(buildContent(image), buildContent(image))
						.withMedia(image)
						.setListenerList(umShareListener, umShareListener)
						.open();
				break;
			// Email gets the description, title and image but no target link.
			case R.id.app_share_email:
				new ShareAction(ShareActivity.this).setPlatform(SHARE_MEDIA.EMAIL)
						.setCallback(umShareListener).withText("主要实现公文处理、公告发布、集团通讯录、信息查询、日程管理和邮件提醒等功能。")
						.withMedia(image)
						.withTitle("猫扑云OA")
						.share();
				break;
			// This QQ branch and the Qzone, Sina and WeChat branches below send the same title,
			// description, image and link, differing only in platform.
			case R.id.app_share_qq:
				new ShareAction(ShareActivity.this)
						.setPlatform(SHARE_MEDIA.QQ).setCallback(umShareListener)
						.withText("主要实现公文处理、公告发布、集团通讯录、信息查询、日程管理和邮件提醒等功能。")
						.withMedia(image)
						.withTitle("猫扑云OA")
						.withTargetUrl(url)
						.share();
				break;
			case R.id.app_share_qzone:
				new ShareAction(ShareActivity.this).setPlatform(SHARE_MEDIA.QZONE).setCallback(umShareListener)
						.withText("主要实现公文处理、公告发布、集团通讯录、信息查询、日程管理和邮件提醒等功能。")
						.withTitle("猫扑云OA")
						.withMedia(image)
						.withTargetUrl(url)
						.share();
				break;
			// SMS sends only the app name as text, with the image and no link.
			case R.id.app_share_sms:
				new ShareAction(ShareActivity.this).setPlatform(SHARE_MEDIA.SMS).setCallback(umShareListener).withText("猫扑云OA")
						.withMedia(image)
						.share();
				break;
			case R.id.app_share_sina:
				new ShareAction(ShareActivity.this).setPlatform(SHARE_MEDIA.SINA).setCallback(umShareListener)
						.withTitle("猫扑云OA")
						.withText("主要实现公文处理、公告发布、集团通讯录、信息查询、日程管理和邮件提醒等功能。")
						.withTargetUrl(url)
						.withMedia(image)
						.share();
				break;
			case R.id.app_share_wx:
				new ShareAction(ShareActivity.this).setPlatform(SHARE_MEDIA.WEIXIN).setCallback(umShareListener)
						.withText("主要实现公文处理、公告发布、集团通讯录、信息查询、日程管理和邮件提醒等功能。")
						.withMedia(image)
						.withTitle("猫扑云OA")
						.withTargetUrl(url)
						.share();
				break;
			case R.id.app_share_wx_circle:
				new ShareAction(ShareActivity.this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).setCallback(umShareListener)
						.withText("主要实现公文处理、公告发布、集团通讯录、信息查询、日程管理和邮件提醒等功能。")
						.withMedia(image)
						.withTitle("猫扑云OA")
						.withTargetUrl(url)
						.share();
				break;
			// Clicks from any other view do nothing.
			default:
				break;
		}
	}

	/**
	 * Builds panel content by assigning the public fields directly, using the same text, title,
	 * link and image as the single-platform branches. A new object is made on each call.
	 */
	private ShareContent buildContent(UMImage image) {
		ShareContent content = new ShareContent();
		content.mText = "主要实现公文处理、公告发布、集团通讯录、信息查询、日程管理和邮件提醒等功能。";
		content.mTitle = "猫扑云OA";
		content.mTargetUrl = url;
		content.mMedia = image;
		return content;
	}

	//	自定义按钮和行为（打开面板）
	private ShareBoardlistener shareBoardlistener = new ShareBoardlistener() {

		@Override
		public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
				new ShareAction(ShareActivity.this).withText("多平台分享")
						.setPlatform(share_media)
						.setCallback(umShareListener)
						.share();
		}
	};

	/**
	 * 自定义action的回调方法
	 */
	private UMShareListener umShareListener = new UMShareListener() {
		// Each callback toasts the platform enum name followed by a success, failure or cancel
		// message. The Throwable passed to onError is not shown.
		@Override
		public void onResult(SHARE_MEDIA platform) {
			Toast.makeText(ShareActivity.this, platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			Toast.makeText(ShareActivity.this, platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
			Toast.makeText(ShareActivity.this, platform + " 分享取消了", Toast.LENGTH_SHORT).show();
		}
	};


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Passing the result on lets the Umeng SDK finish platform authorization or sharing and
		// fire the matching listener.
		UMShareAPI.get(this ).onActivityResult( requestCode, resultCode, data);
	}

}
