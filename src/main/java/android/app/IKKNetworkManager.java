/*
 * Carries three calls to a network service across Binder, each keyed by an app uid: set a boolean
 * flag, send an int amount, or cancel, with no result returned. Stub.asInterface turns an IBinder
 * into this interface, giving back the service object itself when it lives in this process and a
 * Proxy otherwise. The Proxy writes the interface token and the arguments into a Parcel and
 * transacts with a call code. On the service side, Stub.onTransact checks the token, reads the
 * arguments back in the same order and calls the abstract method. Proxies share one process-wide
 * default implementation that is used when a transaction goes unhandled.
 */
package android.app;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the network service that KKNetworkManager reaches under the name
 * "KKNetworkManager". Every call is two-way.
 */
public interface IKKNetworkManager extends IInterface {

    /**
     * On the wire the flag is an int: the Proxy writes 1 or 0, and the Stub treats any nonzero
     * value as true.
     */
    void setAppNetDisable(int uid, boolean flag) throws RemoteException;

    /**
     * The two ints travel in declaration order, uid then pkAmount. The reply carries only the
     * exception marker.
     */
    void setAppNetSpeed(int uid, int pkAmount) throws RemoteException;

    /**
     * Only the uid is sent. The service gets no other argument to tell which limit is meant.
     */
    void cancleLimiteNetSpeed(int uid) throws RemoteException;

    abstract class Stub extends Binder implements IKKNetworkManager {

        /**
         * The same string is written as the request token, checked by enforceInterface, and used
         * as the key for the local lookup. Changing it on one side alone makes every call fail the
         * token check.
         */
        private static final String DESCRIPTOR = "android.app.IKKNetworkManager";

        /**
         * Codes are positional from FIRST_CALL_TRANSACTION. Both sides must agree on them, so new
         * calls belong at the end.
         */
        static final int TRANSACTION_setAppNetDisable = (IBinder.FIRST_CALL_TRANSACTION + 0);

        static final int TRANSACTION_setAppNetSpeed = (IBinder.FIRST_CALL_TRANSACTION + 1);

        static final int TRANSACTION_cancleLimiteNetSpeed = (IBinder.FIRST_CALL_TRANSACTION + 2);

        public Stub() {
            // Registering this object under DESCRIPTOR is what lets queryLocalInterface find it,
            // so callers in the same process call it directly with no parcels.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the local object when the binder lives in this process, and otherwise a Proxy
         * that marshals each call. A null binder yields null.
         */
        public static IKKNetworkManager asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // Non-null only when obj is a binder in this process that was attached under
            // DESCRIPTOR.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // The instanceof test keeps the cast from failing if a different interface was
            // attached under the same descriptor.
            if (((iin != null) && ((iin instanceof IKKNetworkManager)))) {
                return ((IKKNetworkManager) iin);
            }
            // A new Proxy is built on every call, so two calls with the same binder give two
            // distinct but equivalent proxies.
            return new IKKNetworkManager.Stub.Proxy(obj);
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
                case TRANSACTION_setAppNetDisable:
                    return "setAppNetDisable";
                case TRANSACTION_setAppNetSpeed:
                    return "setAppNetSpeed";
                case TRANSACTION_cancleLimiteNetSpeed:
                    return "cancleLimiteNetSpeed";
                default:
                    return null;
            }
        }

        /**
         * The instance form just delegates, so both forms give the same names for the same codes.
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
                    // The caller of INTERFACE_TRANSACTION sends no token, so this case skips
                    // enforceInterface and replies with the descriptor alone.
                    reply.writeString(descriptor);
                    return true;
                }
                case TRANSACTION_setAppNetDisable: {
                    data.enforceInterface(descriptor);
                    int _arg0;
                    _arg0 = data.readInt();
                    boolean _arg1;
                    // Example: a Proxy call with flag true writes 1, and 0 != 1 gives true here.
                    _arg1 = (0 != data.readInt());
                    this.setAppNetDisable(_arg0, _arg1);
                    // The marker is written only after the method returns. If the method throws,
                    // control leaves before any reply data is written here.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setAppNetSpeed: {
                    data.enforceInterface(descriptor);
                    int _arg0;
                    _arg0 = data.readInt();
                    int _arg1;
                    _arg1 = data.readInt();
                    this.setAppNetSpeed(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_cancleLimiteNetSpeed: {
                    data.enforceInterface(descriptor);
                    int _arg0;
                    _arg0 = data.readInt();
                    this.cancleLimiteNetSpeed(_arg0);
                    reply.writeNoException();
                    return true;
                }
                default: {
                    // Codes not listed above, including unknown ones, go to Binder's own handling,
                    // whose return value reaches the caller's transact.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }


        /**
         * Runs in the client process and forwards each call over the one binder it holds. It keeps
         * no other state.
         */
        private static class Proxy implements IKKNetworkManager {

            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returning the remote binder means a Proxy handed to another call is sent as that
                // same binder, not as a new object.
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void setAppNetDisable(int uid, boolean flag) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(uid);
                    // Booleans cross as ints: true becomes 1 and false becomes 0.
                    _data.writeInt(((flag) ? (1) : (0)));
                    // If transact returns false, the call is replayed on the default implementation
                    // when one is set. Otherwise an exception written by the Stub is rethrown here.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_setAppNetDisable, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().setAppNetDisable(uid, flag);
                        // Returning here still runs the finally block, so both parcels are
                        // recycled on the fallback path too.
                        return;
                    }
                    _reply.readException();
                } finally {
                    // The parcels return to the pool even when transact throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setAppNetSpeed(int uid, int pkAmount) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(uid);
                    _data.writeInt(pkAmount);
                    // A flags value of 0 makes the call two-way, so this line blocks until the
                    // service has replied.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_setAppNetSpeed, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().setAppNetSpeed(uid, pkAmount);
                        return;
                    }
                    // With no result to read, the call ends once the marker is checked.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void cancleLimiteNetSpeed(int uid) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(uid);
                    // Only the token and the uid were written, matching the two reads in the
                    // Stub's case for this code.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_cancleLimiteNetSpeed, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().cancleLimiteNetSpeed(uid);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * A static field, so one default serves every Proxy of this interface in the process.
             * Stub.setDefaultImpl writes it and getDefaultImpl reads it.
             */
            public static IKKNetworkManager sDefaultImpl;
        }

        /**
         * Set-once: returns false and keeps the existing value when one is already set or impl is
         * null.
         */
        public static boolean setDefaultImpl(IKKNetworkManager impl) {
            if (Proxy.sDefaultImpl == null && impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        /**
         * Returns null until setDefaultImpl has succeeded, and the Proxy's fallback tests for null
         * before using it.
         */
        public static IKKNetworkManager getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }

    /**
     * No-op implementation. asBinder returns null, so it has no binder of its own.
     */
    class Default implements IKKNetworkManager {

        /**
         * Each method returns at once, so when this class is the default implementation an
         * unhandled call does nothing and throws nothing.
         */
        @Override
        public void setAppNetDisable(int uid, boolean flag) throws RemoteException {
        }

        @Override
        public void setAppNetSpeed(int uid, int pkAmount) throws RemoteException {
        }

        @Override
        public void cancleLimiteNetSpeed(int uid) throws RemoteException {
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
