/*
 * Hosts the face-ID binder for other processes and turns detection requests into start or stop
 * events posted on the EventBus. onCreate creates the detector and data manager and registers a
 * receiver for the stop broadcast. onStartCommand binds two external lock services if they are not
 * connected yet, refreshes the two permission flags, and posts a start event when the intent asks
 * for validation. The binder methods read those flags and the detector field, so their results
 * depend on onCreate and at least one onStartCommand having run. notifyRemoteServices calls
 * whichever remote services are connected at that moment.
 */
package com.fentedex.faceid.service;

import android.Manifest;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.IBinder;

import com.arcsoft.facerecognition.AFR_FSDKFace;
import com.fentedex.applock.AppLockService;
import com.fentedex.applock.LockService;
import com.fentedex.faceid.FaceIdService;
import com.fentedex.faceid.activity.FaceIDErrorRemindActivity;
import com.fentedex.faceid.data.FaceDataManager;
import com.fentedex.faceid.face.FaceDetector;
import com.fentedex.faceid.util.DensityUtils;
import com.fentedex.faceid.util.PermissionUtils;
import com.fentedex.faceid.util.PrefsUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * Bound and started service. Start and stop requests are posted on the EventBus as
 * FaceDetectStartEvent or FaceDetectStopEvent objects. Apart from creating and releasing it, the
 * detector is never called directly here.
 */
public class FaceIdRemoteService extends Service {
    /**
     * Released and cleared in onDestroy; each binder method and onStartCommand posts its event
     * only while this is non-null.
     */
    private FaceDetector faceDetector;
    private FaceDataManager faceDataManager;
    /**
     * Both flags start false and are set only in onStartCommand, so registerFace treats
     * permissions as missing until the service has been started.
     */
    private boolean hasFaceIdPermissions = false;
    private boolean hasCameraPermission = false;

    /**
     * Turns the stop broadcast into the same stop event the binder posts; it is registered in
     * onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver stopDetectReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.fentedex.faceid.ACTION_STOP_FACE_DETECT".equals(intent.getAction())) {
                EventBus.getDefault().post(new FaceDetector.FaceDetectStopEvent());
            }
        }
    };

    /**
     * Filled by the connection callbacks and set back to null when the remote process disconnects;
     * null makes onStartCommand bind again and makes notifyRemoteServices skip that call.
     */
    private AppLockService appLockerService;
    private LockService lockService;

    ServiceConnection lockServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            lockService = LockService.LockServiceStub.asInterface(iBinder);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            lockService = null;
        }
    };

    ServiceConnection appLockerServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            appLockerService = AppLockService.AppLockServiceStub.asInterface(iBinder);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            appLockerService = null;
        }
    };

    /**
     * Binds to a fixed component in another package with BIND_AUTO_CREATE, so the system creates
     * that service if needed; lockService is filled later and asynchronously in
     * onServiceConnected, not on return from this call.
     */
    public void bindLockService() {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("galaxy.iphone.hd.wallpaper.live.screen.lock",
                "galaxy.iphone.hd.wallpaper.live.screen.lock" + ".service.LockRemoteService"));
        bindService(intent, lockServiceConnection, Context.BIND_AUTO_CREATE);
    }

    public void bindAppLockerService() {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("master.app.password.applock",
                "master.app.password.applock.service.AppLockerRemoteService"));
        bindService(intent, appLockerServiceConnection, Context.BIND_AUTO_CREATE);
    }


    /**
     * Reads the stored face features through the data manager, which exists only between onCreate
     * and onDestroy.
     */
    public List<AFR_FSDKFace> getFaceFeatures() {
        return faceDataManager.getFaces(this);
    }

    /**
     * Each remote call has its own null check and try block, so a missing or failing connection on
     * one side still lets the other call run; exceptions are printed and dropped.
     */
    public void notifyRemoteServices() {
        if (lockService != null) {
            try {
                lockService.lock();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (appLockerService != null) {
            try {
                appLockerService.clearAllLocks();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every client gets the same stub instance, which shares this service's fields.
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        faceDetector = FaceDetector.create(this);
        faceDataManager = new FaceDataManager();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.fentedex.faceid.ACTION_STOP_FACE_DETECT");
        registerReceiver(stopDetectReceiver, filter);
    }

    @Override
    public void onDestroy() {
        if (faceDetector != null) {
            faceDetector.release();
            faceDetector = null;
        }

        if (faceDataManager != null) {
            faceDataManager = null;
        }

        // Android throws IllegalArgumentException when unbinding a connection that was never
        // bound, which happens if the service is destroyed before onStartCommand ran; the catch
        // absorbs that.
        try {
            unbindService(lockServiceConnection);
        } catch (Exception e) {

        }

        try {
            unbindService(appLockerServiceConnection);
        } catch (Exception e) {

        }

        try {
            unregisterReceiver(stopDetectReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (lockService == null) {
            bindLockService();
        }

        if (appLockerService == null) {
            bindAppLockerService();
        }

        // Re-read on every start so that permissions granted since the last start are picked up.
        hasFaceIdPermissions = PermissionUtils.hasRequiredPermissions(this);
        hasCameraPermission = PermissionUtils.hasPermission(this, Manifest.permission.CAMERA);

        // Example: an intent with isStartValidate true, while both permissions are held, posts a
        // start event; false, a missing extra or a missing permission posts nothing, but the
        // binding and flag refresh above still run.
        if (intent != null && intent.hasExtra("isStartValidate")) {
            try {
                if (intent.getBooleanExtra("isStartValidate", false) && hasFaceIdPermissions && hasCameraPermission) {
                    if (faceDetector != null) {
                        EventBus.getDefault().post(new FaceDetector.FaceDetectStartEvent());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }


    private final FaceIdService.FaceIdServiceStub binder = new FaceIdService.FaceIdServiceStub() {
        @Override
        public void startDetection() {
            if (faceDetector != null) {
                EventBus.getDefault().post(new FaceDetector.FaceDetectStartEvent());
            }
        }

        @Override
        public void stopDetection() {
            if (faceDetector != null) {
                EventBus.getDefault().post(new FaceDetector.FaceDetectStopEvent());
            }
        }

        @Override
        public void registerFace() {
            // When either permission is missing, the reminder screen opens at most once per
            // calendar day: today's date string is compared with the stored one, and it is
            // committed synchronously before the activity starts; a stop event is posted whether
            // or not the screen was shown.
            if (!hasFaceIdPermissions || !hasCameraPermission) {
                SharedPreferences preferences = PrefsUtils.getAppPreferences(FaceIdRemoteService.this);
                String lastShowDate = preferences.getString("lasst_show_permission_dialog_date", "");
                if (!DensityUtils.getCurrentDate().equals(lastShowDate)) {
                    preferences.edit().putString("lasst_show_permission_dialog_date", DensityUtils.getCurrentDate()).commit();
                    Intent intent = new Intent(FaceIdRemoteService.this, FaceIDErrorRemindActivity.class);
                    // NEW_TASK is required when starting an activity from a service context
                    // instead of an activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }

            if (faceDetector != null) {
                EventBus.getDefault().post(new FaceDetector.FaceDetectStopEvent());
            }
        }

        @Override
        public void removeFace() {
            if (faceDetector != null) {
                EventBus.getDefault().post(new FaceDetector.FaceDetectStopEvent());
            }
        }

        @Override
        public boolean hasRegisteredFace() {
            // Reports the stored face-ID switch preference, default false, rather than checking
            // the saved face data.
            return PrefsUtils.getAppPreferences(FaceIdRemoteService.this).getBoolean("setting_face_id_switch", false);
        }
    };
}
