/*
 * Holds the state of one APK download: its WallItem, destination path, byte counts and a progress
 * value from 0 to 100. It also passes lifecycle events on to a DownloadJobListener. start()
 * creates and runs a DownloadTask, which calls notifyStart, then updateDownloadedSize after each
 * chunk, then notifyFinish or notifyFailure. Equality and hash code depend only on the item.
 */
package com.calvoria.esou.download;

import com.calvoria.esou.wall.WallItem;

/**
 * The class defines a download item. Each download is an instance of this class.
 */
public class DownloadJob {
	private WallItem item = null;
	
	/**
	 * Absolute local file path complies with this rule: ${external storage}/eswallcache/${encrypted file name}.apk 
	 */
	private String destinationPath = null;
	
	private int progress = 0;
	
	private DownloadJobListener listener;
	
	/**
	 * Total size of the file, in bytes.
	 */
	private int totalSize;
	
	/**
	 * Current size of downloaded part, in bytes.
	 */
	private int downloadedSize;
	
	private DownloadTask task;
	
	public DownloadJob(WallItem item, String destinationPath) {
		this.item = item;
		this.destinationPath = destinationPath;
		progress = 0;
	}

	public WallItem getItem() {
		return item;
	}

	public void setItem(WallItem item) {
		this.item = item;
	}
	
	public String getDestinationPath() {
		return destinationPath;
	}
	
	public int getProgress() {
		return progress;
	}
	
	public void setTotalSize(int totalSize) {
		this.totalSize = totalSize;
	}
	
	public int getDownloadedSize() {
		return downloadedSize;
	}
	
	/**
	 * Example: with a total of 2,000,000 bytes and 1,000,000 downloaded, 1,000,000 * 100L /
	 * 2,000,000 = 50. The long product avoids int overflow once more than about 21 MB is
	 * downloaded. The listener hears only changes in the whole percent, so there are at most about
	 * 100 progress calls.
	 */
	public void updateDownloadedSize(int downloadedSize) {
		this.downloadedSize = downloadedSize;
		int old = progress;
		// the size is unknown (-1) without a Content-Length
		progress = totalSize > 0 ? (int) (downloadedSize * 100L / totalSize) : old;
		
		if(progress != old) {
			// notify listener
			notifyProgress();
		}
	}
	
	public void setListener(DownloadJobListener listener) {
		this.listener = listener;
	}
	
	/**
	 * The task is kept so notifyFinish and notifyProgress can check for cancellation; both need
	 * start() to have run first, or task is null.
	 */
	public void start() {
		task = new DownloadTask(this);
		task.execute();
	}
	
	public void notifyStart() {
		// notify listener
		if(listener != null) {
			listener.onStart(this);
		}
		
		// The reset comes after the listener call, so onStart sees the progress value from before
		// the reset.
		progress = 0;
	}
	
	public void notifyFinish() {
		// if the task has been canceled, don't notify listener
		if(task.isCancelled()) {
			return;
		}

		// notify listener
		if(listener != null) {
			listener.onFinish(this);
		}
		
		// Set after the listener call, so onFinish still sees the last computed percent.
		progress = 100;
	}
	
	public void notifyFailure() {
		if(listener != null) {
			listener.onFailure(this);
		}
	}
	
	public void notifyProgress() {
		// if the task has been canceled, don't notify listener
		if(task.isCancelled()) {
			return;
		}
		
		// notify listener
		if(listener != null) {
			listener.onProgress(this);
		}
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Only the item is hashed, to match equals.
		result = prime * result + ((item == null) ? 0 : item.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		DownloadJob other = (DownloadJob) obj;
		if (item == null) {
			if (other.item != null)
				return false;
		} else if (!item.equals(other.item))
			return false;
		return true;
	}
}
