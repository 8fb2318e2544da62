package com.unity3d.plugin.downloader;

import com.google.android.vending.expansion.downloader.DownloaderService;

/**
 * The app's expansion-file download service.
 */
public class UnityDownloaderService extends DownloaderService {
}
