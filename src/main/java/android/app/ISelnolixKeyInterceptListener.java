/*
 * Carries one call, onIntercept, from the key interceptor service to a registered listener, which
 * answers with an int. A listener process subclasses Stub and hands its binder to the service. The
 * service wraps that binder with asInterface: in another process it gets a Proxy that writes the
 * token and two ints, transacts, and reads back the exception marker and then the result. A
 * process-wide default implementation answers in place of the remote when transact returns false.
 */
package android.app;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder callback of a dynamic registrant, asked by the key interceptor service whether it
 * takes a key. The call is two-way: 0 forwards the key, 1 consumes it.
 */
public interface ISelnolixKeyInterceptListener extends IInterface {

    /**
     * The result is passed through unchanged: the Stub writes it after the marker and the Proxy
     * reads it back in the same order.
     */
    int onIntercept(int keyCode, int keyAction) throws RemoteException;

    abstract class Stub extends Binder implements ISelnolixKeyInterceptListener {

        /**
         * Used both as the request token and as the key for finding a local object. Both sides
         * must use the same value.
         */
        private static final String DESCRIPTOR = "android.app.ISelnolixKeyInterceptListener";

        /**
         * Codes are positional from FIRST_CALL_TRANSACTION. Both sides must agree on them, so new
         * calls belong at the end.
         */
        static final int TRANSACTION_onIntercept = (IBinder.FIRST_CALL_TRANSACTION + 0);

        public Stub() {
            // After this call, queryLocalInterface on this binder returns this object, so callers
            // in the same process skip marshalling.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the local object when the binder lives in this process, and otherwise a Proxy
         * that marshals each call. A null binder yields null.
         */
        public static ISelnolixKeyInterceptListener asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // A binder from another process returns null here, which leads to the Proxy branch.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && ((iin instanceof ISelnolixKeyInterceptListener)))) {
                return ((ISelnolixKeyInterceptListener) iin);
            }
            return new ISelnolixKeyInterceptListener.Stub.Proxy(obj);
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
                case TRANSACTION_onIntercept:
                    return "onIntercept";
                default:
                    return null;
            }
        }

        /**
         * Delegates to the static table, so unknown codes give null here too.
         */
        public String getTransactionName(int transactionCode) {
            return getDefaultTransactionName(transactionCode);
        }

        /**
         * Each case checks the interface token written by the Proxy, then reads the arguments in
         * the Proxy's write order. A reply starts with the no-exception marker, then the result.
         * Other codes fall through to Binder's default handling.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String descriptor = DESCRIPTOR;
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    // No token check: this request carries none, and the reply is the descriptor
                    // alone.
                    reply.writeString(descriptor);
                    return true;
                }
                case TRANSACTION_onIntercept: {
                    data.enforceInterface(descriptor);
                    int _arg0;
                    _arg0 = data.readInt();
                    int _arg1;
                    _arg1 = data.readInt();
                    // The two ints are read in the order the Proxy wrote them, keyCode then
                    // keyAction. Swapping them would pass a key action as the key code.
                    int _result = this.onIntercept(_arg0, _arg1);
                    reply.writeNoException();
                    // Written after the marker because the Proxy reads the marker first and then
                    // the int.
                    reply.writeInt(_result);
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }


        /**
         * Client-side object built by asInterface for a binder in another process. It holds only
         * that binder.
         */
        private static class Proxy implements ISelnolixKeyInterceptListener {

            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Passing this Proxy on to another call sends the original remote binder.
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public int onIntercept(int keyCode, int keyAction) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(keyCode);
                    _data.writeInt(keyAction);
                    // If transact returns false, the call is replayed on the default implementation
                    // when one is set. Otherwise an exception written by the Stub is rethrown here.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onIntercept, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        // The default implementation's answer is returned directly and the reply
                        // parcel is never read. The finally block still recycles both parcels.
                        return getDefaultImpl().onIntercept(keyCode, keyAction);
                    }
                    _reply.readException();
                    // Reached only after readException returns normally. If the reply held an
                    // exception, the method leaves by throwing and _result is never read.
                    _result = _reply.readInt();
                } finally {
                    // The parcels return to the pool even when transact throws.
                    _reply.recycle();
                    _data.recycle();
                }
                // Returned after the parcels are recycled, since _result is a plain int copied out
                // of the reply.
                return _result;
            }

            /**
             * Shared by every Proxy of this interface in the process. Stub.setDefaultImpl sets it
             * once.
             */
            public static ISelnolixKeyInterceptListener sDefaultImpl;
        }

        /**
         * Set-once: returns false and keeps the existing value when one is already set or impl is
         * null.
         */
        public static boolean setDefaultImpl(ISelnolixKeyInterceptListener impl) {
            // Example: a first call with a listener sets it and returns true; a second call with
            // another listener returns false, and the first one stays.
            if (Proxy.sDefaultImpl == null && impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static ISelnolixKeyInterceptListener getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }

    /**
     * No-op implementation. asBinder returns null, so it has no binder of its own.
     */
    class Default implements ISelnolixKeyInterceptListener {

        @Override
        public int onIntercept(int keyCode, int keyAction) throws RemoteException {
            // Gives 0 for every key, so when this class is set as the default implementation an
            // unhandled call lets the key through.
            return 0;
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
