/*
 * Receives a DownloadJob's start, progress, finish and failure events; DownloadNotifier implements
 * it.
 */
package com.calvoria.esou.download;

/**
 * A listener interface for DownloadJob.
 */
public interface DownloadJobListener {
	void onStart(DownloadJob job);
	
	void onProgress(DownloadJob job);
	
	void onFinish(DownloadJob job);
	
	void onFailure(DownloadJob job);
}
