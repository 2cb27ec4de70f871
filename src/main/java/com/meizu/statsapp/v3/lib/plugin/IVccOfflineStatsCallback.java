/*
 * Defines a three-method Binder callback together with its Stub and Proxy. The service side holds
 * a Proxy and calls it. Each call writes the interface token, the package name and then either one
 * long id or a list of ids, and blocks until the client's Stub has read the same fields in the
 * same order and passed them to its own implementation. The transaction codes and the write order
 * form the wire format, so both sides must change together.
 */
package com.meizu.statsapp.v3.lib.plugin;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * Binder callback (what aidl would generate) through which the offline statistics service tells
 * a client which of its events it has stored, so the client can drop its own copies.
 */
public interface IVccOfflineStatsCallback extends IInterface {

    void onRealInsertEvent(String packageName, long eid) throws RemoteException;

    void onRealBulkInsertEvents(String packageName, List eids) throws RemoteException;

    void onRealInsertH5Event(String packageName, long eid) throws RemoteException;

    abstract class Stub extends Binder implements IVccOfflineStatsCallback {
        private static final String DESCRIPTOR = "com.meizu.statsapp.v3.lib.plugin.IVccOfflineStatsCallback";
        /**
         * Codes run on from FIRST_CALL_TRANSACTION in method order; any other code falls through
         * to Binder's default handling.
         */
        static final int T_INSERT = IBinder.FIRST_CALL_TRANSACTION;
        static final int T_BULK_INSERT = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int T_INSERT_H5 = IBinder.FIRST_CALL_TRANSACTION + 2;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * In the same process queryLocalInterface finds the Stub itself, so calls skip parceling;
         * across processes the binder is wrapped in a Proxy. A null binder yields null.
         */
        public static IVccOfflineStatsCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IVccOfflineStatsCallback) {
                return (IVccOfflineStatsCallback) local;
            }
            return new Proxy(obj);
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
                case T_INSERT:
                    // enforceInterface checks the token the Proxy wrote first. Java then evaluates
                    // the call arguments left to right, so the string is read before the long, as
                    // they were written.
                    data.enforceInterface(DESCRIPTOR);
                    onRealInsertEvent(data.readString(), data.readLong());
                    break;
                case T_BULK_INSERT:
                    data.enforceInterface(DESCRIPTOR);
                    // For a bulk insert the second field is a list written with writeList, so it
                    // is read back as an ArrayList rather than a long.
                    onRealBulkInsertEvents(data.readString(), data.readArrayList(getClass().getClassLoader()));
                    break;
                case T_INSERT_H5:
                    data.enforceInterface(DESCRIPTOR);
                    onRealInsertH5Event(data.readString(), data.readLong());
                    break;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements IVccOfflineStatsCallback {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /**
             * The eids argument decides what follows the package name: a non-null list is written
             * with writeList, otherwise the boxed eid is unboxed to a long. So the bulk method
             * passes a list, and the single-event methods pass null for it.
             */
            private void send(int code, String packageName, Long eid, List eids) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    if (eids != null) {
                        data.writeList(eids);
                    } else {
                        data.writeLong(eid);
                    }
                    // Flags 0 make the call synchronous. readException rethrows an exception the
                    // Stub reported, and the finally block recycles both parcels on every path.
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onRealInsertEvent(String packageName, long eid) throws RemoteException {
                send(Stub.T_INSERT, packageName, eid, null);
            }

            @Override
            public void onRealBulkInsertEvents(String packageName, List eids) throws RemoteException {
                send(Stub.T_BULK_INSERT, packageName, null, eids);
            }

            @Override
            public void onRealInsertH5Event(String packageName, long eid) throws RemoteException {
                send(Stub.T_INSERT_H5, packageName, eid, null);
            }
        }
    }
}
