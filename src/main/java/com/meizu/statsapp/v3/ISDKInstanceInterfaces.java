/*
 * Carries statistics calls across processes over Binder. A caller gets an ISDKInstanceInterfaces
 * from Stub.asInterface. Inside the service's own process that is the Stub object itself;
 * elsewhere it is a Proxy that writes each call's arguments into a Parcel and transacts it under a
 * numbered code. The service subclasses Stub, whose onTransact reads the arguments back in the
 * same order and dispatches to the abstract methods. Nothing on the wire names a field, so Proxy
 * and Stub must agree on codes, argument order and encodings.
 */
package com.meizu.statsapp.v3;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

/**
 * Binder interface of USPMultiProcessService (what aidl would generate): a host process binds the
 * service, wraps the binder with Stub.asInterface and sends its events through it.
 */
public interface ISDKInstanceInterfaces extends IInterface {

    /**
     * The attributes travel through Parcel.writeMap, so keys and values must be types a Parcel can
     * write, and the service receives them as a HashMap.
     */
    void onEvent(String eventID, String process, Map attributes) throws RemoteException;

    void onEventRealtime(String eventID, String process, Map attributes) throws RemoteException;

    void onEventNeartime(String eventID, String process, Map attributes) throws RemoteException;

    /**
     * The Lib variants carry a fourth string, the plugin id, after the map; the other event calls
     * send none.
     */
    void onEventLib(String eventID, String process, Map attributes, String thirdPartyPluginId) throws RemoteException;

    void onEventRealtimeLib(String eventID, String process, Map attributes, String thirdPartyPluginId) throws RemoteException;

    void onLog(String label, Map attributes) throws RemoteException;

    void onLogRealtime(String label, Map attributes) throws RemoteException;

    void setBulkLimit(int bulkLimit) throws RemoteException;

    void setDebug(boolean debug) throws RemoteException;

    /**
     * Value-returning calls block until the service replies, since every Proxy call is a two-way
     * transaction.
     */
    boolean isDebug() throws RemoteException;

    boolean isActive() throws RemoteException;

    void setActive(boolean active) throws RemoteException;

    /**
     * The three longs are sent and read in this order: start, end, then total.
     */
    void onBackgroundUse(long backgroundStartTime, long backgroundEndTime, long backgroundTime) throws RemoteException;

    void onPageStart(String pageName) throws RemoteException;

    void onPageStop(String pageName) throws RemoteException;

    void setSource(String source) throws RemoteException;

    String getSource() throws RemoteException;

    void setAttributes(Map attributes) throws RemoteException;

    String getSessionId() throws RemoteException;

    String getUMID() throws RemoteException;

    String getFlymeUID() throws RemoteException;

    void onForeground() throws RemoteException;

    void onBackground() throws RemoteException;

    String getSdkVersion() throws RemoteException;

    void checkPluginUpdate() throws RemoteException;

    /**
     * Base class the service implements. Constructing it registers this object under DESCRIPTOR,
     * which lets asInterface in the same process return it directly.
     */
    abstract class Stub extends Binder implements ISDKInstanceInterfaces {
        /**
         * Interface token written before every call's arguments and checked by enforceInterface;
         * both sides must use exactly this string.
         */
        private static final String DESCRIPTOR = "com.meizu.statsapp.v3.ISDKInstanceInterfaces";

        /**
         * The codes run consecutively from FIRST_CALL_TRANSACTION, offsets 0 to 24. onTransact
         * treats any code outside that span as not its own, so a new call needs a code after
         * T_CHECK_PLUGIN_UPDATE and a matching change to the range check.
         */
        static final int T_ON_EVENT = IBinder.FIRST_CALL_TRANSACTION;
        static final int T_ON_EVENT_REALTIME = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int T_ON_EVENT_NEARTIME = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int T_ON_EVENT_LIB = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int T_ON_EVENT_REALTIME_LIB = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int T_ON_LOG = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int T_ON_LOG_REALTIME = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int T_SET_BULK_LIMIT = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int T_SET_DEBUG = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int T_IS_DEBUG = IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int T_IS_ACTIVE = IBinder.FIRST_CALL_TRANSACTION + 10;
        static final int T_SET_ACTIVE = IBinder.FIRST_CALL_TRANSACTION + 11;
        static final int T_ON_BACKGROUND_USE = IBinder.FIRST_CALL_TRANSACTION + 12;
        static final int T_ON_PAGE_START = IBinder.FIRST_CALL_TRANSACTION + 13;
        static final int T_ON_PAGE_STOP = IBinder.FIRST_CALL_TRANSACTION + 14;
        static final int T_SET_SOURCE = IBinder.FIRST_CALL_TRANSACTION + 15;
        static final int T_GET_SOURCE = IBinder.FIRST_CALL_TRANSACTION + 16;
        static final int T_SET_ATTRIBUTES = IBinder.FIRST_CALL_TRANSACTION + 17;
        static final int T_GET_SESSION_ID = IBinder.FIRST_CALL_TRANSACTION + 18;
        static final int T_GET_UMID = IBinder.FIRST_CALL_TRANSACTION + 19;
        static final int T_GET_FLYME_UID = IBinder.FIRST_CALL_TRANSACTION + 20;
        static final int T_ON_FOREGROUND = IBinder.FIRST_CALL_TRANSACTION + 21;
        static final int T_ON_BACKGROUND = IBinder.FIRST_CALL_TRANSACTION + 22;
        static final int T_GET_SDK_VERSION = IBinder.FIRST_CALL_TRANSACTION + 23;
        static final int T_CHECK_PLUGIN_UPDATE = IBinder.FIRST_CALL_TRANSACTION + 24;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A binder living in this process yields the Stub itself, so
         * calls are plain method calls with no parceling. Any other binder is wrapped in a new
         * Proxy on each call.
         */
        public static ISDKInstanceInterfaces asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ISDKInstanceInterfaces) {
                return (ISDKInstanceInterfaces) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Answers the framework's descriptor query without reading or checking the data.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes outside T_ON_EVENT..T_CHECK_PLUGIN_UPDATE are left to Binder's own onTransact.
            if (code < T_ON_EVENT || code > T_CHECK_PLUGIN_UPDATE) {
                return super.onTransact(code, data, reply, flags);
            }
            // Throws SecurityException when the token the caller wrote differs from DESCRIPTOR,
            // before any argument is read.
            data.enforceInterface(DESCRIPTOR);
            // The class loader readHashMap uses to rebuild map values of classes this code can
            // load.
            ClassLoader cl = getClass().getClassLoader();
            switch (code) {
                // Each case reads its arguments in exactly the order Proxy wrote them. For
                // example, onEvent reads the id, the process and then the map, so swapping two
                // writes in Proxy would hand map bytes to readString.
                case T_ON_EVENT:
                    onEvent(data.readString(), data.readString(), data.readHashMap(cl));
                    break;
                case T_ON_EVENT_REALTIME:
                    onEventRealtime(data.readString(), data.readString(), data.readHashMap(cl));
                    break;
                case T_ON_EVENT_NEARTIME:
                    onEventNeartime(data.readString(), data.readString(), data.readHashMap(cl));
                    break;
                case T_ON_EVENT_LIB:
                    // The Lib cases read a fourth string that only the Lib Proxy calls write.
                    onEventLib(data.readString(), data.readString(), data.readHashMap(cl), data.readString());
                    break;
                case T_ON_EVENT_REALTIME_LIB:
                    onEventRealtimeLib(data.readString(), data.readString(), data.readHashMap(cl), data.readString());
                    break;
                case T_ON_LOG:
                    onLog(data.readString(), data.readHashMap(cl));
                    break;
                case T_ON_LOG_REALTIME:
                    onLogRealtime(data.readString(), data.readHashMap(cl));
                    break;
                case T_SET_BULK_LIMIT:
                    setBulkLimit(data.readInt());
                    break;
                case T_SET_DEBUG:
                    // Booleans travel as ints: 0 is false and anything else is true; Proxy sends 1
                    // or 0.
                    setDebug(data.readInt() != 0);
                    break;
                case T_IS_DEBUG:
                    // Value-returning cases write the no-exception header first and then the
                    // value. They return at once so the header is not written twice. Proxy reads
                    // them in the same order: readException, then readInt or readString.
                    reply.writeNoException();
                    reply.writeInt(isDebug() ? 1 : 0);
                    return true;
                case T_IS_ACTIVE:
                    reply.writeNoException();
                    reply.writeInt(isActive() ? 1 : 0);
                    return true;
                case T_SET_ACTIVE:
                    setActive(data.readInt() != 0);
                    break;
                case T_ON_BACKGROUND_USE:
                    // Three longs read in the order Proxy writes them: start, end, total.
                    onBackgroundUse(data.readLong(), data.readLong(), data.readLong());
                    break;
                case T_ON_PAGE_START:
                    onPageStart(data.readString());
                    break;
                case T_ON_PAGE_STOP:
                    onPageStop(data.readString());
                    break;
                case T_SET_SOURCE:
                    setSource(data.readString());
                    break;
                case T_GET_SOURCE:
                    reply.writeNoException();
                    reply.writeString(getSource());
                    return true;
                case T_SET_ATTRIBUTES:
                    setAttributes(data.readHashMap(cl));
                    break;
                case T_GET_SESSION_ID:
                    reply.writeNoException();
                    reply.writeString(getSessionId());
                    return true;
                case T_GET_UMID:
                    reply.writeNoException();
                    reply.writeString(getUMID());
                    return true;
                case T_GET_FLYME_UID:
                    reply.writeNoException();
                    reply.writeString(getFlymeUID());
                    return true;
                case T_ON_FOREGROUND:
                    onForeground();
                    break;
                case T_ON_BACKGROUND:
                    onBackground();
                    break;
                case T_GET_SDK_VERSION:
                    reply.writeNoException();
                    reply.writeString(getSdkVersion());
                    return true;
                // Only T_CHECK_PLUGIN_UPDATE reaches default, because the range check above and
                // the 24 explicit cases leave just that code.
                default:
                    checkPluginUpdate();
                    break;
            }
            // Void calls reply with only the no-exception header, which Proxy's readException
            // consumes.
            reply.writeNoException();
            return true;
        }

        /**
         * Client side used when the service lives in another process. It holds only the remote
         * binder and keeps no state between calls.
         */
        private static class Proxy implements ISDKInstanceInterfaces {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /**
             * Every request starts with the interface token, which the Stub checks with
             * enforceInterface.
             */
            private Parcel begin() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            // Sends the call and returns the reply positioned after the exception header; the
            // caller reads its result (if any) and recycles it.
            private Parcel call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    // Flags 0 make a two-way call: this thread waits until the service's
                    // onTransact returns.
                    remote.transact(code, data, reply, 0);
                    // readException rethrows an exception the service reported in the reply
                    // header; otherwise it skips past the header so the result can be read.
                    reply.readException();
                } catch (RemoteException | RuntimeException e) {
                    // On failure the reply is recycled here because the caller never receives it.
                    // data is recycled in finally on every path, so callers must not touch it
                    // after call.
                    reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
                return reply;
            }

            private void callVoid(int code, Parcel data) throws RemoteException {
                // For calls with no result; the reply is needed only for its exception header.
                call(code, data).recycle();
            }

            private String callString(int code) throws RemoteException {
                // Getters send the token alone and read one string, which may be null, from the
                // reply. The reply is recycled even if reading throws.
                Parcel reply = call(code, begin());
                try {
                    return reply.readString();
                } finally {
                    reply.recycle();
                }
            }

            private boolean callBoolean(int code) throws RemoteException {
                Parcel reply = call(code, begin());
                try {
                    // Reads the int the Stub writes for a boolean; any nonzero value is true.
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                }
            }

            /**
             * Shared writer for the five event calls: id, process, map and, only when withPlugin
             * is set, the plugin id. The Stub's Lib cases expect that string after the map, so
             * withPlugin is true for exactly those two codes here.
             */
            private void event(int code, String eventID, String process, Map attributes, String pluginId, boolean withPlugin) throws RemoteException {
                Parcel data = begin();
                data.writeString(eventID);
                data.writeString(process);
                // A null map is written as null, and the Stub's readHashMap then gives null.
                data.writeMap(attributes);
                if (withPlugin) {
                    data.writeString(pluginId);
                }
                callVoid(code, data);
            }

            /**
             * Helper for the calls whose only argument is one string.
             */
            private void string(int code, String value) throws RemoteException {
                Parcel data = begin();
                data.writeString(value);
                callVoid(code, data);
            }

            @Override
            public void onEvent(String eventID, String process, Map attributes) throws RemoteException {
                // Non-Lib event: withPlugin is false, so no fourth string is sent and the null
                // pluginId is never written.
                event(Stub.T_ON_EVENT, eventID, process, attributes, null, false);
            }

            @Override
            public void onEventRealtime(String eventID, String process, Map attributes) throws RemoteException {
                event(Stub.T_ON_EVENT_REALTIME, eventID, process, attributes, null, false);
            }

            @Override
            public void onEventNeartime(String eventID, String process, Map attributes) throws RemoteException {
                event(Stub.T_ON_EVENT_NEARTIME, eventID, process, attributes, null, false);
            }

            @Override
            public void onEventLib(String eventID, String process, Map attributes, String thirdPartyPluginId) throws RemoteException {
                // Lib event: the plugin id is written after the map.
                event(Stub.T_ON_EVENT_LIB, eventID, process, attributes, thirdPartyPluginId, true);
            }

            @Override
            public void onEventRealtimeLib(String eventID, String process, Map attributes, String thirdPartyPluginId) throws RemoteException {
                event(Stub.T_ON_EVENT_REALTIME_LIB, eventID, process, attributes, thirdPartyPluginId, true);
            }

            @Override
            public void onLog(String label, Map attributes) throws RemoteException {
                Parcel data = begin();
                data.writeString(label);
                data.writeMap(attributes);
                callVoid(Stub.T_ON_LOG, data);
            }

            @Override
            public void onLogRealtime(String label, Map attributes) throws RemoteException {
                Parcel data = begin();
                data.writeString(label);
                data.writeMap(attributes);
                callVoid(Stub.T_ON_LOG_REALTIME, data);
            }

            @Override
            public void setBulkLimit(int bulkLimit) throws RemoteException {
                Parcel data = begin();
                data.writeInt(bulkLimit);
                callVoid(Stub.T_SET_BULK_LIMIT, data);
            }

            @Override
            public void setDebug(boolean debug) throws RemoteException {
                Parcel data = begin();
                // Encoded as 1 or 0 to match the Stub's readInt() != 0.
                data.writeInt(debug ? 1 : 0);
                callVoid(Stub.T_SET_DEBUG, data);
            }

            @Override
            public boolean isDebug() throws RemoteException {
                // Blocks for the reply; a service process that has died surfaces as a
                // RemoteException such as DeadObjectException.
                return callBoolean(Stub.T_IS_DEBUG);
            }

            @Override
            public boolean isActive() throws RemoteException {
                return callBoolean(Stub.T_IS_ACTIVE);
            }

            @Override
            public void setActive(boolean active) throws RemoteException {
                Parcel data = begin();
                data.writeInt(active ? 1 : 0);
                callVoid(Stub.T_SET_ACTIVE, data);
            }

            @Override
            public void onBackgroundUse(long backgroundStartTime, long backgroundEndTime, long backgroundTime) throws RemoteException {
                Parcel data = begin();
                // The order must match the Stub's three readLong calls: start, end, total.
                data.writeLong(backgroundStartTime);
                data.writeLong(backgroundEndTime);
                data.writeLong(backgroundTime);
                callVoid(Stub.T_ON_BACKGROUND_USE, data);
            }

            @Override
            public void onPageStart(String pageName) throws RemoteException {
                string(Stub.T_ON_PAGE_START, pageName);
            }

            @Override
            public void onPageStop(String pageName) throws RemoteException {
                string(Stub.T_ON_PAGE_STOP, pageName);
            }

            @Override
            public void setSource(String source) throws RemoteException {
                string(Stub.T_SET_SOURCE, source);
            }

            @Override
            public String getSource() throws RemoteException {
                return callString(Stub.T_GET_SOURCE);
            }

            @Override
            public void setAttributes(Map attributes) throws RemoteException {
                Parcel data = begin();
                // The map is the only argument; the Stub reads it with readHashMap.
                data.writeMap(attributes);
                callVoid(Stub.T_SET_ATTRIBUTES, data);
            }

            @Override
            public String getSessionId() throws RemoteException {
                return callString(Stub.T_GET_SESSION_ID);
            }

            @Override
            public String getUMID() throws RemoteException {
                return callString(Stub.T_GET_UMID);
            }

            @Override
            public String getFlymeUID() throws RemoteException {
                return callString(Stub.T_GET_FLYME_UID);
            }

            @Override
            public void onForeground() throws RemoteException {
                // Sends nothing beyond the interface token.
                callVoid(Stub.T_ON_FOREGROUND, begin());
            }

            @Override
            public void onBackground() throws RemoteException {
                callVoid(Stub.T_ON_BACKGROUND, begin());
            }

            @Override
            public String getSdkVersion() throws RemoteException {
                return callString(Stub.T_GET_SDK_VERSION);
            }

            @Override
            public void checkPluginUpdate() throws RemoteException {
                // Last code in the range; on the Stub side it lands in the switch's default case.
                callVoid(Stub.T_CHECK_PLUGIN_UPDATE, begin());
            }
        }
    }
}
