/*
 * Downloads the file at the url extra into the external cache as update.apk on a pool thread,
 * showing percent progress in an ongoing notification built from a custom RemoteViews layout.
 * onStartCommand sets the notificationManager, builder and views fields, and each updateProgress
 * call reuses them to re-post the notification under the layout id. When the stream ends, the
 * notification is cancelled and the install screen opens; on an exception, the notification is
 * only cancelled. The service stops itself in both cases, and START_NOT_STICKY keeps the system
 * from restarting it.
 */
package com.example.ezh.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.widget.RemoteViews;

import com.example.ezh.R;
import com.example.ezh.Utils.ThreadExecutorUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本安装包：通知栏显示下载进度，下载完成后打开安装界面
 */
public class DownloadService extends Service {

	private NotificationManager notificationManager;
	private NotificationCompat.Builder builder;
	private RemoteViews views;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		final String url = intent.getStringExtra("url");
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		views = new RemoteViews(getPackageName(), R.layout.update_download_notification_layout);
		builder = new NotificationCompat.Builder(this).setContent(views).setSmallIcon(R.drawable.logo)
				.setTicker(getString(R.string.update_text)).setOngoing(true);
		// Posts the notification at 0% before the worker starts, so it shows at once.
		updateProgress(0);
		ThreadExecutorUtil.getPool().execute(new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					// getContentLength returns -1 when the server sends no length, and the
					// progress updates below are then skipped.
					int length = conn.getContentLength();
					// The name is fixed, so each download overwrites the previous file.
					File file = new File(getExternalCacheDir(), "update.apk");
					InputStream in = conn.getInputStream();
					FileOutputStream out = new FileOutputStream(file);
					byte[] buffer = new byte[4096];
					int count = 0, len, progress = 0;
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
						count += len;
						// Updates only when the whole percent rises, which keeps it to about 100
						// notify calls. count * 100L is computed as a long so the product cannot
						// overflow int; for example, 5,000,000 of 10,000,000 bytes gives 50.
						if (length > 0 && count * 100L / length > progress) {
							progress = (int) (count * 100L / length);
							updateProgress(progress);
						}
					}
					out.close();
					in.close();
					conn.disconnect();
					// Cancels under the same id used by notify, removing the ongoing progress
					// notification before the install screen opens.
					notificationManager.cancel(R.layout.update_download_notification_layout);
					install(file);
				} catch (Exception e) {
					e.printStackTrace();
					notificationManager.cancel(R.layout.update_download_notification_layout);
				}
				// Runs after both success and failure, so the service never stays running.
				stopSelf();
			}
		}));
		return Service.START_NOT_STICKY;
	}

	private void updateProgress(int progress) {
		views.setTextViewText(R.id.tv_progress, progress + "%");
		views.setProgressBar(R.id.progressbar, 100, progress, false);
		// Re-posting under the same id replaces the previous notification instead of adding a new
		// one.
		notificationManager.notify(R.layout.update_download_notification_layout, builder.build());
	}

	/**
	 * 打开系统的安装界面
	 */
	private void install(File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		Uri uri;
		if (Build.VERSION.SDK_INT >= 24) {
			uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		} else {
			uri = Uri.fromFile(file);
		}
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		// Needed because the activity is started from a Service, which has no task of its own.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
