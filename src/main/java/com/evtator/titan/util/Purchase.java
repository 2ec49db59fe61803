/*
 * Keeps a purchase's JSON and signature as given, and reads its product id, token and payload once
 * at construction. optString gives "" for any missing field, and JSON that does not parse makes
 * the constructor throw.
 */
package com.evtator.titan.util;

import org.json.JSONException;
import org.json.JSONObject;

// One purchase as Play reports it: its JSON data and that data's signature.
public class Purchase {
	/**
	 * Package-visible: IabHelper keys the inventory by mSku and consumes with mToken.
	 */
	final String mSku;
	final String mToken;
	private final String mDeveloperPayload;
	private final String mOriginalJson;
	private final String mSignature;

	public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
		mOriginalJson = jsonPurchaseInfo;
		mSignature = signature;
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		mSku = o.optString("productId");
		mDeveloperPayload = o.optString("developerPayload");
		mToken = o.optString("purchaseToken");
	}

	public String getDeveloperPayload() {
		return mDeveloperPayload;
	}

	public String getSignature() {
		return mSignature;
	}

	public String getOriginalJson() {
		return mOriginalJson;
	}

	@Override
	public String toString() {
		return "Purchase:" + mOriginalJson;
	}
}
