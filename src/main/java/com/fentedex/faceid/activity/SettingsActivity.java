/*
 * Drives the app's main settings screen: a face-unlock switch backed by shared preferences, a link
 * to the guidance flow, a prompt to install a companion lock-screen app, and a native ad slot. On
 * create it starts a once-a-day analytics upload on a background thread, begins an ad waterfall
 * that tries each configured network in turn, and binds two remote services in other packages.
 * Their binder proxies stay null until connected, and every switch change or back press pushes the
 * current switch state to them through setLockEnabled and setAppLockEnabled. The preference key
 * setting_face_id_switch is the single source of truth, re-read in onClick, onResume and
 * onBackPressed rather than trusting the cached field.
 */
package com.fentedex.faceid.activity;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.fentedex.applock.AppLockService;
import com.fentedex.applock.LockService;
import com.fentedex.faceid.R;
import com.fentedex.faceid.data.FaceDataManager;
import com.fentedex.faceid.manager.RateManager;
import com.fentedex.faceid.util.AdConfig;
import com.fentedex.faceid.util.AdConfigManager;
import com.fentedex.faceid.util.AdvertisingIdHelper;
import com.fentedex.faceid.util.DensityUtils;
import com.fentedex.faceid.util.DeviceInfo;
import com.fentedex.faceid.util.Encoder;
import com.fentedex.faceid.util.PackageUtils;
import com.fentedex.faceid.util.PermissionUtils;
import com.fentedex.faceid.util.PrefsUtils;
import com.fentedex.faceid.view.dialog.GuideDownloadDialog;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener itself, so every clickable view registered in onCreate routes through
 * the one switch in onClick.
 */
public class SettingsActivity extends Activity implements View.OnClickListener {
	/**
	 * Cached copy of the setting_face_id_switch preference; it is refreshed from preferences
	 * before each use, so it may lag between those reads.
	 */
	private boolean faceIdEnabled = false;
	/**
	 * Time of the last back press that showed the exit hint; 0 means none yet, so the first press
	 * never exits.
	 */
	private long lastBackPressTime = 0;
	/**
	 * Window in milliseconds within which a second back press closes the screen.
	 */
	private final long exitInterval = 2000;
	private View descriptionButton;
	private View faceIdSwitchButton;
	private SharedPreferences preferences;
	private FaceDataManager faceIdManager;
	private ImageView faceIdSwitchImage;

	@Override
	public void onBackPressed() {
		// Both remote services receive the saved switch state before any exit logic runs; if a
		// service is not bound, its call is skipped silently.
		setAppLockEnabled(preferences.getBoolean("setting_face_id_switch", false));
		setLockEnabled(preferences.getBoolean("setting_face_id_switch", false));
        long quitDialogTime = System.currentTimeMillis();
        long lastQuitDialogTime = PrefsUtils.getAppPreferences(this).getLong("quit_dialog_draw_over_all", 0);
        // The overlay-permission prompt appears at most once per 24 hours and only while the
        // permission is missing; for example, a last prompt 25 hours ago with no permission shows
        // it again, while 23 hours ago falls through to the double-press exit.
        if (quitDialogTime - lastQuitDialogTime > DateUtils.DAY_IN_MILLIS && !PermissionUtils.canDrawOverlays(this)) {
            Intent intent = new Intent(this, QuitGuideActivity.class);
			intent.putExtra("quit_guide_layout_id", R.layout.dialog_quit_draw_over_all_prompt);
			// Request code 99 is matched in onActivityResult, where RESULT_FIRST_USER closes this
			// screen as well.
			startActivityForResult(intent, 99);
            // The prompt time is stored as soon as the prompt is launched, so the 24-hour gap
            // counts from showing it, whatever the user then chooses.
            PrefsUtils.getAppPreferences(this).edit().putLong("quit_dialog_draw_over_all", quitDialogTime).commit();
        }else{
        	long backPressTime = System.currentTimeMillis();
    		// Example: presses at 0 ms and 1500 ms finish the activity; a second press at 2500 ms
    		// instead restarts the window and shows the hint again.
    		if (backPressTime - lastBackPressTime < exitInterval) {
    			finish();
    		} else {
    			lastBackPressTime = backPressTime;
    			// No hint toast is shown while the activity is already finishing.
    			if (!isFinishing())
    				Toast.makeText(this, getResources().getString(R.string.quithint), Toast.LENGTH_SHORT).show();
    		}
        }
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.description_layout_btn:
			Intent intent = new Intent(this, GuidanceActivity.class);
			intent.putExtra("description_layout_btn", true);
			startActivity(intent);
			break;
		case R.id.face_id_switch_btn:
			// The saved preference, not the cached field, decides whether this click turns the
			// feature off or on.
			faceIdEnabled = preferences.getBoolean("setting_face_id_switch", false);
			if (faceIdEnabled) {

				// Turning face unlock off needs confirmation, because it erases the registered
				// face data.
				AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(getString(R.string.dialog_clear_face_id_title))
						.setMessage(getString(R.string.dialog_face_id_close_content));
				// The negative button (labelled close) does the disabling: it clears stored face
				// data, flips the switch image, saves false, and resets register_face_over so
				// enabling later forces registration again, then tells both services to stop
				// locking.
				builder.setNegativeButton(getResources().getString(R.string.close), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						faceIdManager.clearFaceData(SettingsActivity.this);
						faceIdSwitchImage.setImageResource(R.drawable.switch_off_img);
						preferences.edit().putBoolean("setting_face_id_switch", false).commit();
						PrefsUtils.getAppPreferences(SettingsActivity.this).edit().putBoolean("register_face_over", false).commit();
						dialog.dismiss();
						setLockEnabled(false);
						setAppLockEnabled(false);
					}
				});
				// The positive button only dismisses, leaving the feature on and nothing changed.
				builder.setPositiveButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.show();

			} else {
				// Turning on is immediate only when a face registration has been completed
				// earlier; otherwise the user is sent to the guidance flow, and onResume picks up
				// any change when they return.
				boolean registerDone = PrefsUtils.getAppPreferences(this).getBoolean("register_face_over", false);
				if (registerDone) {
					faceIdSwitchImage.setImageResource(R.drawable.switch_on_img);
					// Unlike the other writes here, this uses apply, so the value is written to
					// disk asynchronously.
					preferences.edit().putBoolean("setting_face_id_switch", true).apply();
				} else {
					startActivity(new Intent(this, GuidanceActivity.class));
				}
			}
			break;
        case R.id.tv_warning_goto:
            // Opens the companion app's store listing, pinned to the store app when it is
            // installed.
            try {
                Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=galaxy.iphone.hd.wallpaper.live.screen.lock");
                Intent i = new Intent(Intent.ACTION_VIEW, uri);
                if(PackageUtils.isInstalled(this,"com.android.vending")){
                    i.setPackage("com.android.vending");
                }
                // If no activity can handle the pinned intent, the catch retries with a plain view
                // intent so any browser can open the listing.
                startActivity(i);
            } catch (android.content.ActivityNotFoundException anfe) {
                try {
                    Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=galaxy.iphone.hd.wallpaper.live.screen.lock");
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before any findViewById below, or every lookup returns null.
		setContentView(R.layout.activity_settings);
		preferences = PrefsUtils.getAppPreferences(this);
		faceIdManager = new FaceDataManager();
		descriptionButton = findViewById(R.id.description_layout_btn);
		descriptionButton.setOnClickListener(this);
		faceIdSwitchButton = findViewById(R.id.face_id_switch_btn);
		faceIdSwitchButton.setOnClickListener(this);
		faceIdSwitchImage = findViewById(R.id.face_id_switch_img);

        ((TextView)findViewById(R.id.tv_content_warning)).setText(Html.fromHtml(getString(R.string.warning_content)));
        findViewById(R.id.tv_warning_goto).setOnClickListener(this);

		// Analytics, ads and service binding all start from here, so they run once per activity
		// instance rather than on every resume.
		scheduleAnalytics();
        initAds();
        loadFirstAd();
        bindLockService();
        bindAppLockService();

		// When launched with a "from" extra equal to GuideActivity's simple class name, the
		// guidance flow opens straight away on top of this screen.
		if (getIntent().hasExtra("from")) {
			String from = getIntent().getStringExtra("from");
			if (GuideActivity.class.getSimpleName().equals(from)) {
				startActivity(new Intent(this, GuidanceActivity.class));
			}
		}

        // The download dialog appears only when neither companion package is installed; it is
        // created lazily, reused across calls, and dismissed in onStop.
        if (!PackageUtils.isInstalled(this, "galaxy.iphone.hd.wallpaper.live.screen.lock") && !PackageUtils.isInstalled(SettingsActivity.this, "master.app.password.applock")){
            if (guideDialog == null) {
                guideDialog = new GuideDownloadDialog(SettingsActivity.this);
            }
            if (!guideDialog.isShowing()) {
                guideDialog.show();
            }
        }
	}

	@Override
	protected void onDestroy() {
        // Both connections are released here because they were bound in onCreate; any exception is
        // logged and destruction continues.
        try {
            unbindService(lockServiceConnection);
            unbindService(appLockServiceConnection);
        } catch (Exception e) {
            e.printStackTrace();
        }
        appLockService = null;
        super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The switch image is refreshed on every resume because the guidance flow or the
		// confirmation dialog may have changed the saved preference.
		faceIdEnabled = preferences.getBoolean("setting_face_id_switch", false);
		if (faceIdEnabled) {
			faceIdSwitchImage.setImageResource(R.drawable.switch_on_img);
		} else {
			faceIdSwitchImage.setImageResource(R.drawable.switch_off_img);
		}
        // The rate prompt shows once: only while last_rate_show_time is still 0, the feature is on
        // and the companion is installed; storing the current time afterwards stops it from
        // showing again.
        long showTime = preferences.getLong("last_rate_show_time", 0);
		if (faceIdEnabled && (showTime == 0) && PackageUtils.isInstalled(SettingsActivity.this, "galaxy.iphone.hd.wallpaper.live.screen.lock")){
			RateManager.getInstance().show(this);
            preferences.edit().putLong("last_rate_show_time",System.currentTimeMillis()).commit();
		}
        // The install link is shown, and bounces, on every resume while the companion app is
        // missing, and is hidden once it is installed.
        if (!PackageUtils.isInstalled(SettingsActivity.this, "galaxy.iphone.hd.wallpaper.live.screen.lock")) {
            findViewById(R.id.tv_warning_goto).setVisibility(View.VISIBLE);
            animateWarning();
        } else {
            findViewById(R.id.tv_warning_goto).setVisibility(View.GONE);
        }
	}

    /**
     * Single download dialog kept for the activity's lifetime, so repeated creates cannot stack
     * copies.
     */
    private GuideDownloadDialog guideDialog;

    @Override
    protected void onStop() {
        super.onStop();
        // Dismissing on stop keeps the dialog from outliving the visible screen.
        if (guideDialog != null && guideDialog.isShowing()){
            guideDialog.dismiss();
        }
    }

    /**
     * Remote proxies are null until their connection reports connected and again after a
     * disconnect; the set methods below do nothing while they are null.
     */
    private AppLockService appLockService;
    private LockService lockService;
    /**
     * Stores the proxy for the lock-screen service when the binding completes asynchronously after
     * bindService.
     */
    ServiceConnection lockServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            lockService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            lockService = LockService.LockServiceStub.asInterface(service);
        }
    };
    /**
     * Same pattern for the app-lock service, converting the raw binder through its stub.
     */
    ServiceConnection appLockServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            appLockService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            appLockService = AppLockService.AppLockServiceStub.asInterface(service);
        }
    };

    /**
     * Forwards the switch state as the app-lock auto-lock flag; a RemoteException from a dead
     * remote process is logged and ignored.
     */
    public void setAppLockEnabled(boolean enabled) {
        if (appLockService != null) {
            try {
                appLockService.setAutoLock(enabled);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Binds by explicit package and class name; BIND_AUTO_CREATE starts the service if it is not
     * running, and if the package is absent the binding never connects, so lockService stays null.
     */
    public void bindLockService() {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("galaxy.iphone.hd.wallpaper.live.screen.lock", "galaxy.iphone.hd.wallpaper.live.screen.lock.service.LockRemoteService"));
        bindService(intent, lockServiceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Unlike setAppLockEnabled, this catches every exception, not just RemoteException.
     */
    public void setLockEnabled(boolean enabled) {
        if (lockService != null) {
            try {
                lockService.setLocked(enabled);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Binds the app-lock service in the other companion package by explicit component, with the
     * same auto-create behaviour.
     */
    public void bindAppLockService() {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("master.app.password.applock", "master.app.password.applock.service.AppLockerRemoteService"));
        bindService(intent, appLockServiceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 99 with RESULT_FIRST_USER closes this screen; any other result from the
        // quit guide leaves it open.
        if (requestCode == 99){
            if (resultCode == RESULT_FIRST_USER){
                finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void animateWarning() {
        // Keyframes 0, -8dp, 0, -8dp, 0 make two upward hops per run; with duration 800 ms and one
        // repeat the run plays twice after a 300 ms delay, about 1.6 s and four hops in total.
        PropertyValuesHolder animationTranslateY = PropertyValuesHolder.ofFloat("translationY",
                0.0f, -DensityUtils.dpToPx(this,8), 0.0f, -DensityUtils.dpToPx(this,8), 0.0f);

        ObjectAnimator objAnimator = ObjectAnimator.ofPropertyValuesHolder(findViewById(R.id.tv_warning_goto), animationTranslateY)
                .setDuration(800);
        objAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        objAnimator.setRepeatCount(1);
        objAnimator.setRepeatMode(ValueAnimator.RESTART);
        objAnimator.setStartDelay(300);

        if (!objAnimator.isRunning())
            objAnimator.start();
    }

    /**********************************************************************************************/
    /*********************************    Send Analytics    ***************************************/

	public void scheduleAnalytics() {
		// Runs at most one upload per calendar day: used_day stores the day of the last accepted
		// upload, and the uploading flag stops a second thread from starting while one is still
		// running.
		if (PrefsUtils.getAppPreferences(this).getInt("used_day", 0) != DensityUtils.getCurrentDay() && !uploading) {
			uploading = true;
			new Thread(new Runnable() {
				@Override
				public void run() {
					// On the very first upload (used_day still 0) the thread waits 15 seconds
					// before sending.
					if (PrefsUtils.getAppPreferences(SettingsActivity.this).getInt("used_day", 0) == 0) {
						SystemClock.sleep(15000);
					}
					sendAnalytics();
				}
			}).start();
		}
	}

	/**
	 * Set before the worker thread starts and cleared at the end of sendAnalytics, whether the
	 * upload succeeded or failed.
	 */
	private boolean uploading = false;

	private void sendAnalytics() {

		// Builds one JSON payload, signs it, and posts it as a form body; it runs on the
		// background thread because it does network I/O.
		JSONObject jsonObject = new JSONObject();
		String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		try {
			jsonObject.put("aid", androidId);

			SharedPreferences prefs = PrefsUtils.getAppPreferences(this);
			String channel = prefs.getString("channel", "");
			jsonObject.put("sub_ch", prefs.getString("sub_ch", ""));
			String refer = prefs.getString("referrer", "");
			// The channel falls back to the manifest meta-data value "channel" when none is
			// stored, and to "googleplay" further below if it is still empty.
			if ("".equals(channel)) {
				try {
					PackageManager packageManager = getPackageManager();
					ApplicationInfo applicationInfo = packageManager.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
					channel = applicationInfo.metaData.getString("channel");
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			}
			try {
				// The advertising ID is sent only when limit-ad-tracking is off; on any failure it
				// is sent as empty with ad_tracking false.
				AdvertisingIdHelper.AdvertisingInfo adInfo = AdvertisingIdHelper.getAdvertisingInfo(SettingsActivity.this);
				boolean isLimitAdTrackingEnabled = adInfo.isLimitAdTrackingEnabled();
				jsonObject.put("gaid", isLimitAdTrackingEnabled ? "" : adInfo.getId());
				jsonObject.put("ad_tracking", !isLimitAdTrackingEnabled);
			} catch (Exception e) {
				jsonObject.put("gaid", "");
				jsonObject.put("ad_tracking", false);
			}

			if (!TextUtils.isEmpty(channel)) {
				jsonObject.put("ch", channel);
			} else {
				jsonObject.put("ch", "googleplay");
			}

			if (!"".equals(refer)) {
				jsonObject.put("referrer", refer);
			}
			// The lookup is repeated here, and its values replace the gaid and ad_tracking entries
			// written by the first block.
			try {
				AdvertisingIdHelper.AdvertisingInfo adInfo = AdvertisingIdHelper.getAdvertisingInfo(SettingsActivity.this);
				boolean isLimitAdTrackingEnabled = adInfo.isLimitAdTrackingEnabled();

				jsonObject.put("gaid", isLimitAdTrackingEnabled ? "" : adInfo.getId());
				jsonObject.put("ad_tracking", !isLimitAdTrackingEnabled);
			} catch (Exception e) {
				jsonObject.put("gaid", "");
				jsonObject.put("ad_tracking", false);
			}
			// Adds new_user before the fixed type and client fields.
			putNewUserFlag(jsonObject);
			jsonObject.put("type", "aid_sig");
			jsonObject.put("client", 50);
			try {
				jsonObject.put("ver", getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);

			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			jsonObject.put("model", DeviceInfo.getModel());
			// The device IMEI passes through Encoder.encode before it is placed in the payload.
			jsonObject.put("imei", Encoder.encode(DeviceInfo.getImei(getBaseContext())));
			jsonObject.put("osver", DeviceInfo.getOsVersion());
			// The signature covers the exact JSON string that is sent below, so the payload must
			// not change after this point or signature and data would no longer match.
			String signature = DensityUtils.sign("YOUR_SIGN_PREFIX" + jsonObject.toString() + "YOUR_SIGN_SUFFIX");
			URL url = new URL("https://analysis.example/api.php");
			HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
			// Posts with a 5 s connect timeout and a 10 s read timeout, following redirects.
			httpConn.setDoOutput(true);
			httpConn.setDoInput(true);
			httpConn.setRequestMethod("POST");
			httpConn.setUseCaches(false);
			httpConn.setReadTimeout(10000);
			httpConn.setConnectTimeout(5000);
			httpConn.setInstanceFollowRedirects(true);
			httpConn.connect();
			DataOutputStream outStream = new DataOutputStream(httpConn.getOutputStream());
			StringBuffer paramStr = new StringBuffer("");
			// The body is form-encoded as data=<URL-encoded JSON>&sig=<signature>; the signature
			// is appended without URL encoding.
			paramStr.append("data").append("=").append(URLEncoder.encode(jsonObject.toString(), "utf-8"));
			paramStr.append("&").append("sig").append("=").append(signature);
			outStream.writeBytes(paramStr.toString());
			outStream.flush();
			outStream.close();
			// Only an HTTP 200 whose body is exactly "0" counts as accepted; that marks today as
			// done, clears the stored referrer and ends new-user status, while any other outcome
			// lets a later onCreate retry the same day.
			if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				BufferedReader br = new BufferedReader(new InputStreamReader(httpConn.getInputStream(), "utf-8"));
				StringBuffer result = new StringBuffer("");
				String line;
				while ((line = br.readLine()) != null) {
					result.append(line);
				}
				br.close();
				if (result.toString().equals("0")) {
					prefs.edit().putInt("used_day", DensityUtils.getCurrentDay()).commit();
					prefs.edit().putString("referrer", "").commit();
					prefs.edit().putBoolean("is_new_user", false).commit();
				}
			}
			httpConn.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
		uploading = false;
	}

    /**
     * Reports new_user 1 only when the is_new_user flag is still true, a first launch time is
     * recorded, and that time is under 24 hours ago; for example, 23 hours gives 1, while 25 hours
     * or a missing time of 0 gives 0.
     */
    private void putNewUserFlag(JSONObject jsonObject) throws JSONException {
        long installTime = PrefsUtils.getAppPreferences(this).getLong("first_launch_time",0);
        boolean isNewUser = PrefsUtils.getAppPreferences(this).getBoolean("is_new_user",true);
        long now = System.currentTimeMillis();
        if (isNewUser && installTime != 0 && now - installTime < DateUtils.DAY_IN_MILLIS){
            jsonObject.put("new_user",1);
        }else{
            jsonObject.put("new_user",0);
        }
    }
    /**********************************************************************************************/
    /*********************************    Ads load and bind logic    ******************************/

    private List<String> adPlatforms;
    /**
     * Container for the Facebook native ad layout; it is hidden whenever an AdMob ad is shown.
     */
    private LinearLayout fbContainer;
    /**
     * Container for AdMob views, looked up when an AdMob ad arrives, so it stays null until the
     * first AdMob load succeeds.
     */
    private FrameLayout admobContainer;
    /**
     * Result of inflating into fbContainer with it as the root, which returns the root itself, so
     * this refers to fbContainer holding the inflated children.
     */
    private LinearLayout fbAdView;
    /**
     * Position in the ad waterfall; it starts at 0 and is incremented on each load failure to try
     * the next platform.
     */
    private int adIndex = 0;

    /**
     * Loads the platform at index; an index past the end, or a null list, ends the waterfall
     * quietly with no ad shown.
     */
    private void loadAdPlatform(int index) {
        try {
            if (index >= adPlatforms.size()) {
                return;
            }
        } catch (Exception e) {
            return;
        }
        // Unknown or unreadable platform names fall back to Facebook, and "none" hides both
        // containers.
        String platform = "facebook";
        try {
            try {
                platform = adPlatforms.get(index);
            } catch (Exception e) {

            }
            if ("facebook".equalsIgnoreCase(platform)) {
                loadFacebookAd();
            } else if ("admob".equalsIgnoreCase(platform)) {
                loadAdmobAd();
            } else if ("none".equalsIgnoreCase(platform)) {
                hideAds();
            }else{
                loadFacebookAd();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Hold references to the last AdMob ads that were shown.
     */
    NativeAppInstallAd appInstallAd;
    NativeContentAd contentAd;

    /**
     * Inflates a fresh ad view, binds it before attaching, replaces whatever the AdMob container
     * held, and hides the Facebook container so only one ad is visible.
     */
    private void showAppInstallAd(NativeAppInstallAd nativeAppInstallAd) {
        admobContainer = findViewById(R.id.admob_container);
        NativeAppInstallAdView adView = (NativeAppInstallAdView) getLayoutInflater()
                .inflate(R.layout.admob_home_appinstall_native_ad, null);

            if (admobContainer != null) {
                bindAppInstallAd(nativeAppInstallAd, adView);
                admobContainer.removeAllViews();
                admobContainer.addView(adView);
                admobContainer.setVisibility(View.VISIBLE);
                if (fbContainer != null) {
                    fbContainer.setVisibility(View.GONE);
                }
            }
    }

    private void bindAppInstallAd(NativeAppInstallAd nativeAppInstallAd, NativeAppInstallAdView adView) {
        adView.setHeadlineView(adView.findViewById(R.id.nativeAdTitle));
        adView.setBodyView(adView.findViewById(R.id.nativeAdBody));
        adView.setCallToActionView(adView.findViewById(R.id.nativeAdCallToAction));
        adView.setImageView(adView.findViewById(R.id.appinstall_image));
        ((TextView) adView.getHeadlineView()).setText(nativeAppInstallAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAppInstallAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAppInstallAd.getCallToAction());
        // Only the first image is used; an empty list leaves the layout's own image in place.
        List<com.google.android.gms.ads.formats.NativeAd.Image> images = nativeAppInstallAd.getImages();
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }
        adView.setNativeAd(nativeAppInstallAd);
    }

    /**
     * Same flow as showAppInstallAd, for the content-ad format.
     */
    private void showContentAd(NativeContentAd nativeContentAd) {
        admobContainer = findViewById(R.id.admob_container);
        NativeContentAdView adView = (NativeContentAdView) getLayoutInflater()
                .inflate(R.layout.admob_home_content_native_ad, null);

            if (admobContainer != null) {
                bindContentAd(nativeContentAd, adView);
                admobContainer.removeAllViews();
                admobContainer.addView(adView);
                admobContainer.setVisibility(View.VISIBLE);
                if (fbContainer != null) {
                    fbContainer.setVisibility(View.GONE);
                }
            }
    }

    /**
     * Headline and body go through Html.fromHtml, so markup in them is rendered instead of shown
     * as text.
     */
    private void bindContentAd(NativeContentAd nativeContentAd, NativeContentAdView adView) {
        adView.setHeadlineView(adView.findViewById(R.id.nativeAdTitle));
        adView.setImageView(adView.findViewById(R.id.adcontent_image));
        adView.setBodyView(adView.findViewById(R.id.nativeAdBody));
        adView.setCallToActionView(adView.findViewById(R.id.nativeAdCallToAction));
        ((TextView) adView.getHeadlineView()).setText(Html.fromHtml(nativeContentAd.getHeadline() + ""));
        ((TextView) adView.getBodyView()).setText(Html.fromHtml(nativeContentAd.getBody() + ""));
        ((TextView) adView.getCallToActionView()).setText(nativeContentAd.getCallToAction());
        List<com.google.android.gms.ads.formats.NativeAd.Image> images = nativeContentAd.getImages();
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }
        adView.setNativeAd(nativeContentAd);
    }

    /**
     * With no list configured, the waterfall is the single entry "admob", so one AdMob failure
     * ends it.
     */
    private void ensureAdPlatforms() {
        if (adPlatforms == null || adPlatforms.size() == 0) {
            adPlatforms = new ArrayList<>();
            adPlatforms.add("admob");

        }
    }

    /**
     * The platform list and the Facebook container must exist before loadFirstAd runs.
     */
    private void initAds() {
        ensureAdPlatforms();
        initFbContainer();
    }

    private void initFbContainer() {
        fbContainer = findViewById(R.id.fb_nativeAdContainer);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        fbAdView = (LinearLayout) inflater.inflate(R.layout.facebook_home_native_ads, fbContainer);
    }

    /**
     * Resets the waterfall so loading always starts at the first platform.
     */
    private void loadFirstAd() {
        adIndex = 0;
        loadAdPlatform(adIndex);
    }

    private NativeAd fbNativeAd;

    private void loadFacebookAd() {
        // The placement ID comes from AdConfig under the key faceid_home_native, with a fallback
        // default; MediaCacheFlag.ALL prefetches all media before onAdLoaded.
        fbNativeAd = new NativeAd(this, AdConfig.getFacebookPlacementId(this, "faceid_home_native", "YOUR_FACEBOOK_PLACEMENT_ID"));
        fbNativeAd.setAdListener(new FacebookAdListener());
        fbNativeAd.loadAd(NativeAd.MediaCacheFlag.ALL);
    }

    private void loadAdmobAd() {
        // One loader accepts either native format, and whichever kind the network returns is shown
        // by its own listener.
        AdLoader.Builder builder = new AdLoader.Builder(this, AdConfig.getAdmobUnitId(this, "faceid_home_native", "YOUR_ADMOB_AD_UNIT_ID"));
        builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
            @Override
            public void onAppInstallAdLoaded(NativeAppInstallAd nativeAppInstallAd) {
                if (nativeAppInstallAd != null) {
                    try {
                        showAppInstallAd(nativeAppInstallAd);
                        appInstallAd = nativeAppInstallAd;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }

        });
        builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
            @Override
            public void onContentAdLoaded(NativeContentAd nativeContentAd) {
                if (nativeContentAd != null) {
                    try {
                        showContentAd(nativeContentAd);
                        contentAd = nativeContentAd;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }

        });

        com.google.android.gms.ads.AdLoader adLoader = builder.withAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // A load failure advances the waterfall to the next configured platform.
                adIndex++;
                loadAdPlatform(adIndex);
            }
        }).build();
        // The ad request is built centrally by AdConfigManager.
        adLoader.loadAd(AdConfigManager.getInstance().buildAdRequest());
    }

    private AdChoicesView adChoicesView;

    /**
     * Hides both containers; used when the platform list says "none".
     */
    private void hideAds() {
        if (fbContainer != null) {
            fbContainer.setVisibility(View.GONE);
        }
        if (admobContainer != null) {
            admobContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Acts only on callbacks for the current fbNativeAd instance, so an ad replaced by a later
     * load cannot bind its views.
     */
    class FacebookAdListener implements AdListener {

        @Override
        public void onAdLoaded(Ad ad) {
            if (fbNativeAd != null && fbNativeAd == ad && fbContainer != null) {
                fbContainer.setVisibility(View.VISIBLE);
                if (admobContainer != null) {
                    admobContainer.setVisibility(View.GONE);
                }
                // Clears any earlier registration before the views are registered again for this
                // ad.
                fbNativeAd.unregisterView();
                bindFacebookAd(fbNativeAd, fbAdView);
            }
        }

        @Override
        public void onError(Ad ad, AdError error) {
            // On error the Facebook slot is hidden, and the next platform is tried only while the
            // activity is not finishing.
            fbContainer.setVisibility(View.GONE);
            try {
                if (!isFinishing()) {
                    adIndex++;
                    loadAdPlatform(adIndex);
                }
            } catch (Exception e) {
            }
        }

        @Override
        public void onAdClicked(Ad ad) {
        }

        @Override
        public void onLoggingImpression(Ad ad) {
        }

    }

    /**
     * Fills the Facebook layout from the loaded ad, shows its container over AdMob's, and
     * registers the whole view for clicks at the end.
     */
    public void bindFacebookAd(NativeAd nativeAd, View fbAdView) {
        fbContainer.setVisibility(View.VISIBLE);
        if (admobContainer != null) {
            admobContainer.setVisibility(View.GONE);
        }

        // The touch listener always returns false, so touches still reach the ad's own click
        // handling.
        nativeAd.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    switch (v.getId()) {
                        default:

                            break;
                    }
                }
                return false;
            }

        });
        TextView nativeAdTitle = fbAdView.findViewById(R.id.nativeAdTitle);
        TextView nativeAdBody = fbAdView.findViewById(R.id.nativeAdBody);
        MediaView nativeAdMedia = fbAdView.findViewById(R.id.nativeAdMedia);
        Button nativeAdCallToAction = fbAdView.findViewById(R.id.nativeAdCallToAction);
        FrameLayout adChoicesContainer = fbAdView.findViewById(R.id.layout_fb_image);
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        nativeAdCallToAction.setVisibility(View.VISIBLE);
        nativeAdTitle.setText(nativeAd.getAdTitle());
        nativeAdBody.setText(nativeAd.getAdBody());
        // An empty body hides its text view, so the layout does not leave a blank line.
        if (TextUtils.isEmpty(nativeAd.getAdBody())) {
            nativeAdBody.setVisibility(View.GONE);
        } else {
            nativeAdBody.setVisibility(View.VISIBLE);
        }
        nativeAd.getAdCoverImage();
        nativeAdMedia.setNativeAd(nativeAd);

        // Places the AdChoices view as a 16dp square at the top-right of the image frame.
        adChoicesView = new AdChoicesView(this, nativeAd, true);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(DensityUtils.dpToPx(this,16), DensityUtils.dpToPx(this,16));
        layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
        adChoicesContainer.addView(adChoicesView, layoutParams);
        // Registration must come last, after all child views are filled, so the ad tracks clicks
        // on the finished layout.
        nativeAd.registerViewForInteraction(fbAdView);
    }

}
