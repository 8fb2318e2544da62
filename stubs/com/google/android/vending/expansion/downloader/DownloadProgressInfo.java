// Stand-in for the expansion downloader library.
package com.google.android.vending.expansion.downloader;

/**
 * Empty, unlike the library's class, which carries total and done bytes, speed and time left.
 */
public class DownloadProgressInfo {
}
