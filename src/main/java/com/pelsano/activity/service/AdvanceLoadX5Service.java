/*
 * Background service that starts the X5 web-view environment as soon as it is created. It copies
 * the SDK's view-initialization result into the application-wide isUseX5 flag on DataApplication.
 * It offers no binding.
 */
package com.pelsano.activity.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.abs.kit.KitLog;
import com.pelsano.activity.activity.DataApplication;
import com.tencent.smtt.sdk.QbSdk;

/**
 * 服务中提前加载x5
 */
public class AdvanceLoadX5Service extends Service {

	@Override
	public void onCreate() {
		super.onCreate();
		initX5();
	}
	
	/**
	 * The result tells the app whether the X5 core can open files.
	 */
	QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
		
		@Override
		public void onViewInitFinished(boolean arg0) {
			// x5內核初始化完成，arg0
			KitLog.e(" onViewInitFinished is "+arg0);
			// A false value here means the X5 view core did not finish initializing.
			DataApplication.getInstance().isUseX5 = arg0;
		}
		
		@Override
		public void onCoreInitFinished() {
			// x5內核初始化完成
			KitLog.e("===onCoreInitFinished========");
			
		}
	};
	
	private void initX5() {
		KitLog.e("=============================2222");
		QbSdk.initX5Environment(getApplicationContext(), cb);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind, so the service can only be started.
		return null;
	}
}
