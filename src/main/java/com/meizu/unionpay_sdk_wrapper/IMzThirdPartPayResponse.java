/*
 * Defines a Binder callback interface with two calls. onResult carries an optional Bundle, and
 * onError carries an int code and a string, so a payment result can cross process boundaries. Stub
 * is the receiving side: subclasses implement both methods, and onTransact unpacks each incoming
 * Parcel and dispatches by transaction code. Proxy is the sending side: it writes the interface
 * token and the arguments in the same order the Stub reads them, then calls transact and waits for
 * the reply. asInterface returns the local object when the binder lives in this process and a
 * Proxy otherwise.
 */
package com.meizu.unionpay_sdk_wrapper;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IMzThirdPartPayResponse extends IInterface {

    public abstract void onResult(Bundle result) throws RemoteException;

    public abstract class Stub extends Binder implements IMzThirdPartPayResponse {
        /**
         * DESCRIPTOR is the interface token that Proxy writes and enforceInterface checks, so both
         * sides must use the identical string or the call is rejected.
         */
        private static final String DESCRIPTOR = "com.meizu.unionpay_sdk_wrapper."+
                "IMzThirdPartPayResponse";
        /**
         * onTransact's switch keys on these codes, and Proxy sends the same ones, so they must
         * stay in step on both sides.
         */
        static final int TRANSACTION_onResult = 1;
        static final int TRANSACTION_onError = 2;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IMzThirdPartPayResponse asInterface(android.os.IBinder obj) {
            if (obj == null) {
                return null;
            }

            // queryLocalInterface returns non-null only when obj is a Stub attached in this
            // process, so calls then go directly to it with no parceling.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IMzThirdPartPayResponse) {
                return (IMzThirdPartPayResponse) iin;
            }

            return new Proxy(obj);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                // INTERFACE_TRANSACTION is the framework's descriptor query, and answering with
                // DESCRIPTOR lets callers identify the interface.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }

                case TRANSACTION_onResult: {
                    data.enforceInterface(DESCRIPTOR);
                    Bundle result = null;
                    // A leading int flags presence: 0 means the sender passed null and result
                    // stays null, while any other value means a Bundle follows.
                    if (0 != data.readInt()) {
                        result = Bundle.CREATOR.createFromParcel(data);
                    }

                    onResult(result);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onError:{
                    data.enforceInterface(DESCRIPTOR);
                    int errorCode = data.readInt();
                    // Reads must follow the Proxy's write order, int then string, or the parcel is
                    // misread.
                    String errorMessage = data.readString();
                    onError(errorCode,errorMessage);
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes not handled above fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements IMzThirdPartPayResponse{
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onResult(Bundle result) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Writes the 1/0 presence flag that the Stub reads before the Bundle.
                    if (result != null) {
                        data.writeInt(1);
                        result.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    mRemote.transact(Stub.TRANSACTION_onResult, data, reply, 0);
                    // readException rethrows here any exception the remote side reported, and the
                    // finally block recycles both parcels even when transact throws.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(errorCode);
                    data.writeString(errorMessage);
                    mRemote.transact(Stub.TRANSACTION_onError, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    public abstract void onError(int errorCode,String errorMessage) throws RemoteException;

}
