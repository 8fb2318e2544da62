/*
 * Wraps the Google Play in-app billing service behind static methods, with one activity, binding,
 * service proxy and listener shared by every call. connect binds the Play Store's billing service,
 * and onServiceConnected stores the proxy and tells the listener; only then can querySKUs,
 * launchPurchase, getPurchases and consumeSKU reach the service. A purchase screen opened by
 * launchPurchase reports back through the host activity, which must pass the result to
 * handleActivityResult so the listener sees it. Each service call passes billing API version 3,
 * and the methods that check a response code treat 0 as success.
 */
package com.solbelor.unityiap;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

public class UnityIAP {
	/**
	 * Set by the first connect call and used for the package name and context of every service
	 * call.
	 */
	private static Activity mActivity = null;
	/**
	 * The service methods dereference this without a check, so they need onServiceConnected to
	 * have run first.
	 */
	private static IInAppBillingService mService = null;
	private static ServiceConnection mServiceConnection = null;
	// Request code used when starting the purchase flow
	private static int mRequestCode = 1001;
	/**
	 * Every callback site checks this for null, so events that arrive before setListener are
	 * dropped.
	 */
	private static UnityIAPListener mListener = null;

	public static void assertActivity() {
		if (mActivity == null)
			throw new RuntimeException(
					"mActivity is null. Call connect first.");
	}

	public static void assertConnected() {
		if (!isConnected())
			throw new RuntimeException(
					"In app billing service does not connect");
	}

	public static void connect(Activity activity) {
		// A second call only logs, so the activity and binding from the first call remain in
		// place.
		if (mActivity != null) {
			Log.e("UnityIAP", "Already start Connection");
		} else {
			mActivity = activity;

			mServiceConnection = new ServiceConnection() {
				@Override
				public void onServiceConnected(ComponentName name,
						IBinder service) {
					// Converts the raw binder into the typed billing interface before the listener
					// is told, so the listener can use the service right away.
					mService = IInAppBillingService.Stub.asInterface(service);
					Log.d("UnityIAP", "OnServiceConnected:"
							+ mService.toString());
					if (mListener != null) {
						mListener.onServiceConnected();
					}
				}

				@Override
				public void onServiceDisconnected(ComponentName name) {
					// Clears only the proxy; the connection object stays, so isConnected still
					// returns true.
					mService = null;
				}
			};

			Intent serviceIntent = new Intent(
					"com.android.vending.billing.InAppBillingService.BIND");
			// Pins the intent to the Play Store package; Android 5.0 and later refuse to bind
			// implicit service intents.
			serviceIntent.setPackage("com.android.vending");
			// Binding is asynchronous, so mService is still null when connect returns.
			activity.bindService(serviceIntent, mServiceConnection,
					Context.BIND_AUTO_CREATE);
		}
	}

	public static void consumeSKU(String skuId, String purchaseToken)
			throws RemoteException {
		int response = mService.consumePurchase(3, getPackageName(),
				purchaseToken);
		// A nonzero response is only logged with the SKU id; the caller is not told.
		if (response != 0) {
			Log.e("UnityIAP", "Consume SKU Error:" + skuId + "," + response);
		}
	}

	public static void disconnect() {
		if (mService != null) {
			mActivity.unbindService(mServiceConnection);
		}
	}

	public static String getPackageName() {
		return mActivity.getPackageName();
	}

	/*
	 * Reads the owned purchases of the given item type; the entries are
	 * read but not processed further.
	 */
	public static void getPurchases(String itemType) throws RemoteException {
		Bundle ownedItems = mService.getPurchases(3, getPackageName(),
				itemType, null);
		// The three lists line up by index, so entry i of each belongs to the same purchase.
		int response = ownedItems.getInt("RESPONSE_CODE");
		if (response == 0) {
			ArrayList<String> ownedSkus = ownedItems
					.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
			ArrayList<String> purchaseDataList = ownedItems
					.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
			ArrayList<String> signatureList = ownedItems
					.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
			String continuationToken = ownedItems
					.getString("INAPP_CONTINUATION_TOKEN");
			for (int i = 0; i < purchaseDataList.size(); ++i) {
				String purchaseData = purchaseDataList.get(i);
				String signature = signatureList.get(i);
				String sku = ownedSkus.get(i);
			}
		}
	}

	public static IInAppBillingService getService() {
		if (mService == null) {
			Log.w("UnityIAP", "mService is null!");
		}
		Log.d("UnityIAP", String.valueOf(mService));
		return mService;
	}

	public static void handleActivityResult(int requestCode, int resultCode,
			Intent data) {
		if (mListener != null) {
			mListener.onActivityResult(requestCode, resultCode, data);
		}
	}

	public static boolean isConnected() {
		// True as soon as connect has created the connection, even before the service proxy
		// arrives.
		return mServiceConnection != null;
	}

	public static void launchPurchase(String skuId, String itemType,
			String payload) throws IntentSender.SendIntentException,
			RemoteException {
		assertActivity();

		Bundle buyIntentBundle = mService.getBuyIntent(3, getPackageName(),
				skuId, itemType, payload);
		int responseCode = buyIntentBundle.getInt("RESPONSE_CODE");
		if (responseCode == 0) {
			PendingIntent pendingIntent = buyIntentBundle
					.getParcelable("BUY_INTENT");
			// The purchase screen's result returns to the activity's onActivityResult with request
			// code 1001; the empty fill-in Intent and zero flag arguments leave the sender's
			// intent unchanged.
			mActivity.startIntentSenderForResult(pendingIntent.getIntentSender(),
					mRequestCode, new Intent(), 0, 0, 0);
		} else {
			Log.e("UnityIAP", "launchPurchase  Error:" + responseCode);
		}
	}

	public static void setListener(UnityIAPListener listener) {
		mListener = listener;
	}

	/**
	 * Queries the details of the given products.
	 * 
	 * @param skuIds
	 *            Product identifiers to query.
	 * @param itemType
	 *            Type of the in-app billing products.
	 * @return the result bundle of the billing service
	 * @throws RemoteException
	 */
	public Bundle querySKUs(ArrayList<String> skuIds, String itemType)
			throws RemoteException {
		// Throws RuntimeException when connect has not yet run.
		assertConnected();
		Bundle queryBundle = new Bundle();
		// The billing service reads product ids from this key; the returned bundle is handed back
		// unread.
		queryBundle.putStringArrayList("ITEM_ID_LIST", skuIds);
		return mService.getSkuDetails(3,
				mActivity.getPackageName(), itemType, queryBundle);
	}

}
