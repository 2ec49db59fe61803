/*
 * Presents a login screen: a row of login-system icons above a pager with one page per system, a
 * header with the game name, and a rotating banner strip. onCreate reads a raw JSON setup resource
 * into shared Consts fields and the login-system list. When that setup names a check URL,
 * CallCheckSetupLogin first fetches which systems are open and only then runs setupAllFirst;
 * otherwise setupAllFirst runs at once. setObject builds the icon row and pager from
 * Consts.listLogin, and CallWebServerGetBanner fills the banner frame, after which a Handler
 * re-posts runnable every intTimeDelay ms to slide the next banner in until onPause removes it.
 * Static helpers share mContext, mActivity and mControlTgRemember so permission dialogs and
 * results can update a remember toggle, and close, back or policy refusal report a cancel Result
 * to the LoginSDKListener callbacks.
 */
package th.zenbeno.loginsdk;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lint is silenced for the JavaScript-enabled WebView in alertPolicy and for item layouts inflated
 * without a parent.
 */
@SuppressLint({"SetJavaScriptEnabled","InflateParams"})
public class LoginSDK extends FragmentActivity implements OnClickListener {
	private static String TAG = LoginSDK.class.getSimpleName();
	// Static and public so code outside this instance can reach the pager; it is assigned in
	// setObject, so it is null until the screen is built and keeps pointing at the last built
	// pager afterwards.
	public static NonSwipeableViewPager mViewPager;
	FragmentManager mFragmentManager;
	HorizontalScrollView mHScLoginItemRoot;
	LinearLayout mHScLoginItem;
	PagerAdapter mAdapterViewPager;
	Typeface typeFaceFont;
	ImageLoaderBanner imageLoader;
	Button mBtClose;
	// mContext and mActivity hold the most recently created instance; every static helper,
	// getResId included, reads them, so they must be set before any resource lookup.
	static Context mContext;
	TextView mTvHeader;
	static Activity mActivity;
	FrameLayout mFlBanner,mFlRoot;
	RelativeLayout mRlPleaseSelectLogin,mRlRoot;
	public static boolean bClickMoreButton = false;
	Animation anim;
	// Set from the setup JSON: true unless the configured value is exactly "false".
	public static boolean bFacebookSessionAutoDelete = false;
	static ChkInternet chkInternet;
 	// listImageView and listTextView are parallel, so index j in each belongs to the same login
 	// item. Their order is build order (non-default items first, then the default), which can
 	// differ from screen order, so click handling matches items through tags rather than by index.
 	ArrayList<ImageView> listImageView;
	ArrayList<TextView> listTextView;
	// Names returned by the open-system check; it stays null when no check URL is configured, in
	// which case setObject opens every entry.
	ArrayList<String> listSystemOpen;
	// Becomes true once a banner response with code "101" has been loaded; onResume restarts the
	// slide timer only when it is set.
	boolean bGetBannerSuccess = false;
	static AppPreferences appPrefs;
	boolean bLoginFacebook = false;

	// The ".atp" and ".txt" names share the same hashed base and differ only by extension;
	// onDestroy renames the .txt file in Consts.CATCH_DIR to the .atp name.
	static String strFileNameATP = "/" + MD5.CMD5("usernamepasswordrememder") + ".atp";
	
	String strNotificationUserIdDifferentPassword = "";
	String strNotificationPasswordExiteConfirmPassword = "";
	String strNotificationEnterUserId = "";
	String strNotificationEnterPassword = "";
	String strNotificationLengthUserId = "";
	String strNotificationLengthPassword = "";
	String strFileNameTXT = "/" + MD5.CMD5("usernamepasswordrememder") + ".txt";
	int intPageSelect = 0;
	CallWebServerGetBanner callWebServerGetBanner = null;
	CallWebServerClickBanner callWebServerClickBanner = null;
	
	// Banners from the last successful response, in server order; the slide runnable indexes into
	// this list.
	ArrayList<BannerInfo> listBanner;
	boolean bFristTop = true;
	boolean bFristBottom = true;
	// Index of the banner last slid in. Starting at 1, the first tick moves to 2 when there are at
	// least three banners, or wraps to 0 when there are exactly two.
	int intImageViewSelectTop = 1;
	int intImageViewSelectBottom = 1;
	// Milliseconds between banner slides, and also the first delay after banners load or the
	// activity resumes.
	int intTimeDelay = 5000;

	// Records a language that the next setupAllFirst copies over the one read from the setup JSON,
	// so it only takes effect if called before the screen is built.
	public static void setLanguage(String strLanguage){
		Consts.bSetLanguage = true;
		Consts.SET_LANGUAGE = strLanguage;
	}
	
	// Records a page index that setObject selects as its very last step, after the default or
	// intPageSelect page has been chosen; the icon highlight is not moved to match it.
	public static void setPage(int intPage){
		Consts.bSetPage = true;
		Consts.SET_PAGE = intPage;
	}
	
	// The package manager throws NameNotFoundException for an unknown package name, which is
	// turned into false; any package it knows gives true.
	private boolean appInstalledOrNot(String uri) {
		PackageManager packageManager = getPackageManager();
		boolean app_installed;
		try {
			packageManager.getPackageInfo(uri,PackageManager.GET_ACTIVITIES);
			app_installed = true;
		}
		catch (PackageManager.NameNotFoundException e) {
			app_installed = false;
		}
		return app_installed;
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Assigned before anything else because getResId and the static dialog helpers resolve
        // everything through these fields.
        mContext = LoginSDK.this;
        mActivity = LoginSDK.this;

		imageLoader = new ImageLoaderBanner(this,LoginSDK.this);
		chkInternet = new ChkInternet(LoginSDK.this);
		appPrefs = new AppPreferences(LoginSDK.this);

		bAskAgain = false;

		imageLoader.clearCache();

		// The bundled setup is parsed before the branch below because CHECK_OPEN_LOGIN_URL is one
		// of the values it fills. If the resource can't be read, the empty string fails to parse,
		// Consts.listLogin is left empty and the other Consts values keep what they held before.
		setURLAllSystem(setupUrl());

		// With a check URL configured, the screen is built only after the server answers in
		// CallCheckSetupLogin.onPostExecute; until then the activity has no content view.
		if(!Consts.CHECK_OPEN_LOGIN_URL.equals("")){

			checkSetupLogin();

		} else {

			setupAllFirst();

		}
		
	}
	
	// Picks one of four layouts from the theme and tablet flags, applies any setLanguage value,
	// builds the views, handles first-launch Facebook setup, then shows the policy dialog or asks
	// for storage permission. An exception at any step skips all the steps after it, and it is
	// only printed.
	void setupAllFirst(){
		try {
			if (Consts.bThaiPlay) {
				if(Consts.isTablet(mContext)){
					setContentView(getResId("layout_sdk_pager_tablet_thaiplay", "layout"));
				}else{
					setContentView(getResId("layout_sdk_pager_thaiplay", "layout"));
				}
			} else {
				if(Consts.isTablet(mContext)){
					setContentView(getResId("layout_sdk_pager_tablet", "layout"));
				}else{
					setContentView(getResId("layout_sdk_pager", "layout"));
				}
			}

			// Applied after setURLAllSystem, so a language given through setLanguage overrides the
			// one in the setup JSON, and before setObject, whose pager may build the first pages at
			// once.
			if (Consts.bSetLanguage) {
				Consts.LANGUAGE = Consts.SET_LANGUAGE;
			}

			setObject();

			// On first launch the flag is saved before the Facebook calls, so those calls are not
			// retried on a later launch. Both branches activate AppEventsLogger; sdkInitialize is
			// called only when the SDK is not already initialized.
			if (!appPrefs.getOpenAppFrist()) {
				appPrefs.saveOpenAppFrist(true);
				Consts.Log(TAG + " OPEN APP FIRST");

				if (!FacebookSdk.isInitialized()) {
					Consts.Log(TAG + " FacebookSdk.sdkInitialize");
					FacebookSdk.sdkInitialize(getApplicationContext());
					Consts.Log("AppEventsLogger activateApp");
					AppEventsLogger.activateApp(LoginSDK.this);
				} else {
					Consts.Log("AppEventsLogger activateApp");
					AppEventsLogger.activateApp(LoginSDK.this);
				}

			}

			// alert policy
			if (!Consts.POLICY_URL.equals("")) {
				// While the policy is not accepted, the dialog's Allow button asks for storage
				// permission afterwards, so no request is made here; without a policy URL the
				// request is made directly on Android M and later.
				if (!appPrefs.getPolicyAllowed()) {
					alertPolicy();
				}
			} else {
				if (CheckPermission.isAndroidM()) {
					allowPermissionWriteExternalStorage();
				}
			}

		 	viewLogSetup();

			createDirApp();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Reads the raw resource named "setupurl" into a string using the platform default charset,
	// sizing the buffer from available() and filling it with one read. On any failure it logs,
	// calls finish() and returns "", which setURLAllSystem then fails to parse.
	private String setupUrl() {
		String strContent = "";
		try {
			Resources res = getResources();
			InputStream in_s = res.openRawResource(getResId("setupurl","raw"));

			byte[] b = new byte[in_s.available()];
			in_s.read(b);
			in_s.close();
			strContent = new String(b);
		} catch (Exception e) {
			Log.e(TAG, "CAN'T NOT SET URL.");
			finish();
			e.printStackTrace();
		}
		return strContent;
	}
	
	// Both names are resolved inside Consts.CATCH_DIR; nothing happens when the directory or the
	// source file is missing.
	private void renameTextFile(String setCurrentFileName,String setNewFileName){
		try {
			Consts.Log("renameTextFile");
			File folderATP = new File(Consts.CATCH_DIR);
			if (folderATP.exists()) {
				File from = new File(folderATP, setCurrentFileName);
				File to = new File(folderATP, setNewFileName);

				if (from.exists()) {
					from.renameTo(to);
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onDestroy() {
		// The rename comes after super.onDestroy and runs on every destruction of this activity.
		super.onDestroy();
		Consts.Log("onDestroy");
		renameTextFile(strFileNameTXT, strFileNameATP);
	}
	
	// mkdir creates only the last path element, so the parent of Consts.CATCH_DIR must already
	// exist for the directory to appear.
	private void createDirApp(){
		try {
			Consts.Log("CREATE APP DIRECTORY 1");
			File folderImage = new File(Consts.CATCH_DIR);
			if (!folderImage.exists()) {
				Consts.Log("CREATE APP DIRECTORY 2");
				folderImage.mkdir();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings("static-access")
	private void setObject() {

		Consts.Log("DISPLAY H: " + Consts.getDisplayHeight(mActivity));
		mFragmentManager = getSupportFragmentManager();
		listImageView = new ArrayList<>();
		listTextView = new ArrayList<>();
		mHScLoginItemRoot = (HorizontalScrollView) findViewById(getResId("mHScLoginItemRoot","id"));
		mHScLoginItem = (LinearLayout) findViewById(getResId("mHScLoginItem","id"));

		anim = AnimationUtils.loadAnimation(getApplicationContext(), getResId("bounce", "anim"));
		if(Consts.bThaiPlay){
			typeFaceFont = Typeface.createFromAsset(getAssets(), "fonts/PSL-SimilanyaBold.ttf");
		}else{
			typeFaceFont = Typeface.createFromAsset(getAssets(), "fonts/RSU_BOLD.ttf");
		}

		if(typeFaceFont == null){
			Log.e(TAG, "typeFaceFont is null");
		}else{
			Log.e(TAG, "typeFaceFont is not null");
		}

		// After an open-system check, an entry is opened when any returned name, lower-cased,
		// equals its strTpye exactly. For example, a message "a,B" opens entries typed "a" and
		// "b", while "a, b" yields " b", which matches no type that lacks the leading space.
		if(!Consts.CHECK_OPEN_LOGIN_URL.equals("")){
			//Check open login system.
			if (listSystemOpen != null && listSystemOpen.size() > 0) {
				for (int i = 0; i < listSystemOpen.size(); i ++){
					for(int j=0;j<Consts.listLogin.size();j++){
						if(listSystemOpen.get(i).toLowerCase().equals(Consts.listLogin.get(j).strTpye)){
							Consts.listLogin.get(j).bOpenSystem = true;
						}
					}
				}
			}
		}else{
			for(int j=0;j<Consts.listLogin.size();j++){
				Consts.listLogin.get(j).bOpenSystem = true;
			}
		}

		//Remove open system = false.
		for(int i=0;i<Consts.listLogin.size();i++){
			if(!Consts.listLogin.get(i).bOpenSystem){
				Consts.listLogin.remove(i);
				i--;
			}
		}

		//View Login
		for(int i=0;i<Consts.listLogin.size();i++){
			if(!Consts.listLogin.get(i).bDefaultLogin){
				View layoutLoginItem ;
				if(Consts.isTablet(mContext)){
					layoutLoginItem = LayoutInflater.from(mContext).inflate(getResId("layout_item_login_tablet", "layout"), null);
				}else{
					layoutLoginItem = LayoutInflater.from(mContext).inflate(getResId("layout_item_login", "layout"), null);
				}
				ImageView mIvImage = (ImageView)layoutLoginItem.findViewById(getResId("mIvImage", "id"));
				TextView mTvText = (TextView)layoutLoginItem.findViewById(getResId("mTvText", "id"));
				layoutLoginItem.setTag(getResId("tag_page", "string"), i);
				mIvImage.setTag(getResId("tag_page", "string"), i);
				mTvText.setTag(getResId("tag_page", "string"), i);
				layoutLoginItem.setTag(getResId("tag_name", "string"), Consts.listLogin.get(i).strName);
				mIvImage.setTag(getResId("tag_name", "string"), Consts.listLogin.get(i).strName);
				mTvText.setTag(getResId("tag_name", "string"), Consts.listLogin.get(i).strName);
				mTvText.setTypeface(typeFaceFont);

				if(!Consts.isTablet(mContext)){
					mTvText.setTextSize(8);
				}else{
					mTvText.setTextSize(13);
				}

				mTvText.setText(Consts.listLogin.get(i).strName);

				// For types other than Facebook and guest, the drawable is looked up by name: type
				// "xyz" resolves "img_xyzic" in this package.
				if(Consts.listLogin.get(i).strTpye.equals(Consts.ACCOUNT_TYPE_FACEBOOK)){
					if(Consts.bThaiPlay){
						mIvImage.setImageResource(getResId("img_facebook_icon_tp", "drawable"));
					}else{
						mIvImage.setImageResource(getResId("img_facebook_icon2", "drawable"));
					}
				} else if(Consts.listLogin.get(i).strTpye.equals(Consts.ACCOUNT_TYPE_GUEST)){
					if(Consts.bThaiPlay){
						mIvImage.setImageResource(getResId("img_guest_icon_tp", "drawable"));
					}else{
						mIvImage.setImageResource(getResId("img_guest_icon", "drawable"));
					}
				} else {
					mIvImage.setImageResource(mContext.getResources().getIdentifier("img_" + Consts.listLogin.get(i).strTpye + "ic", "drawable", mContext.getPackageName()));
				}

				listImageView.add(mIvImage);
				listTextView.add(mTvText);

				layoutLoginItem.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Highlights every icon whose name tag equals the tapped item's name
						// (bounce animation, text 12 or 17) and resets all others (text 8 or 13),
						// then scrolls the pager smoothly to the page in the tapped view's page
						// tag. Two entries with the same name would both be highlighted.
						Consts.Log("TAG: " + v.getTag(getResId("tag_page", "string")).toString());

						for(int j=0;j<listImageView.size();j++){
							if(listImageView.get(j).getTag(getResId("tag_name", "string")).toString().equals(v.getTag(getResId("tag_name", "string")).toString())){
								Consts.Log(TAG + " START ANIMATION: " + listImageView.get(j).getTag(getResId("tag_name", "string")).toString());
								listImageView.get(j).startAnimation(anim);
								if(Consts.isTablet(mContext)){
									listTextView.get(j).setTextSize(17);
								}else{
									listTextView.get(j).setTextSize(12);
								}
							}else{
								Consts.Log(TAG + " CLEAR ANIMATION: " + listImageView.get(j).getTag(getResId("tag_name", "string")).toString());
								listImageView.get(j).clearAnimation();
								if(Consts.isTablet(mContext)){
									listTextView.get(j).setTextSize(13);
								}else{
									listTextView.get(j).setTextSize(8);
								}
							}
						}

						mViewPager.setCurrentItem(Integer.parseInt(v.getTag(getResId("tag_page", "string")).toString()),true);
					}
				});

				mHScLoginItem.addView(layoutLoginItem);
			}
		}

		//View Login Default.
		int intPageSelectFrist = 0;

		// Only the first default entry is shown, because after adding it i is pushed past the end
		// to stop the loop. It starts highlighted and animated, and its icon does not change with
		// the ThaiPlay theme.
		for(int i=0;i<Consts.listLogin.size();i++){
			if(Consts.listLogin.get(i).bDefaultLogin){
				View layoutLoginItem ;
				if(Consts.isTablet(mContext)){
					layoutLoginItem = LayoutInflater.from(mContext).inflate(getResId("layout_item_login_tablet", "layout"), null);
				}else{
					layoutLoginItem = LayoutInflater.from(mContext).inflate(getResId("layout_item_login", "layout"), null);
				}
				ImageView mIvImage = (ImageView)layoutLoginItem.findViewById(getResId("mIvImage", "id"));
				TextView mTvText = (TextView)layoutLoginItem.findViewById(getResId("mTvText", "id"));
				layoutLoginItem.setTag(getResId("tag_page", "string"), i);
				mIvImage.setTag(getResId("tag_page", "string"), i);
				mTvText.setTag(getResId("tag_page", "string"), i);

				mTvText.setTypeface(typeFaceFont);

				layoutLoginItem.setTag(getResId("tag_name", "string"), Consts.listLogin.get(i).strName);
				mIvImage.setTag(getResId("tag_name", "string"), Consts.listLogin.get(i).strName);
				mTvText.setTag(getResId("tag_name", "string"), Consts.listLogin.get(i).strName);


				if(!Consts.isTablet(mContext)){
					mTvText.setTextSize(12);
				}else{
					mTvText.setTextSize(17);
				}

				mIvImage.startAnimation(anim);

				mTvText.setText(Consts.listLogin.get(i).strName);

				if(Consts.listLogin.get(i).strTpye.equals(Consts.ACCOUNT_TYPE_FACEBOOK)){
					mIvImage.setImageResource(getResId("img_facebook_icon2", "drawable"));
				} else if(Consts.listLogin.get(i).strTpye.equals(Consts.ACCOUNT_TYPE_GUEST)){
					mIvImage.setImageResource(getResId("img_guest_icon", "drawable"));
				} else {
					mIvImage.setImageResource(mContext.getResources().getIdentifier("img_" + Consts.listLogin.get(i).strTpye + "ic", "drawable", mContext.getPackageName()));
				}

				listImageView.add(mIvImage);
				listTextView.add(mTvText);

				layoutLoginItem.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Consts.Log("TAG: " + v.getTag(getResId("tag_page", "string")).toString());

						for(int j=0;j<listImageView.size();j++){
							if(listImageView.get(j).getTag(getResId("tag_name", "string")).toString().equals(v.getTag(getResId("tag_name", "string")).toString())){
								Consts.Log(TAG + " START ANIMATION: " + listImageView.get(j).getTag(getResId("tag_name", "string")).toString());
								listImageView.get(j).startAnimation(anim);
								if(Consts.isTablet(mContext)){
									listTextView.get(j).setTextSize(17);
								}else{
									listTextView.get(j).setTextSize(12);
								}
							}else{
								Consts.Log(TAG + " CLEAR ANIMATION: " + listImageView.get(j).getTag(getResId("tag_name", "string")).toString());
								listImageView.get(j).clearAnimation();
								if(Consts.isTablet(mContext)){
									listTextView.get(j).setTextSize(13);
								}else{
									listTextView.get(j).setTextSize(8);
								}
							}
						}
						mViewPager.setCurrentItem(Integer.parseInt(v.getTag(getResId("tag_page", "string")).toString()),true);
					}
				});

				// Every entry before index i is non-default and was already added, so exactly i
				// children precede this one and inserting at i keeps the row in list order, while
				// listImageView holds this item last.
				mHScLoginItem.addView(layoutLoginItem, i);
				intPageSelectFrist = i;
				i = i+ Consts.listLogin.size();
			}
		}

		mFlBanner = (FrameLayout)findViewById(getResId("mFlBanner","id"));

		// The banner height is a share of the screen height: 15% in landscape and 10% in portrait,
		// using integer division, so a 1920 px tall portrait screen gives 192 px. The width is
		// forced to the screen width only in portrait.
		DisplayMetrics displaymetrics = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int height = 0;
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
			height = (displaymetrics.heightPixels * 15) / 100;
		}else{
			height = (displaymetrics.heightPixels * 10) / 100;
			mFlBanner.getLayoutParams().width = displaymetrics.widthPixels;
		}
		mFlBanner.getLayoutParams().height = height;

		mTvHeader = (TextView)findViewById(getResId("mTvHeader","id"));
		mTvHeader.setText(Consts.GAME_NAME);
		mTvHeader.setTypeface(typeFaceFont);

		// The adapter reads Consts.listLogin, so it has to be created after the filtering above.
		mAdapterViewPager = new PagerAdapter(mFragmentManager);
		mViewPager = (NonSwipeableViewPager) findViewById(getResId("mViewPager","id"));
		mViewPager.setAdapter(mAdapterViewPager);


		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(final int position) {
				try {

					Consts.Log("PAGER POSITION: " + position);

					mViewPager.findViewWithTag("mSvLogin" + position).setVisibility(View.VISIBLE);
					mViewPager.findViewWithTag("mSvRegis" + position).setVisibility(View.GONE);

				} catch (Exception e) {

				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		// The value 99 selects the default entry's page. Any other value is used directly as the
		// page index, and the icon whose page tag equals it is highlighted while all others, the
		// default included, are reset.
		if(Consts.intPageSelect == 99){
			mViewPager.setCurrentItem(intPageSelectFrist);
		}else{
			mViewPager.setCurrentItem(Consts.intPageSelect);
			for(int j=0;j<listImageView.size();j++){
				if(listImageView.get(j).getTag(getResId("tag_page", "string")).toString().equals(String.valueOf(Consts.intPageSelect))){
					Consts.Log(TAG + " START ANIMATION: " + listImageView.get(j).getTag(getResId("tag_name", "string")).toString());
					listImageView.get(j).startAnimation(anim);
					if(Consts.isTablet(mContext)){
						listTextView.get(j).setTextSize(17);
					}else{
						listTextView.get(j).setTextSize(12);
					}
				}else{
					Consts.Log(TAG + " CLEAR ANIMATION: " + listImageView.get(j).getTag(getResId("tag_name", "string")).toString());
					listImageView.get(j).clearAnimation();
					if(Consts.isTablet(mContext)){
						listTextView.get(j).setTextSize(13);
					}else{
						listTextView.get(j).setTextSize(8);
					}
				}
			}
		}

		//Button
		mBtClose = (Button) findViewById(getResId("mBtClose","id"));
		mBtClose.setOnClickListener(this);

		//Load banners.
		if(Consts.bEnableBanner && chkInternet.isOnline()){
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
				callWebServerGetBanner = new CallWebServerGetBanner(GenJsonGetBanner(Consts.GAME_ID,MD5.CMD5(MD5.CMD5(Consts.BANNER_AUTHEN_KEY + Consts.GAME_ID))), Consts.URL_GET_BANNER);
				callWebServerGetBanner.execute();
			} else {
				callWebServerGetBanner = new CallWebServerGetBanner(GenJsonGetBanner(Consts.GAME_ID,MD5.CMD5(MD5.CMD5(Consts.BANNER_AUTHEN_KEY + Consts.GAME_ID))), Consts.URL_GET_BANNER);
				callWebServerGetBanner.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}

		// This runs last so a page given through setPage wins over both choices above.
		if(Consts.bSetPage)
			mViewPager.setCurrentItem(Consts.SET_PAGE);

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == getResId("mBtClose","id")){

			if (LoginSDKListener.mRegisListener != null) {
				LoginSDKListener.mRegisListener.onCancel(GenJsonResultToGame(Consts.CANCEL, "", "", "", "", Consts.FALSE,Consts.FALSE, "", "", "", ""));
			}

			if (LoginSDKListener.mLoginListener != null) {
				LoginSDKListener.mLoginListener.onCancel(GenJsonResultToGame(Consts.CANCEL, "", "", "", "", Consts.FALSE,Consts.FALSE, "", "", "", ""));
			}

			finish();
			
		} 
	}
	
	// Builds the Result handed to the game. The account and password are passed on only when
	// Consts.bReturnUsernamePassword is set and are empty otherwise. A null strTimeLine throws
	// inside the try, and the caller then gets a Result with every field empty.
	private static Result GenJsonResultToGame(String strStatus,String strMessageCode,String strUserId,String strUserAccount,String strPassword,String strRemember,String strLoginByFacebook,String strLoginWith,String strFacebookToken,String strSKey,String strTimeLine){
		Result result;
		try {
			String useraccount = "";
			String userpassword = "";
			if(Consts.bReturnUsernamePassword){
				useraccount = strUserAccount;
				userpassword = strPassword;
			}
			String timeline = "";
			if(!strTimeLine.equals("")){
				timeline = strTimeLine;
			}
			result =  new Result(strStatus,strMessageCode,strUserId,useraccount,userpassword,strRemember,strLoginByFacebook,strFacebookToken,strLoginWith,Consts.getShareUserAccountStatus(),strSKey,timeline);
			Consts.Log("GenJsonRegis: " + result.toString());
		} catch (Exception e) {
			result =  new Result("","","","","","","","","","","","");
			e.printStackTrace();
		}
		return result;
	}

	// Parses the setup JSON into Consts. The login list is replaced before parsing, so a malformed
	// document leaves it empty or partly filled, and because getString throws on a missing key,
	// every assignment after that key is skipped. An entry becomes the default when its trimmed
	// type equals the LOGIN_SELECT_ON value.
	private void setURLAllSystem(String strURL){
		try {
			Consts.listLogin = new ArrayList<>();
			Consts.listLogin.clear();
			JSONObject jResult = new JSONObject(strURL);
			JSONArray jArrayLogin = jResult.getJSONArray("Login");
			Consts.LOGIN_SELECT_ON = jResult.getString(Consts.KEY_JSON_LOGIN_SELECT_ON);
			for (int i = 0; i < jArrayLogin.length(); i++) {
				JSONObject jRowLogin = jArrayLogin.getJSONObject(i);
				if(jRowLogin.getString("type").trim().equals(Consts.LOGIN_SELECT_ON)){
					Consts.listLogin.add(new LoginInfo(jRowLogin.getString("name").trim(),jRowLogin.getString("type").trim(),jRowLogin.getString("login_url").trim(),jRowLogin.getString("regis_url").trim(),jRowLogin.getString("forgot_url").trim(),true,jRowLogin.getString("regis_require_email").trim(),jRowLogin.getString("account_is").trim(),false));
				}else{
					Consts.listLogin.add(new LoginInfo(jRowLogin.getString("name").trim(),jRowLogin.getString("type").trim(),jRowLogin.getString("login_url").trim(),jRowLogin.getString("regis_url").trim(),jRowLogin.getString("forgot_url").trim(),false,jRowLogin.getString("regis_require_email").trim(),jRowLogin.getString("account_is").trim(),false));
				}
			
			}
			
			Consts.Log("ARRAY LOGIN: " + Consts.listLogin.toString());
			Consts.Log("LIST LOGIN: " + Consts.listLogin.size());
			
			// SET ALL
			Consts.URL_INFO 				= jResult.getString(Consts.KEY_GET_INFO_URL);
			Consts.URL_MORE 				= jResult.getString(Consts.KEY_GET_MORE_URL);
			Consts.URL_TOPUP		 		= jResult.getString(Consts.KEY_GET_TOPUP_URL);
			Consts.URL_VERIFIED				= jResult.getString(Consts.KEY_GET_VERIFIED_URL);
			Consts.URL_NOTICES 				= jResult.getString(Consts.KEY_GET_NOTICES_URL);
			Consts.URL_GET_BANNER			= jResult.getString(Consts.KEY_GET_BANNER_URL);
			Consts.URL_CLICK_BANNER			= jResult.getString(Consts.KEY_CLICK_BANNER_URL);
			Consts.BANNER_AUTHEN_KEY 		= jResult.getString(Consts.KEY_BANNER_AUTHEN);
			Consts.GAME_ID					= jResult.getString(Consts.KEY_GAME_ID);
			Consts.GAME_NAME				= jResult.getString(Consts.KEY_GAME_NAME);
			Consts.LANGUAGE 				= jResult.getString(Consts.KEY_LANGUAGE);
			Consts.GAME_SERVER				= jResult.getString(Consts.KEY_GAME_SERVER);
			Consts.COUNTRY					= jResult.getString(Consts.KEY_COUNTRY );
			Consts.SHARE_USER_ACCOUNT_STATUS= jResult.getString(Consts.KEY_SHARE_USER_ACCOUNT_STATUS);
			Consts.SECRET_KEY				= jResult.getString(Consts.KEY_SECRET_KEY);
			Consts.NOTICES_STATUS			= jResult.getString(Consts.KEY_NOTICES_STATUS);
			Consts.URL_GET_OTP				= jResult.getString(Consts.KEY_GET_OTP);
			Consts.URL_WEB_OTP              = jResult.getString(Consts.KEY_WEB_OTP);
			Consts.PUSH_NOTIFICATION_ID     = jResult.getString(Consts.KEY_PUSH_ID);
			Consts.URL_REGIS_PUSH_NOTIFICATION = jResult.getString(Consts.KEY_REGIS_PUSH_URL);
			Consts.STARVISION_APP_ID        = jResult.getString(Consts.KEY_STARVISION_APP_ID);
			Consts.URL_SETTING_PUSH_NOTIFICATION = jResult.getString(Consts.KEY_SETTING_PUSH_URL);
			Consts.URL_LOCAL_PUSH_NOTIFICATION = jResult.getString(Consts.KEY_LOCAL_PUSH_URL);
			Consts.SECRET_KEY_PUSH        = jResult.getString(Consts.KEY_SECRET_KEY_PUSH);
			Consts.INVITE_MESSAGE           = jResult.getString(Consts.KEY_INVITE_MESSAGE);
			Consts.URL_INVITE_SENDING       = jResult.getString(Consts.KEY_URL_INVITE_SENDING);
			Consts.URL_INVITE_GET_FRIEND_AMOUNT = jResult.getString(Consts.KEY_URL_INVITE_GET_FRIEND_AMOUNT);
			Consts.URL_GET_GIFT_REWARD      = jResult.getString(Consts.KEY_URL_GET_GIFT_REWARD);
			Consts.URL_GET_REWARD           = jResult.getString(Consts.KEY_URL_GET_REWARD);
			Consts.URL_FACEBOOK_FANPAGE     = jResult.getString(Consts.KEY_URL_FACEBOOK_FANPAGE);
			
			// Only the exact string "false" turns these flags off; any other value, such as "0" or
			// "False", turns them on. Likewise any theme value other than THEME_DEFAULE selects
			// the ThaiPlay theme.
			if(jResult.getString(Consts.KEY_ENABLE_FACEBOOK_AUTO_DELETE_SESSION).equals("false")){
				bFacebookSessionAutoDelete = false;
			}else{
				bFacebookSessionAutoDelete = true;
			}
			
			if(jResult.getString(Consts.KEY_BANNER_STATUS).equals("false")){
				Consts.bEnableBanner = false;
			}else{
				Consts.bEnableBanner = true;
			}
			
			if(jResult.getString(Consts.KEY_THEME).equals(Consts.THEME_DEFAULE)){
				Consts.bThaiPlay = false;
			}else{
				Consts.bThaiPlay = true;
			}

			// These three are read last, so a missing key earlier in the document leaves them at
			// their previous values, including CHECK_OPEN_LOGIN_URL, which onCreate branches on.
			Consts.POLICY_URL = jResult.getString(Consts.KEY_POLICY_URL);
			Consts.CHECK_OPEN_LOGIN_URL = jResult.getString(Consts.KEY_CHECK_OPEN_LOGIN_SYSTEM);
			Consts.ALERT_MESSAGE = jResult.getString(Consts.KEY_ALERT_MESSAGE);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void viewLogSetup(){
	}
	
	// Body for the banner request: the game id plus a key the caller has already hashed, unlike
	// GenJsonClickBanner, which hashes the raw key itself.
	private static JSONObject GenJsonGetBanner(String strGameId,String strSdkAuthenKey){
		JSONObject json = new JSONObject();
		try {
			json.put("game_id", strGameId);
			json.put("sdk_authen_key", strSdkAuthenKey);
			Consts.Log("GenJsonGetBanner: " + json.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return json;
	}
	
	// Body for reporting a banner tap: banner and game ids, the key hashed as MD5(MD5(key + game
	// id)), and the device id, model, OS and API version taken from Consts.
	private JSONObject GenJsonClickBanner(String strBannerId,String strGameId,String strSdkAuthenKey){
		JSONObject json = new JSONObject();
		try {
			json.put("banner_id", strBannerId);
			json.put("game_id", strGameId);
			json.put("sdk_authen_key", MD5.CMD5(MD5.CMD5(strSdkAuthenKey + strGameId)));
			json.put("imei", Consts.getUUID(mContext));
			json.put("model", Consts.getDeviceName());
			json.put("os", "Android");
			json.put("version", Consts.getAPIVerison());
			Consts.Log("GenJsonClickBanner: " + json.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return json;
	}

	// POSTs the JSON body to strUrl off the main thread and returns the response text;
	// onPostExecute then rebuilds the banner frame on the main thread.
	protected class CallWebServerGetBanner extends AsyncTask<String, Void, String> {

		private final String TAG = this.getClass().getSimpleName();
		boolean bRunning = true;
		int intResponseCode = 0;
		JSONObject json_data;
		String strUrl = "";
		StringBuffer strResponseResult = null;

		public CallWebServerGetBanner(JSONObject json_data,String strUrl) {
			this.json_data = json_data;
			this.strUrl = strUrl;
			strResponseResult = new StringBuffer();
			Consts.Log("strUrl: " + strUrl);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onCancelled() {
			bRunning = false;
		}

		@Override
		protected String doInBackground(String... params) {
			try {

				// The loop body runs at most once, since bRunning is cleared after a full read and
				// on any exception; a task cancelled before it starts skips the request.
				while (bRunning && !isCancelled()) {

					URL obj = new URL(strUrl);
					HttpURLConnection con = (HttpURLConnection)obj.openConnection();
					con.setRequestMethod("POST");
					con.setReadTimeout(Consts.READ_TIME_OUT);
					con.setConnectTimeout(Consts.CONNECTION_TIME_OUT);
					con.setRequestProperty("Content-Type", "application/json");
					con.setDoOutput(true);

					DataOutputStream wr = new DataOutputStream(con.getOutputStream());
					wr.writeBytes(json_data.toString());
					wr.flush();
					wr.close();

					intResponseCode = con.getResponseCode();
					Consts.Log(TAG + " Sending 'POST' request to URL : " + strUrl);
					Consts.Log(TAG + " Post parameters : " + json_data.toString());
					Consts.Log(TAG + " Response Code : " + intResponseCode);
					BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));

					// Lines are joined without separators. After an exception the text read so far
					// is returned, and an empty response fails to parse in onPostExecute, leaving
					// the banner frame as it was.
					while (true) {
						String response = in.readLine();
						if(response == null)
							break;
						strResponseResult.append(response);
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

		@Override
		protected void onPostExecute(String result) {
			try {
				Consts.Log(TAG + " RESULT GET BANNER: " + result);

				DisplayMetrics displaymetrics = new DisplayMetrics();
				mActivity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
				int height = 0;
				// Each banner view uses the same 15% landscape and 10% portrait height rule as
				// setObject.
				if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
					height = (displaymetrics.heightPixels * 15) / 100;
				}else{
					height = (displaymetrics.heightPixels * 10) / 100;
				}
				LinearLayout.LayoutParams paramImage = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,height);

				JSONObject jResult = new JSONObject(result);
				// Only code "101" is acted on. The banner list, the frame's views and the image
				// cache are all cleared before the new banners are added, so any other code keeps
				// the banners already shown.
				if (jResult.getString("code").equals("101")) {
					bGetBannerSuccess = true;

					listBanner = new ArrayList<BannerInfo>();
					mFlBanner.removeAllViews();
					imageLoader.clearCache();

					JSONArray jsonArray = new JSONArray(jResult.getString("banner"));
					Consts.Log("RESULT BANNER ARRAY: " + jsonArray.toString());

					for(int i=0;i<jsonArray.length();i++){
						JSONObject jsonBanner = jsonArray.getJSONObject(i);
						listBanner.add(new BannerInfo(jsonBanner.getString("banner_id"),jsonBanner.getString("gid"),jsonBanner.getString("action_type"),jsonBanner.getString("check_package"),jsonBanner.getString("package_name"),jsonBanner.getString("package_url"),jsonBanner.getString("image_url"),jsonBanner.getString("position"),jsonBanner.getString("animation")));
						Consts.Log("=====================" + jsonBanner.getString("banner_id") + "========================");
						Consts.Log("BANNER ID: " + jsonBanner.getString("banner_id"));
						Consts.Log("GAME ID: " + jsonBanner.getString("gid"));
						Consts.Log("ACTION TYPE: " + jsonBanner.getString("action_type"));
						Consts.Log("CHECK PACKAGE: " + jsonBanner.getString("check_package"));
						Consts.Log("PACKAGE NAME: " + jsonBanner.getString("package_name"));
						Consts.Log("PACKAGE URL: " + jsonBanner.getString("package_url"));
						Consts.Log("POSITION: " + jsonBanner.getString("position"));
						Consts.Log("IMAGE URL: " + jsonBanner.getString("image_url"));
						Consts.Log("ANIM: " + jsonBanner.getString("animation"));


						ImageView imageView = new ImageView(mContext);
						imageView.setScaleType(ScaleType.FIT_XY);
						imageView.setLayoutParams(paramImage);

						// The third argument to DisplayImage is true only for banners whose
						// position is "left".
						if(jsonBanner.getString("position").equals("left")){
							imageLoader.DisplayImage(jsonBanner.getString("image_url"), imageView,true);
						}else{
							imageLoader.DisplayImage(jsonBanner.getString("image_url"), imageView,false);
						}

						// Each view reports and opens its own banner: the last one added is the one shown.
						final int intBanner = i;
						imageView.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								try {
									if(chkInternet.isOnline()){
										callWebServerClickBanner = new CallWebServerClickBanner(GenJsonClickBanner(listBanner.get(intBanner).strBannerId,listBanner.get(intBanner).strGameId,Consts.BANNER_AUTHEN_KEY),Consts.URL_CLICK_BANNER);
										callWebServerClickBanner.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
									}

									// Action type "1" opens strPackageUrl with ACTION_VIEW; any
									// other value opens the store page for strPackageName, first
									// through the market scheme and through the web URL when no
									// app handles that.
									if(listBanner.get(intBanner).strActionType.equals("1")){
										Intent intent = new Intent(Intent.ACTION_VIEW);
										intent.setData(Uri.parse(listBanner.get(intBanner).strPackageUrl));
										mContext.startActivity(intent);
									}else{
										try {
											mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + listBanner.get(intBanner).strPackageName)));
										} catch (android.content.ActivityNotFoundException anfe) {
											mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + listBanner.get(intBanner).strPackageName)));
										}
									}

								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
						mFlBanner.addView(imageView);
					}

					// Removing before posting leaves exactly one pending slide, starting a fresh
					// intTimeDelay after each load.
					if (handler != null) {
						handler.removeCallbacks(runnable);
						handler.postDelayed(runnable, intTimeDelay);
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// Page count and titles come from the shared Consts.listLogin, and each page comes from
	// PageFragment.newInstance with its position, which is the same index the icons carry in their
	// page tags. As a FragmentStatePagerAdapter it may destroy off-screen pages and recreate them
	// by position.
	public static class PagerAdapter extends FragmentStatePagerAdapter {

		public PagerAdapter(FragmentManager fm) {
			super(fm);
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			return (Consts.listLogin.get(position).strName);
		}

		@Override
		public int getCount() {
			return Consts.listLogin.size();
		}

		@Override
		public Fragment getItem(int position) {
			return PageFragment.newInstance(position);
		}
	}

	// Loads the image into the new view and plays the in-animation named by strAnim. When the
	// animation starts, the frame's first child, which is its oldest banner view, is removed, so
	// each slide adds one view and removes one and the child count stays at what the first load
	// produced.
	public void ImageViewAnimatedChange(Context c, final ImageView v, final FrameLayout layout, final String strImageUrl,String strAnim,boolean bLanScape) {
		try {
			Animation anim_in = null;

			if(strAnim.equals(Consts.BANNER_ANIM_NONE)){
				anim_in  = AnimationUtils.loadAnimation(c, getResId("none","anim"));
			} else if(strAnim.equals(Consts.BANNER_ANIM_FADE_IN)){
				anim_in  = AnimationUtils.loadAnimation(c, getResId("fadein","anim"));
			} else if(strAnim.equals(Consts.BANNER_ANIM_UP)){
				anim_in  = AnimationUtils.loadAnimation(c, getResId("bottom_up","anim"));
			} else if(strAnim.equals(Consts.BANNER_ANIM_DOWN)){
				anim_in  = AnimationUtils.loadAnimation(c, getResId("bottom_down","anim"));
			} else if(strAnim.equals(Consts.BANNER_ANIM_LEFT)){
				anim_in  = AnimationUtils.loadAnimation(c, getResId("slide_left_to_right","anim"));
			} else if(strAnim.equals(Consts.BANNER_ANIM_RIGHT)){
				anim_in  = AnimationUtils.loadAnimation(c, getResId("slide_right_to_left","anim"));
			}

			imageLoader.DisplayImage(strImageUrl, v,bLanScape);
			anim_in.setAnimationListener(new Animation.AnimationListener() {
				@Override public void onAnimationStart(Animation animation)
				{
					layout.removeViewAt(0);
				}
				@Override public void onAnimationRepeat(Animation animation) {}
				@Override public void onAnimationEnd(Animation animation) {}
			});
			v.startAnimation(anim_in);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Removes pending slides only; listBanner and the views already shown are kept, and onResume
	// or a new banner load posts the runnable again.
	public void stopSlideBanner() {
		try {
			if (handler != null) {
				// Remove repeat
				handler.removeCallbacks(runnable);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Created during construction on the main thread's Looper, so the runnable runs on the UI
	// thread and may change views directly.
	public Handler handler = new Handler();
	public Runnable runnable = new Runnable() {

		@Override
		public void run() {
			try {

				if(listBanner.size() > 1){

					Consts.Log("SLIDE BANNER: " + listBanner.get(intImageViewSelectTop).strAnim);

					if(intImageViewSelectTop == (listBanner.size()-1)){
						intImageViewSelectTop = 0;
					}else{
						intImageViewSelectTop = intImageViewSelectTop + 1;
					}

					DisplayMetrics displaymetrics = new DisplayMetrics();
					mActivity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
					int height = 0;
					if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
						height = (displaymetrics.heightPixels * 15) / 100;
					}else{
						height = (displaymetrics.heightPixels * 10) / 100;
					}

					LinearLayout.LayoutParams paramImage = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,height);

					final ImageView imageView = new ImageView(mContext);
					imageView.setScaleType(ScaleType.FIT_XY);
					imageView.setLayoutParams(paramImage);

					imageView.setOnClickListener(new OnClickListener() {
						// intImageViewSelectTop is read when the view is tapped, not when it was
						// made, so the banner reported and opened is the one currently selected.
						// Unlike the handlers from the first load, the URL and the store fallback
						// open in NoticesActivity instead of an external viewer.
						@Override
						public void onClick(View v) {
							try {
								if(chkInternet.isOnline()){
									callWebServerClickBanner = new CallWebServerClickBanner(GenJsonClickBanner(listBanner.get(intImageViewSelectTop).strBannerId,listBanner.get(intImageViewSelectTop).strGameId,Consts.BANNER_AUTHEN_KEY),Consts.URL_CLICK_BANNER);
									callWebServerClickBanner.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
								}

								if(listBanner.get(intImageViewSelectTop).strActionType.equals("1")){
									Intent goNotices = new Intent(mContext,NoticesActivity.class);
									goNotices.putExtra("url", listBanner.get(intImageViewSelectTop).strPackageUrl);
									mContext.startActivity(goNotices);
								}else{
									try {
										mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + listBanner.get(intImageViewSelectTop).strPackageName)));
									} catch (android.content.ActivityNotFoundException anfe) {
										Intent goNotices = new Intent(mContext,NoticesActivity.class);
										goNotices.putExtra("url", "http://play.google.com/store/apps/details?id=" + listBanner.get(intImageViewSelectTop).strPackageName);
										mContext.startActivity(goNotices);
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});

					mFlBanner.addView(imageView);

					if(listBanner.get(intImageViewSelectTop).strPosition.equals("left")){
						ImageViewAnimatedChange(mContext, imageView, mFlBanner, listBanner.get(intImageViewSelectTop).strImageUrl, listBanner.get(intImageViewSelectTop).strAnim,true);
					}else{
						ImageViewAnimatedChange(mContext, imageView, mFlBanner, listBanner.get(intImageViewSelectTop).strImageUrl, listBanner.get(intImageViewSelectTop).strAnim,false);
					}

				}

				handler.postDelayed(runnable, intTimeDelay);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	};

	// POSTs a banner-tap report in the same way as CallWebServerGetBanner; the response is only
	// logged, so a failure changes nothing for the user.
	protected class CallWebServerClickBanner extends AsyncTask<String, Void, String> {

		private final String TAG = this.getClass().getSimpleName();
		boolean bRunning = true;
		int intResponseCode = 0;
		JSONObject json_data;
		String strUrl = "";
		StringBuffer strResponseResult = null;

		public CallWebServerClickBanner(JSONObject json_data,String strUrl) {
			this.json_data = json_data;
			this.strUrl = strUrl;
			strResponseResult = new StringBuffer();

			Consts.Log(TAG + " strURL: " + strUrl);

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onCancelled() {
			bRunning = false;
		}

		@Override
		protected String doInBackground(String... params) {
			try {

				while (bRunning && !isCancelled()) {

					URL obj = new URL(strUrl);
					HttpURLConnection con = (HttpURLConnection)obj.openConnection();
					con.setRequestMethod("POST");
					con.setReadTimeout(Consts.READ_TIME_OUT);
					con.setConnectTimeout(Consts.CONNECTION_TIME_OUT);
					con.setRequestProperty("Content-Type", "application/json");
					con.setDoOutput(true);

					DataOutputStream wr = new DataOutputStream(con.getOutputStream());
					wr.writeBytes(json_data.toString());
					wr.flush();
					wr.close();

					intResponseCode = con.getResponseCode();
					Consts.Log(TAG + " Sending 'POST' request to URL : " + strUrl);
					Consts.Log(TAG + " Post parameters : " + json_data.toString());
					Consts.Log(TAG + " Response Code : " + intResponseCode);
					BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));

					while (true) {
						String response = in.readLine();
						if(response == null)break;
						strResponseResult.append(response);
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

		@Override
		protected void onPostExecute(String result) {
			try {
				Consts.Log(TAG + " RESULT GET BANNER: " + result);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		if(bGetBannerSuccess){
			try {

				handler.postDelayed(runnable, intTimeDelay);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		try {
			if (handler != null) {
				// Remove repeat
				handler.removeCallbacks(runnable);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static final int REQUEST_CODE_ASK_PERMISSIONS = 534961243;

	// Receives the answer to storage requests from allowPermissionWriteExternalStorage and
	// clickRememberAccount, which share REQUEST_CODE_ASK_PERMISSIONS. It saves the outcome in
	// preferences and mirrors it on the last registered remember toggle; other request codes go to
	// the superclass.
	@TargetApi(23)
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		Consts.Log("PERMISSION 1");
		switch (requestCode) {
			case REQUEST_CODE_ASK_PERMISSIONS:
				Consts.Log("PERMISSION 2 " + permissions.length);
				if (permissions.length > 0) {
					Consts.Log("PERMISSION IS " + permissions[0]);
					if (permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
						Consts.Log("PERMISSION 3 " + "1");

						// Only the first entry is checked, matching the single permission requested.
						if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
							Consts.Log("PERMISSION WRITE_EXTERNAL_STORAGE GRANTED");

							appPrefs.savePermissionWriteStorage(true);
							if (mControlTgRemember != null) {
								mControlTgRemember.setChecked(true);
							}

						} else {

							Consts.Log("PERMISSION WRITE_EXTERNAL_STORAGE DENIED");

							appPrefs.savePermissionWriteStorage(false);
							if (mControlTgRemember != null) {
								mControlTgRemember.setChecked(false);
							}

						}
					}
					break;
				}
				// no permissions in the result: fall through to the default handling

			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@TargetApi(23)
	public void allowPermissionWriteExternalStorage() {
		Consts.Log(TAG + " PERMISSION allowPermissionWriteExternalStorage");

		if (Build.VERSION.SDK_INT >= 23) {
			if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
				Consts.Log("PERMISSION allowPermissionWriteExternalStorage WRITE_EXTERNAL_STORAGE PERMISSION_GRANTED");
				appPrefs.savePermissionWriteStorage(true);
			} else {
				Consts.Log("PERMISSION allowPermissionWriteExternalStorage WRITE_EXTERNAL_STORAGE PERMISSION_DENIED");

				appPrefs.savePermissionWriteStorage(false);
				if (mControlTgRemember != null) {
					mControlTgRemember.setChecked(false);
				}

				requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_ASK_PERMISSIONS);
			}
		}
	}

	private static final int REQUEST_APP_SETTING_STORAGE = 0x00A8;



	// Handles the return from goToSettings. Any other request code only reaches the superclass.
	protected void onActivityResult(int requestCode,int resultCode,Intent data){
		if(requestCode == REQUEST_APP_SETTING_STORAGE){
			Consts.Log("REQUEST_APP_SETTING_STORAGE onActivityResult requestCode " + requestCode);
			Consts.Log("REQUEST_APP_SETTING_STORAGE onActivityResult resultCode " + resultCode);
			Consts.Log("REQUEST_APP_SETTING_STORAGE onActivityResult data " + data );

			// The settings page gives no result of its own, so coming back from it reads as RESULT_CANCELED.
			if(resultCode == Activity.RESULT_CANCELED){
				if(appPrefs != null){
					appPrefs.savePermissionWriteStorage(true);
				}

				if(mControlTgRemember != null){
					mControlTgRemember.setChecked(true);
				}
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	// Opens this app's details page in system settings from the last created activity, with the
	// request code that onActivityResult checks for.
	static void goToSettings() {
		Intent myAppSettings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,Uri.parse("package:" + mContext.getPackageName()));
		mActivity.startActivityForResult(myAppSettings,REQUEST_APP_SETTING_STORAGE);
	}

	// "Setting" opens the app's settings page, and "No" unchecks the last registered remember
	// toggle; the dialog uses the CustomDialogTheme style.
	static void alertMessage(String strMessage) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext,getResId("CustomDialogTheme","style"));
		AlertDialog alertDialog = builder.create();
		alertDialog.setMessage(strMessage);
		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,"Setting", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				goToSettings();
			}
		});

		alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE,"No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (mControlTgRemember != null) {
					mControlTgRemember.setChecked(false);
				}
				dialog.cancel();
			}
		});

		alertDialog.show();

	}

	// Offers the same two choices as alertMessage, but "No" unchecks the toggle passed in rather
	// than the stored one.
	static void alertMessageRemember(String strMessage,final ToggleButton mTgRemember) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext, getResId("CustomDialogTheme", "style"));
		AlertDialog alertDialog = builder.create();
		alertDialog.setMessage(strMessage);

		alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE,"No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				if (mTgRemember != null) {
					mTgRemember.setChecked(false);
				}
				dialog.cancel();
			}
		});

		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,"Setting", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				goToSettings();
				dialog.cancel();
			}
		});

		alertDialog.show();
	}

	// The last toggle handed to clickRememberAccount; it is static so the permission callbacks,
	// which have no other reference to the page, can update it.
	static ToggleButton mControlTgRemember;

	@TargetApi(23)
	static void clickRememberAccount(ToggleButton mTgRemember) {
		mControlTgRemember = mTgRemember;


		Log.e("TAG", "clickRememberAccount 1");
		if (mActivity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
				== PackageManager.PERMISSION_DENIED) {
			Log.e("TAG", "clickRememberAccount 2");
			if (!mActivity.shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				Log.e("TAG", "clickRememberAccount 3");
				alertMessageRemember(mContext.getString(getResId("alert_read_write_storage_permission","string")).replace("XXXX",Consts.GAME_NAME),mTgRemember);
			} else {
				Log.e("TAG", "clickRememberAccount 4");
				mActivity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_ASK_PERMISSIONS);
			}
		} else {
			Log.e("TAG", "clickRememberAccount 5");

			if (mTgRemember.isChecked()) {
				mTgRemember.setChecked(true);
			} else {
				mTgRemember.setChecked(false);
			}
		}
	}

	@Override
	public void onBackPressed() {
		Consts.Log("onBackPressed");
		if (LoginSDKListener.mRegisListener != null) {
			LoginSDKListener.mRegisListener.onCancel(GenJsonResultToGame(Consts.CANCEL, "", "", "", "", Consts.FALSE,Consts.FALSE, "", "", "", ""));
		}

		if (LoginSDKListener.mLoginListener != null) {
			LoginSDKListener.mLoginListener.onCancel(GenJsonResultToGame(Consts.CANCEL, "", "", "", "", Consts.FALSE,Consts.FALSE, "", "", "", ""));
		}

		if(!appPrefs.getPolicyAllowed()){
			System.exit(0);
		}else{
			finish();
		}

	}

	// Shows POLICY_URL in a full-screen dialog. Deny ends the process; a cancel by back or touch
	// goes through onBackPressed, which also exits while acceptance isn't saved; Allow saves
	// acceptance and then asks for storage permission on Android M and later.
	void alertPolicy(){
		Log.e(TAG,"alertPolicy");
		final Dialog dialog = new Dialog(LoginSDK.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dialog.setContentView(getResId("custom_policy_dialog", "layout"));
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				mActivity.onBackPressed();
			}
		});

		final ProgressBar mPbProgress = (ProgressBar) dialog.findViewById(getResId("mPbProgress","id"));
		WebView mWebView = (WebView) dialog.findViewById(getResId("mWebView","id"));
		final WebSettings webSettings = mWebView.getSettings();
		webSettings.setSaveFormData(true);
		webSettings.setPluginState(PluginState.ON);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(true);

		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);
		mWebView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {

				// The progress bar stays visible until loading reaches 100.
				if (progress == 100) {
					mPbProgress.setVisibility(View.GONE);
				}else{
					mPbProgress.setVisibility(View.VISIBLE);
				}
			}
		});
		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false makes the WebView load tapped links itself instead of passing
				// them to another app.
				return false;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
				Log.e(TAG,"onReceivedSslError");
				// The superclass default cancels the request on an SSL error, so such a page does
				// not load.
				super.onReceivedSslError(view, handler, error);
			}

		});
		mWebView.loadUrl(Consts.POLICY_URL);

		Button mBtNo = (Button) dialog.findViewById(getResId("mBtDeny","id"));
		mBtNo.setTypeface(typeFaceFont);
		mBtNo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.cancel();
				finish();
				System.exit(0);
			}
		});

		Button mBtYes = (Button) dialog.findViewById(getResId("mBtAllow","id"));
		mBtYes.setTypeface(typeFaceFont);
		mBtYes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				appPrefs.savePolicyAllowed(true);

				if(CheckPermission.isAndroidM()){
					allowPermissionWriteExternalStorage();
				}
			}
		});

		dialog.getWindow().setBackgroundDrawableResource(getResId("transparent", "color"));
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		dialog.show();

	}

	boolean bAskAgain = false;

	// Starts the open-system check with the URL read from the setup JSON; execute() runs it on the
	// serial executor.
	void checkSetupLogin(){
		try{
			callCheckSetupLogin = new CallCheckSetupLogin();
			callCheckSetupLogin.execute(Consts.CHECK_OPEN_LOGIN_URL);
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	CallCheckSetupLogin callCheckSetupLogin = null;

	// Fetches the comma-separated list of open login systems with a GET and builds the screen once
	// that list arrives.
	public class CallCheckSetupLogin extends AsyncTask<String, Void, String> {

		private final String TAG = this.getClass().getSimpleName();
		InputStream inputStream;
		StringBuilder strResponseResult;
		Dialog builder;
		boolean bRunning = true;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(getResId("custom_process_dialog", "layout"), null);
			TextView text = (TextView) layout.findViewById(getResId("text", "id"));
			text.setText("Loading...");
			builder = new Dialog(mContext,getResId("CustomTheme", "style"));
			builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
			builder.setContentView(layout);
			builder.setCancelable(true);
			builder.setOnCancelListener(new OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					cancel(true);
					dialog.cancel();
				}
			});
			builder.show();
		}

		@Override
		protected void onCancelled() {
			bRunning = false;
		}

		@Override
		protected String doInBackground(String... params) {

			try {

				// The GET runs once, because the success and failure paths both clear bRunning; on
				// failure the returned body is Consts.FAILED.
				while (bRunning && (!isCancelled() || !params[0].equals(""))) {

					try {
						URL url = new URL(params[0]);
						Consts.Log(TAG + " URL: " + url.toString());
						HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

						urlConnection.setReadTimeout(Consts.READ_TIME_OUT);
						urlConnection.setConnectTimeout(Consts.CONNECTION_TIME_OUT);
						urlConnection.setRequestMethod("GET");
						urlConnection.setDoOutput(true);
						urlConnection.connect();

						inputStream = urlConnection.getInputStream();

						BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
						strResponseResult = new StringBuilder();
						String line = null;

						while ((line = reader.readLine()) != null) {
							strResponseResult.append(line);
						}
						reader.close();
						urlConnection.disconnect();

						bRunning = false;

					} catch (Exception e) {
						e.printStackTrace();
						bRunning = false;
						strResponseResult = new StringBuilder();
						strResponseResult.append(Consts.FAILED);
					}

				}
			} catch (Exception e1) {
				e1.printStackTrace();
				bRunning = false;
				strResponseResult = new StringBuilder();
				strResponseResult.append(Consts.FAILED);
			}
			return strResponseResult.toString();
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				if (builder.isShowing()) {
					builder.dismiss();
				}

				Consts.Log("RESULT CHECK OPEN LOGIN : " + strResponseResult);

				if (result != null){
					JSONObject jResult = new JSONObject(result);
					if (jResult.getString("code").equals("101")) {

						// On code "101" the message is split at commas into the names setObject
						// matches against each entry's strTpye. Any other code reports a
						// connection failure to the login listener and leaves the screen unbuilt.
						listSystemOpen = new ArrayList<String>(Arrays.asList(jResult.getString("message").split(",")));
						Consts.Log("LIST SYSTEM LOGIN OPEN : " + listSystemOpen.size());

						for (int i = 0; i < listSystemOpen.size(); i ++){
							Consts.Log("x " + listSystemOpen.get(i));
						}

						if (listSystemOpen.size() > 0) {
							setupAllFirst();
						}

					} else {
						LoginSDKListener.mLoginListener.onFailed(GenJsonResultToGame("Please check internet connection.","","","","",Consts.FALSE,"","","","",""));
					}
				}

			} catch (Exception e) {
				// Parse errors land here, including the FAILED text when it is not a JSON object,
				// and are reported to the login listener as the same connection failure.
				e.printStackTrace();
				LoginSDKListener.mLoginListener.onFailed(GenJsonResultToGame("Please check internet connection.","","","","",Consts.FALSE,"","","","",""));
			}
		}

	}

	// Offers the same choices as alertMessage, built with the default dialog theme.
	static void alert(String strMessage) {

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		AlertDialog alertDialog = builder.create();
		alertDialog.setMessage(strMessage);

		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,"Setting", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				goToSettings();
			}
		});

		alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE,"No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				if (mControlTgRemember != null) {
					mControlTgRemember.setChecked(false);
				}
				dialog.cancel();
			}
		});

		alertDialog.show();

	}

	// ID
	static int getResId(String name, String val) {
		return mContext.getResources().getIdentifier(name, val, mContext.getPackageName());
	}

	// The parameter hides the static mActivity, so "OK" finishes the activity passed in, while the
	// dialog itself is built on mContext.
	static void alertNotify(final Activity mActivity,String strMessage) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		AlertDialog alertDialog = builder.create();
		alertDialog.setMessage(strMessage);

		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,"OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				mActivity.finish();
			}
		});

		alertDialog.show();
	}
	
}
