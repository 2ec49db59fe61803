/*
 * Builds one page of a paged login screen from the Consts.listLogin entry at the page's position.
 * It inflates a one-button Facebook page, a guest page, or a combined login and registration form
 * for any other account type. Click handlers check the input, build a JSON body with the genJson
 * helpers and start one of three AsyncTasks. Each task POSTs the body to the entry's URL, checks
 * the reply's SKey against a double MD5 of Consts.SECRET_KEY and the user id (plus the timeline
 * when one is sent), then reports a Result to a LoginSDKListener callback and may finish the host
 * activity. Many fields are static, so the page that last ran onCreate or onCreateView supplies
 * mContext, mActivity, appPrefs and mBtLogin to every page and task. When account sharing is
 * enabled, remembered accounts live in listRemember and listCheckRemember and are kept in an
 * AES-encoded JSON file under Consts.CATCH_DIR, which checkFile reads and writeTextFile rewrites.
 */
package th.zenbeno.loginsdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class PageFragment extends Fragment{
	private static final String TAG = PageFragment.class.getSimpleName();
	/**
	 * Argument key under which newInstance stores the page index. onCreate reads it back into
	 * intPosition, so a fragment built any other way has no arguments and fails there.
	 */
	private static final String POSITION = "position";
	static final String REGIS_CODE = "code";
	static final String REGIS_MESSAGE = "message";
	static final String REGIS_USER_ID = "userid";
	static final String S_KEY = "SKey";

	/**
	 * Index into Consts.listLogin. Every lifecycle log line and every per-page setting (layout
	 * kind, URLs, hints, account type) is read through it, so it must stay within that list's
	 * bounds for the fragment's whole life.
	 */
	private int intPosition;
	/**
	 * Static, so it holds the activity of whichever PageFragment ran onCreate last. The static
	 * login and guest tasks finish that activity and show their alerts on it.
	 */
	static Activity mActivity;
	/**
	 * Same object as mActivity, used as a Context. getResId, the toasts and every dialog in this
	 * class depend on it, so nothing here may run before onCreate has set it.
	 */
	static Context mContext;
	View fragmentLayout;
	/**
	 * Maximum user name length. onCreateView sets it to 50 for email accounts and 12 otherwise
	 * before the LengthFilter, the click checks and setLanguage read it. It stays 0 on Facebook
	 * and guest pages, which never use it.
	 */
	int intUserNameLenght = 0;
	/**
	 * Font loaded once in onCreate and applied by hand to buttons and fields, because layouts
	 * alone do not pick up an asset font.
	 */
	Typeface typeFaceFont;
	static final String TIME_LINE = "timeline";
	// Control Show - Hide Tapbar Top
	ToggleButton mTgLogin,mTgRegis;
	TextView mTvHeader;
	// Input UserID - Password Login
	EditText mEtUserIdLogin,mEtPasswordLogin;
	// Input UserID - Password Regis
	EditText mEtUserIdRegis,mEtPasswordRegis,mEtConfirmPasswordRegis,mEtEmailRegis;
	// Hidden Layout Email Regis if EMAIL NO REQUIRED
	LinearLayout mLlEmailRegis;
	// Remember Password
	ToggleButton mTgRemember;
	TextView mTvRemember;
	// Button Forgot password
	TextView mTvForgotPassword,mTvFacebook,mTvVersionLogin,mTvVersionRegis;
	// Button Resgis - Login
	Button mBtRegis,mBtGuest,mBtLoginFacebook,mBtLoginWinnerConnect;
	/**
	 * Static so the static login and guest tasks can re-enable it when they end. It refers to the
	 * login button of the last normal page built and stays null if no such page was built, which
	 * is why the tasks null-check it.
	 */
	static Button mBtLogin;
	// Button Clear UserID - Password
	ImageView mIvClearUserIdLogin,mIvClearPasswordLogin,mIvClearUserIdRegis,mIvClearPasswordRegis,mIvClearConfirmPasswordRegis,mIvClearEmailRegis;
	// Register URL - Account Type
	String strUrlRegis = "";
	/**
	 * Type of this page's entry. onCreateView copies it here and the register click sends it as
	 * account_type.
	 */
	String strAccountType = "";

	// ScrollView - Web View Guest
	ScrollView mSvLogin,mSvRegis;
	WebView mWvGuest;




	// Web Server Tasks
	CallWebServerRegis callWebServerRegis = null;
	/**
	 * The Facebook click path and LoginFacebook both assign this shared reference. Each new login
	 * replaces the previous task reference without cancelling the earlier task.
	 */
	static CallWebServerLogin callWebServerLogin = null;
	static CallWebServerGuest callWebServerGuest = null;


	/**
	 * Preferences wrapper built in onCreate from mContext. The static tasks write login status,
	 * user id, user type and remember data through it.
	 */
	static AppPreferences appPrefs;

	/**
	 * Message texts that setLanguage fills for the current language. Only normal login pages call
	 * setLanguage, so on other pages these stay empty strings.
	 */
	String strNotificationUserIdDifferentPassword = "";
	String strNotificationPasswordExiteConfirmPassword = "";
	String strNotificationEnterUserId = "";
	String strNotificationEnterPassword = "";
	String strNotificationLengthUserId = "";
	String strNotificationLengthPassword = "";
	String strNotificationWinnerVipPassword = "";
	String strNotificationRegisEmail = "";
	/**
	 * Static because the static tasks show it when the reply is not usable. It is assigned only in
	 * setLanguage, so it holds the text from the last normal page built, or the empty string if no
	 * normal page has been built.
	 */
	static String strNotificationCannotConnectInternet = "";


	/**
	 * Remembered accounts, each holding a username, the plain password and a user type. checkFile
	 * rebuilds this list from the file, CallWebServerLogin adds to it, and writeTextFile
	 * serializes it. It stays null until one of those creates it.
	 */
	static ArrayList<RememberObject> listRemember;

	/**
	 * Lookup keys formed by concatenating the username and the user type, for example "gamer1"
	 * plus type "wc" gives "gamer1wc". The login task uses them to tell whether an account is
	 * already remembered.
	 */
	static ArrayList<String> listCheckRemember;

	/**
	 * Name of the stored accounts file: a leading slash, an MD5 of a fixed string and the .atp
	 * suffix. The slash lets it be appended directly to Consts.CATCH_DIR.
	 */
	static String strFileNameATP = "/" + MD5.CMD5("usernamepasswordrememder") + ".atp";

	/**
	 * Same base name with a .txt suffix. checkFile renames the file to this name while reading it
	 * and renames it back to .atp afterwards.
	 */
	String strFileNameTXT = "/" + MD5.CMD5("usernamepasswordrememder") + ".txt";

	/**
	 * Stores the page index in the arguments bundle rather than a constructor field. Android keeps
	 * the arguments when it recreates the fragment, so onCreate can always read the index back.
	 */
	public static PageFragment newInstance(int page) {
		PageFragment fragment = new PageFragment();
		Bundle args = new Bundle();
		args.putInt(POSITION, page);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.i("LOGIN SDK", Consts.SDK_VERSION);



		// Both statics are overwritten by every page that reaches onCreate, so the most recently
		// created page supplies the context for all pages.
		mContext = getActivity();
		mActivity = getActivity();
		appPrefs = new AppPreferences(mContext);

		// getArguments() is non-null only when the fragment was made through newInstance. Without
		// it this line throws.
		intPosition = this.getArguments().getInt(POSITION);

		if(Consts.bThaiPlay){
			typeFaceFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/PSL-Similanya.ttf");
		}else{
			typeFaceFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/RSU_light.ttf");
		}

	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Consts.Log(""+Consts.listLogin.get(intPosition).strName+" onActivityCreated");
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Consts.Log(""+Consts.listLogin.get(intPosition).strName+" onDestroyView");

	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		Consts.Log(""+Consts.listLogin.get(intPosition).strName+" onDestroy");
	}
	@Override
	public void onDetach() {
		super.onDetach();
		Consts.Log(""+Consts.listLogin.get(intPosition).strName+" onDetach");
	}
	@Override
	public void onStart() {
		super.onStart();
		Consts.Log(""+Consts.listLogin.get(intPosition).strName+" onStart");

		mActivity.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		// mSvLogin, mSvRegis and the two toggles exist only on normal pages. On Facebook and guest
		// pages they are null, and the empty catch absorbs the resulting exception.
		try {
			if(mSvLogin.getVisibility() == View.GONE){
				mSvLogin.setVisibility(View.VISIBLE);
				mSvRegis.setVisibility(View.GONE);
			}

			mTgRegis.setChecked(false);
			mTgLogin.setChecked(true);
		} catch (Exception e) {
		}

	}
	@Override
	public void onStop() {
		super.onStop();
		Consts.Log(""+Consts.listLogin.get(intPosition).strName+" onStop");
	}
	@Override
	public void onPause() {
		super.onPause();
		Consts.Log(""+Consts.listLogin.get(intPosition).strName+" onPause");
	}
	@Override
	public void onResume() {
		super.onResume();
		Consts.Log(""+Consts.listLogin.get(intPosition).strName+" onResume");
	}



	/**
	 * Picks one of three page kinds from the entry's type, inflates the matching layout and wires
	 * its views. Layouts and views are found by name through getResId. For Facebook and guest
	 * pages the layout depends on Consts.bThaiPlay and the screen width: a width of 480 or less
	 * selects the "_s" small layout, and otherwise tablet or phone. Normal pages ignore the width
	 * and choose only between tablet and phone.
	 */
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {

		// Set Facebook Page
		if(Consts.listLogin.get(intPosition).strTpye.equals(Consts.ACCOUNT_TYPE_FACEBOOK)){

			if(Consts.bThaiPlay){

				// A display 480 wide gets the small layout, while one 481 wide goes on to the
				// tablet check.
				if(Consts.getDisplayWidth(mActivity) <= 480){
					fragmentLayout = inflater.inflate(getResId("layout_pager_facebook_s_thaiplay", "layout"), container, false);
				}else{
					if(Consts.isTablet(mContext)){
						fragmentLayout = inflater.inflate(getResId("layout_pager_facebook_tablet_thaiplay", "layout"), container, false);
					}else{
						fragmentLayout = inflater.inflate(getResId("layout_pager_facebook_thaiplay", "layout"), container, false);
					}

				}

			}else{

				if(Consts.getDisplayWidth(mActivity) <= 480){
					fragmentLayout = inflater.inflate(getResId("layout_pager_facebook_s", "layout"), container, false);
				}else{
					if(Consts.isTablet(mContext)){
						fragmentLayout = inflater.inflate(getResId("layout_pager_facebook_tablet", "layout"), container, false);
					}else{
						fragmentLayout = inflater.inflate(getResId("layout_pager_facebook", "layout"), container, false);
					}
				}


			}

			mBtLoginFacebook		= (Button)fragmentLayout.findViewById(getResId("mBtLoginFacebook", "id"));

			mTvFacebook				= (TextView)fragmentLayout.findViewById(getResId("mTvFacebook", "id"));

			mTvFacebook.setTypeface(typeFaceFont);

			mBtLoginFacebook.setTypeface(typeFaceFont);

			// An empty string from Consts.getUUID counts as "no device id": an alert appears with
			// XXXX replaced by Consts.GAME_NAME and the login does not start. Otherwise
			// LoginFacebookActivity opens with the entry's login URL as its "url" extra.
			mBtLoginFacebook.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					String checkImei = Consts.getUUID(mContext);

					if(checkImei.equals("")){
						alertMessage(mContext.getString(getResId("alert_read_phone_state_permission", "string")).replace("XXXX", Consts.GAME_NAME));
					}else{
						Intent goFacebookLogin = new Intent(mContext, LoginFacebookActivity.class);
						goFacebookLogin.putExtra("url", Consts.listLogin.get(intPosition).strLoginUrl);
						mContext.startActivity(goFacebookLogin);
					}
				}
			});


			// Set Language By Constats
			if(Consts.LANGUAGE.equals(Consts.TH)){
				// Texts are set only for the TH, ID, EN, TC and SC codes, and any other
				// Consts.LANGUAGE keeps the layout's defaults. The ID language reads resource
				// names with the "_in" suffix.
				mTvFacebook.setText(getResources().getString(getResId("text_login_via_facebook_th", "string")));
				mBtLoginFacebook.setText(mContext.getString(getResId("text_login_th", "string")));
			}else if(Consts.LANGUAGE.equals(Consts.ID)){
				mTvFacebook.setText(getResources().getString(getResId("text_login_via_facebook_in", "string")));
				mBtLoginFacebook.setText(mContext.getString(getResId("text_login_in", "string")));
			}else if(Consts.LANGUAGE.equals(Consts.EN)){
				mTvFacebook.setText(getResources().getString(getResId("text_login_via_facebook", "string")));
				mBtLoginFacebook.setText(mContext.getString(getResId("text_login", "string")));
			}else if(Consts.LANGUAGE.equals(Consts.TC)){
				mTvFacebook.setText(getResources().getString(getResId("text_login_via_facebook_tc", "string")));
				mBtLoginFacebook.setText(mContext.getString(getResId("text_login_tc", "string")));
			}else if(Consts.LANGUAGE.equals(Consts.SC)){
				mTvFacebook.setText(getResources().getString(getResId("text_login_via_facebook_sc", "string")));
				mBtLoginFacebook.setText(mContext.getString(getResId("text_login_sc", "string")));
			}


			// Set Guest Page
		}else if(Consts.listLogin.get(intPosition).strTpye.equals(Consts.ACCOUNT_TYPE_GUEST)){

			if(Consts.bThaiPlay){

				if(Consts.getDisplayWidth(mActivity) <= 480){
					fragmentLayout = inflater.inflate(getResId("layout_pager_guest_s_thaiplay", "layout"), container, false);
				}else{

					if(Consts.isTablet(mContext)){
						fragmentLayout = inflater.inflate(getResId("layout_pager_guest_tablet_thaiplay", "layout"), container, false);
					}else{
						fragmentLayout = inflater.inflate(getResId("layout_pager_guest_thaiplay", "layout"), container, false);
					}

				}

			}else{

				if(Consts.getDisplayWidth(mActivity) <= 480){
					fragmentLayout = inflater.inflate(getResId("layout_pager_guest_s", "layout"), container, false);
				}else{

					if(Consts.isTablet(mContext)){
						fragmentLayout = inflater.inflate(getResId("layout_pager_guest_tablet", "layout"), container, false);
					}else{
						fragmentLayout = inflater.inflate(getResId("layout_pager_guest", "layout"), container, false);
					}

				}
			}

			mBtGuest		= (Button)fragmentLayout.findViewById(getResId("mBtGuest", "id"));

			mWvGuest		= (WebView)fragmentLayout.findViewById(getResId("mWvGuest", "id"));

			mWvGuest.getSettings();
			// Makes the WebView see-through so the layout background shows behind the HTML
			// description.
			mWvGuest.setBackgroundColor(Color.TRANSPARENT);


			mBtGuest.setTypeface(typeFaceFont);

			// Uses the same device-id check as the Facebook button. It then posts the genJsonGuest
			// body to the entry's login URL with the remember and Facebook flags both set to
			// Consts.FALSE and the guest type as login-with. The guest task reports through
			// LoginSDKListener.mLoginListener, like password logins.
			mBtGuest.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {


					String checkImei = Consts.getUUID(mContext);

					if(checkImei.equals("")){
						alertMessage(mContext.getString(getResId("alert_read_phone_state_permission", "string")).replace("XXXX", Consts.GAME_NAME));
					}else{
						callWebServerGuest = new CallWebServerGuest(
								genJsonGuest(
										checkImei,
										Consts.getDeviceName(),
										Consts.getAPIVerison(),
										Consts.getPhoneNumber(mContext)
										), Consts.FALSE, Consts.listLogin.get(intPosition).strLoginUrl, Consts.FALSE, Consts.ACCOUNT_TYPE_GUEST
								);
						callWebServerGuest.execute();
					}

				}
			});



			// Set Language By Constats
			if(Consts.LANGUAGE.equals(Consts.TH)){
				// The localized description is used as HTML body content. getHtmlData wraps it in
				// a document that sets the font family and a size that depends on orientation and
				// device.
				mWvGuest.loadDataWithBaseURL(null, getHtmlData(mActivity,getResources().getString(getResId("text_guest_description_th", "string"))), "text/html", "utf-8", null);
				mBtGuest.setText(mContext.getString(getResId("text_login_th", "string")));
			}else if(Consts.LANGUAGE.equals(Consts.ID)){
				mWvGuest.loadDataWithBaseURL(null, getHtmlData(mActivity,getResources().getString(getResId("text_guest_description_in", "string"))), "text/html", "utf-8", null);
				mBtGuest.setText(mContext.getString(getResId("text_login_in", "string")));
			}else if(Consts.LANGUAGE.equals(Consts.EN)){
				mWvGuest.loadDataWithBaseURL(null, getHtmlData(mActivity,getResources().getString(getResId("text_guest_description", "string"))), "text/html", "utf-8", null);
				mBtGuest.setText(mContext.getString(getResId("text_login", "string")));
			}else if(Consts.LANGUAGE.equals(Consts.TC)){
				mWvGuest.loadDataWithBaseURL(null, getHtmlData(mActivity,getResources().getString(getResId("text_guest_description_tc", "string"))), "text/html", "utf-8", null);
				mBtGuest.setText(mContext.getString(getResId("text_login_tc", "string")));
			}else if(Consts.LANGUAGE.equals(Consts.SC)){
				mWvGuest.loadDataWithBaseURL(null, getHtmlData(mActivity,getResources().getString(getResId("text_guest_description_sc", "string"))), "text/html", "utf-8", null);
				mBtGuest.setText(mContext.getString(getResId("text_login_sc", "string")));
			}



			// Set Normal Login Page
		}else{

			// Normal pages have no small-screen variant. Only Consts.bThaiPlay and the tablet
			// check choose among the four login layouts.
			if(Consts.bThaiPlay){
				if(Consts.isTablet(mContext)){
					fragmentLayout = inflater.inflate(getResId("layout_pager_thaiplay_tablet", "layout"), container, false);
				}else{
					fragmentLayout = inflater.inflate(getResId("layout_pager_thaiplay", "layout"), container, false);
				}

			}else{

				if(Consts.isTablet(mContext))
					fragmentLayout = inflater.inflate(getResId("layout_pager_login_tablet", "layout"), container, false);
				else
					fragmentLayout = inflater.inflate(getResId("layout_pager_login", "layout"), container, false);
			}




			// SCREEN LOGIN - REGIS
			// Find Text View For Remember
			mTvRemember		= (TextView)fragmentLayout.findViewById(getResId("mTvRemember", "id"));

			mTgLogin		= (ToggleButton)fragmentLayout.findViewById(getResId("mTgLogin", "id"));

			mTgRegis		= (ToggleButton)fragmentLayout.findViewById(getResId("mTgRegis", "id"));

			mTgRemember		= (ToggleButton)fragmentLayout.findViewById(getResId("mTgRemember", "id"));

			mSvLogin		= (ScrollView)fragmentLayout.findViewById(getResId("mSvLogin", "id"));

			mSvRegis		= (ScrollView)fragmentLayout.findViewById(getResId("mSvRegis", "id"));

			// Tags include the page index, so page 2 gets "mSvLogin2" and "mSvRegis2". This class
			// never reads them back.
			mSvLogin.setTag("mSvLogin"+intPosition);

			mSvRegis.setTag("mSvRegis"+intPosition);

			// The click reaches LoginSDK.clickRememberAccount only when
			// CheckPermission.isAndroidM() is true. Otherwise the toggle just flips its own state,
			// which the login click reads later as the remember choice.
			mTgRemember.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Consts.Log("mTgRemember CLICK 1");
					if(CheckPermission.isAndroidM()){
						Consts.Log("mTgRemember CLICK 2 "+mTgRemember.isChecked());
						LoginSDK.clickRememberAccount(mTgRemember);
					}
				}
			});



			// Registration starts hidden and the login form visible, matching the initial checked
			// states set further down.
			mSvRegis.setVisibility(View.GONE);





			mTvForgotPassword	= (TextView)fragmentLayout.findViewById(getResId("mTvForgotPassword", "id"));

			mBtRegis			= (Button)fragmentLayout.findViewById(getResId("mBtRegis", "id"));

			mBtLogin			= (Button)fragmentLayout.findViewById(getResId("mBtLogin", "id"));

			mEtUserIdLogin		= (EditText)fragmentLayout.findViewById(getResId("mEtUserIdLogin", "id"));

			mEtPasswordLogin	= (EditText)fragmentLayout.findViewById(getResId("mEtPasswordLogin", "id"));


			mEtUserIdLogin.setHintTextColor(Color.GRAY);
			mEtPasswordLogin.setHintTextColor(Color.GRAY);

			mLlEmailRegis		= (LinearLayout)fragmentLayout.findViewById(getResId("mLlEmailRegis", "id"));
			mEtUserIdRegis		= (EditText)fragmentLayout.findViewById(getResId("mEtUserIdRegis", "id"));
			mEtPasswordRegis	= (EditText)fragmentLayout.findViewById(getResId("mEtPasswordRegis", "id"));
			mEtConfirmPasswordRegis		= (EditText)fragmentLayout.findViewById(getResId("mEtConfirmPasswordRegis", "id"));
			mEtEmailRegis		= (EditText)fragmentLayout.findViewById(getResId("mEtEmailRegis", "id"));

			// An strAccountIs value of "email" switches both ID hints to the email text and allows
			// 50 characters, and any other value shows "<name> ID" with a limit of 12. The limit
			// must be set here, before the LengthFilter and setLanguage read it.
			if(Consts.listLogin.get(intPosition).strAccountIs.equals("email")){
				mEtUserIdRegis.setHint(mContext.getString(getResId("text_email", "string")));
				mEtUserIdLogin.setHint(mContext.getString(getResId("text_email", "string")));

				// Limit user name length for email accounts
				intUserNameLenght = 50;
			}else{
				mEtUserIdRegis.setHint(Consts.listLogin.get(intPosition).strName+" ID");
				mEtUserIdLogin.setHint(Consts.listLogin.get(intPosition).strName+" ID");

				// Limit user name length for ID accounts
				intUserNameLenght = 12;
			}

			// Only the exact string "true" shows the email row. The register click requires an
			// email only while that row is visible.
			if(Consts.listLogin.get(intPosition).strRegisRequireEmail.equals("true")){
				mLlEmailRegis.setVisibility(View.VISIBLE);
			}else{
				mLlEmailRegis.setVisibility(View.GONE);
			}

			mEtUserIdRegis.setHintTextColor(Color.GRAY);
			mEtPasswordRegis.setHintTextColor(Color.GRAY);
			mEtConfirmPasswordRegis.setHintTextColor(Color.GRAY);
			mEtEmailRegis.setHintTextColor(Color.GRAY);


			// A tap on the page background removes focus from all six fields and hides the
			// keyboard for each one, because any of them may hold the focus at that moment.
			fragmentLayout.setOnClickListener(new View.OnClickListener() {


				@Override
				public void onClick(View v) {

					Log.e(TAG, "mSvLogin CLICK");

					mEtUserIdRegis.clearFocus();
					mEtPasswordRegis.clearFocus();
					mEtConfirmPasswordRegis.clearFocus();
					mEtEmailRegis.clearFocus();
					mEtUserIdLogin.clearFocus();
					mEtPasswordLogin.clearFocus();


					Utils.hidenKeyboard(mContext,mEtUserIdRegis);
					Utils.hidenKeyboard(mContext,mEtPasswordRegis);
					Utils.hidenKeyboard(mContext,mEtConfirmPasswordRegis);
					Utils.hidenKeyboard(mContext,mEtEmailRegis);
					Utils.hidenKeyboard(mContext,mEtUserIdLogin);
					Utils.hidenKeyboard(mContext,mEtPasswordLogin);

				}
			});

			mIvClearUserIdLogin			= (ImageView)fragmentLayout.findViewById(getResId("mIvClearUserIdLogin","id"));
			mIvClearPasswordLogin		= (ImageView)fragmentLayout.findViewById(getResId("mIvClearPasswordLogin", "id"));
			mIvClearUserIdRegis			= (ImageView)fragmentLayout.findViewById(getResId("mIvClearUserIdRegis", "id"));
			mIvClearPasswordRegis		= (ImageView)fragmentLayout.findViewById(getResId("mIvClearPasswordRegis", "id"));
			mIvClearConfirmPasswordRegis		= (ImageView)fragmentLayout.findViewById(getResId("mIvClearConfirmPasswordRegis", "id"));
			mIvClearEmailRegis			= (ImageView)fragmentLayout.findViewById(getResId("mIvClearEmailRegis", "id"));

			mBtRegis = (Button)fragmentLayout.findViewById(getResId("mBtRegis", "id"));

			mBtLogin = (Button)fragmentLayout.findViewById(getResId("mBtLogin", "id"));



			// Opens ForgotPasswordActivity with the game name and the entry's forgot-password URL
			// as extras.
			mTvForgotPassword.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent goForgetPassword = new Intent(mContext, ForgotPasswordActivity.class);
					goForgetPassword.putExtra(Consts.KEY_GAME_NAME, Consts.GAME_NAME);
					goForgetPassword.putExtra(Consts.KEY_FORGOT_PASSWORD_FOR_ACTIVITY, Consts.listLogin.get(intPosition).strForgotUrl);
					mContext.startActivity(goForgetPassword);
				}
			});

			// A blank or whitespace-only forgot URL hides the link, so the listener above never
			// starts the activity with an empty URL.
			if(Consts.listLogin.get(intPosition).strForgotUrl.trim().equals("")){
				mTvForgotPassword.setVisibility(View.GONE);
			}






			// The two toggles behave as tabs. Pressing one shows its ScrollView, hides the other
			// and forces both checked states, so a second press on the active tab keeps it checked
			// instead of switching it off.
			mTgRegis.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if(mSvRegis.getVisibility()==View.GONE){
						mSvLogin.setVisibility(View.GONE);
						mSvRegis.setVisibility(View.VISIBLE);
					}

					mTgLogin.setChecked(false);
					mTgRegis.setChecked(true);

				}
			});
			mTgLogin.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if(mSvLogin.getVisibility()==View.GONE){
						mSvLogin.setVisibility(View.VISIBLE);
						mSvRegis.setVisibility(View.GONE);
					}

					mTgRegis.setChecked(false);
					mTgLogin.setChecked(true);

				}
			});




			// Matches the visible login form set above; onStart restores the same state whenever
			// the page starts again.
			mTgLogin.setChecked(true);
			mTgRegis.setChecked(false);

			// Set Visible Icon Clear When UserID And Password With Text
			mEtUserIdLogin.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

					// Reads the field's own length, which already reflects the new text during
					// onTextChanged. An empty field hides the icon with INVISIBLE, which keeps the
					// icon's space so the field does not shift. The other five watchers follow the
					// same rule.
					if(mEtUserIdLogin.length() > 0)
						mIvClearUserIdLogin.setVisibility(View.VISIBLE);
					else
						mIvClearUserIdLogin.setVisibility(View.INVISIBLE);
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			});

			// Set Visible Icon Clear When UserID And Password With Text
			mEtPasswordLogin.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

					if(mEtPasswordLogin.length() > 0)
						mIvClearPasswordLogin.setVisibility(View.VISIBLE);
					else
						mIvClearPasswordLogin.setVisibility(View.INVISIBLE);
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			});

			// Set Visible Icon Clear When UserID And Password With Text
			mEtUserIdRegis.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

					if(mEtUserIdRegis.length() > 0)
						mIvClearUserIdRegis.setVisibility(View.VISIBLE);
					else
						mIvClearUserIdRegis.setVisibility(View.INVISIBLE);
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			});

			// Set Visible Icon Clear When UserID And Password With Text
			mEtPasswordRegis.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

					if(mEtPasswordRegis.length() > 0)
						mIvClearPasswordRegis.setVisibility(View.VISIBLE);
					else
						mIvClearPasswordRegis.setVisibility(View.INVISIBLE);
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			});

			// Set Visible Icon Clear When UserID And Password With Text
			mEtConfirmPasswordRegis.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

					if(mEtConfirmPasswordRegis.length() > 0)
						mIvClearConfirmPasswordRegis.setVisibility(View.VISIBLE);
					else
						mIvClearConfirmPasswordRegis.setVisibility(View.INVISIBLE);
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			});

			// Set Visible Icon Clear When UserID And Password With Text
			mEtEmailRegis.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

					if(mEtEmailRegis.length() > 0)
						mIvClearEmailRegis.setVisibility(View.VISIBLE);
					else
						mIvClearEmailRegis.setVisibility(View.INVISIBLE);
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			});

			// Clear User ID Login EditText
			mIvClearUserIdLogin.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Setting empty text fires the field's watcher, which hides this clear icon
					// again.
					mEtUserIdLogin.setText("");
				}
			});

			// Clear Password Login EditText
			mIvClearPasswordLogin.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					mEtPasswordLogin.setText("");
				}
			});

			// Clear User ID Regis EditText
			mIvClearUserIdRegis.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					mEtUserIdRegis.setText("");
				}
			});

			// Clear Password Regis EditText
			mIvClearPasswordRegis.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					mEtPasswordRegis.setText("");
				}
			});
			// Clear ConfirmPassword Regis EditText
			mIvClearConfirmPasswordRegis.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					mEtConfirmPasswordRegis.setText("");
				}
			});
			// Clear Email Regis EditText
			mIvClearEmailRegis.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					mEtEmailRegis.setText("");
				}
			});

			// Clear icons start hidden. If checkFile later fills the login pair, the watchers
			// attached above show those two icons, because they were attached first.
			mIvClearUserIdLogin.setVisibility(View.INVISIBLE);
			mIvClearPasswordLogin.setVisibility(View.INVISIBLE);
			mIvClearUserIdRegis.setVisibility(View.INVISIBLE);
			mIvClearPasswordRegis.setVisibility(View.INVISIBLE);
			mIvClearConfirmPasswordRegis.setVisibility(View.INVISIBLE);
			mIvClearEmailRegis.setVisibility(View.INVISIBLE);

			// Set User LimitNumberUserLength For EditText
			mEtUserIdLogin.setFilters(new InputFilter[] { new InputFilter.LengthFilter(intUserNameLenght) });
			// Set User LimitNumberUserLength For EditText
			mEtUserIdRegis.setFilters(new InputFilter[] { new InputFilter.LengthFilter(intUserNameLenght) });

			strUrlRegis = Consts.listLogin.get(intPosition).strRegisUrl;

			strAccountType = Consts.listLogin.get(intPosition).strTpye;

			// The register tab is shown only when the entry has a registration URL. A blank URL
			// hides it, so the register form cannot be reached.
			if(strUrlRegis.trim().equals("")){
				mTgRegis.setVisibility(View.GONE);
			}else{
				mTgRegis.setVisibility(View.VISIBLE);
			}



			// Checks run in order and stop at the first failure. Each failure shows a toast,
			// focuses the field and opens the keyboard. The order is: user name present, user name
			// of 6 to intUserNameLenght characters, password present, password of 6 to 12
			// characters, trimmed user name different from the trimmed password, password equal to
			// the confirmation, then an email if its row is visible. With a limit of 12, "abc12"
			// fails the length check, and "player01" with password "player01" fails the difference
			// check.
			mBtRegis.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Check EditText If User Not Input Data When Click Regis
					if(mEtUserIdRegis.length() == 0){
						showToast(strNotificationEnterUserId);
						mEtUserIdRegis.requestFocus();
						Utils.showKeyboard(mContext,mEtUserIdRegis);
					}else if(mEtUserIdRegis.length() < 6 || mEtUserIdRegis.length() > intUserNameLenght){
						// Check Limit Lenght User Name
						showToast(strNotificationLengthUserId);
						mEtUserIdRegis.requestFocus();
						Utils.showKeyboard(mContext,mEtUserIdRegis);
					}else if(mEtPasswordRegis.length() == 0){
						showToast(strNotificationEnterPassword);
						mEtPasswordRegis.requestFocus();
						Utils.showKeyboard(mContext,mEtPasswordRegis);
					}else if(mEtPasswordRegis.length() < 6 || mEtPasswordRegis.length() > 12){
						// Check Limit Lenght User Password
						showToast(strNotificationLengthPassword);
						mEtPasswordRegis.requestFocus();
						Utils.showKeyboard(mContext,mEtPasswordRegis);
					}else if(mEtUserIdRegis.getText().toString().trim().equals(mEtPasswordRegis.getText().toString().trim())){
						showToast(strNotificationUserIdDifferentPassword);
						mEtUserIdRegis.requestFocus();
						Utils.showKeyboard(mContext,mEtUserIdRegis);
					}else if(! mEtPasswordRegis.getText().toString().trim().equals(mEtConfirmPasswordRegis.getText().toString().trim())){
						showToast(strNotificationPasswordExiteConfirmPassword);
						mEtPasswordRegis.requestFocus();
						Utils.showKeyboard(mContext,mEtPasswordRegis);
					}else{

						if(mLlEmailRegis.getVisibility() == View.VISIBLE && mEtEmailRegis.length() == 0){
							showToast(strNotificationRegisEmail);
							mEtEmailRegis.requestFocus();
							Utils.showKeyboard(mContext,mEtEmailRegis);


						}else{

							// The email is read even when its row is hidden, and is then sent as
							// whatever the hidden field holds.
							String strEmail = mEtEmailRegis.getText().toString();
							String checkImei = Consts.getUUID(mContext);

							if(checkImei.equals("")){
								alertMessage(mContext.getString(getResId("alert_read_phone_state_permission", "string")).replace("XXXX", Consts.GAME_NAME));
							}else{
								// Set Disable Button Regis For Stop Click Clise Many
								mBtRegis.setEnabled(false);
								// Regis
								callWebServerRegis = new CallWebServerRegis(
										genJsonRegisParams(
												mEtUserIdRegis.getText().toString(),
												mEtPasswordRegis.getText().toString(),
												mEtConfirmPasswordRegis.getText().toString(),
												checkImei,
												Consts.getPhoneNumber(mContext),
												Consts.getDeviceName(),
												Consts.getAPIVerison(),
												strAccountType,
												strEmail
												),
										mEtUserIdRegis.getText().toString(), 	// USER NAME
										mEtPasswordRegis.getText().toString(),	// PASSWORD
										Consts.FALSE,							// IS FACEBOOK LOGIN
										strUrlRegis												// STATUS URL
										);
								// The register button stays disabled until CallWebServerRegis
								// re-enables it in onPostExecute or onCancelled. The body already
								// holds the MD5 of the password and of the confirmation, and the
								// plain password is passed separately so the success Result can
								// carry its MD5.
								callWebServerRegis.execute();
							}

						}

					}
				}
			});

			// Click Button Login
			mBtLogin.setOnClickListener(new View.OnClickListener() {


				// Applies the same first four checks as registration, with no confirmation or
				// email. For example, "gamer1" with "pass12" passes, while "gamer1" with "pass1"
				// stops at the password length toast. The remember toggle becomes Consts.TRUE or
				// Consts.FALSE, and the task uses that value to decide whether to store the
				// account.
				@Override
				public void onClick(View v) {

					Log.e(TAG, "CLICK LOGIN");

					// Check EditText If User Not Input Data When Click Login
					if(mEtUserIdLogin.length() == 0){

						showToast(strNotificationEnterUserId);

						mEtUserIdLogin.requestFocus();

						Utils.showKeyboard(mContext,mEtUserIdLogin);

					}else if(mEtUserIdLogin.length() < 6 || mEtUserIdLogin.length() > intUserNameLenght){

						// Check Limit Lenght User Name
						showToast(strNotificationLengthUserId);

						mEtUserIdLogin.requestFocus();

						Utils.showKeyboard(mContext,mEtUserIdLogin);

					}else if(mEtPasswordLogin.length() == 0){

						showToast(strNotificationEnterPassword);

						mEtPasswordLogin.requestFocus();

						Utils.showKeyboard(mContext,mEtPasswordLogin);

					}else if(mEtPasswordLogin.length() < 6 || mEtPasswordLogin.length() > 12){

						// Check Limit Lenght User Password
						showToast(strNotificationLengthPassword);

						mEtPasswordLogin.requestFocus();

						Utils.showKeyboard(mContext,mEtPasswordLogin);

					}else{

						String strRemember = "";

						if(mTgRemember.isChecked()){
							strRemember = Consts.TRUE;
						}else{
							strRemember = Consts.FALSE;
						}

						// The URL and type are read from the page's entry at click time, so they
						// follow Consts.listLogin even if it changed after the view was built.
						String strUrlLogin = Consts.listLogin.get(intPosition).strLoginUrl;

						String strAccountType = Consts.listLogin.get(intPosition).strTpye;

						String checkImei = Consts.getUUID(mContext);


						if(checkImei.equals("")){

							alertMessage(mContext.getString(getResId("alert_read_phone_state_permission", "string")).replace("XXXX", Consts.GAME_NAME));

						}else{

							// Set Disable Button Login For Stop Click Clise Many
							mBtLogin.setEnabled(false);
							callWebServerLogin = new CallWebServerLogin(
									// 1. JSON PARAMS
									genJsonLoginParams(
											mEtUserIdLogin.getText().toString(), 	// USER NAME
											mEtPasswordLogin.getText().toString(),	// PASSWORD
											checkImei,
											Consts.getPhoneNumber(mContext),
											Consts.getDeviceName(),
											Consts.getAPIVerison(),
											strAccountType
											),
									// 2. USERNAME
									mEtUserIdLogin.getText().toString(),
									// 3. PASSWORD
									mEtPasswordLogin.getText().toString(),
									// 4. REMEMBER STATUS
									strRemember,
									// 5. STATUS URL
									strUrlLogin,
									// 6. LOGIN TYPE
									Consts.FALSE,
									// 7. USER TYPE (FACEBOOK / WC / GUEST)
									strAccountType
									);
							// The login button stays disabled until the task re-enables it through
							// the static mBtLogin. Argument 6 being Consts.FALSE marks a password
							// login, which is the only kind whose remember data the task stores.
							callWebServerLogin.execute();

						}
					}
				}
			});


			// Found File History
			if(Consts.SHARE_USER_ACCOUNT_STATUS.equals(Consts.SHARE_USER_ACCOUNT_ENABLE)){
				// checkFile runs after the text watchers are attached, so filling the remembered
				// username and password also shows their clear icons. It matches stored accounts
				// against this page's type. setLanguage then runs last and reads intUserNameLenght
				// for the length message.
				checkFile(Consts.listLogin.get(intPosition).strTpye);
			}




			// Set Language By Constats
			setLanguage(Consts.LANGUAGE);
		}
		// For Facebook and guest pages only the inflated layout and its few views were set up, and
		// the login fields remain null.
		return fragmentLayout;
	}


	// HTML TO STRING --> HAVE FONT TYPE TEXT
	private String getHtmlData(Context context, String bodyHTML) {

		// Builds a full HTML document whose head declares the RSU_light asset font and a body font
		// size. Tablets get 28 in both branches. Phones get 20 when Consts.getDisplayOrientation
		// returns 0 and 16 otherwise. The body string is inserted as it is, so markup in the
		// resource is rendered rather than shown as text.
		String head = "";

		// Orientation is taken from the static mActivity, while the tablet check uses the context
		// passed in.
		if(Consts.getDisplayOrientation(mActivity) == 0){
			if(Consts.isTablet(context)){
				head = "<head><style>@font-face{font-family: 'RSU_light';src: url('file:///android_asset/fonts/RSU_light.ttf');}"
						+ " body {font-family: 'RSU_light'; font-size:28;}"
						+ "</style></head>";
			}
			else{
				head = "<head><style>@font-face{font-family: 'RSU_light';src: url('file:///android_asset/fonts/RSU_light.ttf');}"
						+ " body {font-family: 'RSU_light'; font-size:20;}"
						+ "</style></head>";
			}
		}else{
			if(Consts.isTablet(context)){
				head = "<head><style>@font-face{font-family: 'RSU_light';src: url('file:///android_asset/fonts/RSU_light.ttf');}"
						+ " body {font-family: 'RSU_light'; font-size:28;}"
						+ "</style></head>";
			}else{
				head = "<head><style>@font-face{font-family: 'RSU_light';src: url('file:///android_asset/fonts/RSU_light.ttf');}"
						+ " body {font-family: 'RSU_light'; font-size:16;}"
						+ "</style></head>";
			}
		}

		String htmlData = "<html>"+head+"<body>" + bodyHTML + "</body></html>";

		return htmlData;
	}

	// CHECK INPUT PASSWORD MUST BE ENG AND NUMBER
	private boolean checkPasswordWV(String strText){

		Pattern patternEng = Pattern.compile("[a-zA-Z]");

		Pattern patternNum = Pattern.compile("[0-9]");

		Matcher matcherEng = patternEng.matcher(strText);

		Matcher matcherNum = patternNum.matcher(strText);

		if(matcherEng.find() && matcherNum.find()){
			return true;
		}else{
			return false;
		}
	}

	// SHOW TOAS MESSAGE
	private void showToast(String strMessage){
		// Uses the static mContext, so the toast appears on the activity of the most recently
		// created page.
		Toast.makeText(mContext, strMessage, Toast.LENGTH_SHORT).show();
	}

	// GEN RESULT FOR GAME
	private static Result GenJsonResultToGame(
			String strStatus,
			String strMessageCode,
			String strUserId,
			String strUserAccount,
			String strPassword,
			String Remember,
			String isLoginFacebook,
			String strLoginWith,
			String strFacebookToken,
			String strSKey,
			String strTimeLine
			){

		// Packs a callback outcome into a Result. The account and password are passed on only when
		// Consts.bReturnUsernamePassword is set; otherwise both are empty. Result takes the token
		// before the login-with value, the reverse of this method's parameter order. Every Result
		// built here also carries Consts.getShareUserAccountStatus(). If anything throws, such as
		// a null timeline, a Result of twelve empty strings is returned, so callers always get a
		// non-null Result.
		Result oResult = null;

		try {

			String useraccount = "";
			String userpassword = "";

			if(Consts.bReturnUsernamePassword){
				useraccount = strUserAccount;
				userpassword = strPassword;
			}


			String timeline = "";

			if(!strTimeLine.equals(""))
				timeline = strTimeLine;


			// Argument order must match the Result constructor. Positions 8 and 9 are token then
			// login-with, and the last two are SKey then timeline.
			oResult = new Result(
					strStatus,
					strMessageCode,
					strUserId,
					useraccount,
					userpassword,
					Remember,
					isLoginFacebook,
					strFacebookToken,
					strLoginWith,
					Consts.getShareUserAccountStatus(),
					strSKey,
					timeline);

			Consts.Log("GenJsonRegis: "+oResult.toString());

		} catch (Exception e) {
			oResult = new Result("", "", "", "", "", "", "", "", "", "", "", "");
			e.printStackTrace();
		}
		return oResult;
	}


	// GEN JSON FOR REGISTER
	private String genJsonRegisParams(
			String strAccountName,
			String strPassword,
			String strConfirmPass,
			String strImei,
			String strPhoneNumber,
			String strModel,
			String strOsVersion,
			String strAccountType,
			String strEmail
			){
		// Builds the registration body. The account name is lower-cased, the password and
		// confirmation are sent as MD5.CMD5 values, and the email is sent as typed. It adds
		// Consts.KEY_REGIS under "Key", the fixed platform "Android", and device details. For
		// example, "Player01" is sent as "player01". If building fails, for instance with a null
		// name, the empty string is returned and posted as the body.
		JSONObject json = new JSONObject();
		String strResult = "";

		try
		{
			json.put("acc_name", strAccountName.toLowerCase());
			json.put("password", MD5.CMD5(strPassword));
			json.put("confirmpassword", MD5.CMD5(strConfirmPass));
			json.put("email", strEmail);
			json.put("Key", Consts.KEY_REGIS);
			json.put("imei", strImei);
			json.put("platform", "Android");
			json.put("phonenumber", strPhoneNumber);
			json.put("model", strModel);
			json.put("os", strOsVersion);
			json.put("account_type",strAccountType);
			Consts.Log("GenJsonRegis: "+json.toString());
			strResult = json.toString();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return strResult;
	}


	// GEN JSON FOR LOGIN
	private String genJsonLoginParams(
			String strAccountName,
			String strPassword,
			String strImei,
			String strPhoneNumber,
			String strModel,
			String strOsVersion,
			String strAccountType
			){
		// Uses the same field names as the registration body but omits the confirmation, email and
		// Key. Both bodies lower-case the name, so "Player01" and "player01" send the same
		// acc_name.
		JSONObject json = new JSONObject();
		String strResult = "";

		try
		{
			json.put("acc_name", strAccountName.toLowerCase());
			json.put("password", MD5.CMD5(strPassword));
			json.put("imei", strImei);
			json.put("platform", "Android");
			json.put("phonenumber", strPhoneNumber);
			json.put("model", strModel);
			json.put("os", strOsVersion);
			json.put("account_type",strAccountType);
			Consts.Log("genJsonLoginParams: "+json.toString());
			strResult = json.toString();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return strResult;
	}


	// GEN JSON FOR FACEBOOK LOGIN
	protected static String genJsonLoginFacebookParams(
			String strAccountName,
			String strToken,
			String strImei,
			String strPhoneNumber,
			String strModel,
			String strOsVersion,
			String strAccountType
			){
		// Sends the external token as it is in place of a hashed password. It is static so
		// LoginFacebook can call it without a fragment instance. An empty string is returned if
		// building fails.
		JSONObject json = new JSONObject();
		String strResult = "";

		try
		{
			json.put("acc_name", strAccountName.toLowerCase());
			json.put("token", strToken);
			json.put("imei", strImei);
			json.put("platform", "Android");
			json.put("phonenumber", strPhoneNumber);
			json.put("model", strModel);
			json.put("os", strOsVersion);
			json.put("account_type",strAccountType);
			Consts.Log("GenJsonLoginFacebook: "+json.toString());
			strResult = json.toString();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return strResult;
	}

	// FACEBOOK LOGIN
	static protected void LoginFacebook(String strUrl, String strAccountName, String strToken){

		// Static entry for a Facebook login made outside the click handlers. It needs onCreate to
		// have set mContext. With a device id it starts CallWebServerLogin with the token in the
		// password slot, remember set to Consts.FALSE and the Facebook flag set to Consts.TRUE, so
		// onPostExecute takes the branch that skips remember storage.
		String checkImei = Consts.getUUID(mContext);

		if(checkImei.equals("")){

			alertMessage(mContext.getString(getResId("alert_read_phone_state_permission", "string")).replace("XXXX", Consts.GAME_NAME));

		}else{

			callWebServerLogin= new CallWebServerLogin(
					// 1. JSON PARAMS
					genJsonLoginFacebookParams(
							strAccountName,
							strToken,
							checkImei,
							Consts.getPhoneNumber(mContext),
							Consts.getDeviceName(),
							Consts.getAPIVerison(),
							Consts.ACCOUNT_TYPE_FACEBOOK
							),
							// 2. USERNAME
							strAccountName,
							// 3. TOKEN
							strToken,
							// 4. REMEMBER STATUS
							Consts.FALSE,
							// 5. STATUS URL
							strUrl,
							// 6. LOGIN TYPE
							Consts.TRUE,
							// 7. USER TYPE (FACEBOOK / WC / GUEST)
							Consts.ACCOUNT_TYPE_FACEBOOK
							);
			callWebServerLogin.execute();
		}
	}

	/**
	 * Per-account integrity value: the MD5 of the username followed directly by the plain
	 * password. For example, "gamer1" and "pass12" hash the string "gamer1pass12". checkFile
	 * recomputes it after decoding the stored password and keeps only accounts whose value
	 * matches.
	 */
	private static String getCheckSumFile(String strUsername, String strPassword){
		return MD5.CMD5(strUsername+strPassword);
	}

	/**
	 * Serializes listRemember to {"Check": Consts.FILE_KEY, "Accounts": [...]}. Each password is
	 * AES-encoded with the key decoded from Consts.MASTER_KEY_SDK, and the whole JSON is
	 * AES-encoded again before being written to the .atp file. listRemember must already exist;
	 * the login task creates it before calling. Any exception is printed and otherwise ignored.
	 */
	private static void writeTextFile() {
		try {
			JSONObject json = new JSONObject();

			json.put("Check", Consts.FILE_KEY);

			JSONArray jAccounts = new JSONArray();

			for(int i = 0 ; i < listRemember.size() ; i++){

				Consts.Log("ACCOUNT i == "+i);

				Consts.Log("ACCOUNT Username == "+listRemember.get(i).strUsername);
				Consts.Log("ACCOUNT UserType == "+listRemember.get(i).strUserType);

				JSONObject jUser = new JSONObject();

				jUser.put("Username", listRemember.get(i).strUsername);

				// The checksum on the next entry is computed from the plain password, not the
				// encoded one, so checkFile must decode before comparing.
				String strEncodePassword = AES256Cipher.AES_Encode(listRemember.get(i).strPassword, Consts.deB64(Consts.MASTER_KEY_SDK));
				Consts.Log("strEncodePassword: "+strEncodePassword);

				jUser.put("Password", strEncodePassword);

				jUser.put("CheckSum", getCheckSumFile(listRemember.get(i).strUsername, listRemember.get(i).strPassword));

				jUser.put("UserType", listRemember.get(i).strUserType);

				jAccounts.put(jUser);

				Consts.Log("ACCOUNT ================");

			}

			json.put("Accounts", jAccounts);

			File myFile = new File(Consts.CATCH_DIR+strFileNameATP);
			// createNewFile does nothing if the file exists. FileOutputStream then truncates it,
			// so the file always holds exactly the current list.
			myFile.createNewFile();
			FileOutputStream fOut = new FileOutputStream(myFile);
			OutputStreamWriter myOutWriter =new OutputStreamWriter(fOut);
			myOutWriter.append(
					AES256Cipher.AES_Encode(
							json.toString(),
							Consts.deB64(Consts.MASTER_KEY_SDK)
							)
					);

			myOutWriter.close();
			fOut.close();

			Consts.Log("writeTextFile json: "+json.toString());
			Consts.Log("writeTextFile encode: "+AES256Cipher.AES_Encode(
					json.toString(),
					Consts.deB64(Consts.MASTER_KEY_SDK)
					));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Renames within Consts.CATCH_DIR and does nothing when the directory or the source file is
	 * missing. The result of renameTo is not checked.
	 */
	private void renameTextFile(String strFrom, String strTo) {

		try {
			File dir = new File(Consts.CATCH_DIR);
			if(dir.exists()){
				File from = new File(dir,strFrom);
				File to = new File(dir,strTo);
				if(from.exists()){
					from.renameTo(to);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Removes the stored accounts file. The login task calls it for a login without remember while
	 * sharing is enabled, which drops every remembered account in the file, not only those of the
	 * current type.
	 */
	private static void deleteFile() {

		File dir = new File(Consts.CATCH_DIR+strFileNameATP);

		if(dir.exists()){
			Consts.Log("DELETE FILE");
			dir.delete();
		}

	}


	/**
	 * Loads remembered accounts for this page. It renames the .atp file to .txt, reads it,
	 * AES-decodes it and parses the JSON, then renames the file back. Only when "Check" equals
	 * Consts.FILE_KEY are both lists rebuilt from scratch. Every account whose UserType equals
	 * strUserType and whose checksum matches fills the login fields and checks the remember
	 * toggle, so the last such entry wins. Exceptions are printed and swallowed.
	 */
	private void checkFile(String strUserType){

		try {

			Consts.Log("CHECK FILE USER TYPE : "+strUserType);

			File dir = new File(Consts.CATCH_DIR);

			if(dir.exists()){

				Consts.Log("CHECK FILE ATP");

				File fileATP = new File(Consts.CATCH_DIR+strFileNameATP);

				if(fileATP.exists()){

					Consts.Log("CHECK FILE RENAME");

					renameTextFile(strFileNameATP, strFileNameTXT);

					File fileTXT = new File(Consts.CATCH_DIR+strFileNameTXT);

					if(fileTXT.exists()){

						Consts.Log("CHECK FILE TXT");

						StringBuilder text = new StringBuilder();

						String textRead = "";
						String line;

						// readLine drops line terminators, so the text passed to AES_Decode is the
						// file content with its line breaks removed.
						BufferedReader br = new BufferedReader(new FileReader(fileTXT));

						while ((line = br.readLine()) != null) {
							text.append(line);
						}
						br.close();

						textRead = text.toString();

						Consts.Log("CHECK FILE TEXT ENCODE: "+textRead);

						JSONObject json = new JSONObject(
								AES256Cipher.AES_Decode(
										textRead,
										Consts.deB64(Consts.MASTER_KEY_SDK)
										)
								);

						Consts.Log("CHECK FILE JSON: "+json.toString());

						if(json.getString("Check").equals(Consts.FILE_KEY)){

							// Set List Username In File And List Object For Add Combobox
							listCheckRemember = new ArrayList<String>();

							listRemember = new ArrayList<RememberObject>();

							// Check User Login In File
							JSONArray jAccount = json.getJSONArray("Accounts");

							for(int i = 0 ; i < jAccount.length() ; i++){

								JSONObject jUser = jAccount.getJSONObject(i);

								// The key is added before the checksum test, so an account that
								// fails the test still counts as known to the login task's
								// contains check.
								listCheckRemember.add(jUser.getString("Username")+jUser.getString("UserType"));

								String strCheckSum = getCheckSumFile(
										jUser.getString("Username"),
										AES256Cipher.AES_Decode(jUser.getString("Password"),
												Consts.deB64(Consts.MASTER_KEY_SDK)
												)
										);

								// A checksum mismatch, such as a password that decodes
								// differently, skips the account entirely and it does not reach
								// listRemember.
								if(jUser.getString("CheckSum").equals(strCheckSum)){

									listRemember.add(
											new RememberObject(

													jUser.getString("Username"),

													AES256Cipher.AES_Decode(
															jUser.getString("Password"),
															Consts.deB64(Consts.MASTER_KEY_SDK)
															),
															jUser.getString("UserType")
															)
											);

									// This match is only made within the current page's type.
									// Accounts of other types are kept in the lists for the next
									// writeTextFile.
									if(jUser.getString("UserType").equals(strUserType)){
										mEtUserIdLogin.setText(jUser.getString("Username"));
										mEtPasswordLogin.setText(AES256Cipher.AES_Decode(jUser.getString("Password"),
												Consts.deB64(Consts.MASTER_KEY_SDK)
												));
										mTgRemember.setChecked(true);
									}

								}

							}
						}

						// Renames the file back to .atp so the next checkFile and writeTextFile
						// work on the same name.
						renameTextFile(strFileNameTXT, strFileNameATP);

					}

				}

			}



		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// GUEST PAGE
	private static Result GenJsonResultToGameGuest(
			String strStatus,
			String strMessageCode,
			String strUserId,
			String strUserAccount,
			String strPassword,
			String Remember,
			String isLoginFacebook,
			String strLoginWith,
			String strSKey,
			String strTimeline
			){

		// Guest variant of GenJsonResultToGame. Account, password and token are always empty. The
		// Result layout and the empty-Result fallback are otherwise the same.
		Result oResult = null;

		try {

			String timeline = "";

			if(!strTimeline.equals(""))
				timeline = strTimeline;

			oResult = new Result(
					strStatus,
					strMessageCode,
					strUserId,
					"",
					"",
					Remember,
					isLoginFacebook,
					"",
					strLoginWith,
					Consts.getShareUserAccountStatus(),
					strSKey,
					timeline
					);

			Consts.Log("GenJsonRegis: "+oResult.toString());

		} catch (Exception e) {
			oResult = new Result("", "", "", "", "", "", "", "", "", "", "", "");
			e.printStackTrace();
		}
		return oResult;
	}


	private String genJsonGuest(
			String strImei,
			String strModel ,
			String strOsVersion,
			String strPhoneNumber
			){

		// Guest body: device id, "os" fixed to "Android", model, "version" from
		// Consts.getAPIVerison, phone number, an MD5 of a fixed string as "skey", and the guest
		// account type. Unlike the login body, "os" carries the platform name and the API level
		// travels under "version".
		JSONObject json = new JSONObject();
		String strResult = "";

		try
		{
			json.put("imei", strImei);
			json.put("os", "Android");
			json.put("model", strModel);
			json.put("version", strOsVersion);
			json.put("phone", strPhoneNumber);
			json.put("skey", MD5.CMD5("WinLoginSDK_WinConnect"));
			json.put("account_type", Consts.ACCOUNT_TYPE_GUEST);
			Consts.Log("GenJsonGuest: "+json.toString());
			strResult = json.toString();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return strResult;
	}


	/**
	 * Posts the guest body once and reports through LoginSDKListener.mLoginListener. As a static
	 * nested class it relies on the enclosing class's static mContext, mActivity and appPrefs.
	 * onPreExecute shows a cancelable dialog, doInBackground sends the request, and then either
	 * onPostExecute or onCancelled reports the result and closes the dialog.
	 */
	protected static class CallWebServerGuest extends AsyncTask<String, Void, String> {

		private final String TAG = CallWebServerGuest.class.getSimpleName();

		/**
		 * Loop guard for doInBackground. It is set false after one request, on any exception, or
		 * by the dialog's cancel listener, so the loop body runs at most once.
		 */
		boolean bRunning = true;
		Dialog builder;
		String strParams = "";
		String strRememder = "";
		String strUrl = "";
		String strLoginByFacebook = "";
		String strLoginWith = "";

		/**
		 * Collects the response lines without separators. The same text is returned, possibly
		 * empty, after a failure.
		 */
		StringBuffer strResponseResult = null;

		JSONObject json_data;
		/**
		 * Stays 0 if the request throws before a status arrives, and onPostExecute treats 0 like
		 * any other non-200 code.
		 */
		int intResponseCode = 0;

		public CallWebServerGuest(String strParams, String strRememder, String strUrl, String strLoginByFacebook, String strLoginWith) {
			super();
			this.strParams = strParams;
			this.strRememder = strRememder;
			this.strUrl = strUrl;
			this.strLoginByFacebook = strLoginByFacebook;
			this.strLoginWith = strLoginWith;
			strResponseResult = new StringBuffer();
		}
		@SuppressLint("InflateParams") @Override
		protected void onPreExecute() {

			super.onPreExecute();
			try {

				// get the custom dialog
				LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View layout = inflater.inflate(getResId("custom_process_dialog", "layout"), null);
				TextView mTvMessage = (TextView) layout.findViewById(getResId("text", "id"));
				mTvMessage.setText("Loading...");

				builder = new Dialog(mContext,getResId( "CustomTheme", "style"));
				builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
				builder.setContentView(layout);
				// A back press cancels the dialog, whose listener cancels the task. AsyncTask then
				// calls onCancelled instead of onPostExecute once doInBackground returns.
				builder.setCancelable(true);
				builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						cancel(true);
						bRunning = false;
					}
				});
				builder.show();


			} catch (Exception e) {
				e.printStackTrace();
			}
		}


		/**
		 * Reports a Consts.CANCEL result if a listener is registered, closes the dialog and
		 * re-enables the shared login button.
		 */
		@Override
		protected void onCancelled() {
			bRunning = false;
			if(LoginSDKListener.mLoginListener != null)
				LoginSDKListener.mLoginListener.onCancel(GenJsonResultToGameGuest(
						Consts.CANCEL,
						"",
						"",
						"",
						"",
						strRememder,
						strLoginByFacebook,
						strLoginWith,
						"",
						""
						));

			if(builder.isShowing()){
				builder.cancel();
			}

			// Enable Button Login Again (no ID page may have been created)
			if(mBtLogin != null)
				mBtLogin.setEnabled(true);
		}

		/**
		 * POSTs strParams as JSON using the Consts timeouts. For status codes of 400 and above,
		 * getInputStream throws, so control lands in the catch with intResponseCode already
		 * holding the status.
		 */
		@Override
		protected String doInBackground(String... params) {
			try {
				while(bRunning && ! isCancelled()){

					// Send Post Params
					URL obj = new URL(strUrl);

					HttpURLConnection con = (HttpURLConnection) obj.openConnection();

					//add reuqest header
					con.setRequestMethod("POST");
					con.setReadTimeout(Consts.READ_TIME_OUT);
					con.setConnectTimeout(Consts.CONNECTION_TIME_OUT);
					con.setRequestProperty("Content-Type", "application/json");

					// Send post request
					con.setDoOutput(true);

					DataOutputStream wr = new DataOutputStream(con.getOutputStream());

					wr.writeBytes(strParams);

					wr.flush();
					wr.close();


					intResponseCode = con.getResponseCode();
					Consts.Log("Sending 'POST' request to URL : " + strUrl);
					Consts.Log("Post parameters : " + strParams);
					Consts.Log("Response Code : " + intResponseCode);

					// Get Response

					BufferedReader in = new BufferedReader(
							new InputStreamReader(con.getInputStream()));
					String inputLine;



					while ((inputLine = in.readLine()) != null) {
						strResponseResult.append(inputLine);
					}
					in.close();


					Consts.Log(strResponseResult.toString());

					bRunning = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				bRunning = false;
			}
			return strResponseResult.toString();
		}

		/**
		 * Only an HTTP 200 reply is parsed. A "code" of "1101" leads to SKey verification, and any
		 * other code reports onFailed with the server's message and code. If the reply has a
		 * non-blank "timeline", the expected SKey is MD5(MD5(SECRET_KEY|userid|timeline)) and is
		 * compared with the trimmed SKey; otherwise it is MD5(MD5(SECRET_KEY|userid)) compared
		 * with SKey as sent. For userid 42 and timeline 7, the string hashed twice is SECRET_KEY
		 * followed by "|42|7".
		 */
		@Override
		protected void onPostExecute(String result) {
			try {
				if(intResponseCode == 200){

					Consts.Log("RESULT: "+result);

					json_data = new JSONObject(result);

					if(json_data.getString("code").equals("1101")){

						boolean bHaveTimeline = false;

						// Walks the keys and accepts "timeline" only when the key, trimmed,
						// matches and its value as text, trimmed, is not empty. An empty timeline
						// therefore uses the shorter checksum.
						Iterator itCheckTimeLine = json_data.keys();
						while(itCheckTimeLine.hasNext()){
							String key = itCheckTimeLine.next().toString();
							Consts.Log("key --> "+key+" | value --> "+json_data.get(key));

							if(key.trim().equals(TIME_LINE)){
								if(!json_data.get(key).toString().trim().equals(""))
									bHaveTimeline = true;
							}

						}

						if(bHaveTimeline){

							Consts.Log("TIMELINE MD5 1: "+MD5.CMD5(Consts.SECRET_KEY+"|"+json_data.getString("userid")+"|"+json_data.getString("timeline")));
							Consts.Log("TIMELINE MD5 2: "+MD5.CMD5(MD5.CMD5(Consts.SECRET_KEY+"|"+json_data.getString("userid")+"|"+json_data.getString("timeline"))));

							String strCheckSKey = MD5.CMD5(MD5.CMD5(Consts.SECRET_KEY + "|" + json_data.getString("userid") + "|" + json_data.getString("timeline")));

							// The dialog is closed before the comparison, so both the success and
							// failure paths below start without it.
							if(builder.isShowing()){
								builder.cancel();
							}


							if(strCheckSKey.equals(json_data.getString("SKey").trim())){

								// On success the user id is stored as both user id and guest id,
								// and any remembered password and ID are cleared.
								// LoginSDK.bClickMoreButton is set before the listener is called.
								appPrefs.saveUserID(json_data.getString("userid"));

								appPrefs.saveGuestID(json_data.getString("userid"));

								LoginSDK.bClickMoreButton = true;
								appPrefs.saveRememberPasswordStatus(Consts.FALSE);
								appPrefs.saveRememberID("");
								appPrefs.saveRememberPassword("");

								LoginSDKListener.mLoginListener.onSuccess(GenJsonResultToGameGuest(
										json_data.getString("message"),
										json_data.getString("code"),
										json_data.getString("userid"),
										"",
										"",
										strRememder,
										strLoginByFacebook,
										strLoginWith,
										json_data.getString("SKey"),
										json_data.getString("timeline")
										));

								// Finishing comes after onSuccess, so the listener runs while the
								// login activity is still alive. Notices open only when
								// Consts.NOTICES_STATUS is the string "true".
								mActivity.finish();

								if(Consts.NOTICES_STATUS.equals("true")){
									Intent goNotices = new Intent(mContext,NoticesActivity.class);
									goNotices.putExtra("url", Consts.URL_NOTICES);
									mContext.startActivity(goNotices);
								}

							}else{
								if(Consts.ALERT_MESSAGE.equals("true"))
									LoginSDK.alertNotify(mActivity, Consts.RETURN_SECRET_KEY_ERROR);

								LoginSDKListener.mLoginListener.onFailed(GenJsonResultToGameGuest(
										Consts.FAILED,
										Consts.RETURN_SECRET_KEY_ERROR,
										"",
										"",
										"",
										strRememder,
										strLoginByFacebook,
										strLoginWith,
										"",
										""
										));

								if(builder.isShowing()){
									builder.cancel();
								}
								// Returns early because the dialog is already closed and the
								// failure has been reported.
								return;
							}

						}else{

							// Without a timeline the SKey is compared untrimmed, and the success
							// Result carries an empty timeline.
							String strCheckIt = MD5.CMD5(MD5.CMD5(Consts.SECRET_KEY+"|"+json_data.getString("userid")));

							if(strCheckIt.equals(json_data.getString("SKey"))){

								appPrefs.saveUserID(json_data.getString("userid"));

								appPrefs.saveGuestID(json_data.getString("userid"));

								LoginSDK.bClickMoreButton = true;
								appPrefs.saveRememberPasswordStatus(Consts.FALSE);
								appPrefs.saveRememberID("");
								appPrefs.saveRememberPassword("");

								LoginSDKListener.mLoginListener.onSuccess(GenJsonResultToGameGuest(
										json_data.getString("message"),
										json_data.getString("code"),
										json_data.getString("userid"),
										"",
										"",
										strRememder,
										strLoginByFacebook,
										strLoginWith,
										json_data.getString("SKey"),
										""
										));

								mActivity.finish();

								if(Consts.NOTICES_STATUS.equals("true")){
									Intent goNotices = new Intent(mContext,NoticesActivity.class);
									goNotices.putExtra("url", Consts.URL_NOTICES);
									mContext.startActivity(goNotices);
								}

							}else{
								if(Consts.ALERT_MESSAGE.equals("true"))
									LoginSDK.alertNotify(mActivity, Consts.RETURN_SECRET_KEY_ERROR);

								LoginSDKListener.mLoginListener.onFailed(GenJsonResultToGameGuest(
										Consts.FAILED,
										Consts.RETURN_SECRET_KEY_ERROR,
										"",
										"",
										"",
										strRememder,
										strLoginByFacebook,
										strLoginWith,
										"",
										""
										));


							}

						}


					}else{

						// When Consts.ALERT_MESSAGE is "true", the server's message is also shown
						// through LoginSDK.alertNotify before the callback.
						if(Consts.ALERT_MESSAGE.equals("true"))
							LoginSDK.alertNotify(mActivity, json_data.getString("message"));

						LoginSDKListener.mLoginListener.onFailed(GenJsonResultToGameGuest(
								json_data.getString("message"),
								json_data.getString("code"),
								"",
								"",
								"",
								strRememder,
								strLoginByFacebook,
								strLoginWith,
								"",
								""
								));
					}
				}else{



					// A status other than 200, including 0 after a failed request, reports the
					// connection message with an empty code.
					if(Consts.ALERT_MESSAGE.equals("true"))
						LoginSDK.alertNotify(mActivity, strNotificationCannotConnectInternet);

					LoginSDKListener.mLoginListener.onFailed(GenJsonResultToGameGuest(
							strNotificationCannotConnectInternet,
							"",
							"",
							"",
							"",
							strRememder,
							strLoginByFacebook,
							strLoginWith,
							"",
							""
							));
				}
				// Closes the dialog for the paths that did not return early. The guest task does
				// not touch the login button.
				if(builder.isShowing()){
					builder.cancel();
				}

			} catch (Exception e) {
				// Covers replies that are not JSON or that lack "code", "userid", "SKey" or
				// "message". It reports the connection message only when a listener is registered.
				e.printStackTrace();

				if(Consts.ALERT_MESSAGE.equals("true"))
					LoginSDK.alertNotify(mActivity, strNotificationCannotConnectInternet);

				if(LoginSDKListener.mLoginListener != null)
					LoginSDKListener.mLoginListener.onFailed(GenJsonResultToGameGuest(
							strNotificationCannotConnectInternet,
							"",
							"",
							"",
							"",
							strRememder,
							strLoginByFacebook,
							strLoginWith,
							"",
							""
							));

				if(builder.isShowing()){
					builder.cancel();
				}

			}

		}

	}

	/**
	 * Posts a password or Facebook login. On success it updates appPrefs and, for password logins,
	 * the remember lists and file, then notifies LoginSDKListener.mLoginListener and finishes the
	 * activity. strLoginByFacebook chooses the branch: Consts.FALSE stores the remember data, and
	 * any other value stores only the login status, id and type. strPassword holds the plain
	 * password for password logins and the token for LoginFacebook.
	 */
	protected static class CallWebServerLogin extends AsyncTask<String, Void, String> {

		private final String TAG = CallWebServerLogin.class.getSimpleName();

		boolean bRunning = true;
		Dialog builder;

		/**
		 * Stays 0 if no status is received, which sends onPostExecute down the connection-failure
		 * path.
		 */
		int intResponseCode = 0;
		String strParams = "";
		String strUserID = "";
		String strPassword = "";
		String strRememder = "";
		String strUrl = "";
		String strLoginWith = "";
		String strLoginByFacebook = "";

		StringBuffer strResponseResult = null;

		public CallWebServerLogin(
				String strParams,
				String strUserID,
				String strPassword,
				String strRememder,
				String strUrl,
				String strLoginByFacebook,
				String strLoginWith) {
			super();
			this.strParams = strParams;
			this.strUserID = strUserID;
			this.strPassword = strPassword;
			this.strRememder = strRememder;
			this.strUrl = strUrl;
			this.strLoginWith = strLoginWith;
			this.strLoginByFacebook = strLoginByFacebook;
			strResponseResult = new StringBuffer();
		}
		/**
		 * Builds the same cancelable progress dialog as the guest task. Cancelling it cancels the
		 * task and leads to onCancelled.
		 */
		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			try {

				// get the custom dialog
				LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View layout = inflater.inflate(getResId("custom_process_dialog", "layout"), null);
				TextView mTvMessage = (TextView) layout.findViewById(getResId("text", "id"));
				mTvMessage.setText("Loading...");

				builder = new Dialog(mContext,getResId( "CustomTheme", "style"));
				builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
				builder.setContentView(layout);
				builder.setCancelable(true);
				builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						cancel(true);
						bRunning = false;
					}
				});
				builder.show();


			} catch (Exception e) {
				e.printStackTrace();
			}
		}


		/**
		 * Reports a cancel with the remember, Facebook and login-with values the task was built
		 * with, then re-enables the shared login button so the user can try again.
		 */
		@Override
		protected void onCancelled() {
			bRunning = false;
			if(LoginSDKListener.mLoginListener != null){

				LoginSDKListener.mLoginListener.onCancel(GenJsonResultToGame(
						Consts.CANCEL,
						"",
						"",
						"",
						"",
						strRememder,
						strLoginByFacebook,
						strLoginWith,
						"",
						"",
						""
						));
			}

			if(builder.isShowing()){
				builder.cancel();
			}

			// Enable Button Login Again (no ID page may have been created)
			if(mBtLogin != null)
				mBtLogin.setEnabled(true);
		}

		/**
		 * Same single-attempt POST as the guest task. Any exception stops the loop and leaves
		 * whatever was read in the buffer.
		 */
		@Override
		protected String doInBackground(String... params) {
			try {
				while(bRunning && ! isCancelled()){

					// Send Post Params
					URL obj = new URL(strUrl);

					HttpURLConnection con = (HttpURLConnection) obj.openConnection();

					//add reuqest header
					con.setRequestMethod("POST");
					con.setReadTimeout(Consts.READ_TIME_OUT);
					con.setConnectTimeout(Consts.CONNECTION_TIME_OUT);
					con.setRequestProperty("Content-Type", "application/json");

					// Send post request
					con.setDoOutput(true);

					DataOutputStream wr = new DataOutputStream(con.getOutputStream());

					wr.writeBytes(strParams);

					wr.flush();
					wr.close();


					intResponseCode = con.getResponseCode();
					Consts.Log("Sending 'POST' request to URL : " + strUrl);
					Consts.Log("Post parameters : " + strParams);
					Consts.Log("Response Code : " + intResponseCode);

					// Get Response

					BufferedReader in = new BufferedReader(
							new InputStreamReader(con.getInputStream()));
					String inputLine;



					while ((inputLine = in.readLine()) != null) {
						strResponseResult.append(inputLine);
					}
					in.close();


					Consts.Log(strResponseResult.toString());

					bRunning = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				bRunning = false;
			}
			return strResponseResult.toString();
		}

		/**
		 * Applies the same status, "1101" and SKey checks as the guest task. A failed check or
		 * another code clears the login status, user id and stored password in appPrefs before
		 * onFailed. After any outcome, including an exception, the shared login button is
		 * re-enabled. The dialog is closed at the end, or in the catch for exceptions.
		 */
		@Override
		protected void onPostExecute(String result) {

			try {


				if(intResponseCode == 200){

					Consts.Log("RESULT: "+result);

					JSONObject json_data = new JSONObject(result);

					if(json_data.getString("code").equals("1101")){

						// AES-encoded copy of strPassword that is saved as the remembered
						// password. It is computed before the checks, but only the password-login
						// branch uses it.
						String strEnp = AES256Cipher.AES_Encode(strPassword, Consts.deB64(Consts.MASTER_KEY_SDK));

						boolean bHaveTimeline = false;

						Iterator itCheckTimeLine = json_data.keys();
						while(itCheckTimeLine.hasNext()){
							String key = itCheckTimeLine.next().toString();
							Consts.Log("key --> "+key+" | value --> "+json_data.get(key));

							if(key.trim().equals(TIME_LINE)){
								if(!json_data.get(key).toString().trim().equals(""))
									bHaveTimeline = true;
							}

						}

						if(bHaveTimeline){

							Consts.Log("TIMELINE MD5 1: "+MD5.CMD5(Consts.SECRET_KEY+"|"+json_data.getString("userid")+"|"+json_data.getString("timeline")));
							Consts.Log("TIMELINE MD5 2: "+MD5.CMD5(MD5.CMD5(Consts.SECRET_KEY+"|"+json_data.getString("userid")+"|"+json_data.getString("timeline"))));

							String strCheckSKey = MD5.CMD5(MD5.CMD5(Consts.SECRET_KEY + "|" + json_data.getString("userid") + "|" + json_data.getString("timeline")));

							if(strCheckSKey.equals(json_data.getString("SKey").trim())){

								LoginSDK.bClickMoreButton = true;

								if(builder.isShowing()){
									builder.cancel();
								}

								// Consts.FALSE marks a typed password login, the only kind whose
								// credentials are remembered or deleted.
								if(strLoginByFacebook.equals(Consts.FALSE)){

									appPrefs.saveLoginStatus(true);
									appPrefs.saveUserID(json_data.getString("userid"));
									appPrefs.saveUserType(strLoginWith, json_data.getString("userid"));

									// With remember on, the status, the ID and the encoded
									// password are saved, and when sharing is enabled the account
									// is merged into the lists and the file is rewritten. With
									// remember off, the ID is still kept but the password is
									// cleared, and the shared file is deleted.
									if(strRememder.equals(Consts.TRUE)){
										appPrefs.saveRememberPasswordStatus(Consts.TRUE);
										appPrefs.saveRememberID(strUserID);
										appPrefs.saveRememberPassword(strEnp);
										if(Consts.SHARE_USER_ACCOUNT_STATUS.equals(Consts.SHARE_USER_ACCOUNT_ENABLE)){

											// The lists are created here when checkFile did not
											// run or did not find a valid file.
											if(listCheckRemember == null){
												listCheckRemember = new ArrayList<String>();
												listCheckRemember.clear();
											}

											if(listRemember == null){
												listRemember = new ArrayList<RememberObject>();
												listRemember.clear();
											}

											// A new username+type key first removes remembered
											// accounts of the same user type, then adds the new
											// one with its plain password. writeTextFile encodes
											// it when writing. A key that is already present
											// leaves both lists unchanged before the rewrite.
											if(!listCheckRemember.contains(strUserID+strLoginWith)){

												for(int i = 0 ; i < listRemember.size() ; i++){
													if(listRemember.get(i).strUserType.equals(strLoginWith)){

														listCheckRemember.remove(listRemember.get(i).strUsername+strLoginWith);
														listRemember.remove(i);
													}
												}

												listCheckRemember.add(strUserID+strLoginWith);

												listRemember.add(new RememberObject(strUserID, strPassword, strLoginWith));
											}
											if(listRemember.size() > 0)
												writeTextFile();
										}
									}else{
										appPrefs.saveRememberPasswordStatus(Consts.FALSE);
										appPrefs.saveRememberID(strUserID);
										appPrefs.saveRememberPassword("");
										if(Consts.SHARE_USER_ACCOUNT_STATUS.equals(Consts.SHARE_USER_ACCOUNT_ENABLE))
											deleteFile();
									}
									// When bReturnUsernamePassword is set, the MD5 of the password
									// is saved and returned; otherwise an empty password is saved
									// and returned. In both cases onSuccess runs before the
									// activity finishes, and the notices screen opens afterwards
									// if enabled.
									if(Consts.bReturnUsernamePassword){
										appPrefs.saveUserPassword(MD5.CMD5(strPassword));
										LoginSDKListener.mLoginListener.onSuccess(GenJsonResultToGame(
												json_data.getString("message"),
												json_data.getString("code"),
												json_data.getString("userid"),
												strUserID,
												MD5.CMD5(strPassword),
												strRememder,
												strLoginByFacebook,
												strLoginWith,
												"",
												json_data.getString("SKey"),
												json_data.getString("timeline")
												));
										mActivity.finish();
										if(Consts.NOTICES_STATUS.equals("true")){
											Intent goNotices = new Intent(mContext,NoticesActivity.class);
											goNotices.putExtra("url", Consts.URL_NOTICES);
											mContext.startActivity(goNotices);
										}
									}else{
										appPrefs.saveUserPassword("");
										LoginSDKListener.mLoginListener.onSuccess(GenJsonResultToGame(
												json_data.getString("message"),
												json_data.getString("code"),
												json_data.getString("userid"),
												strUserID,
												"",
												strRememder,
												strLoginByFacebook,
												strLoginWith,
												"",
												json_data.getString("SKey"),
												json_data.getString("timeline")
												));
										mActivity.finish();
										if(Consts.NOTICES_STATUS.equals("true")){
											Intent goNotices = new Intent(mContext,NoticesActivity.class);
											goNotices.putExtra("url", Consts.URL_NOTICES);
											mContext.startActivity(goNotices);
										}
									}

								}else{

									// For Facebook logins the token (held in strPassword) goes
									// into the Result's token slot. It is saved as the user
									// password only when bReturnUsernamePassword is set, and no
									// remember data is written.
									appPrefs.saveLoginStatus(true);

									appPrefs.saveUserID(json_data.getString("userid"));

									appPrefs.saveUserType(strLoginWith, json_data.getString("userid"));


									if(Consts.bReturnUsernamePassword){


										LoginSDKListener.mLoginListener.onSuccess(GenJsonResultToGame(
												json_data.getString("message"),
												json_data.getString("code"),
												json_data.getString("userid"),
												strUserID,
												"",
												strRememder,
												strLoginByFacebook,
												strLoginWith,
												strPassword,
												json_data.getString("SKey"),
												json_data.getString("timeline")
												));

										appPrefs.saveUserPassword(strPassword);

										mActivity.finish();

										if(Consts.NOTICES_STATUS.equals("true")){
											Intent goNotices = new Intent(mContext,NoticesActivity.class);
											goNotices.putExtra("url", Consts.URL_NOTICES);
											mContext.startActivity(goNotices);
										}
									}else{

										LoginSDKListener.mLoginListener.onSuccess(GenJsonResultToGame(
												json_data.getString("message"),
												json_data.getString("code"),
												json_data.getString("userid"),
												strUserID,
												"",
												strRememder,
												strLoginByFacebook,
												strLoginWith,
												"",
												json_data.getString("SKey"),
												json_data.getString("timeline")
												));
										appPrefs.saveUserPassword("");
										mActivity.finish();

										if(Consts.NOTICES_STATUS.equals("true")){
											Intent goNotices = new Intent(mContext,NoticesActivity.class);
											goNotices.putExtra("url", Consts.URL_NOTICES);
											mContext.startActivity(goNotices);
										}
									}

								}

							}else{


								// An SKey mismatch logs the user out in appPrefs and reports
								// Consts.RETURN_SECRET_KEY_ERROR, with an optional alert.
								appPrefs.saveLoginStatus(false);
								appPrefs.saveUserID("");
								appPrefs.saveUserPassword("");


								if(Consts.ALERT_MESSAGE.equals("true"))
									LoginSDK.alertNotify(mActivity, Consts.RETURN_SECRET_KEY_ERROR);

								LoginSDKListener.mLoginListener.onFailed(GenJsonResultToGame(
										Consts.FAILED,
										Consts.RETURN_SECRET_KEY_ERROR,
										"",
										"",
										"",
										strRememder,
										strLoginByFacebook,
										strLoginWith,
										"",
										"",
										""
										));

								if(builder.isShowing()){
									builder.cancel();
								}
							}

						}else{

							// Without a timeline the SKey is compared untrimmed, and each success
							// Result carries an empty timeline. The storage steps mirror the
							// timeline branch above.
							Consts.Log("MD5 1: "+MD5.CMD5(Consts.SECRET_KEY+"|"+json_data.getString("userid")));
							Consts.Log("MD5 2: "+MD5.CMD5(MD5.CMD5(Consts.SECRET_KEY+"|"+json_data.getString("userid"))));

							String strCheckIt = MD5.CMD5(MD5.CMD5(Consts.SECRET_KEY+"|"+json_data.getString("userid")));

							// Equal strings only: the comparison is case-sensitive, so the server
							// must send SKey in the same case that MD5.CMD5 produces.
							if(strCheckIt.equals(json_data.getString("SKey"))){

								LoginSDK.bClickMoreButton = true;

								if(strLoginByFacebook.equals(Consts.FALSE)){

									appPrefs.saveLoginStatus(true);
									appPrefs.saveUserID(json_data.getString("userid"));
									appPrefs.saveUserType(strLoginWith, json_data.getString("userid"));

									if(strRememder.equals(Consts.TRUE)){
										appPrefs.saveRememberPasswordStatus(Consts.TRUE);
										appPrefs.saveRememberID(strUserID);
										appPrefs.saveRememberPassword(strEnp);
										if(Consts.SHARE_USER_ACCOUNT_STATUS.equals(Consts.SHARE_USER_ACCOUNT_ENABLE)){


											if(listCheckRemember == null){

												listCheckRemember = new ArrayList<String>();

												listCheckRemember.clear();
											}

											if(listRemember == null){

												listRemember = new ArrayList<RememberObject>();

												listRemember.clear();
											}

											if(!listCheckRemember.contains(strUserID+strLoginWith) && !listCheckRemember.contains(strUserID+strLoginWith)){

												for(int i = 0 ; i < listRemember.size() ; i++){
													if(listRemember.get(i).strUserType.equals(strLoginWith)){

														listCheckRemember.remove(listRemember.get(i).strUsername+strLoginWith);
														listRemember.remove(i);
													}
												}

												listCheckRemember.add(strUserID+strLoginWith);

												listRemember.add(new RememberObject(strUserID, strPassword, strLoginWith));
											}
											if(listRemember.size() > 0)
												writeTextFile();
										}
									}else{
										appPrefs.saveRememberPasswordStatus(Consts.FALSE);
										appPrefs.saveRememberID(strUserID);
										appPrefs.saveRememberPassword("");
										if(Consts.SHARE_USER_ACCOUNT_STATUS.equals(Consts.SHARE_USER_ACCOUNT_ENABLE))
											deleteFile();
									}
									if(Consts.bReturnUsernamePassword){
										appPrefs.saveUserPassword(MD5.CMD5(strPassword));
										LoginSDKListener.mLoginListener.onSuccess(GenJsonResultToGame(
												json_data.getString("message"),
												json_data.getString("code"),
												json_data.getString("userid"),
												strUserID,
												MD5.CMD5(strPassword),
												strRememder,
												strLoginByFacebook,
												strLoginWith,
												"",
												json_data.getString("SKey"),
												""
												));
										mActivity.finish();
										if(Consts.NOTICES_STATUS.equals("true")){
											Intent goNotices = new Intent(mContext,NoticesActivity.class);
											goNotices.putExtra("url", Consts.URL_NOTICES);
											mContext.startActivity(goNotices);
										}
									}else{
										appPrefs.saveUserPassword("");
										LoginSDKListener.mLoginListener.onSuccess(GenJsonResultToGame(
												json_data.getString("message"),
												json_data.getString("code"),
												json_data.getString("userid"),
												strUserID,
												"",
												strRememder,
												strLoginByFacebook,
												strLoginWith,
												"",
												json_data.getString("SKey"),
												""
												));
										mActivity.finish();
										if(Consts.NOTICES_STATUS.equals("true")){
											Intent goNotices = new Intent(mContext,NoticesActivity.class);
											goNotices.putExtra("url", Consts.URL_NOTICES);
											mContext.startActivity(goNotices);
										}
									}

								}else{

									appPrefs.saveLoginStatus(true);
									appPrefs.saveUserID(json_data.getString("userid"));
									appPrefs.saveUserType(strLoginWith, json_data.getString("userid"));

									if(Consts.bReturnUsernamePassword){

										LoginSDKListener.mLoginListener.onSuccess(GenJsonResultToGame(
												json_data.getString("message"),
												json_data.getString("code"),
												json_data.getString("userid"),
												strUserID,
												"",
												strRememder,
												strLoginByFacebook,
												strLoginWith,
												strPassword,
												json_data.getString("SKey"),
												""
												));

										appPrefs.saveUserPassword(strPassword);

										mActivity.finish();

										if(Consts.NOTICES_STATUS.equals("true")){
											Intent goNotices = new Intent(mContext,NoticesActivity.class);
											goNotices.putExtra("url", Consts.URL_NOTICES);
											mContext.startActivity(goNotices);
										}
									}else{

										LoginSDKListener.mLoginListener.onSuccess(GenJsonResultToGame(
												json_data.getString("message"),
												json_data.getString("code"),
												json_data.getString("userid"),
												strUserID,
												"",
												strRememder,
												strLoginByFacebook,
												strLoginWith,
												"",
												json_data.getString("SKey"),
												""
												));
										appPrefs.saveUserPassword("");
										mActivity.finish();

										if(Consts.NOTICES_STATUS.equals("true")){
											Intent goNotices = new Intent(mContext,NoticesActivity.class);
											goNotices.putExtra("url", Consts.URL_NOTICES);
											mContext.startActivity(goNotices);
										}
									}

								}
							}else{
								appPrefs.saveLoginStatus(false);
								appPrefs.saveUserID("");
								appPrefs.saveUserPassword("");

								if(Consts.ALERT_MESSAGE.equals("true"))
									LoginSDK.alertNotify(mActivity, Consts.RETURN_SECRET_KEY_ERROR);

								LoginSDKListener.mLoginListener.onFailed(GenJsonResultToGame(
										Consts.FAILED,
										Consts.RETURN_SECRET_KEY_ERROR,
										"",
										"",
										"",
										strRememder,
										strLoginByFacebook,
										strLoginWith,
										"",
										"",
										""
										));
							}

						}


					}else{

						// A code other than "1101" clears the stored login before reporting the
						// server's message and code.
						appPrefs.saveLoginStatus(false);
						appPrefs.saveUserID("");
						appPrefs.saveUserPassword("");

						if(Consts.ALERT_MESSAGE.equals("true"))
							LoginSDK.alertNotify(mActivity, json_data.getString("message"));

						LoginSDKListener.mLoginListener.onFailed(GenJsonResultToGame(
								json_data.getString("message"),
								json_data.getString("code"),
								"",
								"",
								"",
								strRememder,
								strLoginByFacebook,
								strLoginWith,
								"",
								"",
								""
								));
					}
				}else{
					// Status other than 200: only the connection message is reported, and appPrefs
					// is left unchanged on this path.
					if(Consts.ALERT_MESSAGE.equals("true"))
						LoginSDK.alertNotify(mActivity, strNotificationCannotConnectInternet);

					LoginSDKListener.mLoginListener.onFailed(GenJsonResultToGame(
							strNotificationCannotConnectInternet,
							"",
							"",
							"",
							"",
							strRememder,
							strLoginByFacebook,
							strLoginWith,
							"",
							"",
							""
							));
				}
				// Common end of every path in the try block that did not throw: close the dialog
				// and re-enable the shared login button.
				if(builder.isShowing()){
					builder.cancel();
				}

				// Enable Button Login Again
				if(mBtLogin != null)
					mBtLogin.setEnabled(true);

			} catch (Exception e) {
				// Exceptions, such as a reply that is not JSON or lacks a required key, re-enable
				// the button, clear the stored login and report onFailed with the connection
				// message.
				e.printStackTrace();

				// Enable Button Login Again
				if(mBtLogin != null)
					mBtLogin.setEnabled(true);

				appPrefs.saveLoginStatus(false);
				appPrefs.saveUserID("");
				appPrefs.saveUserPassword("");

				if(Consts.ALERT_MESSAGE.equals("true"))
					LoginSDK.alertNotify(mActivity, strNotificationCannotConnectInternet);

				LoginSDKListener.mLoginListener.onFailed(GenJsonResultToGame(
						strNotificationCannotConnectInternet,
						"",
						"",
						"",
						"",
						strRememder,
						strLoginByFacebook,
						strLoginWith,
						"",
						"",
						""
						));

				if(builder.isShowing()){
					builder.cancel();
				}

			}

		}

	}



	/**
	 * Inner, non-static class: it uses this fragment's mBtRegis and getActivity(), so it belongs
	 * to the page that started it. It posts the registration body and reports to
	 * LoginSDKListener.mRegisListener. It never sets the login status; on success it saves only
	 * the user id and LoginSDK.bClickMoreButton.
	 */
	protected class CallWebServerRegis extends AsyncTask<String, Void, String> {

		private final String TAG = CallWebServerRegis.class.getSimpleName();

		boolean bRunning = true;
		Dialog builder;

		int intResCode = 0;
		String strParams = "";
		String strUserID = "";
		String strPassword = "";
		String strUrl = "";
		String strLoginByFacebook = "";

		StringBuffer strResponseResult = null;

		public CallWebServerRegis(
				String strParams,
				String strUserID,
				String strPassword,
				String strLoginByFacebook,
				String strUrl
				) {
			super();
			this.strParams = strParams;
			this.strUserID = strUserID;
			this.strPassword = strPassword;
			this.strLoginByFacebook = strLoginByFacebook;
			this.strUrl = strUrl;
			strResponseResult = new StringBuffer();
		}

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			try {

				// get the custom dialog
				LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View layout = inflater.inflate(getResId("custom_process_dialog", "layout"), null);
				TextView mTvMessage = (TextView) layout.findViewById(getResId("text", "id"));
				mTvMessage.setText("Loading...");

				builder = new Dialog(mContext,getResId( "CustomTheme", "style"));
				builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
				builder.setContentView(layout);
				// The dialog cannot be dismissed by the user, so onCancelled runs only if other
				// code cancels the task.
				builder.setCancelable(false);
				builder.show();


			} catch (Exception e) {
				e.printStackTrace();
			}
		}


		/**
		 * Reports a cancel, re-enables the register button and finishes the activity through
		 * getActivity(), which requires the fragment to still be attached.
		 */
		@Override
		protected void onCancelled() {
			bRunning = false;
			LoginSDKListener.mRegisListener.onCancel(GenJsonResultToGame(
					Consts.CANCEL,
					"",
					"",
					"",
					"",
					Consts.FALSE,
					strLoginByFacebook,
					"",
					"",
					"",
					""
					));

			if(builder.isShowing()){
				builder.cancel();
			}

			// Enable Button Regis Again
			mBtRegis.setEnabled(true);

			getActivity().finish();

		}

		/**
		 * IOExceptions are caught inside the loop and other exceptions outside it. Either way
		 * bRunning becomes false, so the loop makes exactly one attempt.
		 */
		@Override
		protected String doInBackground(String... params) {
			try {
				while(bRunning && ! isCancelled()){

					// Send Post Params
					try {
						URL obj = new URL(strUrl);

						HttpURLConnection con = (HttpURLConnection) obj.openConnection();

						//add reuqest header
						con.setRequestMethod("POST");
						con.setReadTimeout(Consts.READ_TIME_OUT);
						con.setConnectTimeout(Consts.CONNECTION_TIME_OUT);
						con.setRequestProperty("Content-Type", "application/json");

						// Send post request
						con.setDoOutput(true);

						DataOutputStream wr = new DataOutputStream(con.getOutputStream());

						wr.writeBytes(strParams);

						wr.flush();
						wr.close();


						intResCode = con.getResponseCode();
						Consts.Log("Sending 'POST' request to URL : " + strUrl);
						Consts.Log("Post parameters : " + strParams);
						Consts.Log("Response Code : " + intResCode);

						// Get Response

						BufferedReader in = new BufferedReader(
								new InputStreamReader(con.getInputStream()));
						String inputLine;



						while ((inputLine = in.readLine()) != null) {
							strResponseResult.append(inputLine);
						}
						in.close();


						Consts.Log(strResponseResult.toString());

						bRunning = false;
					} catch (IOException e) {
						e.printStackTrace();
						bRunning = false;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				bRunning = false;
			}
			return strResponseResult.toString();
		}

		/**
		 * Applies the same "1101" and SKey checks as login. The success Result carries the user
		 * name, the MD5 of the password and remember fixed to Consts.FALSE. When
		 * Consts.ALERT_MESSAGE is "true", the server message is shown and the activity stays open
		 * after the dialog closes; otherwise the activity finishes whatever the outcome.
		 */
		@Override
		protected void onPostExecute(String result) {

			try {

				if(intResCode == 200){

					Consts.Log("RESULT: "+result);

					JSONObject json_data = new JSONObject(result);

					if(json_data.getString("code").equals("1101")){


						boolean bHaveTimeline = false;

						Iterator itCheckTimeLine = json_data.keys();
						while(itCheckTimeLine.hasNext()){
							String key = itCheckTimeLine.next().toString();
							Consts.Log("key --> "+key+" | value --> "+json_data.get(key));

							if(key.trim().equals(TIME_LINE)){
								if(!json_data.get(key).toString().trim().equals(""))
									bHaveTimeline = true;
							}

						}

						if(bHaveTimeline){

							Consts.Log("TIMELINE MD5 1: "+MD5.CMD5(Consts.SECRET_KEY+"|"+json_data.getString("userid")+"|"+json_data.getString("timeline")));
							Consts.Log("TIMELINE MD5 2: "+MD5.CMD5(MD5.CMD5(Consts.SECRET_KEY+"|"+json_data.getString("userid")+"|"+json_data.getString("timeline"))));

							String strCheckSKey = MD5.CMD5(MD5.CMD5(Consts.SECRET_KEY + "|" + json_data.getString("userid") + "|" + json_data.getString("timeline")));

							if(strCheckSKey.equals(json_data.getString("SKey").trim())){

								// Registration success stores only the user id; the login status
								// and remember data are left for a later login.
								appPrefs.saveUserID(json_data.getString("userid"));

								LoginSDK.bClickMoreButton = true;

								if(Consts.ALERT_MESSAGE.equals("true"))
									LoginSDK.alertNotify(mActivity, json_data.getString("message"));

								LoginSDKListener.mRegisListener.onSuccess(GenJsonResultToGame(
										json_data.getString("message"),
										json_data.getString("code"),
										json_data.getString("userid"),
										strUserID,
										MD5.CMD5(strPassword),
										Consts.FALSE,
										strLoginByFacebook,
										"",
										"",
										json_data.getString("SKey"),
										json_data.getString("timeline")
										));

							}else{
								if(Consts.ALERT_MESSAGE.equals("true"))
									LoginSDK.alertNotify(mActivity, json_data.getString("message"));

								LoginSDKListener.mRegisListener.onFailed(GenJsonResultToGame(
										Consts.FAILED,
										Consts.RETURN_SECRET_KEY_ERROR,
										"",
										"",
										"",
										Consts.FALSE,
										strLoginByFacebook,
										"",
										"",
										"",
										""
										));
							}

						}else{

							Consts.Log("MD5 1: "+MD5.CMD5(Consts.SECRET_KEY+"|"+json_data.getString("userid")));
							Consts.Log("MD5 2: "+MD5.CMD5(MD5.CMD5(Consts.SECRET_KEY+"|"+json_data.getString("userid"))));

							String strCheckIt = MD5.CMD5(MD5.CMD5(Consts.SECRET_KEY+"|"+json_data.getString("userid")));

							if(strCheckIt.equals(json_data.getString("SKey"))){

								appPrefs.saveUserID(json_data.getString("userid"));

								LoginSDK.bClickMoreButton = true;

								if(Consts.ALERT_MESSAGE.equals("true"))
									LoginSDK.alertNotify(mActivity, json_data.getString("message"));

								LoginSDKListener.mRegisListener.onSuccess(GenJsonResultToGame(
										json_data.getString("message"),
										json_data.getString("code"),
										json_data.getString("userid"),
										strUserID,
										MD5.CMD5(strPassword),
										Consts.FALSE,
										strLoginByFacebook,
										"",
										"",
										json_data.getString("SKey"),
										""
										));


							}else{
								if(Consts.ALERT_MESSAGE.equals("true"))
									LoginSDK.alertNotify(mActivity, Consts.RETURN_SECRET_KEY_ERROR);

								LoginSDKListener.mRegisListener.onFailed(GenJsonResultToGame(
										Consts.FAILED,
										Consts.RETURN_SECRET_KEY_ERROR,
										"",
										"",
										"",
										Consts.FALSE,
										strLoginByFacebook,
										"",
										"",
										"",
										""
										));
							}

						}



					}else{

						// A code other than "1101" passes the server's message and code to
						// onFailed.
						if(Consts.ALERT_MESSAGE.equals("true"))
							LoginSDK.alertNotify(mActivity, json_data.getString("message"));

						LoginSDKListener.mRegisListener.onFailed(GenJsonResultToGame(
								json_data.getString("message"),
								json_data.getString("code"),
								"",
								"",
								"",
								Consts.FALSE,
								strLoginByFacebook,
								"",
								"",
								"",
								""
								));
					}
				}else{

					// Status other than 200, including 0 after a failed request, reports the
					// connection message with an empty code.
					if(Consts.ALERT_MESSAGE.equals("true"))
						LoginSDK.alertNotify(mActivity, strNotificationCannotConnectInternet);

					LoginSDKListener.mRegisListener.onFailed(GenJsonResultToGame(
							strNotificationCannotConnectInternet,
							"",
							"",
							"",
							"",
							Consts.FALSE,
							strLoginByFacebook,
							"",
							"",
							"",
							""));
				}
				if(builder.isShowing()){
					builder.cancel();
				}

				// Enable Button Regis Again
				mBtRegis.setEnabled(true);

				// Without alerts the activity closes right away. With alerts it stays open so the
				// message shown above remains visible.
				if(!Consts.ALERT_MESSAGE.equals("true"))
					mActivity.finish();

			} catch (Exception e) {
				// Parsing or missing-key errors report the connection message, close the dialog
				// and follow the same finish rule as the normal path.
				e.printStackTrace();

				if(Consts.ALERT_MESSAGE.equals("true"))
					LoginSDK.alertNotify(mActivity, strNotificationCannotConnectInternet);

				LoginSDKListener.mRegisListener.onFailed(GenJsonResultToGame(
						strNotificationCannotConnectInternet,
						"",
						"",
						"",
						"",
						Consts.FALSE,
						strLoginByFacebook,
						"",
						"",
						"",
						""));

				if(builder.isShowing()){
					builder.cancel();
				}


				// Enable Button Regis Again
				mBtRegis.setEnabled(true);

				if(!Consts.ALERT_MESSAGE.equals("true"))
					mActivity.finish();

			}

		}

	}

	/**
	 * Applies the shared font to the normal page's views, then sets the tab, button, link and hint
	 * texts and every toast message for one language. Only TH, EN, ID, TC and SC are handled; any
	 * other code keeps the layout texts and leaves the instance messages empty. It reads
	 * intUserNameLenght for the "XXX" placeholder, so the length message says 12 for ID accounts
	 * and 50 for email accounts.
	 */
	private void setLanguage(String strStatusLanguage){

		mTgLogin.setTypeface(typeFaceFont);

		mTgRegis.setTypeface(typeFaceFont);

		mTvForgotPassword.setTypeface(typeFaceFont);

		mBtRegis.setTypeface(typeFaceFont);

		mBtLogin.setTypeface(typeFaceFont);

		mTvRemember.setTypeface(typeFaceFont);

		mEtUserIdRegis.setTypeface(typeFaceFont);

		mEtUserIdLogin.setTypeface(typeFaceFont);

		mEtPasswordRegis.setTypeface(typeFaceFont);

		mEtConfirmPasswordRegis.setTypeface(typeFaceFont);

		mEtPasswordLogin.setTypeface(typeFaceFont);

		mEtEmailRegis.setTypeface(typeFaceFont);

		mTgLogin.setTypeface(typeFaceFont);

		if(strStatusLanguage.equals(Consts.TH)){

			// The same text is set as the current, on and off text. ToggleButton replaces its text
			// with the on or off text whenever its checked state changes, so all three must agree
			// for the label to stay fixed.
			mTgLogin.setText(""+mContext.getString(getResId("back_to_home_th", "string")));
			mTgLogin.setTextOn(""+mContext.getString(getResId("back_to_home_th", "string")));
			mTgLogin.setTextOff(""+mContext.getString(getResId("back_to_home_th", "string")));

			// Html.fromHtml with u tags underlines the register toggle so it reads as a link.
			mTgRegis.setText(Html.fromHtml("<u>"+mContext.getString(getResId("not_have_id_regis_th", "string"))+"</u>"));
			mTgRegis.setTextOn(Html.fromHtml("<u>"+mContext.getString(getResId("not_have_id_regis_th", "string"))+"</u>"));
			mTgRegis.setTextOff(Html.fromHtml("<u>"+mContext.getString(getResId("not_have_id_regis_th", "string"))+"</u>"));

			mBtRegis.setText(mContext.getString(getResId("text_regis_th", "string")));
			mBtLogin.setText(mContext.getString(getResId("text_login_th", "string")));


			mTvForgotPassword.setText(Html.fromHtml("<u>"+mContext.getString(getResId("text_forgot_password_th", "string"))+"</u>"));

			mTvRemember.setText(Html.fromHtml("<u>"+mContext.getString(getResId("text_remember_th", "string"))+"</u>"));

			mEtPasswordRegis.setHint(mContext.getString(getResId("text_password_th", "string")));
			mEtConfirmPasswordRegis.setHint(mContext.getString(getResId("text_confirm_password_th", "string")));
			mEtPasswordLogin.setHint(mContext.getString(getResId("text_password_th", "string")));

			strNotificationUserIdDifferentPassword = mContext.getString(getResId("userid_different_password_th", "string"));
			strNotificationEnterUserId 			   = mContext.getString(getResId("please_enter_id_th", "string"));
			strNotificationEnterPassword   		   = mContext.getString(getResId("please_enter_pass_th", "string"));
			// "XXX" in the resource is replaced by the current limit. This only works because
			// onCreateView sets intUserNameLenght before calling setLanguage.
			strNotificationLengthUserId   		   = mContext.getString(getResId("id_length_th", "string")).replace("XXX", String.valueOf(intUserNameLenght));
			strNotificationLengthPassword  		   = mContext.getString(getResId("pass_length_th", "string"));
			strNotificationPasswordExiteConfirmPassword = mContext.getString(getResId("password_exite_confirm_password_th", "string"));
			strNotificationWinnerVipPassword = mContext.getString(getResId("password_aler_6_12_password_th", "string"));
			strNotificationRegisEmail = mContext.getString(getResId("please_enter_email_th", "string"));

			// The connection message is static, so this language choice also applies to login and
			// guest tasks started from other pages.
			strNotificationCannotConnectInternet = mContext.getString(getResId("text_alert_th", "string"));

		}else if(strStatusLanguage.equals(Consts.EN)){

			mTgLogin.setText(""+mContext.getString(getResId("back_to_home", "string")));
			mTgLogin.setTextOn(""+mContext.getString(getResId("back_to_home", "string")));
			mTgLogin.setTextOff(""+mContext.getString(getResId("back_to_home", "string")));

			mTgRegis.setText(Html.fromHtml("<u>"+mContext.getString(getResId("not_have_id_regis", "string"))+"</u>"));
			mTgRegis.setTextOn(Html.fromHtml("<u>"+mContext.getString(getResId("not_have_id_regis", "string"))+"</u>"));
			mTgRegis.setTextOff(Html.fromHtml("<u>"+mContext.getString(getResId("not_have_id_regis", "string"))+"</u>"));

			mBtRegis.setText(mContext.getString(getResId("text_regis", "string")));
			mBtLogin.setText(mContext.getString(getResId("text_login", "string")));


			mTvForgotPassword.setText(Html.fromHtml("<u>"+mContext.getString(getResId("text_forgot_password", "string"))+"</u>"));

			mTvRemember.setText(Html.fromHtml("<u>"+mContext.getString(getResId("text_remember", "string"))+"</u>"));

			mEtPasswordRegis.setHint(mContext.getString(getResId("text_password", "string")));
			mEtConfirmPasswordRegis.setHint(mContext.getString(getResId("text_confirm_password", "string")));
			mEtPasswordLogin.setHint(mContext.getString(getResId("text_password", "string")));

			strNotificationUserIdDifferentPassword = mContext.getString(getResId("userid_different_password", "string"));
			strNotificationEnterUserId 			   = mContext.getString(getResId("please_enter_id", "string"));
			strNotificationEnterPassword   		   = mContext.getString(getResId("please_enter_pass", "string"));
			strNotificationLengthUserId   		   = mContext.getString(getResId("id_length", "string")).replace("XXX", String.valueOf(intUserNameLenght));
			strNotificationLengthPassword  		   = mContext.getString(getResId("pass_length", "string"));
			strNotificationPasswordExiteConfirmPassword = mContext.getString(getResId("password_exite_confirm_password", "string"));
			strNotificationWinnerVipPassword = mContext.getString(getResId("password_aler_6_12_password", "string"));
			strNotificationRegisEmail = mContext.getString(getResId("please_enter_email", "string"));

			strNotificationCannotConnectInternet = mContext.getString(getResId("text_alert_en", "string"));
		}else if(strStatusLanguage.equals(Consts.ID)){

			// The ID language reads "_id" resource names for the tabs and "_in" names for every
			// other text.
			mTgLogin.setText(""+mContext.getString(getResId("back_to_home_id", "string")));
			mTgLogin.setTextOn(""+mContext.getString(getResId("back_to_home_id", "string")));
			mTgLogin.setTextOff(""+mContext.getString(getResId("back_to_home_id", "string")));

			mTgRegis.setText(Html.fromHtml("<u>"+mContext.getString(getResId("not_have_id_regis_id", "string"))+"</u>"));
			mTgRegis.setTextOn(Html.fromHtml("<u>"+mContext.getString(getResId("not_have_id_regis_id", "string"))+"</u>"));
			mTgRegis.setTextOff(Html.fromHtml("<u>"+mContext.getString(getResId("not_have_id_regis_id", "string"))+"</u>"));

			mBtRegis.setText(mContext.getString(getResId("text_regis_in", "string")));
			mBtLogin.setText(mContext.getString(getResId("text_login_in", "string")));


			mTvForgotPassword.setText(Html.fromHtml("<u>"+mContext.getString(getResId("text_forgot_password_in", "string"))+"</u>"));

			mTvRemember.setText(Html.fromHtml("<u>"+mContext.getString(getResId("text_remember_in", "string"))+"</u>"));

			mEtPasswordRegis.setHint(mContext.getString(getResId("text_password_in", "string")));
			mEtConfirmPasswordRegis.setHint(mContext.getString(getResId("text_confirm_password_in", "string")));
			mEtPasswordLogin.setHint(mContext.getString(getResId("text_password_in", "string")));

			strNotificationUserIdDifferentPassword = mContext.getString(getResId("userid_different_password_in", "string"));
			strNotificationEnterUserId 			   = mContext.getString(getResId("please_enter_id_in", "string"));
			strNotificationEnterPassword   		   = mContext.getString(getResId("please_enter_pass_in", "string"));
			strNotificationLengthUserId   		   = mContext.getString(getResId("id_length_in", "string")).replace("XXX", String.valueOf(intUserNameLenght));
			strNotificationLengthPassword  		   = mContext.getString(getResId("pass_length_in", "string"));
			strNotificationPasswordExiteConfirmPassword = mContext.getString(getResId("password_exite_confirm_password_in", "string"));
			strNotificationWinnerVipPassword = mContext.getString(getResId("password_aler_6_12_password_in", "string"));
			strNotificationRegisEmail = mContext.getString(getResId("please_enter_email_in", "string"));

			strNotificationCannotConnectInternet = mContext.getString(getResId("text_alert_in", "string"));
		}else if(strStatusLanguage.equals(Consts.TC)){

			mTgLogin.setText(""+mContext.getString(getResId("back_to_home_tc", "string")));
			mTgLogin.setTextOn(""+mContext.getString(getResId("back_to_home_tc", "string")));
			mTgLogin.setTextOff(""+mContext.getString(getResId("back_to_home_tc", "string")));

			mTgRegis.setText(Html.fromHtml("<u>"+mContext.getString(getResId("not_have_id_regis_tc", "string"))+"</u>"));
			mTgRegis.setTextOn(Html.fromHtml("<u>"+mContext.getString(getResId("not_have_id_regis_tc", "string"))+"</u>"));
			mTgRegis.setTextOff(Html.fromHtml("<u>"+mContext.getString(getResId("not_have_id_regis_tc", "string"))+"</u>"));

			mBtRegis.setText(mContext.getString(getResId("text_regis_tc", "string")));
			mBtLogin.setText(mContext.getString(getResId("text_login_tc", "string")));


			mTvForgotPassword.setText(Html.fromHtml("<u>"+mContext.getString(getResId("text_forgot_password_tc", "string"))+"</u>"));

			mTvRemember.setText(Html.fromHtml("<u>"+mContext.getString(getResId("text_remember_tc", "string"))+"</u>"));

			mEtPasswordRegis.setHint(mContext.getString(getResId("text_password_tc", "string")));
			mEtConfirmPasswordRegis.setHint(mContext.getString(getResId("text_confirm_password_tc", "string")));
			mEtPasswordLogin.setHint(mContext.getString(getResId("text_password_tc", "string")));
			strNotificationUserIdDifferentPassword = mContext.getString(getResId("userid_different_password_tc", "string"));
			strNotificationEnterUserId 			   = mContext.getString(getResId("please_enter_id_tc", "string"));
			strNotificationEnterPassword   		   = mContext.getString(getResId("please_enter_pass_tc", "string"));
			strNotificationLengthUserId   		   = mContext.getString(getResId("id_length_tc", "string")).replace("XXX", String.valueOf(intUserNameLenght));
			strNotificationLengthPassword  		   = mContext.getString(getResId("pass_length_tc", "string"));
			strNotificationPasswordExiteConfirmPassword = mContext.getString(getResId("password_exite_confirm_password_tc", "string"));
			strNotificationWinnerVipPassword = mContext.getString(getResId("password_aler_6_12_password_tc", "string"));
			strNotificationRegisEmail = mContext.getString(getResId("please_enter_email_tc", "string"));

			strNotificationCannotConnectInternet = mContext.getString(getResId("text_alert_tc", "string"));
		}else if(strStatusLanguage.equals(Consts.SC)){

			mTgLogin.setText(""+mContext.getString(getResId("back_to_home_sc", "string")));
			mTgLogin.setTextOn(""+mContext.getString(getResId("back_to_home_sc", "string")));
			mTgLogin.setTextOff(""+mContext.getString(getResId("back_to_home_sc", "string")));

			mTgRegis.setText(Html.fromHtml("<u>"+mContext.getString(getResId("not_have_id_regis_sc", "string"))+"</u>"));
			mTgRegis.setTextOn(Html.fromHtml("<u>"+mContext.getString(getResId("not_have_id_regis_sc", "string"))+"</u>"));
			mTgRegis.setTextOff(Html.fromHtml("<u>"+mContext.getString(getResId("not_have_id_regis_sc", "string"))+"</u>"));

			mBtRegis.setText(mContext.getString(getResId("text_regis_sc", "string")));
			mBtLogin.setText(mContext.getString(getResId("text_login_sc", "string")));


			mTvForgotPassword.setText(Html.fromHtml("<u>"+mContext.getString(getResId("text_forgot_password_sc", "string"))+"</u>"));

			mTvRemember.setText(Html.fromHtml("<u>"+mContext.getString(getResId("text_remember_sc", "string"))+"</u>"));

			mEtPasswordRegis.setHint(mContext.getString(getResId("text_password_sc", "string")));
			mEtConfirmPasswordRegis.setHint(mContext.getString(getResId("text_confirm_password_sc", "string")));
			mEtPasswordLogin.setHint(mContext.getString(getResId("text_password_sc", "string")));

			strNotificationUserIdDifferentPassword = mContext.getString(getResId("userid_different_password_sc", "string"));
			strNotificationEnterUserId 			   = mContext.getString(getResId("please_enter_id_sc", "string"));
			strNotificationEnterPassword   		   = mContext.getString(getResId("please_enter_pass_sc", "string"));
			strNotificationLengthUserId   		   = mContext.getString(getResId("id_length_sc", "string")).replace("XXX", String.valueOf(intUserNameLenght));
			strNotificationLengthPassword  		   = mContext.getString(getResId("pass_length_sc", "string"));
			strNotificationPasswordExiteConfirmPassword = mContext.getString(getResId("password_exite_confirm_password_sc", "string"));
			strNotificationWinnerVipPassword = mContext.getString(getResId("password_aler_6_12_password_sc", "string"));
			strNotificationRegisEmail = mContext.getString(getResId("please_enter_email_sc", "string"));

			strNotificationCannotConnectInternet = mContext.getString(getResId("text_alert_sc", "string"));
		}

	}
	/**
	 * Shows a dialog with a single OK button that only cancels it. It is static so LoginFacebook
	 * can use it, and it depends on the static mContext.
	 */
	static void alertMessage(String strMessage){

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext,getResId( "CustomDialogTheme", "style"));
		AlertDialog alertDialog = builder.create();
		alertDialog.setMessage(strMessage);
		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		alertDialog.show();

	}

	/**
	 * Resolves a resource id by name and type in the host app's package. getIdentifier returns 0
	 * when nothing matches. Every layout, view, string and style id in this class comes from here,
	 * and the call needs mContext, so onCreate must have run first.
	 */
	static int getResId(String name, String type){
		return mContext.getResources().getIdentifier(name, type, mContext.getPackageName());
	}


}
