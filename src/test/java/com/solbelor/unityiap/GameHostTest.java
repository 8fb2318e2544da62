package com.solbelor.unityiap;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.android.vending.billing.InAppBillingService;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.solbelor.st.Manifest;
import com.solbelor.unityiap.GameHostExample.GameActivity;
import com.unity3d.plugin.downloader.DummyActivity;
import com.unity3d.plugin.downloader.UnityDownloaderService;
import com.unity3d.plugin.downloader.UnityObbDownloader;

import org.json.JSONObject;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

// UnityIAP connects once a process: the billing tests run in name order on b's connection.
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameHostTest {
	/**
	 * Static so the connection made in b_ survives into later tests, each run on a new instance;
	 * heard piles up across them.
	 */
	private static final GameHostExample billingHost = new GameHostExample();
	/**
	 * The activity the plugin connected with; d_ reads its sender requests and injects the
	 * purchase screen's answer into it.
	 */
	private static GameActivity billingGame;
	private static InAppBillingService store;
	private final GameHostExample host = new GameHostExample();
	/**
	 * Built anew for each test; device and downloader checks act on this activity's application
	 * shadow.
	 */
	private final GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
	private final ShadowApplication device = shadowOf(game.getApplication());
	private final UnityObbDownloader downloader = new UnityObbDownloader();

	@Test
	public void a_querySKUsBeforeConnectThrows() {
		// Runs first by name, so nothing in this process has connected yet.
		assertEquals("In app billing service does not connect", assertThrows(RuntimeException.class,
				() -> new UnityIAP().querySKUs(new ArrayList<String>(), "inapp")).getMessage());
	}

	@Test
	public void b_connectTellsListenerOnce() {
		billingGame = game;
		store = GameHostExample.answerBinds(game);
		UnityIAP.setListener(billingHost);
		UnityIAP.connect(game);
		// A second connect must neither bind again nor call the listener again: heard must hold
		// exactly one line.
		UnityIAP.connect(game);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("onServiceConnected: " + store), billingHost.heard);
		assertSame(store, UnityIAP.getService());
	}

	@Test
	public void c_querySKUsGivesDetailsOfEachId() throws Exception {
		ArrayList<String> details = new UnityIAP().querySKUs(new ArrayList<String>(List.of(
				"gem", "coin")), "inapp").getStringArrayList("DETAILS_LIST");
		assertEquals(2, details.size());
		// Details keep the order asked for: index 1 is coin, the second ID.
		assertEquals("coin", new JSONObject(details.get(1)).getString("productId"));
	}

	@Test
	public void d_purchaseScreenAnswersListenerUnlessOwned() throws Exception {
		UnityIAP.launchPurchase("gem", "inapp", "payload");
		// 1001 is the request code the plugin gives the buy intent; the injected answer below uses
		// it too.
		assertEquals(1001, shadowOf(billingGame).getLastIntentSenderRequest().requestCode);
		assertEquals("gem", device.getNextStartedActivity().getStringExtra("sku"));
		shadowOf(billingGame).callOnActivityResult(1001, Activity.RESULT_CANCELED, new Intent("x"));
		// Index 0 is b_'s onServiceConnected line; RESULT_CANCELED is 0, hence 1001, 0 in the
		// forwarded line.
		assertEquals("onActivityResult: 1001, 0, Intent { act=x }", billingHost.heard.get(1));
		store.owned.put("coin", "token");
		UnityIAP.launchPurchase("coin", "inapp", "payload");
		store.owned.clear();
		assertNull(device.getNextStartedActivity());
	}

	@Test
	public void e_consumeSKUAndGetPurchasesReadOwned() throws Exception {
		// Lists purchases once empty and once with one entry, so both shapes pass through the
		// plugin.
		UnityIAP.getPurchases("inapp");
		store.owned.put("gem", "token");
		UnityIAP.getPurchases("inapp");
		UnityIAP.consumeSKU("gem", "token");
		assertTrue(store.owned.isEmpty());
		UnityIAP.consumeSKU("gem", "token");
		assertEquals("Consume SKU Error:gem,8", ShadowLog.getLogsForTag("UnityIAP").get(0).msg);
	}

	@Test
	public void f_disconnectUnbinds() {
		UnityIAP.disconnect();
		// Exactly one unbind is recorded on this test's application shadow.
		assertEquals(1, device.getUnboundServiceConnections().size());
	}

	@Test
	public void appConstantsResolve() throws Exception {
		// The generated app_name resource and the C2D_MESSAGE permission from the generated
		// Manifest class must both resolve.
		assertEquals("ST", game.getString(com.solbelor.st.appname.R.string.app_name));
		assertNotNull(game.getPackageManager().getPermissionInfo(Manifest.permission.C2D_MESSAGE, 0));
	}

	/**
	 * Idles after starting, so any state the service sends back is already in host.heard when this
	 * returns.
	 */
	private int startDownload() {
		GameHostExample.answerBinds(game);
		downloader.setDownloadListener(host);
		int ret = downloader.startDownloadServiceIfRequired(game);
		shadowOf(Looper.getMainLooper()).idle();
		return ret;
	}

	@Test
	public void startDownloadServiceIfRequiredThenResumeAndStop() throws Exception {
		File main = new File(Environment.getExternalStorageDirectory(),
				"Android/obb/com.solbelor.st/main.1.com.solbelor.st.obb");
		main.getParentFile().mkdirs();
		main.createNewFile();
		assertEquals(DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED, startDownload());
		assertNull(device.getNextStartedService());
		// resume and stop do nothing without a download
		downloader.resume(game);
		downloader.stop(game);
		main.delete();
		// Without the file the service is started and refuses its licence, which arrives as state
		// 15, STATE_FAILED_UNLICENSED.
		assertNotEquals(DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED, startDownload());
		assertEquals(UnityDownloaderService.class.getName(),
				device.getNextStartedService().getComponent().getClassName());
		assertEquals(List.of("onDownloadStateChanged: 15"), host.heard);
		// Once a download has begun, stop unbinds once and resume binds again.
		downloader.stop(game);
		assertEquals(1, device.getUnboundServiceConnections().size());
		downloader.resume(game);
		assertEquals(1, device.getBoundServiceConnections().size());
	}

	@Test
	public void downloadProgressReachesListenerOrIsDropped() throws Exception {
		// No service is bound: messages sent to this messenger go straight to the downloader's own
		// handling.
		Messenger stub = DownloaderClientMarshaller.CreateStub(downloader,
				UnityDownloaderService.class).getMessenger();
		DownloadProgressInfo progress = new DownloadProgressInfo();
		// State 5 and the first progress arrive before a listener is set and must be dropped;
		// heard holds only the progress sent afterwards.
		stub.send(Message.obtain(null, 0, 5, 0));
		stub.send(Message.obtain(null, 0, progress));
		shadowOf(Looper.getMainLooper()).idle();
		downloader.setDownloadListener(host);
		stub.send(Message.obtain(null, 0, progress));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("onDownloadProgress: " + progress), host.heard);
	}

	@Test
	public void startDummyAndBackFinishesAtOnce() {
		downloader.startDummyAndBack(game);
		Intent started = shadowOf(game).getNextStartedActivity();
		assertEquals(DummyActivity.class.getName(), started.getComponent().getClassName());
		// Only create runs, which is enough for onCreate's finish to mark the activity finishing.
		assertTrue(Robolectric.buildActivity(DummyActivity.class, started).create().get()
				.isFinishing());
	}
}
