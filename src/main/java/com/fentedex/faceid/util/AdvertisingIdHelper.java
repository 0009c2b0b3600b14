/*
 * Gets the advertising id and the limit-ad-tracking flag by binding to the advertising id service
 * of Google Play services and calling it over the raw binder. getAdvertisingInfo first checks the
 * thread and the package, then binds. It waits for the binder that the connection callback places
 * in a one-slot queue, and makes two transactions on that binder. Whatever the outcome, it unbinds
 * afterwards.
 */
package com.fentedex.faceid.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Reads the advertising id from Google Play services' advertising-id service over its binder.
 */
public class AdvertisingIdHelper {
    private static final String GMS_PACKAGE = "com.google.android.gms";
    private static final String SERVICE_ACTION = "com.google.android.gms.ads.identifier.service.START";
    private static final String SERVICE_INTERFACE = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";

    public static class AdvertisingInfo {
        private final String id;
        private final boolean limitAdTrackingEnabled;

        AdvertisingInfo(String id, boolean limitAdTrackingEnabled) {
            this.id = id;
            this.limitAdTrackingEnabled = limitAdTrackingEnabled;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTrackingEnabled;
        }
    }

    /**
     * Blocks until the service answers (at most 10 s), so it must not run on the main thread.
     * Throws where Google Play services is not installed or does not answer.
     */
    public static AdvertisingInfo getAdvertisingInfo(Context context) throws Exception {
        // Connection callbacks are delivered on the main looper. Waiting on that thread would
        // block their delivery, so the poll could only time out.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Cannot be called from the main thread");
        }
        // Throws NameNotFoundException at once where Google Play services is absent.
        context.getPackageManager().getPackageInfo(GMS_PACKAGE, 0);

        Connection connection = new Connection();
        Intent intent = new Intent(SERVICE_ACTION);
        // setPackage makes the intent explicit, which Android requires for bindService.
        intent.setPackage(GMS_PACKAGE);
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            throw new IOException("Google Play services connection failed");
        }
        try {
            // Waits up to 10 seconds for the binder handed over by onServiceConnected. poll
            // returns null on timeout.
            IBinder binder = connection.binders.poll(10, TimeUnit.SECONDS);
            if (binder == null) {
                throw new TimeoutException("Google Play services did not answer");
            }
            return new AdvertisingInfo(getId(binder), isLimitAdTrackingEnabled(binder));
        } finally {
            // Unbinding in finally releases the connection whether reading succeeds, times out or
            // throws.
            context.unbindService(connection);
        }
    }

    private static String getId(IBinder binder) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(SERVICE_INTERFACE);
            // The first call code returns the id as a string after the exception marker.
            binder.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
            reply.readException();
            return reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    private static boolean isLimitAdTrackingEnabled(IBinder binder) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(SERVICE_INTERFACE);
            data.writeInt(1);
            // The second call code returns the flag as an int, where any non-zero value means
            // tracking is limited.
            binder.transact(IBinder.FIRST_CALL_TRANSACTION + 1, data, reply, 0);
            reply.readException();
            return reply.readInt() != 0;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    private static class Connection implements ServiceConnection {
        /**
         * Capacity 1: only the first binder is kept, and offer drops any later one rather than
         * blocking the main thread.
         */
        final LinkedBlockingQueue<IBinder> binders = new LinkedBlockingQueue<>(1);

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            binders.offer(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    }
}
