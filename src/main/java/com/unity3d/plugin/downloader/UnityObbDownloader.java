/*
 * Connects a game activity to the APK expansion file download service and relays its progress to a
 * DownloadListener. startDownloadServiceIfRequired asks the downloader library whether files must
 * be fetched and, only if so, creates a client stub and connects it; resume and stop connect and
 * disconnect that stub around the activity's lifecycle. When the service answers,
 * onServiceConnected builds a proxy and hands it the stub's messenger, after which state and
 * progress reach onDownloadStateChanged and onDownloadProgress and pass on to the listener.
 */
package com.unity3d.plugin.downloader;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Messenger;
import android.util.Log;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;

public class UnityObbDownloader implements IDownloaderClient {
	public interface DownloadListener {
		public void onDownloadStateChanged(final int newState);

		public void onDownloadProgress(final DownloadProgressInfo progress);
	}

	private static final String LOG_TAG = "OBB";

	private IDownloaderService mRemoteService;
	/**
	 * Stays null when no download was needed, which makes resume and stop do nothing.
	 */
	private IStub _downloaderStub;

	private DownloadListener _listener;

	/**
	 * Returns the library's status code, or -1 when the package manager cannot find this app's own
	 * package.
	 */
	public int startDownloadServiceIfRequired(Activity mainGameActivity) {
		int ret;
		try {
			// Build PendingIntent used to open this activity from
			// Notification
			Intent launchIntent = new Intent(mainGameActivity,
					mainGameActivity.getClass());
			launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			launchIntent.setAction(Intent.ACTION_MAIN);
			launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			// Tapping the download notification fires this intent and brings the game activity
			// back as the launcher would; FLAG_UPDATE_CURRENT reuses any matching pending intent.
			PendingIntent pendingIntent = PendingIntent.getActivity(
					mainGameActivity, 0, launchIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			// Start the download service (if required)
			ret = DownloaderClientMarshaller.startDownloadServiceIfRequired(
					mainGameActivity, pendingIntent,
					UnityDownloaderService.class);
			// If download has started, connect to the service to
			// receive download progress
			if (ret != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED) {
				// The stub routes messages from the service back to this object's
				// IDownloaderClient methods.
				_downloaderStub = DownloaderClientMarshaller.CreateStub(this,
						UnityDownloaderService.class);

				resume(mainGameActivity);
			}

		} catch (PackageManager.NameNotFoundException e) {
			Log.e(LOG_TAG, "Cannot find own package! MAYDAY!");
			e.printStackTrace();
			ret = -1;
		}

		return ret;
	}

	public void resume(Activity mainGameActivity) {
		if (null != _downloaderStub) {
			_downloaderStub.connect(mainGameActivity);
		}
		mainGameActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
			}
		});
	}

	public void stop(Activity mainGameActivity) {
		if (null != _downloaderStub) {
			_downloaderStub.disconnect(mainGameActivity);
		}
	}

	/**
	 * Register a listener to handle communication from the background service.
	 * 
	 * @param listener
	 *            a DownloadListener implementation
	 */
	public void setDownloadListener(DownloadListener listener) {
		_listener = listener;
	}

	@Override
	public void onServiceConnected(Messenger m) {
		mRemoteService = DownloaderServiceMarshaller.CreateProxy(m);
		// Runs only after the stub has connected, so _downloaderStub is set; registering its
		// messenger tells the service where to send state and progress updates.
		mRemoteService.onClientUpdated(_downloaderStub.getMessenger());
	}

	@Override
	public void onDownloadStateChanged(int newState) {
		// Updates that arrive before setDownloadListener is called are dropped.
		if (null != _listener) {
			_listener.onDownloadStateChanged(newState);
		}
	}

	@Override
	public void onDownloadProgress(DownloadProgressInfo progress) {
		if (null != _listener) {
			_listener.onDownloadProgress(progress);
		}
	}

	public void startDummyAndBack(Context gameContext) {
		// Starts DummyActivity on top of the running game activity
		Intent resumeMain = new Intent(gameContext, DummyActivity.class);

		gameContext.startActivity(resumeMain);
	}
}
