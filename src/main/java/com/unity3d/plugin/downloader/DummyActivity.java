/*
 * An activity that ends itself in onCreate; super.onCreate must still run first, or Android throws
 * SuperNotCalledException.
 */
package com.unity3d.plugin.downloader;

import android.app.Activity;
import android.os.Bundle;

/**
 * Finishes at once, so that the game's activity comes back on top.
 */
public class DummyActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
