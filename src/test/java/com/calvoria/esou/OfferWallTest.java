/*
 * Robolectric tests that drive the offer wall as its page script would. Each test opens the ESou
 * activity, takes the newest dialog and the OfferWallWebView inside it, and calls the page's
 * "esofw" JavaScript interface. They then check the scripts loaded back into the page, the
 * notification, the cache files and the started intents. Downloads come from a local HttpServer
 * whose handler blocks on two latches, so the test decides when the headers and each half of the
 * body go out. Helpers idle the main looper before reading the page and poll for results set by
 * download threads.
 */
package com.calvoria.esou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.KeyEvent;

import com.calvoria.caijin.AppTestCase;
import com.calvoria.caijin.pointwall.ESou;
import com.calvoria.esou.activate.ActivateDatabase;
import com.calvoria.esou.download.DownloadManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

public class OfferWallTest extends AppTestCase {

	/**
	 * Only the length of these 4096 bytes is checked. Half of it, 2048 bytes, gives exactly 50%
	 * once the first half has arrived.
	 */
	private static final byte[] APK = new byte[4096];

	/**
	 * Holds back the response headers until the test counts it down. Each latch starts at 1, so
	 * one countDown releases it.
	 */
	private final CountDownLatch respond = new CountDownLatch(1);
	/**
	 * Holds back the second half of the body, so a download can be watched while it is half done.
	 */
	private final CountDownLatch finish = new CountDownLatch(1);
	private HttpServer server;
	private String url;

	private Activity wallActivity;
	private Dialog wall;
	private OfferWallWebView wallPage;

	@Before
	public void openWall() throws Exception {
		// setup() runs the activity through create, start and resume, which shows the wall dialog
		// that getLatestDialog returns.
		wallActivity = Robolectric.buildActivity(ESou.class).setup().get();
		wall = ShadowDialog.getLatestDialog();
		wallPage = find(wall.getWindow().getDecorView(), OfferWallWebView.class);
	}

	@After
	public void stopServer() {
		// Both latches are released even when a test never reached them. Otherwise the handler
		// thread would wait forever.
		respond.countDown();
		finish.countDown();
		if (server != null) {
			server.stop(0);
		}
	}

	/** Serves the APK in two halves, each once the test lets it go on. */
	private void serveApk() throws Exception {
		// Port 0 lets the system pick a free port, so the url is built from the port actually
		// bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/apps/game.apk", exchange -> {
			try {
				respond.await();
				// The full length goes in the header, so the client knows the total size before
				// any bytes arrive.
				exchange.sendResponseHeaders(200, APK.length);
				OutputStream body = exchange.getResponseBody();
				body.write(APK, 0, APK.length / 2);
				// The flush pushes the first half out now, so 50% can be reported while the rest
				// waits on finish.
				body.flush();
				finish.await();
				body.write(APK, APK.length / 2, APK.length / 2);
				body.close();
			} catch (InterruptedException e) {
				// The handler cannot throw InterruptedException, so it is wrapped.
				throw new RuntimeException(e);
			}
		});
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/apps/game.apk";
	}

	private static JavaScriptInterface esofw(OfferWallWebView page) {
		return (JavaScriptInterface) shadowOf(page).getJavascriptInterface("esofw");
	}

	private String lastScript(OfferWallWebView page) {
		// Page scripts reach the WebView through the main looper, so it is drained before the last
		// loaded URL is read.
		ShadowLooper.idleMainLooper();
		return shadowOf(page).getLastLoadedUrl();
	}

	private static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/**
	 * Polls up to 500 times, 20 ms apart (about 10 s), then asserts, so a condition never met
	 * fails the test instead of hanging it.
	 */
	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(20);
		}
		assertTrue(condition.getAsBoolean());
	}

	/**
	 * Gives null when nothing is posted, otherwise the text of the first notification. A missing
	 * text comes back as the string "null".
	 */
	private String notificationText() {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (shadowOf(manager).getAllNotifications().isEmpty()) {
			return null;
		}
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
	}

	@Test
	public void downloadNotifiesThePageLandsAsApkAndGoesToTheInstaller() throws Exception {
		serveApk();
		DownloadManager downloads = DownloadManager.getInstance(context);
		// The path is taken before the download so the temp and final files can be checked against
		// it.
		String apk = downloads.getDownloadFilePath(url);

		esofw(wallPage).download(7, "游戏", "com.example.game", url, 30);
		// the notification is shown before the script is posted to the page
		waitFor(() -> "javascript:Easou.offerManager.startToDownload(7,0)".equals(lastScript(wallPage)));
		assertEquals("正在下载: 0%", notificationText());

		// Lets the headers and 2048 of 4096 bytes through: 2048 * 100 / 4096 = 50.
		respond.countDown();
		waitFor(() -> "javascript:Easou.offerManager.updateProgress(7,50)".equals(lastScript(wallPage)));
		assertEquals("正在下载: 50%", notificationText());
		assertTrue(new File(apk + ".tmfile").exists());

		// a new wall page asks for the same offer: the download under way reports to it
		wallActivity.finish();
		Robolectric.buildActivity(ESou.class).setup();
		OfferWallWebView newPage = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), OfferWallWebView.class);
		esofw(newPage).download(7, "游戏", "com.example.game", url, 30);

		finish.countDown();
		// The job leaves the list once the file is complete, which is the signal that the download
		// ended.
		waitFor(() -> downloads.findJob(url) == null);
		assertEquals("javascript:Easou.offerManager.downloadFinish(7)", lastScript(newPage));
		assertEquals(APK.length, new File(apk).length());
		// The cache name is the md5 of the app's package name followed by "game", the last part of
		// the address without ".apk".
		assertTrue(apk.endsWith("/eswallcache/" + md5(context.getPackageName() + "game") + ".apk"));
		assertFalse(new File(apk + ".tmfile").exists());
		assertEquals(null, notificationText());

		Intent install = nextStarted();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(new File(apk)), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	@Test
	public void finishedFileIsInstalledAtOnceAndItsInstallationRecordsTheActivation() throws Exception {
		// No server is started for this address. The file made beforehand means nothing has to be
		// fetched.
		String offer = "http://127.0.0.1:9/apps/game.apk";
		File apk = new File(DownloadManager.getInstance(context).getDownloadFilePath(offer));
		assertTrue(apk.createNewFile());

		esofw(wallPage).download(7, "游戏", "com.example.game", offer, 30);
		Intent install = nextStarted();
		assertEquals(Uri.fromFile(apk), install.getData());

		// An install of another package must not count as an activation of the offer.
		context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.other")));
		ShadowLooper.idleMainLooper();
		assertFalse(ActivateDatabase.isActivated(context, "com.example.other"));
		assertFalse(ActivateDatabase.isActivated(context, "com.example.game"));

		context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game")));
		ShadowLooper.idleMainLooper();
		assertTrue(ActivateDatabase.isActivated(context, "com.example.game"));
	}

	@Test
	public void failedDownloadLeavesNoFileNoNotificationAndNoJob() throws Exception {
		int port;
		// The socket is closed at once, so the port was free a moment ago and nothing is expected
		// to answer on it.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		String offer = "http://127.0.0.1:" + port + "/apps/game.apk";
		DownloadManager downloads = DownloadManager.getInstance(context);
		String apk = downloads.getDownloadFilePath(offer);

		esofw(wallPage).download(7, "游戏", "com.example.game", offer, 30);
		// The download fails on a background thread. The log under "DownloadTask" shows it has
		// ended before its cleanup is checked.
		waitFor(() -> !ShadowLog.getLogsForTag("DownloadTask").isEmpty());
		waitFor(() -> downloads.findJob(offer) == null);
		assertEquals(null, notificationText());
		assertFalse(new File(apk).exists());
		assertFalse(new File(apk + ".tmfile").exists());
	}

	@Test
	public void backHidesAnOpenDetailFirstThenClosesTheWall() {
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// With the detail shown, back only posts hideDetail and the wall stays open.
		esofw(wallPage).setDetailShown(true);
		wall.dispatchKeyEvent(back);
		assertEquals("javascript:Easou.util.hideDetail()", lastScript(wallPage));
		assertTrue(wall.isShowing());

		esofw(wallPage).setDetailShown(false);
		wall.dispatchKeyEvent(back);
		// A Dialog acts on back when the key comes up after a tracked key down, so both events are
		// sent.
		wall.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		ShadowLooper.idleMainLooper();
		assertFalse(wall.isShowing());
		assertTrue(wallActivity.isFinishing());
	}

	@Test
	public void errorPageOffersTheNetworkSettings() {
		// Simulates a load failure. The page shown instead is loaded with loadDataWithBaseURL and
		// carries both buttons.
		shadowOf(wallPage).getWebViewClient().onReceivedError(wallPage, -2, "offline", "http://wall.esou.example/");
		String page = shadowOf(wallPage).getLastLoadDataWithBaseURL().data;
		assertTrue(page.contains("设置网络") && page.contains("重新加载"));

		esofw(wallPage).setNetworkState();
		// The settings screen is started from the wall activity, not from the application context.
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(wallActivity).getNextStartedActivity().getAction());
	}
}
