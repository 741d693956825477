/*
 * Runs one DownloadJob on an AsyncTask background thread. runDownload signals the start and
 * streams the job's URL by HTTP GET into a ".tmfile" file next to the destination, reporting the
 * byte count after each chunk. It then renames the temp file to the destination. Only a successful
 * rename reports finish; a failed delete, a null stream, an IOException or a failed rename all
 * report failure.
 */
package com.calvoria.esou.download;

import android.os.AsyncTask;

import com.calvoria.esou.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadTask extends AsyncTask<Void, Void, Void> {
	private static String TAG = "DownloadTask";
	
	private DownloadJob job;
	
	private String tempFilePath;
	
	@Override
	protected Void doInBackground(Void... params) {
		return runDownload(params);
	}

	public DownloadTask(DownloadJob job) {
		this.job = job;
	}
	
	/**
	 * Downloads the job's file into a temp file next to its destination path.
	 * 
	 * @param job
	 *            the job to download
	 * @throws IOException
	 */
	public Boolean downloadFile(DownloadJob job) throws IOException {

		// 下载临时文件后缀
		tempFilePath = job.getDestinationPath() + ".tmfile";
		// A leftover temp file is deleted so writing starts from zero bytes; if it cannot be
		// deleted, the download gives up and returns false.
		if (tempFileExists(tempFilePath) && !new File(tempFilePath).delete()) {
			Logger.w(TAG, "fail delete tmep file: " + tempFilePath);
			return false;
		}

		URL u = new URL(job.getItem().getUrl());

		HttpURLConnection c = (HttpURLConnection) u.openConnection();
		// 超时时间为2分钟
		c.setConnectTimeout(120000);
		c.setReadTimeout(120000);

		c.setRequestMethod("GET");

		c.connect();
		// getContentLength returns -1 when the size is unknown, and DownloadJob then keeps its
		// progress unchanged.
		job.setTotalSize(c.getContentLength());
		FileOutputStream f = null;
		InputStream in = null;

		try {
			f = new FileOutputStream(tempFilePath);
			in = c.getInputStream();
			if (in == null) {
				return false;
			}

			byte[] buffer = new byte[1024];
			int length = 0;
			// The loop stops as soon as read returns a count that is not positive, which includes
			// -1 at end of stream.
			while ((length = in.read(buffer)) > 0) {
				f.write(buffer, 0, length);
				// 更新文件的下载大小
				job.updateDownloadedSize(job.getDownloadedSize() + length);
			}
		} finally {
			if (f != null) {
				f.close();
			}
			if (in != null) {
				in.close();
			}

			// 下载完成以后
			if (c != null) {
				c.disconnect();
			}
		}

		return true;
	}

	/**
	 * 检查下载临时文件是否存在
	 * 
	 * @param downloadTempFile
	 *            下载临时文件
	 */
	private boolean tempFileExists(String downloadTempFile) {
		File file = new File(downloadTempFile);
		return file.exists();
	}
	
	protected Void runDownload(Void... params) {
		job.notifyStart();

		try {
			// tempFilePath is set inside downloadFile, so it is checked only after that call.
			if (downloadFile(job) && tempFilePath != null) {
				// 将下载临时文件修改为文件名文件
				File tempFile = new File(tempFilePath);
				if (tempFile.renameTo(new File(job.getDestinationPath()))) {
					Logger.i(TAG, "rename to " + job.getDestinationPath());
					job.notifyFinish();
					return null;
				} else {
					Logger.w(TAG, "fail rename to " + job.getDestinationPath());
				}
			}
		} catch (IOException ex) {
			Logger.e(TAG, "doInBackground", ex);
		}

		// Reached on every path that did not return after the rename, including exceptions that
		// were caught.
		job.notifyFailure();
		
		return null;
	}

}
