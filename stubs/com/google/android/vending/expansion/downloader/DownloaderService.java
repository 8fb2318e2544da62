// Stand-in for the expansion downloader library. Its licence server, which gives the files'
// addresses, always refuses.
package com.google.android.vending.expansion.downloader;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

public abstract class DownloaderService extends Service {
	private final Messenger mMessenger = new Messenger(new Handler(
			Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			try {
				// Answers every message alike, whatever its what, and never starts a download.
				msg.replyTo.send(Message.obtain(null, 0,
						IDownloaderClient.STATE_FAILED_UNLICENSED, 0));
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	});

	@Override
	public IBinder onBind(Intent intent) {
		return mMessenger.getBinder();
	}
}
