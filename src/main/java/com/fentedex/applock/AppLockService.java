/*
 * Defines the binder contract through which this app tells the app-locker companion to switch face
 * unlock on or off and to unlock its apps after a match. A caller passes the binder from a service
 * connection to asInterface. That returns the object itself when it lives in the same process, and
 * a Proxy otherwise. Each Proxy call writes the descriptor token and its arguments into a parcel,
 * transacts synchronously and rethrows any exception the remote side wrote. On the receiving side,
 * onTransact checks the token, unpacks the arguments and calls the abstract methods that a
 * subclass of the stub implements.
 */
package com.fentedex.applock;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the app-locker companion's remote service. Written the way the AIDL tool
 * writes one, so it works across processes.
 */
public interface AppLockService extends IInterface {

    /** Turns unlocking apps by face on or off. */
    void setAutoLock(boolean autoLock) throws RemoteException;

    /** Called when a face has matched: unlocks the locked apps. */
    void clearAllLocks() throws RemoteException;

    abstract static class AppLockServiceStub extends Binder implements AppLockService {
        /**
         * Both sides must use the same string. enforceInterface rejects a parcel whose token
         * differs, and queryLocalInterface finds the local object only under this key.
         */
        private static final String DESCRIPTOR = "com.fentedex.applock.AppLockService";
        /**
         * Codes are numbered from FIRST_CALL_TRANSACTION in method order. The proxy and onTransact
         * must agree on them, so renumbering one side without the other sends a call to the wrong
         * method.
         */
        static final int TRANSACTION_setAutoLock = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_clearAllLocks = IBinder.FIRST_CALL_TRANSACTION + 1;

        public AppLockServiceStub() {
            // Registers this object under the descriptor, so asInterface in the same process gets
            // it back directly with no parceling.
            attachInterface(this, DESCRIPTOR);
        }

        /** The local object in the same process, else a proxy that calls through the binder. */
        public static AppLockService asInterface(IBinder binder) {
            if (binder == null) {
                // A null binder, for example before a connection exists, gives null rather than a
                // proxy around nothing.
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof AppLockService) {
                return (AppLockService) local;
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
                // Answers the framework's own descriptor query, so getInterfaceDescriptor on this
                // binder returns the descriptor.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_setAutoLock:
                    data.enforceInterface(DESCRIPTOR);
                    // The boolean travels as an int: the proxy writes 1 or 0, and any non-zero
                    // value reads as true.
                    setAutoLock(data.readInt() != 0);
                    // Writes the no-exception marker that the proxy's readException reads before
                    // anything else.
                    reply.writeNoException();
                    return true;
                case TRANSACTION_clearAllLocks:
                    data.enforceInterface(DESCRIPTOR);
                    clearAllLocks();
                    reply.writeNoException();
                    return true;
                default:
                    // Unknown codes go to Binder, which handles the framework's own codes and
                    // returns false for the rest.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements AppLockService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void setAutoLock(boolean autoLock) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(autoLock ? 1 : 0);
                    // Flags 0 make the call two-way, so the caller blocks until the remote
                    // onTransact has returned.
                    remote.transact(TRANSACTION_setAutoLock, data, reply, 0);
                    reply.readException();
                } finally {
                    // Parcels come from a shared pool and are handed back in finally, even when
                    // transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void clearAllLocks() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_clearAllLocks, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
