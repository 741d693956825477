/*
 * Tracks active APK downloads and maps each download URL to a local file and a notification id.
 * startDownload builds a DownloadJob with a path from getDownloadFilePath and adds it only if no
 * listed job has the same URL. It then attaches a DownloadNotifier and starts the job, and the
 * notifier calls removeJob when the job ends. The job list, the URL-to-id map and the download
 * directory are static and shared, and access to the list and map goes through one ReentrantLock.
 * getInstance must run before the other methods, because it creates the job list.
 */
package com.calvoria.esou.download;

import android.content.Context;
import android.os.Environment;

import com.calvoria.esou.util.Logger;
import com.calvoria.esou.util.NameEncryptor;
import com.calvoria.esou.wall.WallItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Multi mission download manager.
 */
public class DownloadManager {

	/**
	 * Context is used to start a new download.
	 */
	private Context context;
	
	/**
	 * An empty string means the directory is not resolved yet; getDownloadDir fills it in.
	 */
	private static String downloadDir = "";

	private static DownloadManager instance;
	
	private static ArrayList<DownloadJob> jobs;
	
	/**
	 * Ids come from ++lastJobId, so the first job gets 668669; removed ids are never reused.
	 */
	private static Map<String, Integer> jobIdMap = new HashMap<String, Integer>();
	
	private Lock lock = new ReentrantLock();
	
	private int lastJobId = 668668;
	
	private DownloadManager(Context context) {
		this.context = context.getApplicationContext();
	}
	
	/**
	 * Returns the shared instance, creating it on the first call.
	 * 
	 * @param context
	 * @return
	 *
	 */
	public synchronized static DownloadManager getInstance(Context context) {
		
		// The job list is created only together with the instance.
		if(instance == null) {
			instance = new DownloadManager(context);
			
			jobs = new ArrayList<DownloadJob>();
		}
		
		return instance;
	}
	
	/**
	 * <p>Starts downloading, unless a job for the same url is already in the job list.</p>
	 * 
	 * @param item
	 */
	public void startDownload(WallItem item) {
		// initialize the download job
		DownloadJob job = new DownloadJob(item, getDownloadFilePath(item.getUrl()));
		// addJob checks and adds under the lock in one step, so two calls for the same URL start
		// at most one job.
		if(addJob(job)) {
			// set job's listener
			job.setListener(new DownloadNotifier(context));
			
			// begin
			job.start();
		}
		
		// if the item is already in the job list
		// we should NOT add it into job list again.
	}
	
	public void updateItem(WallItem item) {
		lock.lock();
		try {
			// The item is matched by URL, so the job must still be listed, that is, added and not
			// yet removed.
			DownloadJob job = findJob(item.getUrl());
			job.setItem(item);
		} finally {
			lock.unlock();
		}
	}
	
	/**
	 * Returns the destination file path for the apk to be downloaded.
	 * @param durl
	 * @return
	 */
	public String getDownloadFilePath(String durl) {
		String downloadPath = getDownloadDir();
		// ensure the directory exists
		File downloadDirFile = new File(downloadPath);
		if(!downloadDirFile.exists()) {
			downloadDirFile.mkdirs();
		}
		
		
		// Example: a URL ending in "/files/game.apk" gives the name "game", which is encrypted and
		// then written as downloadDir/<encrypted>.apk.
		StringBuilder filePath = new StringBuilder(downloadPath);
		// append the file name
		filePath.append("/").append(getApkFileName(durl));
		filePath.append(".apk");
		
		return filePath.toString();
	}
	
	/**
	 * Indecate whether the file in the input file-path has been downloaded completely.
	 * <p><b>NOTE</b>: this does not check temp files</p>
	 * @param filePath
	 * @return
	 */
	public boolean fileExists(String filePath) {
		File file = new File(filePath);
		if(file == null) {
			return false;
		}
		
		return file.exists();
	}
	
	public boolean isTempFileExists(String durl) {
		// ".tmfile" is the same suffix DownloadTask writes to before it renames the file.
		String filePath = getDownloadFilePath(durl) + ".tmfile";
		// verify if the file has existed already
		File file = new File(filePath);
		if(file == null) {
			return false;
		}
		
		// whether has been started
		return file.exists() && findJob(durl) != null;
	}

	/**
	 * Returns the download directory in external storage.
	 * @return
	 */
	public String getDownloadDir() {
		// The directory is resolved once; while the storage root is null it stays empty and the
		// lookup is tried again on the next call.
		if("".equals(downloadDir)) {
			// directory in external storage
			// TODO verify the SD card is in there
			File rootPath = Environment.getExternalStorageDirectory();
			// set download directory
			if(rootPath != null) {
				downloadDir = rootPath.getAbsolutePath() + "/eswallcache";
			}
		}
		
		return downloadDir;
	}
	
	/**
	 * Returns the encrypted file name without .apk extension of package file which will be downloaded from specified url.
	 * @param durl The package file to be downloaded.
	 * @return The encrypted file name, or an empty string on failure.
	 */
	public String getApkFileName(String durl) {
		String name = "";
		if(durl == null || "".equals(durl)) {
			return name;
		}

		try {
			if(durl.endsWith(".apk")) {
				// replace strips every ".apk" in the last segment, so ".../game.apk" gives "game".
				name = durl.substring(durl.lastIndexOf("/") + 1).replace(".apk", "");
			} else if(durl.endsWith("/")) {
				// 如检测到url结尾是/，则去掉结尾的/后取最后一段
				long timestamp = System.currentTimeMillis();
				// Adding the timestamp and then removing "/" plus the timestamp strips exactly the
				// trailing slash: ".../apps/game/" becomes ".../apps/game", and the last segment
				// is "game".
				String tmpdurl = durl + timestamp;
				tmpdurl = tmpdurl.replace("/" + timestamp, "");
				name = tmpdurl.substring(tmpdurl.lastIndexOf("/") + 1);
			} else {
				// With no extension and no trailing slash, the whole last segment is used, query
				// string included: ".../get?id=7" gives "get?id=7".
				name = durl.substring(durl.lastIndexOf("/") + 1);
			}

			if(!"".equals(name)) {
				// return the encrypted apk name
				name = NameEncryptor.encrypt(context.getPackageName(), name);
			}
		} catch (Exception ex) {
			Logger.e(DownloadManager.class.getSimpleName(), "getApkFilenameEncryptedFromStream", ex);
			// On any exception the name falls back to an empty string, like a null or empty URL
			// does.
			name = "";
		}

		return name;
	}
	
	public int getIntradayDownloadCount() {
		int result = 0;
		
		Calendar calendar = Calendar.getInstance();
		
		// This moves the calendar to the start of today in local time, keeping milliseconds, to
		// serve as the cutoff.
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		
		Date dateTime = calendar.getTime();

			// Every entry in the directory changed after the cutoff counts, whether a temp file or
			// a finished APK.
			File eswallcache = new File(getDownloadDir());
			File[] files = eswallcache.listFiles();
			if(files != null) {
				for(File file : files) {
					Date fileLastModified = new Date(file.lastModified());
					// modified after the start of today
					if(dateTime.before(fileLastModified)) {
						result ++;
					}
				}
			}
		
		return result;
	}
	
	/**
	 * 如果此列表不包含指定元素，则将元素添加到此列表的尾部
	 * @param job
	 * @return 如果元素被添加到此列表，则返回 true，否则返回 false
	 */
	public boolean addJob(DownloadJob job) {
		lock.lock();
		try {
			boolean contains = false;
			for(DownloadJob existing : jobs) {
				// Jobs are compared by item URL here, not with DownloadJob.equals, which compares
				// whole items.
				if(existing.getItem().getUrl().equals(job.getItem().getUrl())) {
					contains = true;
					break;
				}
			}
			
			if(!contains) {
				jobs.add(job);
				
				// add job's id map
				jobIdMap.put(job.getItem().getUrl(), ++lastJobId);
				
				return true;
			}
			
			return false;
		} finally {
			lock.unlock();
		}
	}
	
	/**
	 * 查找指定下载路径的下载任务
	 * @param durl
	 * @return
	 */
	public DownloadJob findJob(String durl) {
		lock.lock();
		try {
			for(DownloadJob job : jobs) {
				WallItem item = job.getItem();
				// Jobs whose item is null are skipped instead of matched.
				if(item != null && durl.equals(item.getUrl())) {
					return job;
				}
			}
			
			return null;
		} finally {
			lock.unlock();
		}
	}
	
	/**
	 * 从列表中移除指定任务
	 * @param job
	 */
	public void removeJob(DownloadJob job) {
		lock.lock();
		try {
			jobs.remove(job);
			// The map entry is removed along with the job, so getJobId cannot be used for this job
			// afterwards.
			jobIdMap.remove(job.getItem().getUrl());
		} finally {
			lock.unlock();
		}
	}
	
	public int getJobId(DownloadJob job) {
		lock.lock();
		try {
			// Unboxing requires a map entry, so call this only between addJob and removeJob.
			return jobIdMap.get(job.getItem().getUrl());
		} finally {
			lock.unlock();
		}
	}
}
