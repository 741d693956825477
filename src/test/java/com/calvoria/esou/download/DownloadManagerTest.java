/*
 * Unit tests of the DownloadManager singleton. They cover how cached APK names are made from an
 * address, when a temp file counts as a download under way, the count of today's downloads, the
 * one-job-per-address list with its ids, and progress while the size is unknown.
 */
package com.calvoria.esou.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.calvoria.caijin.AppTestCase;
import com.calvoria.esou.wall.WallItem;

import org.junit.Before;
import org.junit.Test;

import java.io.File;

public class DownloadManagerTest extends AppTestCase {

	private DownloadManager downloads;

	@Before
	public void getManager() {
		downloads = DownloadManager.getInstance(context);
	}

	private String encrypted(String name) {
		// The expected cache name: the md5 of the app's package name followed by name.
		return md5(context.getPackageName() + name);
	}

	private static DownloadJob job(String url) {
		// A job whose file path is /dev/null, so no test writes a real file through it.
		return new DownloadJob(new WallItem(1, "app", "com.example.app", url, 10, null), "/dev/null");
	}

	@Test
	public void apkFileNameIsTheEncryptedLastPartOfTheAddress() {
		// Traces: "game.apk" gives "game", a trailing slash is dropped ("game/" gives "game"), a
		// query stays as it is, and empty or null input gives "" without hashing.
		assertEquals(encrypted("game"), downloads.getApkFileName("http://h.example/apps/game.apk"));
		assertEquals(encrypted("game"), downloads.getApkFileName("http://h.example/apps/game/"));
		assertEquals(encrypted("get?id=3"), downloads.getApkFileName("http://h.example/apps/get?id=3"));
		assertEquals("", downloads.getApkFileName(""));
		assertEquals("", downloads.getApkFileName(null));
	}

	@Test
	public void tempFileCountsAsUnderWayOnlyWithItsJob() throws Exception {
		String url = "http://h.example/apps/game.apk";
		assertTrue(new File(downloads.getDownloadFilePath(url) + ".tmfile").createNewFile());
		// A temp file alone does not mean a download is under way. It counts only once a job for
		// the same address is in the list.
		assertFalse(downloads.isTempFileExists(url));

		downloads.addJob(job(url));
		assertTrue(downloads.isTempFileExists(url));
		assertFalse(downloads.fileExists(downloads.getDownloadFilePath(url)));
	}

	@Test
	public void intradayCountLeavesOutEarlierDownloads() throws Exception {
		File today = new File(downloads.getDownloadFilePath("http://h.example/a.apk"));
		File yesterday = new File(downloads.getDownloadFilePath("http://h.example/b.apk"));
		assertTrue(today.createNewFile() && yesterday.createNewFile());
		// 26 hours back is before today's midnight at any time of day, so only the other file
		// counts.
		assertTrue(yesterday.setLastModified(System.currentTimeMillis() - 26 * 3600 * 1000L));

		assertEquals(1, downloads.getIntradayDownloadCount());
	}

	@Test
	public void jobListKeepsOneJobAnAddress() {
		DownloadJob first = job("http://h.example/a.apk");
		assertTrue(downloads.addJob(first));
		// A second job for an address already listed is refused and the first stays.
		assertFalse(downloads.addJob(job("http://h.example/a.apk")));
		assertTrue(downloads.addJob(job("http://h.example/b.apk")));

		assertSame(first, downloads.findJob("http://h.example/a.apk"));
		assertEquals(668669, downloads.getJobId(first));
		downloads.removeJob(first);
		assertNull(downloads.findJob("http://h.example/a.apk"));

		// a job added after a removal takes no id of a job still in the list
		DownloadJob third = job("http://h.example/c.apk");
		assertTrue(downloads.addJob(third));
		assertNotEquals(downloads.getJobId(downloads.findJob("http://h.example/b.apk")), downloads.getJobId(third));
	}

	@Test
	public void progressStaysAtZeroWhileTheSizeIsUnknown() {
		DownloadJob job = job("http://h.example/a.apk");
		// Both a total of -1 and a total of 0 must leave progress at 0 instead of dividing by
		// them: 1024 of -1 gives 0, and 2048 of 0 gives 0.
		job.setTotalSize(-1);
		job.updateDownloadedSize(1024);
		assertEquals(0, job.getProgress());
		job.setTotalSize(0);
		job.updateDownloadedSize(2048);
		assertEquals(0, job.getProgress());
	}
}
