/*
 * Defines the ten-method Binder interface of the offline statistics service, with its Stub and
 * Proxy. A client wraps the service binder with asInterface and calls the Proxy. The Proxy writes
 * the interface token, a leading string and the remaining arguments, runs a synchronous
 * transaction, then reads back an exception marker and, for emitterGetUmid and netRequest, a
 * result. The Stub reads the same fields in the same order and passes them to the service
 * implementation. Nullable parcelables travel behind a one-int presence flag, written and read by
 * two shared static helpers.
 */
package com.meizu.statsapp.v3.lib.plugin;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.meizu.statsapp.v3.lib.plugin.emitter.EmitterConfig;
import com.meizu.statsapp.v3.lib.plugin.net.NetResponse;
import com.meizu.statsapp.v3.lib.plugin.payload.TrackerPayload;

import java.util.List;
import java.util.Map;

/**
 * Binder interface (what aidl would generate) of the offline statistics service: clients hand it
 * their events per package name, and it stores and uploads them.
 */
public interface IVccOfflineStatsInterface extends IInterface {

    void emitterInit(String packageName, EmitterConfig config) throws RemoteException;

    void emitterAddEvent(String packageName, long id, TrackerPayload payload) throws RemoteException;

    void emitterAddEventRealtime(String packageName, long id, TrackerPayload payload) throws RemoteException;

    void emitterBulkAddEvents(String packageName, List ids, List payloads) throws RemoteException;

    void emitterFlush(String packageName) throws RemoteException;

    void emitterUpdateConfig(String packageName, EmitterConfig config) throws RemoteException;

    String emitterGetUmid(String packageName) throws RemoteException;

    void emitterUpdateEventSource(String sessionId, String newEventSource) throws RemoteException;

    NetResponse netRequest(String url, Map headers, String body) throws RemoteException;

    void setCallback(String packageName, IVccOfflineStatsCallback callback) throws RemoteException;

    abstract class Stub extends Binder implements IVccOfflineStatsInterface {
        private static final String DESCRIPTOR = "com.meizu.statsapp.v3.lib.plugin.IVccOfflineStatsInterface";
        /**
         * Codes are consecutive from FIRST_CALL_TRANSACTION in method order; the range check in
         * onTransact relies on T_INIT being the lowest and T_SET_CALLBACK the highest.
         */
        static final int T_INIT = IBinder.FIRST_CALL_TRANSACTION;
        static final int T_ADD = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int T_ADD_REALTIME = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int T_BULK_ADD = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int T_FLUSH = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int T_UPDATE_CONFIG = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int T_GET_UMID = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int T_UPDATE_SOURCE = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int T_NET_REQUEST = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int T_SET_CALLBACK = IBinder.FIRST_CALL_TRANSACTION + 9;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the local Stub when the binder lives in this process, so calls run directly
         * without parceling; otherwise it wraps the binder in a Proxy. Null in gives null out.
         */
        public static IVccOfflineStatsInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IVccOfflineStatsInterface) {
                return (IVccOfflineStatsInterface) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes outside the block go to Binder's default handling before any token check, so
            // the single enforceInterface below covers all ten methods.
            if (code < T_INIT || code > T_SET_CALLBACK) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            // readArrayList and readHashMap use this class loader to create parcelable elements,
            // such as TrackerPayload, inside the lists and the map.
            ClassLoader cl = TrackerPayload.class.getClassLoader();
            switch (code) {
                case T_INIT:
                    emitterInit(data.readString(), readParcelable(data, EmitterConfig.CREATOR));
                    break;
                case T_ADD:
                    // Arguments are evaluated left to right, so the package name, the id and the
                    // flagged payload are read in the order the Proxy wrote them.
                    emitterAddEvent(data.readString(), data.readLong(), readParcelable(data, TrackerPayload.CREATOR));
                    break;
                case T_ADD_REALTIME:
                    emitterAddEventRealtime(data.readString(), data.readLong(), readParcelable(data, TrackerPayload.CREATOR));
                    break;
                case T_BULK_ADD:
                    // The two lists come back in write order, ids first and then payloads; their
                    // sizes are not compared here.
                    emitterBulkAddEvents(data.readString(), data.readArrayList(cl), data.readArrayList(cl));
                    break;
                case T_FLUSH:
                    emitterFlush(data.readString());
                    break;
                case T_UPDATE_CONFIG:
                    emitterUpdateConfig(data.readString(), readParcelable(data, EmitterConfig.CREATOR));
                    break;
                case T_GET_UMID:
                    // Codes that return a result write the exception marker before the value and
                    // return early, so the shared writeNoException at the end is not written a
                    // second time.
                    String umid = emitterGetUmid(data.readString());
                    reply.writeNoException();
                    reply.writeString(umid);
                    return true;
                case T_UPDATE_SOURCE:
                    emitterUpdateEventSource(data.readString(), data.readString());
                    break;
                case T_NET_REQUEST:
                    NetResponse response = netRequest(data.readString(), data.readHashMap(cl), data.readString());
                    reply.writeNoException();
                    writeParcelable(reply, response);
                    return true;
                default:
                    // After the range check only T_SET_CALLBACK reaches this branch. A null binder
                    // written by the Proxy arrives as a null callback, because asInterface returns
                    // null for it.
                    setCallback(data.readString(), IVccOfflineStatsCallback.Stub.asInterface(data.readStrongBinder()));
                    break;
            }
            reply.writeNoException();
            return true;
        }

        /**
         * Reads the flag written by writeParcelable: non-zero means a body follows for the creator
         * to read, and zero yields null with nothing more read.
         */
        static <T> T readParcelable(Parcel in, Parcelable.Creator<T> creator) {
            return in.readInt() != 0 ? creator.createFromParcel(in) : null;
        }

        /**
         * Example: a null NetResponse is written as a single int 0, and a present one as 1
         * followed by its own fields.
         */
        static void writeParcelable(Parcel out, Parcelable value) {
            if (value != null) {
                out.writeInt(1);
                value.writeToParcel(out, 0);
            } else {
                out.writeInt(0);
            }
        }

        private static class Proxy implements IVccOfflineStatsInterface {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /**
             * Every request starts with the token and one string. That string is the package name
             * for most methods, the session id for emitterUpdateEventSource and the URL for
             * netRequest.
             */
            private Parcel begin(String first) {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeString(first);
                return data;
            }

            /**
             * Always recycles data. On success it hands the reply to the caller, who must recycle
             * it after reading any result; on failure it recycles the reply itself and rethrows.
             */
            private Parcel call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    remote.transact(code, data, reply, 0);
                    // readException rethrows an exception the Stub recorded, so a remote failure
                    // surfaces here as an exception rather than as an empty result.
                    reply.readException();
                } catch (RemoteException | RuntimeException e) {
                    reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
                return reply;
            }

            @Override
            public void emitterInit(String packageName, EmitterConfig config) throws RemoteException {
                Parcel data = begin(packageName);
                writeParcelable(data, config);
                call(T_INIT, data).recycle();
            }

            @Override
            public void emitterAddEvent(String packageName, long id, TrackerPayload payload) throws RemoteException {
                Parcel data = begin(packageName);
                data.writeLong(id);
                writeParcelable(data, payload);
                call(T_ADD, data).recycle();
            }

            @Override
            public void emitterAddEventRealtime(String packageName, long id, TrackerPayload payload) throws RemoteException {
                Parcel data = begin(packageName);
                data.writeLong(id);
                writeParcelable(data, payload);
                call(T_ADD_REALTIME, data).recycle();
            }

            @Override
            public void emitterBulkAddEvents(String packageName, List ids, List payloads) throws RemoteException {
                Parcel data = begin(packageName);
                data.writeList(ids);
                data.writeList(payloads);
                call(T_BULK_ADD, data).recycle();
            }

            @Override
            public void emitterFlush(String packageName) throws RemoteException {
                call(T_FLUSH, begin(packageName)).recycle();
            }

            @Override
            public void emitterUpdateConfig(String packageName, EmitterConfig config) throws RemoteException {
                Parcel data = begin(packageName);
                writeParcelable(data, config);
                call(T_UPDATE_CONFIG, data).recycle();
            }

            @Override
            public String emitterGetUmid(String packageName) throws RemoteException {
                // The reply is recycled in finally even if reading the string throws.
                Parcel reply = call(T_GET_UMID, begin(packageName));
                try {
                    return reply.readString();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public void emitterUpdateEventSource(String sessionId, String newEventSource) throws RemoteException {
                Parcel data = begin(sessionId);
                data.writeString(newEventSource);
                call(T_UPDATE_SOURCE, data).recycle();
            }

            @Override
            public NetResponse netRequest(String url, Map headers, String body) throws RemoteException {
                Parcel data = begin(url);
                // The headers go as a generic map, which the Stub reads back with readHashMap.
                data.writeMap(headers);
                data.writeString(body);
                Parcel reply = call(T_NET_REQUEST, data);
                try {
                    return readParcelable(reply, NetResponse.CREATOR);
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public void setCallback(String packageName, IVccOfflineStatsCallback callback) throws RemoteException {
                Parcel data = begin(packageName);
                // A null callback is sent as a null binder.
                data.writeStrongBinder(callback == null ? null : callback.asBinder());
                call(T_SET_CALLBACK, data).recycle();
            }
        }
    }
}
