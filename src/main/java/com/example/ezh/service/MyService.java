/*
 * Runs one background loop that, while a user is logged in, checks every 30 seconds for a new
 * application location and uploads it with signed credentials. onStartCommand starts the loop only
 * while isRun is false, so repeated starts do not add loops. The loop clears isRun and stops the
 * service once no user is found or the thread is interrupted.
 */
package com.example.ezh.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.baidu.location.BDLocation;
import com.example.ezh.Application.MyApplication;
import com.example.ezh.Utils.DesUtil;
import com.example.ezh.Utils.HTTPUtil;
import com.example.ezh.Utils.Signature;
import com.example.ezh.Utils.ThreadExecutorUtil;
import com.example.ezh.Utils.URLUtil;

import java.util.HashMap;

/**
 * 登录后开启：把登录用户的定位结果上传到服务器（电子围栏据此判断是否离开安全范围）
 */
public class MyService extends Service {

	private MyApplication myApplication;

	private boolean isRun = false;

	/**
	 * 每30秒检查一次定位，有新的定位结果就上传；用户退出登录后结束
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			BDLocation last = null;
			try {
				while (myApplication.getUser("cg_user") != null) {
					BDLocation location = myApplication.getLocation();
					// Compares by reference. The same location object is not sent again once its
					// upload succeeded, but a new object with equal coordinates is sent.
					if (location != null && location != last) {
						try {
							HashMap<String, Object> params = new HashMap<String, Object>();
							params.put("account", myApplication.getUser("cg_user").getAccount());
							params.put("password", DesUtil.encryptRandom(DesUtil.decryptRandom(myApplication.getUser("cg_user").getPassword(), "00001111"), "321cvcxa"));
							params.put("latitude", location.getLatitude());
							params.put("longitude", location.getLongitude());
							params.put("address", location.getAddress().address);
							params.put("sign", Signature.getSignatureByDES(params));
							HTTPUtil httpUtil = new HTTPUtil(getApplicationContext());
							// No loading dialog is shown for this background request.
							httpUtil.setShowLoadingDialog(false);
							// last moves on only when the server answers exactly "1", so a failed
							// upload of the same location is tried again on the next pass.
							if ("1".equals(httpUtil.sendPOSTRequestAutoSession(URLUtil.getDomainName() + "/location/uploadLocation.app", params, "utf-8"))) {
								last = location;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// Sleeps after every pass, uploaded or not. The user check runs only between
					// sleeps, so the loop can end up to 30 seconds after logout.
					Thread.sleep(30000);
				}
			} catch (InterruptedException e) {
			}
			// Reached after logout or an interrupt; clearing the flag lets a later start launch a
			// new loop.
			isRun = false;
			stopSelf();
		}
	};

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		myApplication = (MyApplication) getApplication();
		if (!isRun) {
			isRun = true;
			ThreadExecutorUtil.getPool().execute(new Thread(runnable));
		}
		return Service.START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
