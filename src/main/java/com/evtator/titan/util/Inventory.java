package com.evtator.titan.util;

import java.util.HashMap;
import java.util.Map;

// The owned purchases and the items' details (as Play's JSON), by product id.
public class Inventory {
	final Map<String, String> mSkuDetails = new HashMap<>();
	final Map<String, Purchase> mPurchases = new HashMap<>();

	public boolean hasPurchase(String sku) {
		return mPurchases.containsKey(sku);
	}

	public Purchase getPurchase(String sku) {
		return mPurchases.get(sku);
	}
}
