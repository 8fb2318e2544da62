// Stand-in for the store's billing service. It answers unpaid: only a test records a purchase in
// owned (SKU to purchase token).
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class InAppBillingService extends IInAppBillingService.Stub {
	public final Map<String, String> owned = new LinkedHashMap<String, String>();
	private final Context mContext;

	public InAppBillingService(Context context) {
		mContext = context;
	}

	private static Bundle response(int code) {
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", code);
		return bundle;
	}

	@Override
	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus) {
		ArrayList<String> details = new ArrayList<String>();
		// Ignores apiVersion and packageName; each detail holds only productId and type, with no
		// price or title as the store gives.
		for (String sku : skus.getStringArrayList("ITEM_ID_LIST")) {
			details.add(new JSONObject(Map.of("productId", sku, "type", type)).toString());
		}
		Bundle bundle = response(0);
		bundle.putStringArrayList("DETAILS_LIST", details);
		return bundle;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
			String developerPayload) {
		if (owned.containsKey(sku)) {
			return response(7);
		}
		Intent purchase = new Intent("com.android.vending.billing.PURCHASE").setPackage(
				"com.android.vending").putExtra("sku", sku).putExtra("payload", developerPayload);
		Bundle bundle = response(0);
		bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(mContext, 0, purchase,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		return bundle;
	}

	@Override
	public Bundle getPurchases(int apiVersion, String packageName, String type,
			String continuationToken) {
		// Ignores type and continuationToken, returns every owned item, and never hands back a
		// continuation token as the store may.
		ArrayList<String> skus = new ArrayList<String>(owned.keySet());
		ArrayList<String> data = new ArrayList<String>();
		ArrayList<String> signatures = new ArrayList<String>();
		for (String sku : skus) {
			data.add(new JSONObject(Map.of("productId", sku, "purchaseToken", owned.get(sku)))
					.toString());
			// Unsigned: the stand-in holds no key
			signatures.add("");
		}
		Bundle bundle = response(0);
		bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
		bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return bundle;
	}

	@Override
	public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		return owned.values().remove(purchaseToken) ? 0 : 8;
	}
}
