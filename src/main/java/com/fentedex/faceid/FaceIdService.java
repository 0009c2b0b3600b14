/*
 * Defines the binder contract of FaceIdRemoteService. Companion apps use it to start and stop face
 * detection, register or remove a face, and ask whether a face is registered. asInterface gives
 * callers in the same process the service object and others a Proxy. The Proxy routes the four
 * calls that have no arguments through one helper. hasRegisteredFace also reads back an int
 * result. onTransact on the service side checks the token, calls the abstract method and writes
 * the exception marker, followed by the result where there is one.
 */
package com.fentedex.faceid;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of FaceIdRemoteService, which the companion apps call to unlock by face.
 * Written the way the AIDL tool writes one, so it works across processes.
 */
public interface FaceIdService extends IInterface {

    void startDetection() throws RemoteException;

    void stopDetection() throws RemoteException;

    void registerFace() throws RemoteException;

    void removeFace() throws RemoteException;

    /**
     * This is the only call that returns a value, so its proxy method and its onTransact case
     * differ from the others.
     */
    boolean hasRegisteredFace() throws RemoteException;

    abstract static class FaceIdServiceStub extends Binder implements FaceIdService {
        /**
         * The same string is written by the Proxy and checked by onTransact. Changing it on one
         * side only makes every call fail the interface check.
         */
        private static final String DESCRIPTOR = "com.fentedex.faceid.FaceIdService";
        static final int TRANSACTION_startDetection = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_stopDetection = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_registerFace = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_removeFace = IBinder.FIRST_CALL_TRANSACTION + 3;
        /**
         * The five codes follow the method order from FIRST_CALL_TRANSACTION. Inserting a method
         * in the middle shifts every later code.
         */
        static final int TRANSACTION_hasRegisteredFace = IBinder.FIRST_CALL_TRANSACTION + 4;

        public FaceIdServiceStub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The local object in the same process, else a proxy that calls through the binder. */
        public static FaceIdService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof FaceIdService) {
                // A same-process caller gets the service object itself, so calls run directly on
                // the caller's thread rather than a binder thread.
                return (FaceIdService) local;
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
                    // Lets the framework ask which interface this binder implements.
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_startDetection:
                    data.enforceInterface(DESCRIPTOR);
                    startDetection();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_stopDetection:
                    data.enforceInterface(DESCRIPTOR);
                    stopDetection();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_registerFace:
                    data.enforceInterface(DESCRIPTOR);
                    registerFace();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_removeFace:
                    data.enforceInterface(DESCRIPTOR);
                    removeFace();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_hasRegisteredFace:
                    data.enforceInterface(DESCRIPTOR);
                    // The method runs before anything is written, so an exception it throws leaves
                    // the reply without the no-exception marker.
                    boolean registered = hasRegisteredFace();
                    reply.writeNoException();
                    // The marker goes before the result, matching the Proxy, which calls
                    // readException and then readInt.
                    reply.writeInt(registered ? 1 : 0);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements FaceIdService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /** Sends a call without arguments or result. */
            private void call(int code) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Blocks until the service has handled the call. A dead remote process makes
                    // transact throw a RemoteException to the caller.
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void startDetection() throws RemoteException {
                call(TRANSACTION_startDetection);
            }

            @Override
            public void stopDetection() throws RemoteException {
                call(TRANSACTION_stopDetection);
            }

            @Override
            public void registerFace() throws RemoteException {
                call(TRANSACTION_registerFace);
            }

            @Override
            public void removeFace() throws RemoteException {
                call(TRANSACTION_removeFace);
            }

            @Override
            public boolean hasRegisteredFace() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_hasRegisteredFace, data, reply, 0);
                    reply.readException();
                    // Reads the int the service wrote after the marker, with 1 for registered and
                    // 0 otherwise. Any non-zero value counts as true.
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
