/*
 * Defines a one-way binder callback that delivers a captured Bitmap, or null, from one process to
 * another. A Proxy writes a presence flag and then the bitmap, and sends the call with
 * FLAG_ONEWAY. On the receiving side, Stub.onTransact reads the flag and the bitmap back in the
 * same order and calls the subclass's onPictureTaken, without writing any reply. When transact
 * returns false, the call goes instead to a process-wide default implementation, if setDefaultImpl
 * installed one.
 */
package android.app;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder callback for a screen capture. The call is one-way: the caller does not wait and no
 * reply is written.
 */
public interface ISelnolixScreenCaptureCallback extends IInterface {

    /**
     * The bitmap may be null. Its presence is sent as an int flag ahead of any bitmap data.
     */
    void onPictureTaken(Bitmap bitmap) throws RemoteException;

    abstract class Stub extends Binder implements ISelnolixScreenCaptureCallback {

        /**
         * The Proxy writes this string first, enforceInterface checks it, and attachInterface and
         * queryLocalInterface use it as their lookup key.
         */
        private static final String DESCRIPTOR = "android.app.ISelnolixScreenCaptureCallback";

        /**
         * Codes are positional from FIRST_CALL_TRANSACTION. Both sides must agree on them, so new
         * calls belong at the end.
         */
        static final int TRANSACTION_onPictureTaken = (IBinder.FIRST_CALL_TRANSACTION + 0);

        public Stub() {
            // Lets asInterface in the same process return this object directly, through
            // queryLocalInterface, instead of a Proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the local object when the binder lives in this process, and otherwise a Proxy
         * that marshals each call. A null binder yields null.
         */
        public static ISelnolixScreenCaptureCallback asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && ((iin instanceof ISelnolixScreenCaptureCallback)))) {
                return ((ISelnolixScreenCaptureCallback) iin);
            }
            return new ISelnolixScreenCaptureCallback.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Unknown codes map to null.
         */
        public static String getDefaultTransactionName(int transactionCode) {
            switch (transactionCode) {
                case TRANSACTION_onPictureTaken:
                    return "onPictureTaken";
                default:
                    return null;
            }
        }

        public String getTransactionName(int transactionCode) {
            return getDefaultTransactionName(transactionCode);
        }

        /**
         * Each case checks the interface token written by the Proxy, then reads the arguments in
         * the Proxy's write order. Other codes fall through to Binder's default handling.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String descriptor = DESCRIPTOR;
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    // Answers a descriptor query. It skips the token check and replies only with
                    // the string.
                    reply.writeString(descriptor);
                    return true;
                }
                case TRANSACTION_onPictureTaken: {
                    data.enforceInterface(descriptor);
                    Bitmap _arg0;
                    // A flag of 0 gives null. Any other value means Bitmap.CREATOR reads the
                    // bitmap data that follows, so this read must mirror the Proxy's writeInt
                    // followed by writeToParcel.
                    if ((0 != data.readInt())) {
                        _arg0 = Bitmap.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.onPictureTaken(_arg0);
                    // No writeNoException is written here, since a one-way caller passes no reply
                    // parcel and does not wait for one.
                    return true;
                }
                default: {
                    // Binder's handler covers its built-in codes and returns false for codes it
                    // does not recognise.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }


        private static class Proxy implements ISelnolixScreenCaptureCallback {

            /**
             * The call is sent through this binder, and asBinder returns it.
             */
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
            public void onPictureTaken(Bitmap bitmap) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((bitmap != null)) {
                        // The flag 1 goes first, then the bitmap with flags 0. Together they match
                        // the onTransact read that starts with readInt.
                        _data.writeInt(1);
                        bitmap.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // No reply parcel is passed because the call is one-way. If transact returns
                    // false, the call is replayed on the default implementation when one is set.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onPictureTaken, _data, null, FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null) {
                        // The fallback receives the caller's Bitmap reference itself, not a copy
                        // rebuilt from the parcel.
                        getDefaultImpl().onPictureTaken(bitmap);
                        return;
                    }
                } finally {
                    // The parcel returns to the pool even when transact throws.
                    _data.recycle();
                }
            }

            /**
             * This default is separate from the one held by the night display interface, and all
             * proxies of this callback share it.
             */
            public static ISelnolixScreenCaptureCallback sDefaultImpl;
        }

        /**
         * Set-once: returns false and keeps the existing value when one is already set or impl is
         * null.
         */
        public static boolean setDefaultImpl(ISelnolixScreenCaptureCallback impl) {
            // Only the first non-null value is stored. Later calls leave it unchanged and return
            // false.
            if (Proxy.sDefaultImpl == null && impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static ISelnolixScreenCaptureCallback getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }

    /**
     * No-op implementation. asBinder returns null, so it has no binder of its own.
     */
    class Default implements ISelnolixScreenCaptureCallback {

        @Override
        public void onPictureTaken(Bitmap bitmap) throws RemoteException {
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
