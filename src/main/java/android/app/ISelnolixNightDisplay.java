/*
 * Defines the binder contract for a night display service and the two ends that carry it across
 * processes. A caller gets an interface from Stub.asInterface, which in another process is a
 * Proxy. The Proxy writes the interface token and any argument into a Parcel and calls transact
 * with a fixed code. On the service side, Stub.onTransact matches that code, checks the token,
 * reads the arguments in the same order, runs the subclass's method and writes a no-exception
 * reply. When transact reports that the code was not handled, the Proxy replays the call on a
 * process-wide default implementation, if setDefaultImpl installed one.
 */
package android.app;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the night display service that SelnolixNightDisplayManager calls. Every
 * call is two-way.
 */
public interface ISelnolixNightDisplay extends IInterface {

    void turnOn() throws RemoteException;

    /**
     * The boolean crosses the binder as an int, 1 or 0, and is decoded on the Stub side by a
     * nonzero test.
     */
    void turnOff(boolean temporary) throws RemoteException;

    void checkNightDisplaySettings() throws RemoteException;

    /**
     * The int is passed through unchanged: the Proxy writes it with writeInt and onTransact reads
     * it back with readInt.
     */
    void setColorTransform(int color) throws RemoteException;

    void reset() throws RemoteException;

    abstract class Stub extends Binder implements ISelnolixNightDisplay {

        /**
         * This string serves three roles: the Proxy writes it first as the token, enforceInterface
         * checks it, and it is the key used by attachInterface and queryLocalInterface. Both ends
         * must use the same string.
         */
        private static final String DESCRIPTOR = "android.app.ISelnolixNightDisplay";

        /**
         * Codes are positional from FIRST_CALL_TRANSACTION. Both sides must agree on them, so new
         * calls belong at the end.
         */
        static final int TRANSACTION_turnOn = (IBinder.FIRST_CALL_TRANSACTION + 0);

        static final int TRANSACTION_turnOff = (IBinder.FIRST_CALL_TRANSACTION + 1);

        static final int TRANSACTION_checkNightDisplaySettings = (IBinder.FIRST_CALL_TRANSACTION + 2);

        static final int TRANSACTION_setColorTransform = (IBinder.FIRST_CALL_TRANSACTION + 3);

        static final int TRANSACTION_reset = (IBinder.FIRST_CALL_TRANSACTION + 4);

        public Stub() {
            // Registers this object under DESCRIPTOR, so that asInterface in the same process
            // finds it through queryLocalInterface and calls it directly, without parceling.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the local object when the binder lives in this process, and otherwise a Proxy
         * that marshals each call. A null binder yields null.
         */
        public static ISelnolixNightDisplay asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // The instanceof test keeps the cast from failing if some other object is registered
            // locally under the same descriptor.
            if (((iin != null) && ((iin instanceof ISelnolixNightDisplay)))) {
                return ((ISelnolixNightDisplay) iin);
            }
            return new ISelnolixNightDisplay.Stub.Proxy(obj);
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
                case TRANSACTION_turnOn:
                    return "turnOn";
                case TRANSACTION_turnOff:
                    return "turnOff";
                case TRANSACTION_checkNightDisplaySettings:
                    return "checkNightDisplaySettings";
                case TRANSACTION_setColorTransform:
                    return "setColorTransform";
                case TRANSACTION_reset:
                    return "reset";
                default:
                    return null;
            }
        }

        /**
         * The instance form delegates to the static table, so both give the same names, for
         * example "turnOff" for FIRST_CALL_TRANSACTION + 1.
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
                // This code answers a descriptor query. It skips the token check, and the reply
                // holds only the descriptor string, with no exception marker.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(descriptor);
                    return true;
                }
                case TRANSACTION_turnOn: {
                    data.enforceInterface(descriptor);
                    this.turnOn();
                    // The marker is written only after the method returns normally, so its
                    // presence tells the Proxy's readException that no error was raised.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_turnOff: {
                    data.enforceInterface(descriptor);
                    boolean _arg0;
                    // Any nonzero int reads as true, so the Proxy's 1 becomes true and its 0
                    // becomes false.
                    _arg0 = (0 != data.readInt());
                    this.turnOff(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_checkNightDisplaySettings: {
                    data.enforceInterface(descriptor);
                    this.checkNightDisplaySettings();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setColorTransform: {
                    data.enforceInterface(descriptor);
                    int _arg0;
                    _arg0 = data.readInt();
                    this.setColorTransform(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_reset: {
                    data.enforceInterface(descriptor);
                    this.reset();
                    reply.writeNoException();
                    return true;
                }
                default: {
                    // Binder's own handler covers its built-in codes and returns false for unknown
                    // ones. That false return is what triggers the default-implementation fallback
                    // in the Proxy.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }


        private static class Proxy implements ISelnolixNightDisplay {

            /**
             * Every call goes through this remote binder. asBinder returns it, so the proxy shares
             * the remote object's binder identity.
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
            public void turnOn() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // If transact returns false, the call is replayed on the default implementation
                    // when one is set. Otherwise an exception written by the Stub is rethrown here.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_turnOn, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().turnOn();
                        return;
                    }
                    // Reads the marker that onTransact wrote and rethrows any exception the
                    // service side reported. There is no result to read afterwards, because every
                    // method returns void.
                    _reply.readException();
                } finally {
                    // The parcels return to the pool even when transact throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void turnOff(boolean temporary) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Encodes the flag as 1 or 0; onTransact turns any nonzero value back into
                    // true.
                    _data.writeInt(((temporary) ? (1) : (0)));
                    boolean _status = mRemote.transact(Stub.TRANSACTION_turnOff, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        // The fallback gets the same argument the caller passed. No parceling is
                        // involved on this path.
                        getDefaultImpl().turnOff(temporary);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void checkNightDisplaySettings() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_checkNightDisplaySettings, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().checkNightDisplaySettings();
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setColorTransform(int color) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Written right after the token, which is the exact position where onTransact
                    // reads its single int.
                    _data.writeInt(color);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_setColorTransform, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().setColorTransform(color);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void reset() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_reset, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().reset();
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * This field is shared by every Proxy of this interface in the process. It is written
             * only through setDefaultImpl and read only through getDefaultImpl.
             */
            public static ISelnolixNightDisplay sDefaultImpl;
        }

        /**
         * Set-once: returns false and keeps the existing value when one is already set or impl is
         * null.
         */
        public static boolean setDefaultImpl(ISelnolixNightDisplay impl) {
            // The first non-null value wins. Later calls, including calls that try to replace it,
            // have no effect and return false.
            if (Proxy.sDefaultImpl == null && impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        /**
         * Returns null until setDefaultImpl succeeds. While it is null, the Proxy methods skip the
         * fallback and go straight to readException.
         */
        public static ISelnolixNightDisplay getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }

    /**
     * No-op implementation. asBinder returns null, so it has no binder of its own.
     */
    class Default implements ISelnolixNightDisplay {

        /**
         * If an instance of this class is installed with setDefaultImpl, any call whose transact
         * returns false becomes a silent no-op.
         */
        @Override
        public void turnOn() throws RemoteException {
        }

        @Override
        public void turnOff(boolean temporary) throws RemoteException {
        }

        @Override
        public void checkNightDisplaySettings() throws RemoteException {
        }

        @Override
        public void setColorTransform(int color) throws RemoteException {
        }

        @Override
        public void reset() throws RemoteException {
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
