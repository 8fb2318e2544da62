/*
 * Receives UnityIAP's service-bound event and the activity results the host forwards.
 */
package com.solbelor.unityiap;

import android.content.Intent;

public interface UnityIAPListener {
	
	public void onServiceConnected();
	
	public void onActivityResult(int requestCode, int resultCode, Intent data);

}
