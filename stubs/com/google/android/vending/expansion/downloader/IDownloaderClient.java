// Stand-in for the expansion downloader library.
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

/**
 * Declares the downloader client's connection, state and progress callbacks, but only one of the
 * library's download-state constants.
 */
public interface IDownloaderClient {
	int STATE_FAILED_UNLICENSED = 15;

	void onServiceConnected(Messenger m);

	void onDownloadStateChanged(int newState);

	void onDownloadProgress(DownloadProgressInfo progress);
}
