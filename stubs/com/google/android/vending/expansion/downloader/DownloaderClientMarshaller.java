// Stand-in for the expansion downloader library.
package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import java.io.File;

public class DownloaderClientMarshaller {
	public static final int NO_DOWNLOAD_REQUIRED = 0;

	public static int startDownloadServiceIfRequired(Context context,
			PendingIntent notificationClient, Class<?> serviceClass) throws NameNotFoundException {
		String pkg = context.getPackageName();
		int version = context.getPackageManager().getPackageInfo(pkg, 0).versionCode;
		// Checks only that the main file exists, unlike the library, which also checks sizes and
		// the download database and may ask for a licence check.
		if (new File(Environment.getExternalStorageDirectory(), "Android/obb/" + pkg + "/main."
				+ version + "." + pkg + ".obb").isFile()) {
			return NO_DOWNLOAD_REQUIRED;
		}
		context.startService(new Intent(context, serviceClass).putExtra("notificationClient",
				notificationClient));
		// Download required
		return 2;
	}

	public static IStub CreateStub(final IDownloaderClient client, final Class<?> serviceClass) {
		// Hands the client the service's progress (obj) and state (arg1)
		class Stub extends Handler implements IStub, ServiceConnection {
			Stub() {
				super(Looper.getMainLooper());
			}

			@Override
			public void handleMessage(Message msg) {
				// Chooses by payload rather than msg.what as the library does: any message without
				// progress counts as a state change.
				if (msg.obj instanceof DownloadProgressInfo) {
					client.onDownloadProgress((DownloadProgressInfo) msg.obj);
				} else {
					client.onDownloadStateChanged(msg.arg1);
				}
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				client.onServiceConnected(new Messenger(service));
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
			}

			@Override
			public void connect(Context c) {
				c.bindService(new Intent(c, serviceClass), this, Context.BIND_AUTO_CREATE);
			}

			@Override
			public void disconnect(Context c) {
				// Unbinds even if connect never ran, unlike the library, which unbinds only while
				// bound.
				c.unbindService(this);
			}

			@Override
			public Messenger getMessenger() {
				return new Messenger(this);
			}
		}
		return new Stub();
	}
}
