/*
 * Bridges a Unity game to a login SDK, Google Play in-app billing and an update check, and reports
 * each outcome to the Unity object SDKListener as JSON or plain text. onCreate registers login and
 * registration listeners that store the user id in strUserID, then starts billing setup. Only
 * after setup succeeds are product ids paired with type codes in inAppItems and already-owned
 * purchases consumed. pay maps a type code to a product id and launches a purchase with a fresh
 * random payload; the result comes back through onActivityResult to mPurchaseFinishedListener. The
 * purchase report carries whichever user id the last login set, and onDestroy disposes the billing
 * helper and clears mHelper.
 */
package com.evtator.titan;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import com.excelliance.kxqp.sdk.GameSdk;
import com.excelliance.kxqp.sdk.IQueryUpdateCallback;
import com.evtator.titan.util.IabHelper;
import com.evtator.titan.util.IabResult;
import com.evtator.titan.util.Inventory;
import com.evtator.titan.util.Purchase;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

import th.zenbeno.loginsdk.AccountType;
import th.zenbeno.loginsdk.Consts;
import th.zenbeno.loginsdk.LoginSDK;
import th.zenbeno.loginsdk.LoginSDKListener;
import th.zenbeno.loginsdk.Result;
import th.zenbeno.loginsdk.VerifiedAccountActivity;

public class TitanActivity extends UnityPlayerActivity {
	protected static final String TAG = "TitanActivity";
	/**
	 * Static, so shared by every instance; the billing setup callback fills it with one entry per
	 * product id, in the order of strs.
	 */
	static ArrayList<InAppItem> inAppItems = new ArrayList<InAppItem>();
	/**
	 * Holds the same ids as inAppItems; it is handed to the inventory query and walked again in
	 * that query's listener.
	 */
	static public List<String> skuList;

	/**
	 * Empty until a login or registration succeeds; it is sent with each purchase report and to
	 * account verification.
	 */
	String strUserID = "";

    IabHelper mHelper;
	String base64EncodedPublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEArVryYm622wsbiY2IraTXso/dxrF15zl55npu5x1MfpmFhirYZXHF8QOypRknqMhN1k2obJh8p0CrYwas+qVIVjOahwgjKjE2kQU6x4qC5rn/MU9cYtQQB2WmqUpK0tjENIjyzysOVJZJtD+VC9zLpWFkVTqJwWpVCQpM9KvwQ4oo7et3G53m8R8Iilj5f1qjvJvQVJVrpLaM4/CTRilo39OKNOr2XQwNaduovWwzNM5LWyrVleyCv7O5pCIgNGdCxUmkYex3NTZVuInzOjpco8C8su205aegKnehOJIS5HW5M8/h0D8oCyWm9kq111kJPCJMd+Yf03Xvna1qa5EN1QIDAQAB";
	/**
	 * Becomes true only when billing setup succeeds; while it is false, pay does nothing but log.
	 */
	private boolean iap_is_ok = false;
	/**
	 * Request code given to launchPurchaseFlow, so the helper can recognise the purchase result
	 * that onActivityResult forwards.
	 */
	private final int RC_REQUEST = 10101;  //自定义的一个标识
	/**
	 * Payload of the most recent pay call; a second call before the first purchase finishes
	 * replaces it, and the earlier result then no longer matches.
	 */
	private String payload;

	/**
	 * Product ids paired by index with typs; both hold 33 entries, so index 0 links id
	 * tita8.th.179.thb to type 1.
	 */
	String[] strs = new String[]{"tita8.th.179.thb","tita9.th.349.thb","tita1.th.69.thb","tita2.th.179.thb","tita3.th.349.thb","tita4.th.529.thb","tita5.th.879.thb","tita6.th.1750.thb","tita7.th.3500.thb","tita10.th.35.thb","tita11.th.35.thb","tita12.th.599.thb",
			"tita13.th.1200.thb","tita14.th.35.thb","tita15.th.209.thb","tita16.th.1200.thb","tita17.th.1200.thb","tita18.th.209.thb","tita19.th.209.thb","tita20.th.1200.thb","tita21.th.1900.thb",
			"tita22.th.209.thb","tita23.th.599.thb","tita24.th.1900.thb","tita25.th.1900.thb","tita26.th.209.thb","tita27.th.1200.thb","tita28.th.1900.thb","tita29.th.3900.thb","tita30.th.35.thb",
			"tita31.th.69.thb","tita32.th.99.thb","tita33.th.35.thb"};

	/**
	 * Type codes that pay receives; this array must keep the same order and length as strs,
	 * because setup assigns the codes by position.
	 */
	String [] typs = new String[] {"1","2","9","8","7","6","5","4","3","20000","20001","20002","20003","20004","20005","20006","20007","20008","20009","20010","20011",
			"20012","20013","20014","20015","20016","20017","20018","20019","10001","10002","10003","100"};

	static class InAppItem{
		String productId;
		String type;
	}

	/**
	 * Builds length characters, each drawn uniformly by SecureRandom from 62 letters and digits; a
	 * zero or negative length gives an empty string.
	 */
	static String getRandomString(int length){
		char[] chars =
				"ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789abcdefghijklmnopqrstuvwxyz".toCharArray();
		StringBuilder sb = new StringBuilder();
		Random random = new SecureRandom();
		for (int i = 0; i < length; i++) {
			char c = chars[random.nextInt(chars.length)];
			sb.append(c);
		}
		return sb.toString();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate  001");
		// Both listeners are registered before billing setup, and login and registration both
		// report through the same Unity method OnLoginSuc.
		LoginSDKListener mLoginSDKListener = new LoginSDKListener();
		mLoginSDKListener.setLoginListener(new LoginSDKListener.LoginListener() {

			@Override
			public void onSuccess(Result result) {
				// A null result is ignored, so Unity gets no callback for it.
				if (result != null) {
					strUserID = result.getUserId();
					String skey = result.getSKey();
					Log.d(TAG, "LOGIN RESULT --> PROCESS STATUS : "
							+ result.getStatus() + "\nPROCESS MESSAGE CODE : "
							+ result.getMessageCode() + "\nUSER ID : "
							+ result.getUserId() + "\nUSER ACCOUNT : "
							+ result.getUserAccount() + "\nACCOUNT TYPE : "
							+ result.getLoginWith() + "\nTIMELINE : "
							+ result.getTimeline() + "\nLOGIN FACEBOOK ? : "
							+ result.getLoginFacebookStatus() + "\n");

						// Same payload as the registration path, so the receiving side gets one
						// shape for both; accountType is true only for a guest login.
						JSONObject jobj = new JSONObject();
						try {
							jobj.put("strUserID",strUserID);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						try {
							jobj.put("skey",skey);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						try {
							jobj.put("accountType",Consts.ACCOUNT_TYPE_GUEST.equals(result.getLoginWith()));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						UnityPlayer.UnitySendMessage("SDKListener", "OnLoginSuc", jobj.toString());
				}
			}

			@Override
			public void onFailed(Result result) {
				Log.d(TAG, "onFailed  001 "+result.getStatus());
			}

			@Override
			public void onCancel(Result result) {
				Log.d(TAG, "onCancel  001");
			}
		});

		mLoginSDKListener.setRegisListener(new LoginSDKListener.RegisListener() {

			@Override
			public void onSuccess(Result result) {
				if (result != null) {


					Log.d(TAG, "REGIS RESULT --> PROCESS STATUS : "
							+ result.getStatus() + "\nPROCESS MESSAGE CODE : "
							+ result.getMessageCode() + "\nUSER ID : "
							+ result.getUserId() + "\nUSER ACCOUNT : "
							+ result.getUserAccount() + "\nACCOUNT TYPE : "
							+ result.getLoginWith() + "\nTIMELINE : "
							+ result.getTimeline() + "\nLOGIN FACEBOOK ? : "
							+ result.getLoginFacebookStatus() + "\n");
					// Registration success also overwrites strUserID, so later purchases are
					// reported under the newly registered user.
					strUserID = result.getUserId();
					String skey = result.getSKey();

					JSONObject jobj = new JSONObject();
					try {
						jobj.put("strUserID",strUserID);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					try {
						jobj.put("skey",skey);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					try {
						jobj.put("accountType",Consts.ACCOUNT_TYPE_GUEST.equals(result.getLoginWith()));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					UnityPlayer.UnitySendMessage("SDKListener", "OnLoginSuc", jobj.toString());
				}
			}

			@Override
			public void onFailed(Result result) {
				Log.d("TitanActivity register", "onFailed  001 "+result.getStatus());
			}

			@Override
			public void onCancel(Result result) {
				Log.d("TitanActivity register", "onCancel  001");
			}
		});


        // The helper is built per activity and is disposed in onDestroy.
        mHelper = new IabHelper(this, base64EncodedPublicKey);

        mHelper.enableDebugLogging(false);//构建完成后，使用IabHelper进行内购初始化，
        // Setup runs asynchronously; everything that needs a working billing connection waits for
        // this callback.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                Log.d(TAG, "Setup finished.");


                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    Log.d(TAG, "Problem setting up in-app billing: " + result);
                    return;
                }


                iap_is_ok = true;

                Log.d(TAG, "Setup successful. Querying inventory.");

				// skuList is rebuilt here on each successful setup.
				skuList = new ArrayList<String>();

				for(int i=0;i<strs.length;i++){

					if(strs[i] != null || !strs[i].equals("")){
						InAppItem inAppItem = new InAppItem();
						inAppItem.productId = strs[i];
						inAppItems.add(inAppItem);
						skuList.add(strs[i]);
					}
				}

				// Types are assigned by index to the items just added; the i < size check keeps a
				// longer typs array from indexing past inAppItems.
				for(int i = 0;i<typs.length;i++){
					if(typs[i] != null || !typs[i].equals("")){
						if(i<inAppItems.size()) {
							inAppItems.get(i).type = typs[i];
						}
					}
				}

                    if (mHelper != null) {
                        Log.d(TAG, "queryInventoryAsync start");
                        // The inventory listener consumes any product from skuList that is already
                        // owned, so that product can be bought again.
                        mHelper.queryInventoryAsync(true,skuList, mGotInventoryListener);  //跟具IapItem类动态加载
                    }
            }
        });

	}

	/**
	 * A linear search returns the product id of the first item whose type equals the code, or an
	 * empty string if none matches; for example, type 20000 sits at index 9 and gives
	 * tita10.th.35.thb.
	 */
	String getProductId(String type){
		String productId = "";
		for(int i=0;i<inAppItems.size();i++){
			if(inAppItems.get(i).type.equals(type)){
				productId = inAppItems.get(i).productId;
				return productId;
			}
		}
		return productId;
	}

	public void startLogin() {
		Log.d(TAG, "startLogin  000");
		Intent startLoginSDK = new Intent(this, LoginSDK.class);
		// The login SDK's system setup runs before its screen is started.
		Consts.setUpSystem(this);
		this.startActivity(startLoginSDK);
	}
    //传进来当前购买的type
	public void pay(String type) {
		// If billing setup has not succeeded, or failed, the request is only logged and no
		// purchase starts.
		if (iap_is_ok) {
			Log.d(TAG, "pay type == " + type);
			String productId = getProductId(type);
			Log.d(TAG, "pay productId == " + productId);
			if (mHelper != null) {
				Log.d(TAG, "payStart");
				// Each purchase gets a new 50-character payload; mPurchaseFinishedListener rejects
				// a result whose developer payload differs from it.
				payload = getRandomString(50);

				// An unknown type reaches this call as the empty product id returned by
				// getProductId.
				mHelper.launchPurchaseFlow(this, productId, RC_REQUEST,mPurchaseFinishedListener,payload);   //开始购买
			}
		} else {
			Log.d(TAG, "payFailure");
		}
	}

	//更新库存
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {  //更新Query的完成监听
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

			try {
				// mHelper is null after onDestroy, so a late result is dropped here.
				if (mHelper == null) {   //释放后null，为停止计费将不再运行
					System.out.println("null");
				}
				else if (result.isFailure()) {
					System.out.println("Failed to query inventory: " + result);  //Query时发生错误
				}
				else {
					for (int i =0;i<skuList.size();i++){
						// Ids are trimmed before the lookup, and each owned one is consumed with
						// no completion listener.
						if(inventory.hasPurchase(skuList.get(i).trim())){
							// consume them
							mHelper.consumeAsync(inventory.getPurchase(skuList.get(i).trim()), null);
						}
					}
				}
			}catch (Exception e) {
				// Any exception in the loop is caught and printed, so it does not propagate into
				// the helper.
				System.out.println("Failed to query inventory: " + e.getStackTrace());   //不要漏掉那个异常
			}
		}
	};

	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {   //购买物品后的监听
		public void onIabPurchaseFinished(IabResult result, Purchase info) {
			Log.d(TAG, "Purchase finished: " + result + ", purchase: " + info);

            // A missing purchase means nothing reaches Unity, not even a failure.
            if (info == null) {
                return;
            }

            // A failed result, or a payload that differs from the one generated in pay, stops the
            // flow before consumption and before Unity is told.
            if (result.isFailure() || !(payload.equals(info.getDeveloperPayload()))) {
                System.out.println("Error purchasing: " + result);
                return;
            }

			Log.d(TAG, "Purchase successful");
			// Consumption starts before Unity is notified and is not awaited; its finish callback
			// is empty, so a consume failure is not reported.
			mHelper.consumeAsync(info,new IabHelper.OnConsumeFinishedListener(){
				@Override
				public void onConsumeFinished(Purchase purchase, IabResult result) {
                }
			});

			//取签名

			String signature = info.getSignature();
			Log.d(TAG,"signature=="+signature);

			// Unity gets the user id, the signature and the original purchase JSON; the product id
			// appears only inside mOriginalJson.
			JSONObject jobj = new JSONObject();

			try {
				jobj.put("strUserID",strUserID);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			try {
				jobj.put("signature",signature);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			String mOriginalJson = info.getOriginalJson();
			Log.d(TAG,"mOriginalJson=="+mOriginalJson);

			try {
				jobj.put("mOriginalJson",mOriginalJson);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			UnityPlayer.UnitySendMessage("SDKListener", "PayCallbackByGooglePlay", jobj.toString());
		}
	};

	// We're being destroyed. It's important to dispose of the helper here!
	@Override
	protected void onDestroy() {   //Activity销毁时释放内购助手
		// Disposing mHelper and then nulling it lets the callbacks and onActivityResult see that
		// billing is shut down.
		super.onDestroy();

		if (mHelper != null) {
			mHelper.dispose();
		}
		mHelper = null;
	}

	@Override
	public void onResume() {

		super.onResume();

	}

	@Override
	public void onPause() {
		super.onPause();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Pass on the activity result to the helper for handling
		if (mHelper != null) {
			// The purchase flow's result reaches mPurchaseFinishedListener only through this
			// forwarding.
			mHelper.handleActivityResult(requestCode, resultCode, data);
		}
	}

	public void verifiedAccount() {
		Intent intent = new Intent(this, VerifiedAccountActivity.class);
		// Uses strUserID as it stands, which is empty if no login has succeeded yet.
		intent.putExtra("user_id", strUserID);
		intent.putExtra("account_type", AccountType.ACCOUNT_TYPE_T1);
		startActivity(intent);
	}

	final IQueryUpdateCallback callBack = new IQueryUpdateCallback() {
		@Override
		public void onUpdateResult(final int result) {


			// The integer result of the update query goes to Unity as its decimal text.
			UnityPlayer.UnitySendMessage("SDKListener", "QueryUpdateCallback", String.valueOf(result));
		}
	};

	public void queryUpdate() {
		GameSdk.queryUpdate(this, callBack, true);
	}

	/**
	 * Logs a Base64 SHA-1 digest of each certificate the app is signed with; lookup or digest
	 * failures are only printed.
	 */
	public static void getKeyhash(Context context) {
		// Print out the key hash of each signing certificate
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(
					context.getApplicationContext().getPackageName(),
					PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				Log.d("KEY HASH:",
						Base64.encodeToString(md.digest(), Base64.DEFAULT));
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
	}

}
