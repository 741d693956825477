/*
 * Lets the offer wall page open the wireless settings, report whether an offer's detail is shown,
 * and ask for an offered app. Only the @JavascriptInterface methods are reachable from the page's
 * script.
 */
package com.calvoria.esou;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.webkit.JavascriptInterface;

import com.calvoria.esou.download.DownloadManager;
import com.calvoria.esou.install.AppInstallReceiver;
import com.calvoria.esou.util.AppUtils;
import com.calvoria.esou.wall.WallItem;

/**
 * The offer wall page's bridge to the app, named esofw.
 */
public class JavaScriptInterface {

	private Activity activity;
	private OfferWallWebView webView;

	public JavaScriptInterface(Activity activity, OfferWallWebView webView) {
		this.activity = activity;
		this.webView = webView;
	}

	@JavascriptInterface
	public void setNetworkState() {
		activity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
	}

	@JavascriptInterface
	public void setDetailShown(boolean isDetailShown) {
		webView.setDetailShown(isDetailShown);
	}

	@JavascriptInterface
	public void download(int id, String appName, String packageName,
			String url, int points) {
		WallItem item = new WallItem(id, appName, packageName, url, points, webView);
		DownloadManager downloadManager = DownloadManager.getInstance(activity);
		// A finished file is installed at once and its package tracked for activation; a leftover
		// temp file hands the new item to the existing download; otherwise a fresh download
		// starts.
		String filePath = downloadManager.getDownloadFilePath(url);
		if (downloadManager.fileExists(filePath)) {
			AppUtils.installApk(activity, filePath);
			AppInstallReceiver.getInstance(activity).startTracker(packageName, item);
		} else if (downloadManager.isTempFileExists(url)) {
			downloadManager.updateItem(item);
		} else {
			downloadManager.startDownload(item);
		}
	}
}
