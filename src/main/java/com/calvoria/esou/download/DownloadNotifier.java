/*
 * Turns DownloadJob events into a status-bar notification and into updates for the page. The
 * notification id is the job id from DownloadManager, so each job updates its own entry. When the
 * item has an OfferWallWebView, it gets startToDownload, updateProgress and downloadFinish script
 * calls with the item id. On finish the notifier cancels the notification, passes the APK to
 * AppUtils.installApk, starts AppInstallReceiver tracking for the package and removes the job; on
 * failure it cancels and removes. onStart must come first, since it creates the notification and
 * PendingIntent that progress updates reuse.
 */
package com.calvoria.esou.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.calvoria.esou.OfferWallWebView;
import com.calvoria.esou.install.AppInstallReceiver;
import com.calvoria.esou.util.AppUtils;

/**
 * Shows notifications about APK downloading.
 */
public class DownloadNotifier implements DownloadJobListener {

	private NotificationManager notificationManager = null;
	private Notification notification;
	private DownloadManager downloadManager = null;
	private Context context;
	private PendingIntent pendingIntent;
	
	public DownloadNotifier(Context context) {
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		downloadManager = DownloadManager.getInstance(context);
		this.context = context.getApplicationContext();
	}

	@Override
	public void onStart(DownloadJob job) {
		
		notification = new Notification();
		
		//设置通知的图标和提示信息
		notification.icon = android.R.drawable.stat_sys_download;
		notification.tickerText = job.getItem().getAppName();
		
		//点击后自动清除通知
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		Intent intent = new Intent();
		// An empty Intent is wrapped so the notification has a content intent; together with
		// FLAG_AUTO_CANCEL, a tap clears the entry.
		pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
		notification.setLatestEventInfo(context, job.getItem().getAppName(), "正在下载: 0%", pendingIntent);  
		notificationManager.notify(downloadManager.getJobId(job), notification);

		OfferWallWebView owv = job.getItem().getWebView();
		if (owv != null) {
			owv.executeJavascript("Easou.offerManager.startToDownload(" + job.getItem().getId() + "," + job.getProgress() + ")");
		}
	}

	@Override
	public void onProgress(DownloadJob job) {
		// Re-posting the same Notification object under the same id replaces the text in place.
		notification.setLatestEventInfo(context, job.getItem().getAppName(), "正在下载: " + job.getProgress() + "%", pendingIntent);
		
		notificationManager.notify(downloadManager.getJobId(job), notification);
		
		OfferWallWebView owv = job.getItem().getWebView();
		if(owv != null) {
			owv.executeJavascript("Easou.offerManager.updateProgress("+job.getItem().getId()+","+job.getProgress()+")");
		}
	}

	@Override
	public void onFinish(DownloadJob job) {
		OfferWallWebView owv = job.getItem().getWebView();
		if(owv != null) {
			owv.executeJavascript("Easou.offerManager.downloadFinish("+job.getItem().getId()+")");
		}
		
		// cancel the download notification
		notificationManager.cancel(downloadManager.getJobId(job));
        
        // 开始执行安装任务
        AppUtils.installApk(context, job.getDestinationPath());
        
        // Tracking is keyed by the item's package name, after the installer has been asked to open
        // the downloaded file.
        AppInstallReceiver.getInstance(context).startTracker(job.getItem().getPackageName(), job.getItem());

		// This has to run last, because the calls above need the job's id-map entry; once the job
		// is removed, the same URL can be downloaded again.
		downloadManager.removeJob(job);
	}

	@Override
	public void onFailure(DownloadJob job) {
		// The notification is cancelled before removeJob drops the id it needs.
		notificationManager.cancel(downloadManager.getJobId(job));
		downloadManager.removeJob(job);
	}
}
