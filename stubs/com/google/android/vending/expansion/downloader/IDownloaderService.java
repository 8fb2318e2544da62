// Stand-in for the expansion downloader library.
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

public interface IDownloaderService {
	/**
	 * Only this method; the library's interface also pauses, resumes and aborts downloads.
	 */
	void onClientUpdated(Messenger clientMessenger);
}
