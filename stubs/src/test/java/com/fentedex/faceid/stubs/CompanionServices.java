package com.fentedex.faceid.stubs;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;

import com.fentedex.applock.AppLockService;
import com.fentedex.applock.LockService;

import org.robolectric.Shadows;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-ins for the two companion apps' remote services (the screen lock's LockRemoteService and
 * the app locker's AppLockerRemoteService): binders that record each call, bound in place of the
 * real services when the app binds their components.
 */
public class CompanionServices {
    public final List<String> calls = new CopyOnWriteArrayList<>();

    public final LockService.LockServiceStub screenLock = new LockService.LockServiceStub() {
        @Override
        public void setLocked(boolean locked) {
            calls.add("setLocked(" + locked + ")");
        }

        @Override
        public void lock() {
            calls.add("lock()");
        }
    };

    public final AppLockService.AppLockServiceStub appLocker = new AppLockService.AppLockServiceStub() {
        @Override
        public void setAutoLock(boolean autoLock) {
            calls.add("setAutoLock(" + autoLock + ")");
        }

        @Override
        public void clearAllLocks() {
            calls.add("clearAllLocks()");
        }
    };

    /**
     * Makes the app's bindService calls for the two companion components reach these binders, each
     * its own (setComponentNameAndServiceForBindService alone sets one binder for every bind).
     */
    public static CompanionServices bind(Application application) {
        CompanionServices services = new CompanionServices();
        answer(application, new ComponentName("galaxy.iphone.hd.wallpaper.live.screen.lock",
                "galaxy.iphone.hd.wallpaper.live.screen.lock.service.LockRemoteService"), services.screenLock);
        answer(application, new ComponentName("master.app.password.applock",
                "master.app.password.applock.service.AppLockerRemoteService"), services.appLocker);
        return services;
    }

    private static void answer(Application application, ComponentName component, IBinder binder) {
        Shadows.shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(
                new Intent().setComponent(component), component, binder);
    }
}
