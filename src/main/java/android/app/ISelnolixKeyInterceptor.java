/*
 * Carries fourteen calls from clients to a key interceptor service. Through these calls clients
 * register and cancel interceptors, ask whether a key from a given package and class should be
 * intercepted, have keys processed, and switch a common interceptor on or off. Stub.asInterface
 * gives either the local service object or a Proxy. The Proxy writes the token and then each
 * argument in declaration order: strings and ints directly, booleans as 1 or 0, parcelables behind
 * a presence marker, and listeners as binders. Stub.onTransact reads those values back in the same
 * order, calls the abstract method and writes the exception marker and then any result. All
 * Proxies in the process share one default implementation, used when transact returns false.
 */
package android.app;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the key interceptor service. Every call is two-way: the caller waits
 * for the reply, which carries an exception or the result.
 */
public interface ISelnolixKeyInterceptor extends IInterface {

    /**
     * Takes no arguments, so the request holds just the token and the reply just the marker.
     */
    void init() throws RemoteException;

    /**
     * Sent as two strings followed by three ints, with an int result. A null string survives the
     * trip as null.
     */
    int processKey(String packageName, String className, int keyCode, int keyAction, int processType) throws RemoteException;

    /**
     * Uses the same layout as processKey without the final int, so the Stub reads four values, not
     * five.
     */
    int isNeedIntercept(String packageName, String className, int keyCode, int keyAction) throws RemoteException;

    /**
     * Uses the same layout as processKey, with step in the fifth slot.
     */
    int isNeedInterceptInPWM(String packageName, String className, int keyCode, int keyAction, int step) throws RemoteException;

    /**
     * The boolean result crosses as an int, which the Proxy turns back into true when it is
     * nonzero.
     */
    boolean isRegistered(String registerType, String interceptorName, int keyCode) throws RemoteException;

    /**
     * Each parcelable is preceded by a presence int, so either one may be null and will reach the
     * service as null.
     */
    int staticRegister(KeyInterceptor keyInterceptor, StaticRegisterOptions options) throws RemoteException;

    /**
     * The name and key code are sent as a string and an int, and the int result comes back
     * unchanged.
     */
    int cancelStaticRegister(String interceptorName, int keyCode) throws RemoteException;

    /**
     * The only call that mixes all argument kinds in one request: a marked parcelable, two
     * strings, a binder for the listener, and a second marked parcelable.
     */
    int dynamicRegister(KeyInterceptor keyInterceptor, String packageName, String className, ISelnolixKeyInterceptListener listener, DynamicRegisterOptions options) throws RemoteException;

    /**
     * Marshals the same way as cancelStaticRegister but uses its own transaction code, so the two
     * calls stay separate on the service side.
     */
    int cancelDynamicRegister(String interceptorName, int keyCode) throws RemoteException;

    /**
     * Sends two strings and the int registerType, and returns an int.
     */
    int registerStaticKeyInterceptor(String interceptorName, String packageName, int registerType) throws RemoteException;

    /**
     * Takes two strings and no key code, unlike cancelStaticRegister.
     */
    int cancelStaticKeyInterceptor(String interceptorName, String packageName) throws RemoteException;

    /**
     * The listener is sent as a binder. The two trailing ints travel as plain ints, in the order
     * interceptWhileNoRunning then doWhileNoRunning.
     */
    int registerDynamicKeyInterceptor(String interceptorName, String packageName, String className, ISelnolixKeyInterceptListener listener, int interceptWhileNoRunning, int doWhileNoRunning) throws RemoteException;

    /**
     * Sends three strings and returns an int.
     */
    int cancelDynamicKeyInterceptor(String interceptorName, String packageName, String className) throws RemoteException;

    /**
     * The flag is sent as 1 or 0, and only the exception marker comes back.
     */
    void setCommonInterceptor(boolean enable) throws RemoteException;

    abstract class Stub extends Binder implements ISelnolixKeyInterceptor {

        /**
         * Written as the token by every Proxy method and checked by every Stub case except
         * INTERFACE_TRANSACTION. It is also the key for the local lookup.
         */
        private static final String DESCRIPTOR = "android.app.ISelnolixKeyInterceptor";

        /**
         * Codes are positional from FIRST_CALL_TRANSACTION. Both sides must agree on them, so new
         * calls belong at the end.
         */
        static final int TRANSACTION_init = (IBinder.FIRST_CALL_TRANSACTION + 0);

        static final int TRANSACTION_processKey = (IBinder.FIRST_CALL_TRANSACTION + 1);

        static final int TRANSACTION_isNeedIntercept = (IBinder.FIRST_CALL_TRANSACTION + 2);

        static final int TRANSACTION_isNeedInterceptInPWM = (IBinder.FIRST_CALL_TRANSACTION + 3);

        static final int TRANSACTION_isRegistered = (IBinder.FIRST_CALL_TRANSACTION + 4);

        static final int TRANSACTION_staticRegister = (IBinder.FIRST_CALL_TRANSACTION + 5);

        static final int TRANSACTION_cancelStaticRegister = (IBinder.FIRST_CALL_TRANSACTION + 6);

        static final int TRANSACTION_dynamicRegister = (IBinder.FIRST_CALL_TRANSACTION + 7);

        static final int TRANSACTION_cancelDynamicRegister = (IBinder.FIRST_CALL_TRANSACTION + 8);

        static final int TRANSACTION_registerStaticKeyInterceptor = (IBinder.FIRST_CALL_TRANSACTION + 9);

        static final int TRANSACTION_cancelStaticKeyInterceptor = (IBinder.FIRST_CALL_TRANSACTION + 10);

        static final int TRANSACTION_registerDynamicKeyInterceptor = (IBinder.FIRST_CALL_TRANSACTION + 11);

        static final int TRANSACTION_cancelDynamicKeyInterceptor = (IBinder.FIRST_CALL_TRANSACTION + 12);

        /**
         * Last code, FIRST_CALL_TRANSACTION + 13. A new call added after it would take + 14 and
         * leave every existing code unchanged.
         */
        static final int TRANSACTION_setCommonInterceptor = (IBinder.FIRST_CALL_TRANSACTION + 13);

        public Stub() {
            // Registering here is what lets asInterface return this object itself to callers in
            // the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the local object when the binder lives in this process, and otherwise a Proxy
         * that marshals each call. A null binder yields null.
         */
        public static ISelnolixKeyInterceptor asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // Returns this process's Stub when the binder is local and null for a remote binder.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && ((iin instanceof ISelnolixKeyInterceptor)))) {
                return ((ISelnolixKeyInterceptor) iin);
            }
            // Each call builds a fresh Proxy. Nothing is cached, so any state a Proxy has lives
            // only in its binder.
            return new ISelnolixKeyInterceptor.Stub.Proxy(obj);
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
                case TRANSACTION_init:
                    return "init";
                case TRANSACTION_processKey:
                    return "processKey";
                case TRANSACTION_isNeedIntercept:
                    return "isNeedIntercept";
                case TRANSACTION_isNeedInterceptInPWM:
                    return "isNeedInterceptInPWM";
                case TRANSACTION_isRegistered:
                    return "isRegistered";
                case TRANSACTION_staticRegister:
                    return "staticRegister";
                case TRANSACTION_cancelStaticRegister:
                    return "cancelStaticRegister";
                case TRANSACTION_dynamicRegister:
                    return "dynamicRegister";
                case TRANSACTION_cancelDynamicRegister:
                    return "cancelDynamicRegister";
                case TRANSACTION_registerStaticKeyInterceptor:
                    return "registerStaticKeyInterceptor";
                case TRANSACTION_cancelStaticKeyInterceptor:
                    return "cancelStaticKeyInterceptor";
                case TRANSACTION_registerDynamicKeyInterceptor:
                    return "registerDynamicKeyInterceptor";
                case TRANSACTION_cancelDynamicKeyInterceptor:
                    return "cancelDynamicKeyInterceptor";
                case TRANSACTION_setCommonInterceptor:
                    return "setCommonInterceptor";
                default:
                    return null;
            }
        }

        /**
         * Same mapping as the static method: null for codes outside the fourteen listed.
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
                    // Answered without enforceInterface because the caller sends no token for this
                    // code.
                    reply.writeString(descriptor);
                    return true;
                }
                case TRANSACTION_init: {
                    data.enforceInterface(descriptor);
                    // The service method runs before the marker is written. If it throws, control
                    // leaves before any marker is written here.
                    this.init();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_processKey: {
                    data.enforceInterface(descriptor);
                    String _arg0;
                    // Strings are read in write order, packageName then className. A null written
                    // by the Proxy reads back as null.
                    _arg0 = data.readString();
                    String _arg1;
                    _arg1 = data.readString();
                    int _arg2;
                    _arg2 = data.readInt();
                    int _arg3;
                    _arg3 = data.readInt();
                    int _arg4;
                    _arg4 = data.readInt();
                    // Five values are consumed, matching the five written by Proxy.processKey. Any
                    // mismatch in count or order shifts every later read.
                    int _result = this.processKey(_arg0, _arg1, _arg2, _arg3, _arg4);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_isNeedIntercept: {
                    data.enforceInterface(descriptor);
                    String _arg0;
                    _arg0 = data.readString();
                    String _arg1;
                    _arg1 = data.readString();
                    int _arg2;
                    _arg2 = data.readInt();
                    int _arg3;
                    _arg3 = data.readInt();
                    // Same layout as processKey without processType, so only four reads happen
                    // before the call.
                    int _result = this.isNeedIntercept(_arg0, _arg1, _arg2, _arg3);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_isNeedInterceptInPWM: {
                    data.enforceInterface(descriptor);
                    String _arg0;
                    _arg0 = data.readString();
                    String _arg1;
                    _arg1 = data.readString();
                    int _arg2;
                    _arg2 = data.readInt();
                    int _arg3;
                    _arg3 = data.readInt();
                    int _arg4;
                    _arg4 = data.readInt();
                    // The fifth int read becomes step, in the same slot as processType in
                    // processKey.
                    int _result = this.isNeedInterceptInPWM(_arg0, _arg1, _arg2, _arg3, _arg4);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_isRegistered: {
                    data.enforceInterface(descriptor);
                    String _arg0;
                    _arg0 = data.readString();
                    String _arg1;
                    _arg1 = data.readString();
                    int _arg2;
                    _arg2 = data.readInt();
                    boolean _result = this.isRegistered(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    // Booleans leave as ints: true becomes 1 and false becomes 0, matching the
                    // nonzero test in Proxy.isRegistered.
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_staticRegister: {
                    data.enforceInterface(descriptor);
                    KeyInterceptor _arg0;
                    // A 0 marker means the caller passed null and no fields follow. A nonzero
                    // marker means the parcelable's fields come next.
                    if ((0 != data.readInt())) {
                        // CREATOR must read exactly the fields that writeToParcel wrote. If it
                        // reads fewer or more, the options marker that follows is read from the
                        // wrong place.
                        _arg0 = KeyInterceptor.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    StaticRegisterOptions _arg1;
                    // Checked only after the first parcelable has been fully read, because the
                    // marker sits right after that parcelable's fields.
                    if ((0 != data.readInt())) {
                        _arg1 = StaticRegisterOptions.CREATOR.createFromParcel(data);
                    } else {
                        _arg1 = null;
                    }
                    // Either argument may be null here, so the service method has to accept a null
                    // interceptor and null options.
                    int _result = this.staticRegister(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_cancelStaticRegister: {
                    data.enforceInterface(descriptor);
                    String _arg0;
                    _arg0 = data.readString();
                    int _arg1;
                    _arg1 = data.readInt();
                    // Reads one string and one int, matching Proxy.cancelStaticRegister.
                    int _result = this.cancelStaticRegister(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_dynamicRegister: {
                    data.enforceInterface(descriptor);
                    KeyInterceptor _arg0;
                    // Same presence-marker scheme as staticRegister, applied to the first argument
                    // only.
                    if ((0 != data.readInt())) {
                        _arg0 = KeyInterceptor.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    String _arg1;
                    _arg1 = data.readString();
                    String _arg2;
                    _arg2 = data.readString();
                    ISelnolixKeyInterceptListener _arg3;
                    // A null binder becomes a null listener. A binder from this process yields its
                    // own Stub, and any other binder yields a listener Proxy, so the service's
                    // onIntercept calls go back across Binder to the registrant.
                    _arg3 = ISelnolixKeyInterceptListener.Stub.asInterface(data.readStrongBinder());
                    DynamicRegisterOptions _arg4;
                    // The options marker comes last, after the listener binder.
                    if ((0 != data.readInt())) {
                        _arg4 = DynamicRegisterOptions.CREATOR.createFromParcel(data);
                    } else {
                        _arg4 = null;
                    }
                    // Arguments reach the service in declaration order: interceptor, package,
                    // class, listener, options.
                    int _result = this.dynamicRegister(_arg0, _arg1, _arg2, _arg3, _arg4);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_cancelDynamicRegister: {
                    data.enforceInterface(descriptor);
                    String _arg0;
                    _arg0 = data.readString();
                    int _arg1;
                    _arg1 = data.readInt();
                    // Has the same layout as cancelStaticRegister but runs under its own code, so
                    // the service can handle the two cancellations differently.
                    int _result = this.cancelDynamicRegister(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_registerStaticKeyInterceptor: {
                    data.enforceInterface(descriptor);
                    String _arg0;
                    _arg0 = data.readString();
                    String _arg1;
                    _arg1 = data.readString();
                    int _arg2;
                    _arg2 = data.readInt();
                    // Reads two strings and then the int registerType.
                    int _result = this.registerStaticKeyInterceptor(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_cancelStaticKeyInterceptor: {
                    data.enforceInterface(descriptor);
                    String _arg0;
                    _arg0 = data.readString();
                    String _arg1;
                    _arg1 = data.readString();
                    // Reads two strings, with no key code.
                    int _result = this.cancelStaticKeyInterceptor(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_registerDynamicKeyInterceptor: {
                    data.enforceInterface(descriptor);
                    String _arg0;
                    _arg0 = data.readString();
                    String _arg1;
                    _arg1 = data.readString();
                    String _arg2;
                    _arg2 = data.readString();
                    ISelnolixKeyInterceptListener _arg3;
                    // Unwrapped the same way as the listener in dynamicRegister. Here it is the
                    // fourth value read, after three strings.
                    _arg3 = ISelnolixKeyInterceptListener.Stub.asInterface(data.readStrongBinder());
                    int _arg4;
                    _arg4 = data.readInt();
                    int _arg5;
                    _arg5 = data.readInt();
                    // The two trailing ints are passed in the order the Proxy wrote them.
                    int _result = this.registerDynamicKeyInterceptor(_arg0, _arg1, _arg2, _arg3, _arg4, _arg5);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_cancelDynamicKeyInterceptor: {
                    data.enforceInterface(descriptor);
                    String _arg0;
                    _arg0 = data.readString();
                    String _arg1;
                    _arg1 = data.readString();
                    String _arg2;
                    _arg2 = data.readString();
                    // Reads three strings, in the order interceptor name, package, class.
                    int _result = this.cancelDynamicKeyInterceptor(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_setCommonInterceptor: {
                    data.enforceInterface(descriptor);
                    boolean _arg0;
                    // Any nonzero int becomes true.
                    _arg0 = (0 != data.readInt());
                    this.setCommonInterceptor(_arg0);
                    // Only the marker goes into the reply, because the method returns nothing.
                    reply.writeNoException();
                    return true;
                }
                default: {
                    // Unlisted codes are left to Binder, which reports whether it handled them.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }


        /**
         * Client-side object used when the service lives in another process. Every method follows
         * the same steps: token, arguments, two-way transact, fallback check, readException, then
         * the result.
         */
        private static class Proxy implements ISelnolixKeyInterceptor {

            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                // A Proxy passed as an argument elsewhere is sent as this same remote binder.
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                // Matches the token every method here writes.
                return DESCRIPTOR;
            }

            @Override
            public void init() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // If transact returns false, the call is replayed on the default implementation
                    // when one is set. Otherwise an exception written by the Stub is rethrown here.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_init, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().init();
                        return;
                    }
                    // Rethrows an exception the Stub recorded in the reply. Otherwise the call has
                    // succeeded and returns nothing.
                    _reply.readException();
                } finally {
                    // The parcels return to the pool even when transact throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int processKey(String packageName, String className, int keyCode, int keyAction, int processType) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Strings are written in declaration order, and the Stub reads them in the
                    // same order.
                    _data.writeString(packageName);
                    _data.writeString(className);
                    _data.writeInt(keyCode);
                    _data.writeInt(keyAction);
                    _data.writeInt(processType);
                    // Flags of 0 make the call two-way. The thread waits here until the service
                    // has written the marker and the result.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_processKey, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().processKey(packageName, className, keyCode, keyAction, processType);
                    }
                    _reply.readException();
                    // Read only after readException, because the Stub wrote the marker first.
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                // Returned after finally, since the int was copied out before the reply was
                // recycled.
                return _result;
            }

            @Override
            public int isNeedIntercept(String packageName, String className, int keyCode, int keyAction) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    _data.writeString(className);
                    _data.writeInt(keyCode);
                    _data.writeInt(keyAction);
                    // Four values follow the token, as the Stub's case for this code expects.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_isNeedIntercept, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().isNeedIntercept(packageName, className, keyCode, keyAction);
                    }
                    _reply.readException();
                    // The int result is returned unchanged, with no check of its range.
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int isNeedInterceptInPWM(String packageName, String className, int keyCode, int keyAction, int step) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    _data.writeString(className);
                    _data.writeInt(keyCode);
                    _data.writeInt(keyAction);
                    _data.writeInt(step);
                    // Sends five values, with step in the last slot.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_isNeedInterceptInPWM, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().isNeedInterceptInPWM(packageName, className, keyCode, keyAction, step);
                    }
                    _reply.readException();
                    // Read after the exception marker, the same way as processKey.
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean isRegistered(String registerType, String interceptorName, int keyCode) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(registerType);
                    _data.writeString(interceptorName);
                    _data.writeInt(keyCode);
                    // Three values are sent: two strings and the key code.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_isRegistered, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().isRegistered(registerType, interceptorName, keyCode);
                    }
                    _reply.readException();
                    // Example: a reply int of 1 gives true and 0 gives false. Any other nonzero
                    // value also gives true.
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int staticRegister(KeyInterceptor keyInterceptor, StaticRegisterOptions options) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Example: a null keyInterceptor writes only 0 and no fields, and the Stub
                    // then passes null to the service.
                    if ((keyInterceptor != null)) {
                        _data.writeInt(1);
                        // The object writes its own fields right after the marker, and its CREATOR
                        // on the service side must read them in the same order.
                        keyInterceptor.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Written after the interceptor's fields, which is the order the Stub expects.
                    if ((options != null)) {
                        _data.writeInt(1);
                        options.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    boolean _status = mRemote.transact(Stub.TRANSACTION_staticRegister, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        // The fallback gets the caller's own objects, not the marshalled data.
                        return getDefaultImpl().staticRegister(keyInterceptor, options);
                    }
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int cancelStaticRegister(String interceptorName, int keyCode) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(interceptorName);
                    _data.writeInt(keyCode);
                    // Two values are sent: the name and the key code.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_cancelStaticRegister, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().cancelStaticRegister(interceptorName, keyCode);
                    }
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int dynamicRegister(KeyInterceptor keyInterceptor, String packageName, String className, ISelnolixKeyInterceptListener listener, DynamicRegisterOptions options) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The first argument uses the same presence scheme as in staticRegister.
                    if ((keyInterceptor != null)) {
                        _data.writeInt(1);
                        keyInterceptor.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeString(packageName);
                    _data.writeString(className);
                    // A null listener becomes a null binder. A local listener Stub is sent as
                    // itself and a listener Proxy as its remote binder, so the service can call
                    // back either one.
                    _data.writeStrongBinder(((((listener != null))) ? (listener.asBinder()) : (null)));
                    // The options marker is placed after the binder, which is the order the Stub's
                    // case reads.
                    if ((options != null)) {
                        _data.writeInt(1);
                        options.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // The call blocks until the service returns. Any call the service makes back
                    // on the listener meanwhile arrives at the listener's Stub.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_dynamicRegister, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        // The listener object itself is passed to the default implementation, so
                        // no binder is involved on this path.
                        return getDefaultImpl().dynamicRegister(keyInterceptor, packageName, className, listener, options);
                    }
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int cancelDynamicRegister(String interceptorName, int keyCode) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(interceptorName);
                    _data.writeInt(keyCode);
                    // Sent as a string and an int, the same as cancelStaticRegister, but under its
                    // own code.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_cancelDynamicRegister, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().cancelDynamicRegister(interceptorName, keyCode);
                    }
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int registerStaticKeyInterceptor(String interceptorName, String packageName, int registerType) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(interceptorName);
                    _data.writeString(packageName);
                    _data.writeInt(registerType);
                    // The token, two strings and one int go out under
                    // registerStaticKeyInterceptor's code.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_registerStaticKeyInterceptor, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().registerStaticKeyInterceptor(interceptorName, packageName, registerType);
                    }
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int cancelStaticKeyInterceptor(String interceptorName, String packageName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(interceptorName);
                    _data.writeString(packageName);
                    // Two strings go out and an int result comes back.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_cancelStaticKeyInterceptor, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().cancelStaticKeyInterceptor(interceptorName, packageName);
                    }
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int registerDynamicKeyInterceptor(String interceptorName, String packageName, String className, ISelnolixKeyInterceptListener listener, int interceptWhileNoRunning, int doWhileNoRunning) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(interceptorName);
                    _data.writeString(packageName);
                    _data.writeString(className);
                    // The listener is sent as a binder, in the same way as in dynamicRegister.
                    _data.writeStrongBinder(((((listener != null))) ? (listener.asBinder()) : (null)));
                    _data.writeInt(interceptWhileNoRunning);
                    _data.writeInt(doWhileNoRunning);
                    // The two trailing ints were written after the binder, in the order the Stub
                    // reads them.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_registerDynamicKeyInterceptor, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().registerDynamicKeyInterceptor(interceptorName, packageName, className, listener, interceptWhileNoRunning, doWhileNoRunning);
                    }
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int cancelDynamicKeyInterceptor(String interceptorName, String packageName, String className) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(interceptorName);
                    _data.writeString(packageName);
                    _data.writeString(className);
                    // Three strings go out, in declaration order.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_cancelDynamicKeyInterceptor, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().cancelDynamicKeyInterceptor(interceptorName, packageName, className);
                    }
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void setCommonInterceptor(boolean enable) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Example: enable false is written as 0, and the Stub reads 0 != 0 as false.
                    _data.writeInt(((enable) ? (1) : (0)));
                    // A two-way call, so this line returns only after the service has handled the
                    // flag.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_setCommonInterceptor, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().setCommonInterceptor(enable);
                        return;
                    }
                    // No result follows the marker, so the method ends once this check passes.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * One instance shared by every Proxy of this interface in the process. It is read by
             * getDefaultImpl and set once by setDefaultImpl.
             */
            public static ISelnolixKeyInterceptor sDefaultImpl;
        }

        /**
         * Set-once: returns false and keeps the existing value when one is already set or impl is
         * null.
         */
        public static boolean setDefaultImpl(ISelnolixKeyInterceptor impl) {
            // Passing null never clears the default, and once a value is stored later calls cannot
            // replace it.
            if (Proxy.sDefaultImpl == null && impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        /**
         * Returns null until setDefaultImpl has succeeded, and each Proxy method tests for that
         * null.
         */
        public static ISelnolixKeyInterceptor getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }

    /**
     * No-op implementation. asBinder returns null, so it has no binder of its own.
     */
    class Default implements ISelnolixKeyInterceptor {

        @Override
        public void init() throws RemoteException {
        }

        @Override
        public int processKey(String packageName, String className, int keyCode, int keyAction, int processType) throws RemoteException {
            // The int-returning methods all give 0, so an unhandled call through a Proxy set to
            // this class returns 0.
            return 0;
        }

        @Override
        public int isNeedIntercept(String packageName, String className, int keyCode, int keyAction) throws RemoteException {
            return 0;
        }

        @Override
        public int isNeedInterceptInPWM(String packageName, String className, int keyCode, int keyAction, int step) throws RemoteException {
            return 0;
        }

        @Override
        public boolean isRegistered(String registerType, String interceptorName, int keyCode) throws RemoteException {
            // The only boolean result, and it is always false.
            return false;
        }

        @Override
        public int staticRegister(KeyInterceptor keyInterceptor, StaticRegisterOptions options) throws RemoteException {
            // Ignores both arguments, including null ones, and returns 0.
            return 0;
        }

        @Override
        public int cancelStaticRegister(String interceptorName, int keyCode) throws RemoteException {
            return 0;
        }

        @Override
        public int dynamicRegister(KeyInterceptor keyInterceptor, String packageName, String className, ISelnolixKeyInterceptListener listener, DynamicRegisterOptions options) throws RemoteException {
            return 0;
        }

        @Override
        public int cancelDynamicRegister(String interceptorName, int keyCode) throws RemoteException {
            return 0;
        }

        @Override
        public int registerStaticKeyInterceptor(String interceptorName, String packageName, int registerType) throws RemoteException {
            return 0;
        }

        @Override
        public int cancelStaticKeyInterceptor(String interceptorName, String packageName) throws RemoteException {
            return 0;
        }

        @Override
        public int registerDynamicKeyInterceptor(String interceptorName, String packageName, String className, ISelnolixKeyInterceptListener listener, int interceptWhileNoRunning, int doWhileNoRunning) throws RemoteException {
            return 0;
        }

        @Override
        public int cancelDynamicKeyInterceptor(String interceptorName, String packageName, String className) throws RemoteException {
            return 0;
        }

        @Override
        public void setCommonInterceptor(boolean enable) throws RemoteException {
        }

        @Override
        public IBinder asBinder() {
            // With no binder of its own, this object can serve as the default implementation but
            // cannot be passed to another process.
            return null;
        }
    }
}
