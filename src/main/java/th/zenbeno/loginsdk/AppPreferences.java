/*
 * Wraps one SharedPreferences file. Each save writes a single key with apply, which updates memory
 * at once and writes to disk in the background. The getters read with false as the default, and
 * only the first-open and policy flags are read back here; the other keys are only written.
 */
package th.zenbeno.loginsdk;

import android.content.Context;
import android.content.SharedPreferences;

// The SDK's saved state: the last login, the remembered id and the first-open and policy flags.
public class AppPreferences {
	public static final String PREFS_NAME = "LoginSDKPreferences";
	/**
	 * The key strings are what is stored on disk; renaming one leaves values saved under the old
	 * name unread.
	 */
	public static final String KEY_OPEN_APP_FRIST = "open_app_frist";
	public static final String KEY_POLICY_ALLOWED = "policy_allowed";
	public static final String KEY_PERMISSION_WRITE_STORAGE = "permission_write_storage";
	public static final String KEY_LOGIN_STATUS = "login_status";
	public static final String KEY_USER_ID = "user_id";
	public static final String KEY_GUEST_ID = "guest_id";
	public static final String KEY_USER_PASSWORD = "user_password";
	/**
	 * A prefix, not a full key: saveUserType adds the login type to it, so type fb gives the key
	 * user_type_fb.
	 */
	public static final String KEY_USER_TYPE = "user_type_";
	public static final String KEY_REMEMBER_STATUS = "remember_password_status";
	public static final String KEY_REMEMBER_ID = "remember_id";
	public static final String KEY_REMEMBER_PASSWORD = "remember_password";

	private final SharedPreferences prefs;

	public AppPreferences(Context context) {
		// MODE_PRIVATE limits the file to this app.
		prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	private void save(String strKey, String strValue) {
		prefs.edit().putString(strKey, strValue).apply();
	}

	private void save(String strKey, boolean bValue) {
		prefs.edit().putBoolean(strKey, bValue).apply();
	}

	public boolean getOpenAppFrist() {
		return prefs.getBoolean(KEY_OPEN_APP_FRIST, false);
	}

	public void saveOpenAppFrist(boolean bOpened) {
		save(KEY_OPEN_APP_FRIST, bOpened);
	}

	public boolean getPolicyAllowed() {
		return prefs.getBoolean(KEY_POLICY_ALLOWED, false);
	}

	public void savePolicyAllowed(boolean bAllowed) {
		save(KEY_POLICY_ALLOWED, bAllowed);
	}

	public void savePermissionWriteStorage(boolean bGranted) {
		save(KEY_PERMISSION_WRITE_STORAGE, bGranted);
	}

	public void saveLoginStatus(boolean bLoggedIn) {
		save(KEY_LOGIN_STATUS, bLoggedIn);
	}

	public void saveUserID(String strUserId) {
		save(KEY_USER_ID, strUserId);
	}

	public void saveGuestID(String strGuestId) {
		save(KEY_GUEST_ID, strGuestId);
	}

	public void saveUserPassword(String strPassword) {
		save(KEY_USER_PASSWORD, strPassword);
	}

	// The user id last logged in with each login type.
	public void saveUserType(String strUserType, String strUserId) {
		save(KEY_USER_TYPE + strUserType, strUserId);
	}

	/**
	 * The remember status is stored as text, unlike the boolean flags.
	 */
	public void saveRememberPasswordStatus(String strStatus) {
		save(KEY_REMEMBER_STATUS, strStatus);
	}

	public void saveRememberID(String strUserId) {
		save(KEY_REMEMBER_ID, strUserId);
	}

	public void saveRememberPassword(String strPassword) {
		save(KEY_REMEMBER_PASSWORD, strPassword);
	}
}
