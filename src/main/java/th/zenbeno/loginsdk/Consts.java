/*
 * Holds the SDK's global state as static fields: constants, the keys of raw/setupurl, the settings
 * those keys fill, and the page-selection flags read across pages. CATCH_DIR stays null until
 * setUpSystem runs. The rest are stateless helpers for Base64, logging, screen size and rotation,
 * and device details. The phone-state readers check READ_PHONE_STATE first and fall back to "".
 */
package th.zenbeno.loginsdk;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.DisplayMetrics;

import java.util.ArrayList;
import java.util.UUID;

// The SDK's settings (loaded from raw/setupurl by LoginSDK.setURLAllSystem), its constants and
// the device helpers the pages use.
public class Consts {
	public static final String SDK_VERSION = "LoginSDK 1.0";
	private static final String TAG = "LoginSDK";

	// The remember and Facebook-login flags, as the game receives them in Result.
	public static final String TRUE = "True";
	public static final String FALSE = "False";
	public static final String CANCEL = "Cancel";
	public static final String FAILED = "Failed";
	public static final String RETURN_SECRET_KEY_ERROR = "Secret key does not match.";

	/**
	 * Short codes of the guest and Facebook account types.
	 */
	public static final String ACCOUNT_TYPE_GUEST = "gu";
	public static final String ACCOUNT_TYPE_FACEBOOK = "fb";

	/**
	 * Language codes; LANGUAGE starts as EN.
	 */
	public static final String TH = "TH";
	public static final String EN = "EN";
	public static final String ID = "ID";
	public static final String TC = "TC";
	public static final String SC = "SC";

	public static final String THEME_DEFAULE = "default";
	public static final String SHARE_USER_ACCOUNT_ENABLE = "enable";

	public static final String BANNER_ANIM_NONE = "none";
	public static final String BANNER_ANIM_FADE_IN = "fadein";
	public static final String BANNER_ANIM_UP = "up";
	public static final String BANNER_ANIM_DOWN = "down";
	public static final String BANNER_ANIM_LEFT = "left";
	public static final String BANNER_ANIM_RIGHT = "right";

	/**
	 * Milliseconds, as HttpURLConnection takes them; ImageLoaderBanner applies both to each image
	 * download.
	 */
	public static final int READ_TIME_OUT = 15000;
	public static final int CONNECTION_TIME_OUT = 15000;

	// Sent as "Key" with every registration.
	public static final String KEY_REGIS = "LoginSDKRegister";
	// Marks a remembered-accounts file as written by this SDK.
	public static final String FILE_KEY = "LoginSDKRememberFile";
	// Base64 of the 32-byte AES key for the remembered-accounts file.
	public static final String MASTER_KEY_SDK = "TG0zeO9SENiHMF2oxGPzomArS509ypAFIEarBDBssTA=";

	// Keys of raw/setupurl; KEY_GAME_NAME also names the game in intent extras.
	public static final String KEY_JSON_LOGIN_SELECT_ON = "login_select_on";
	public static final String KEY_GET_INFO_URL = "info_url";
	public static final String KEY_GET_MORE_URL = "more_url";
	public static final String KEY_GET_TOPUP_URL = "topup_url";
	public static final String KEY_GET_VERIFIED_URL = "verified_url";
	public static final String KEY_GET_NOTICES_URL = "notices_url";
	public static final String KEY_GET_BANNER_URL = "banner_url";
	public static final String KEY_CLICK_BANNER_URL = "click_banner_url";
	public static final String KEY_BANNER_AUTHEN = "banner_authen_key";
	public static final String KEY_GAME_ID = "game_id";
	public static final String KEY_GAME_NAME = "game_name";
	public static final String KEY_LANGUAGE = "language";
	public static final String KEY_GAME_SERVER = "game_server";
	public static final String KEY_COUNTRY = "country";
	public static final String KEY_SHARE_USER_ACCOUNT_STATUS = "share_user_account";
	public static final String KEY_SECRET_KEY = "secret_key";
	public static final String KEY_NOTICES_STATUS = "notices_status";
	public static final String KEY_GET_OTP = "otp_url";
	public static final String KEY_WEB_OTP = "web_otp_url";
	public static final String KEY_PUSH_ID = "push_id";
	public static final String KEY_REGIS_PUSH_URL = "regis_push_url";
	public static final String KEY_STARVISION_APP_ID = "starvision_app_id";
	public static final String KEY_SETTING_PUSH_URL = "setting_push_url";
	public static final String KEY_LOCAL_PUSH_URL = "local_push_url";
	public static final String KEY_SECRET_KEY_PUSH = "secret_key_push";
	public static final String KEY_INVITE_MESSAGE = "invite_message";
	public static final String KEY_URL_INVITE_SENDING = "invite_sending_url";
	public static final String KEY_URL_INVITE_GET_FRIEND_AMOUNT = "invite_friend_amount_url";
	public static final String KEY_URL_GET_GIFT_REWARD = "gift_reward_url";
	public static final String KEY_URL_GET_REWARD = "reward_url";
	public static final String KEY_URL_FACEBOOK_FANPAGE = "facebook_fanpage_url";
	public static final String KEY_ENABLE_FACEBOOK_AUTO_DELETE_SESSION = "facebook_auto_delete_session";
	public static final String KEY_BANNER_STATUS = "banner_status";
	public static final String KEY_THEME = "theme";
	public static final String KEY_POLICY_URL = "policy_url";
	public static final String KEY_CHECK_OPEN_LOGIN_SYSTEM = "check_open_login_url";
	public static final String KEY_ALERT_MESSAGE = "alert_message";
	public static final String KEY_FORGOT_PASSWORD_FOR_ACTIVITY = "forgot_password_url";

	// Settings, filled by LoginSDK.setURLAllSystem.
	public static ArrayList<LoginInfo> listLogin = new ArrayList<>();
	/**
	 * Each setting starts empty, or EN for LANGUAGE, so a value read before the settings load is
	 * that default.
	 */
	public static String LOGIN_SELECT_ON = "";
	public static String URL_INFO = "";
	public static String URL_MORE = "";
	public static String URL_TOPUP = "";
	public static String URL_VERIFIED = "";
	public static String URL_NOTICES = "";
	public static String URL_GET_BANNER = "";
	public static String URL_CLICK_BANNER = "";
	public static String BANNER_AUTHEN_KEY = "";
	public static String GAME_ID = "";
	public static String GAME_NAME = "";
	public static String LANGUAGE = EN;
	public static String GAME_SERVER = "";
	public static String COUNTRY = "";
	public static String SHARE_USER_ACCOUNT_STATUS = "";
	public static String SECRET_KEY = "";
	public static String NOTICES_STATUS = "";
	public static String URL_GET_OTP = "";
	public static String URL_WEB_OTP = "";
	public static String PUSH_NOTIFICATION_ID = "";
	public static String URL_REGIS_PUSH_NOTIFICATION = "";
	public static String STARVISION_APP_ID = "";
	public static String URL_SETTING_PUSH_NOTIFICATION = "";
	public static String URL_LOCAL_PUSH_NOTIFICATION = "";
	public static String SECRET_KEY_PUSH = "";
	public static String INVITE_MESSAGE = "";
	public static String URL_INVITE_SENDING = "";
	public static String URL_INVITE_GET_FRIEND_AMOUNT = "";
	public static String URL_GET_GIFT_REWARD = "";
	public static String URL_GET_REWARD = "";
	public static String URL_FACEBOOK_FANPAGE = "";
	public static String POLICY_URL = "";
	public static String CHECK_OPEN_LOGIN_URL = "";
	public static String ALERT_MESSAGE = "";
	/**
	 * Feature switches, all off until something sets them.
	 */
	public static boolean bEnableBanner = false;
	public static boolean bThaiPlay = false;
	public static boolean bReturnUsernamePassword = false;

	// Set through LoginSDK.setLanguage and LoginSDK.setPage before the screen starts.
	public static boolean bSetLanguage = false;
	public static String SET_LANGUAGE = "";
	public static boolean bSetPage = false;
	public static int SET_PAGE = 0;
	// 99 selects the default login's page.
	public static int intPageSelect = 99;

	// Folder of the remembered-accounts file, shared on external storage; set by setUpSystem.
	public static String CATCH_DIR;

	// The SDK's one set-up call, made before LoginSDK starts.
	public static void setUpSystem(Context context) {
		// Built on the shared root of external storage. The leading dot hides the folder in most
		// file browsers, and the folder itself is not created here.
		CATCH_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.loginsdk";
	}

	/**
	 * All SDK logging goes through the LoginSDK tag at debug level.
	 */
	public static void Log(String strMessage) {
		android.util.Log.d(TAG, strMessage);
	}

	public static String deB64(String strText) {
		// The bytes become text in the platform's default charset, which on Android is UTF-8.
		return new String(Base64.decode(strText, Base64.DEFAULT));
	}

	public static String getShareUserAccountStatus() {
		return SHARE_USER_ACCOUNT_STATUS;
	}

	public static boolean isTablet(Context context) {
		// Masks the size bits of screenLayout; LARGE and XLARGE both count as tablets, since their
		// values are at or above LARGE.
		return (context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	private static DisplayMetrics getDisplayMetrics(Activity activity) {
		DisplayMetrics displaymetrics = new DisplayMetrics();
		// Fills in the metrics of the activity's default display; width and height follow the
		// current rotation.
		activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		return displaymetrics;
	}

	public static int getDisplayWidth(Activity activity) {
		return getDisplayMetrics(activity).widthPixels;
	}

	public static int getDisplayHeight(Activity activity) {
		return getDisplayMetrics(activity).heightPixels;
	}

	// The display's rotation: 0 in its natural orientation.
	public static int getDisplayOrientation(Activity activity) {
		// One of Surface.ROTATION_0, 90, 180 or 270, whose values are 0 to 3.
		return activity.getWindowManager().getDefaultDisplay().getRotation();
	}

	private static boolean canReadPhoneState(Context context) {
		// Context.checkSelfPermission exists from API 23, so callers need Android M or later.
		return context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
	}

	// A UUID made from the device id; "" when it can't be read (READ_PHONE_STATE not granted).
	@SuppressWarnings("deprecation")
	public static String getUUID(Context context) {
		// Without the permission no id is read at all, not even ANDROID_ID, so the result is ""
		// rather than a fallback.
		if (!canReadPhoneState(context)) {
			return "";
		}
		String strDeviceId = null;
		try {
			strDeviceId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (Exception e) {
			// Newer systems refuse the device id; the Android id stands in.
		}
		if (strDeviceId == null) {
			// ANDROID_ID is used whenever the device id is null, whether it was refused or is
			// absent.
			strDeviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		// nameUUIDFromBytes makes a name-based UUID from an MD5 hash, so the same id always gives
		// the same UUID; getBytes uses the default charset.
		return strDeviceId == null ? "" : UUID.nameUUIDFromBytes(strDeviceId.getBytes()).toString();
	}

	@SuppressWarnings("deprecation")
	public static String getPhoneNumber(Context context) {
		try {
			if (canReadPhoneState(context)) {
				// getLine1Number may return null when no number is stored; null becomes "".
				String strNumber = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
				return strNumber == null ? "" : strNumber;
			}
		} catch (Exception e) {
			// A refused permission or any other failure while reading ends here and gives "".
			e.printStackTrace();
		}
		return "";
	}

	public static String getDeviceName() {
		return Build.MANUFACTURER + " " + Build.MODEL;
	}

	public static String getAPIVerison() {
		// The release name string, not the API level number.
		return Build.VERSION.RELEASE;
	}
}
