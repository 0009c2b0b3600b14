/*
 * Defines the binder contract to the screen-lock companion: one call switches its face unlock on
 * or off, the other is sent when a face has matched. It is laid out like the app-locker contract.
 * asInterface hands back the same-process object or a Proxy. The Proxy packs the token and
 * arguments and blocks on a two-way transact. onTransact checks the token and dispatches each code
 * to the abstract methods a subclass implements.
 */
package com.fentedex.applock;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the screen-lock companion's remote service. Written the way the AIDL tool
 * writes one, so it works across processes.
 */
public interface LockService extends IInterface {

    /** Turns face unlock on the lock screen on or off. */
    void setLocked(boolean locked) throws RemoteException;

    /** Called when a face has matched. */
    void lock() throws RemoteException;

    abstract static class LockServiceStub extends Binder implements LockService {
        /**
         * The descriptor is the interface key on both ends. A caller using another string fails
         * enforceInterface and is never dispatched.
         */
        private static final String DESCRIPTOR = "com.fentedex.applock.LockService";
        static final int TRANSACTION_setLocked = IBinder.FIRST_CALL_TRANSACTION;
        /**
         * The lock call takes the second code after FIRST_CALL_TRANSACTION. The Proxy and
         * onTransact must keep the same numbering.
         */
        static final int TRANSACTION_lock = IBinder.FIRST_CALL_TRANSACTION + 1;

        public LockServiceStub() {
            // Attaching under the descriptor lets queryLocalInterface find this object, so callers
            // in the same process skip marshalling.
            attachInterface(this, DESCRIPTOR);
        }

        /** The local object in the same process, else a proxy that calls through the binder. */
        public static LockService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            // The instanceof test guards against another interface registered under the same key;
            // anything else is wrapped in a Proxy.
            if (local instanceof LockService) {
                return (LockService) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_setLocked:
                    data.enforceInterface(DESCRIPTOR);
                    // The flag is read back as an int, where 0 means false and any other value
                    // true, mirroring the Proxy's 1 or 0.
                    setLocked(data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_lock:
                    data.enforceInterface(DESCRIPTOR);
                    lock();
                    reply.writeNoException();
                    return true;
                default:
                    // Codes this interface does not know fall through to Binder's default
                    // handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements LockService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void setLocked(boolean locked) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The boolean must be written as an int, since onTransact reads it with
                    // readInt.
                    data.writeInt(locked ? 1 : 0);
                    // The call blocks until the companion's onTransact returns. readException then
                    // rethrows any exception it recorded.
                    remote.transact(TRANSACTION_setLocked, data, reply, 0);
                    reply.readException();
                } finally {
                    // Recycling in finally returns both parcels to the pool on every path,
                    // including a failed transact.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void lock() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_lock, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
