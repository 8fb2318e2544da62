package com.solbelor.unityiap;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.InAppBillingService;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.unity3d.plugin.downloader.UnityDownloaderService;
import com.unity3d.plugin.downloader.UnityObbDownloader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.List;

// Plays the game engine and the device: mvn -q test -Dtest=GameHostExample
@RunWith(RobolectricTestRunner.class)
public class GameHostExample implements UnityIAPListener, UnityObbDownloader.DownloadListener {
	/**
	 * Forwards every result to UnityIAP, so a result injected with callOnActivityResult reaches
	 * the plugin as a real screen's would.
	 */
	public static class GameActivity extends Activity {
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			UnityIAP.handleActivityResult(requestCode, resultCode, data);
		}
	}

	// The device's part: the stand-ins answer the binds
	public static InAppBillingService answerBinds(Activity game) {
		// Returned so tests can read and change owned; this one instance answers every bind of the
		// store intent.
		InAppBillingService store = new InAppBillingService(game);
		ShadowApplication device = shadowOf(game.getApplication());
		// Only binds whose intent has this action and package get store; any other intent finds no
		// service.
		device.setComponentNameAndServiceForBindServiceForIntent(new Intent(
				"com.android.vending.billing.InAppBillingService.BIND").setPackage(
				"com.android.vending"), new ComponentName("com.android.vending", "Billing"), store);
		Intent obb = new Intent(game, UnityDownloaderService.class);
		// setupService creates the service, and its onBind gives the Messenger binder, so a bound
		// client can message it and get state replies.
		device.setComponentNameAndServiceForBindServiceForIntent(obb, obb.getComponent(),
				Robolectric.setupService(UnityDownloaderService.class).onBind(obb));
		return store;
	}

	/**
	 * Every callback line in arrival order; tests compare whole lists, so stray callbacks make
	 * them fail.
	 */
	public final List<String> heard = new ArrayList<String>();

	private void say(String line) {
		heard.add(line);
		System.out.println(line);
	}

	@Override
	public void onServiceConnected() {
		say("onServiceConnected: " + UnityIAP.getService());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		say("onActivityResult: " + requestCode + ", " + resultCode + ", " + data);
	}

	@Override
	public void onDownloadStateChanged(int newState) {
		say("onDownloadStateChanged: " + newState);
	}

	@Override
	public void onDownloadProgress(DownloadProgressInfo progress) {
		say("onDownloadProgress: " + progress);
	}

	@Test
	public void play() throws Exception {
		GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
		answerBinds(game);
		UnityIAP.setListener(this);
		UnityIAP.connect(game);
		// Bind callbacks are queued on the main looper; without idling, onServiceConnected would
		// not have run before querySKUs.
		shadowOf(Looper.getMainLooper()).idle();
		say("querySKUs: " + new UnityIAP().querySKUs(new ArrayList<String>(List.of("gem",
				"coin")), "inapp").getStringArrayList("DETAILS_LIST"));
		UnityIAP.launchPurchase("gem", "inapp", "payload");
		// The store's purchase screen answers: unpaid
		shadowOf(game).callOnActivityResult(1001, Activity.RESULT_CANCELED, null);
		UnityIAP.getPurchases("inapp");
		UnityIAP.consumeSKU("gem", "token");
		UnityIAP.disconnect();

		UnityObbDownloader downloader = new UnityObbDownloader();
		downloader.setDownloadListener(this);
		say("startDownloadServiceIfRequired: " + downloader.startDownloadServiceIfRequired(game));
		// Lets the queued bind and the service's state reply run before stop.
		shadowOf(Looper.getMainLooper()).idle();
		downloader.stop(game);
		downloader.startDummyAndBack(game);
	}
}
