// Stand-in for Google Play's billing service (a billing service, not rebuilt here). It answers
// unpaid: billing supported, nothing owned, and every buy answered as not paid, with no purchase.
// Only a test's own call to setPurchase makes the next buy return a purchase; no key is made for
// the app's signature check, so such a purchase fails it. The buy intent's extras are the answer
// that Play's purchase screen would return as its activity result.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class GooglePlayBillingStandIn extends IInAppBillingService.Stub {
	public static final String ACTION_BIND = "com.android.vending.billing.InAppBillingService.BIND";
	public static final String PACKAGE = "com.android.vending";
	static final int RESULT_OK = 0;
	static final int RESULT_USER_CANCELED = 1;
	static final int RESULT_ITEM_NOT_OWNED = 8;

	private final Context context;
	private String purchaseToken;
	private String purchaseSignature;
	public final List<String> queriedSkus = new ArrayList<>();
	public final List<String> consumedTokens = new ArrayList<>();
	public String lastBuySku;
	public String lastBuyPayload;

	public GooglePlayBillingStandIn(Context context) {
		this.context = context;
	}

	// A test's own call: the next buy returns a purchase with this token and signature.
	public void setPurchase(String purchaseToken, String signature) {
		this.purchaseToken = purchaseToken;
		this.purchaseSignature = signature;
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return apiVersion >= 3 ? RESULT_OK : 3;
	}

	@Override
	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		ArrayList<String> details = new ArrayList<>();
		for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
			queriedSkus.add(sku);
			details.add("{\"productId\":\"" + sku + "\",\"type\":\"" + type + "\"}");
		}
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", RESULT_OK);
		bundle.putStringArrayList("DETAILS_LIST", details);
		return bundle;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		lastBuySku = sku;
		lastBuyPayload = developerPayload;
		Intent answer = new Intent("com.android.vending.billing.PURCHASE");
		if (purchaseToken == null) {
			answer.putExtra("RESPONSE_CODE", RESULT_USER_CANCELED);
		} else {
			answer.putExtra("RESPONSE_CODE", RESULT_OK);
			answer.putExtra("INAPP_PURCHASE_DATA", "{\"packageName\":\"" + packageName + "\",\"productId\":\"" + sku
					+ "\",\"purchaseToken\":\"" + purchaseToken + "\",\"developerPayload\":\"" + developerPayload + "\"}");
			answer.putExtra("INAPP_DATA_SIGNATURE", purchaseSignature);
			purchaseToken = null;
		}
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", RESULT_OK);
		bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, answer,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		return bundle;
	}

	@Override
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", RESULT_OK);
		bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
		bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
		bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
		return bundle;
	}

	@Override
	public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		consumedTokens.add(purchaseToken);
		// Nothing is ever owned here.
		return RESULT_ITEM_NOT_OWNED;
	}
}
