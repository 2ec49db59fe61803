/*
 * Wraps Play's billing service for the app. startSetup binds to the service and reports whether
 * billing v3 works. queryInventoryAsync and consumeAsync make their remote calls on a new thread
 * and post the result back to the main looper. launchPurchaseFlow hands Play's buy screen to an
 * activity, and that activity's onActivityResult must pass its result to handleActivityResult,
 * which matches it against the saved request code and listener. Every call after setup goes
 * through mService, which is set only when the connection comes up and is cleared on disconnect or
 * dispose.
 */
package com.evtator.titan.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.List;

// Google Play in-app billing, version 3: binds to Play's billing service, reads what is owned,
// buys through Play's purchase screen and consumes. Each purchase's data must verify against its
// signature with the app's public key, or it is refused.
public class IabHelper {
	/**
	 * Play's own response codes; the negative IABHELPER_ codes are this helper's, for failures
	 * that happen on the device side.
	 */
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_VERIFICATION_FAILED = -1003;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	public static final int IABHELPER_UNKNOWN_ERROR = -1008;
	static final String ITEM_TYPE_INAPP = "inapp";
	static final int API_VERSION = 3;
	// Play answers the details of at most 20 items per call.
	static final int SKU_DETAILS_BATCH = 20;

	final Context mContext;
	final String mSignatureBase64;
	/**
	 * Bound to the main looper so listener callbacks run on the main thread, while the inventory
	 * and consume work runs on threads of its own.
	 */
	final Handler mMainHandler = new Handler(Looper.getMainLooper());
	boolean mDebugLog = false;
	IInAppBillingService mService;
	ServiceConnection mServiceConn;
	/**
	 * Request code and listener of the purchase in flight. handleActivityResult answers only a
	 * result carrying this code, and clears the listener so one purchase is answered once.
	 */
	int mRequestCode;
	OnIabPurchaseFinishedListener mPurchaseListener;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public IabHelper(Context ctx, String base64PublicKey) {
		// The application context is kept so the helper holds no reference to the calling
		// activity; binding and unbinding both use it.
		mContext = ctx.getApplicationContext();
		mSignatureBase64 = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	void logDebug(String msg) {
		if (mDebugLog) {
			Log.d("IabHelper", msg);
		}
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		mServiceConn = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				// asInterface turns the binder into the billing interface; a null result is
				// reported as billing unavailable.
				mService = IInAppBillingService.Stub.asInterface(service);
				IabResult result;
				try {
					if (mService == null) {
						result = new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable.");
					} else {
						// Asks whether version 3 supports in-app items for this package; any code
						// other than 0 makes setup fail with that code.
						int response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
						result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
								? "Setup successful." : "Billing v3 not supported.");
					}
				} catch (Exception e) {
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing.");
				}
				// ServiceConnection callbacks arrive on the main thread, so the setup listener
				// runs there.
				listener.onIabSetupFinished(result);
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				// onServiceConnected runs again if the service comes back and sets mService anew.
				mService = null;
			}
		};

		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		// Pinning the package sends the bind only to the Play Store's service; newer Android
		// refuses to bind an implicit service intent that has no package.
		serviceIntent.setPackage("com.android.vending");
		// queryIntentServices checks first that some service answers the intent, so setup fails at
		// once instead of binding to nothing. The connection is cleared so that dispose skips
		// unbinding one that was never bound.
		if (mContext.getPackageManager().queryIntentServices(serviceIntent, 0).isEmpty()) {
			// No Play Store on this device.
			mServiceConn = null;
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
					"Billing service unavailable on device."));
			return;
		}
		// BIND_AUTO_CREATE starts the service if it is not running; the listener is called later
		// from onServiceConnected.
		mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Works even when setup never bound: the connection is null then and unbind is skipped. Any
	 * pending purchase listener is dropped too.
	 */
	public void dispose() {
		if (mServiceConn != null) {
			mContext.unbindService(mServiceConn);
		}
		mServiceConn = null;
		mService = null;
		mPurchaseListener = null;
	}

	public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
			final QueryInventoryFinishedListener listener) {
		// The remote queries block, so they run on a new thread named iab-inventory. The listener
		// is posted to the main thread with the inventory as filled so far, even on failure.
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Inventory inventory = new Inventory();
				IabResult result;
				try {
					result = queryPurchases(inventory);
					// Item details are fetched only when the owned purchases loaded and the caller
					// asked for details.
					if (result.isSuccess() && querySkuDetails) {
						result = querySkuDetails(inventory, moreSkus);
					}
				} catch (Exception e) {
					// Any exception, such as a null mService or a details JSON that fails to
					// parse, becomes this one result.
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Error refreshing inventory.");
				}
				final IabResult finalResult = result;
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onQueryInventoryFinished(finalResult, inventory);
					}
				});
			}
		}, "iab-inventory").start();
	}

	IabResult queryPurchases(Inventory inventory) throws Exception {
		// Play answers in pages. A null token asks for the first page, and the loop goes on while
		// Play returns a non-empty continuation token.
		String continueToken = null;
		boolean verificationFailed = false;
		do {
			Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, continueToken);
			int response = owned.getInt("RESPONSE_CODE");
			if (response != BILLING_RESPONSE_RESULT_OK) {
				return new IabResult(response, "Error refreshing inventory (querying owned items).");
			}
			ArrayList<String> dataList = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
			ArrayList<String> signatureList = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
			// The data and signature lists run in parallel: entry i of one signs entry i of the
			// other.
			for (int i = 0; i < dataList.size(); i++) {
				if (Security.verifyPurchase(mSignatureBase64, dataList.get(i), signatureList.get(i))) {
					Purchase purchase = new Purchase(dataList.get(i), signatureList.get(i));
					// Keyed by product id, so a later purchase of the same sku replaces an earlier
					// one.
					inventory.mPurchases.put(purchase.mSku, purchase);
				} else {
					logDebug("Purchase signature verification FAILED; not adding item.");
					// An unverified purchase is left out but the loop carries on, so the inventory
					// still holds the verified ones while the result reports failure.
					verificationFailed = true;
				}
			}
			continueToken = owned.getString("INAPP_CONTINUATION_TOKEN");
		} while (continueToken != null && !continueToken.isEmpty());
		return verificationFailed
				? new IabResult(IABHELPER_VERIFICATION_FAILED, "Error refreshing inventory (verifying purchases).")
				: new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
	}

	IabResult querySkuDetails(Inventory inventory, List<String> skus) throws Exception {
		// Sends the ids in batches of 20. For 45 ids the calls cover 0–19, 20–39 and 40–44, with
		// the last one cut short by Math.min.
		for (int start = 0; start < skus.size(); start += SKU_DETAILS_BATCH) {
			Bundle query = new Bundle();
			// subList gives a view, so it is copied into the ArrayList that the bundle requires.
			query.putStringArrayList("ITEM_ID_LIST",
					new ArrayList<>(skus.subList(start, Math.min(start + SKU_DETAILS_BATCH, skus.size()))));
			Bundle details = mService.getSkuDetails(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, query);
			int response = details.getInt("RESPONSE_CODE");
			// A failing batch stops the query; details from earlier batches stay in the inventory.
			if (response != BILLING_RESPONSE_RESULT_OK) {
				return new IabResult(response, "Error refreshing inventory (querying prices of items).");
			}
			for (String json : details.getStringArrayList("DETAILS_LIST")) {
				// Kept as Play's raw JSON, keyed by its productId.
				inventory.mSkuDetails.put(new org.json.JSONObject(json).getString("productId"), json);
			}
		}
		return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		try {
			// extraData goes to Play as the developer payload, which comes back in the purchase
			// JSON that Purchase reads.
			Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
			int response = buyIntentBundle.getInt("RESPONSE_CODE");
			if (response != BILLING_RESPONSE_RESULT_OK) {
				listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item."), null);
				return;
			}
			// Request code and listener are saved only after getBuyIntent succeeds, so a failed
			// call leaves any earlier state as it was.
			PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
			mRequestCode = requestCode;
			mPurchaseListener = listener;
			// Play's screen returns its result to the activity's onActivityResult with this
			// request code.
			act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (Exception e) {
			// Also reached when mService is null or the bundle holds no buy intent.
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
		}
	}

	// Reads Play's answer to a purchase; true when the request code was this helper's.
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Results for other request codes, or any result when no purchase is pending, are left for
		// the caller to handle.
		if (requestCode != mRequestCode || mPurchaseListener == null) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		// Cleared before any callback so a repeated result is not answered twice.
		mPurchaseListener = null;
		if (data == null) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
			return true;
		}
		// A missing response code counts as OK.
		int responseCode = data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
		String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
		String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
		// Success needs both the activity result and Play's code to be OK, then non-null data and
		// a signature that verifies.
		if (resultCode == Activity.RESULT_OK && responseCode == BILLING_RESPONSE_RESULT_OK) {
			if (purchaseData == null || dataSignature == null) {
				listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_ERROR, "IAB returned null purchaseData or dataSignature"), null);
			} else if (!Security.verifyPurchase(mSignatureBase64, purchaseData, dataSignature)) {
				listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed."), null);
			} else {
				try {
					listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"),
							new Purchase(purchaseData, dataSignature));
				} catch (Exception e) {
					// Reached when the Purchase constructor throws on JSON that does not parse.
					listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
				}
			}
		} else if (resultCode == Activity.RESULT_OK) {
			// The activity returned OK but Play's code did not, so Play's code is passed on.
			listener.onIabPurchaseFinished(new IabResult(responseCode, "Problem purchasing item."), null);
		} else {
			// Any activity result other than RESULT_OK counts as a user cancel.
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
		}
		return true;
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				IabResult result;
				try {
					// The purchase token tells Play which purchase to consume.
					int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.mToken);
					result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
							? "Successful consume of sku " + purchase.mSku : "Error consuming sku " + purchase.mSku);
				} catch (Exception e) {
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming.");
				}
				final IabResult finalResult = result;
				// The listener is optional; without one the consume still runs and its result is
				// dropped.
				if (listener != null) {
					mMainHandler.post(new Runnable() {
						@Override
						public void run() {
							listener.onConsumeFinished(purchase, finalResult);
						}
					});
				}
			}
		}, "iab-consume").start();
	}
}
