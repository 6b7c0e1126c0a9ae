/*
 * Defines a one-way binder interface that sends lifecycle and error information to a listener in
 * another process, each call carrying five strings and one int. Stub checks the interface token in
 * onTransact, unpacks the arguments and calls the matching method on its subclass. Proxy, handed
 * out by asInterface for remote binders, writes the arguments in the same order and sends them
 * with FLAG_ONEWAY. When a transaction is not handled and a default implementation was registered
 * through setDefaultImpl, the Proxy passes the call to it instead. Default accepts both calls and
 * does nothing.
 */
package android.app;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ISelnolixSysteminfoListener extends IInterface {

    void sendLifeCycleInfo(String activityName,String packageName,String versionName,
                           int versionCode,String activityState,String time) throws RemoteException;

    void sendErrorInfo(String errorType,String errorMsg,String errorDate,int appVersionCode,String appVersionName,String packageName) throws RemoteException;


    abstract class Stub extends Binder implements ISelnolixSysteminfoListener {

        /**
         * Proxy writes this token and enforceInterface checks it, so a sender using another
         * descriptor is rejected.
         */
        private static final String DESCRIPTOR = "android.app.ISelnolixSysteminfoListener";

        /**
         * Consecutive codes from FIRST_CALL_TRANSACTION; Stub and Proxy must agree on them.
         */
        static final int TRANSACTION_sendLifeCycleInfo = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_sendErrorInfo = (IBinder.FIRST_CALL_TRANSACTION + 1);

        /**
         * Attaching under DESCRIPTOR lets asInterface return this object itself to callers in the
         * same process.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null gives null, a local implementation is returned as is, and any other binder is
         * wrapped in a Proxy that marshals each call.
         */
        public static ISelnolixSysteminfoListener asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && ((iin instanceof ISelnolixSysteminfoListener)))) {
                return ((ISelnolixSysteminfoListener) iin);
            }
            return new ISelnolixSysteminfoListener.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Returns the method name for a known transaction code, or null otherwise.
         */
        public static String getDefaultTransactionName(int transactionCode) {
            switch (transactionCode) {
                case TRANSACTION_sendLifeCycleInfo:
                    return "sendLifeCycleInfo";
                case TRANSACTION_sendErrorInfo:
                    return "sendErrorInfo";
                default:
                    return null;
            }
        }

        public String getTransactionName(int transactionCode) {
            return getDefaultTransactionName(transactionCode);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String descriptor = DESCRIPTOR;
            switch (code) {
                // Replies to the descriptor query with DESCRIPTOR.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(descriptor);
                    return true;
                }
                // Arguments are read as three strings, one int, then two strings, the same order
                // in which Proxy writes activityName, packageName, versionName, versionCode,
                // activityState and time; changing one side requires the same change on the other.
                case TRANSACTION_sendLifeCycleInfo:{
                    data.enforceInterface(descriptor);
                    java.lang.String _arg0,_arg1,_arg2,_arg4,_arg5;
                    int _arg3;
                    _arg0 = data.readString();
                    _arg1 = data.readString();
                    _arg2 = data.readString();
                    _arg3 = data.readInt();
                    _arg4 = data.readString();
                    _arg5 = data.readString();

                    // Nothing is written to reply, since Proxy sends these transactions one-way.
                    this.sendLifeCycleInfo(_arg0,_arg1,_arg2,_arg3,_arg4,_arg5);
                    return true;
                }
                // Same layout as the lifecycle call: errorType, errorMsg, errorDate,
                // appVersionCode, appVersionName, packageName, with the int in fourth place.
                case TRANSACTION_sendErrorInfo:{
                    data.enforceInterface(descriptor);
                    java.lang.String _arg0,_arg1,_arg2,_arg4,_arg5;
                    int _arg3;
                    _arg0 = data.readString();
                    _arg1 = data.readString();
                    _arg2 = data.readString();
                    _arg3 = data.readInt();
                    _arg4 = data.readString();
                    _arg5 = data.readString();

                    this.sendErrorInfo(_arg0,_arg1,_arg2,_arg3,_arg4,_arg5);
                    return true;
                }
                // Codes not defined here fall through to Binder's own handling.
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements ISelnolixSysteminfoListener {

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
            public void sendLifeCycleInfo(String activityName, String packageName, String versionName, int versionCode, String activityState, String time) throws RemoteException {
                // The parcel comes from the pool and is recycled in finally whether or not
                // transact succeeds.
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(activityName);
                    _data.writeString(packageName);
                    _data.writeString(versionName);
                    _data.writeInt(versionCode);
                    _data.writeString(activityState);
                    _data.writeString(time);

                    // A null reply with FLAG_ONEWAY means the caller does not wait for delivery;
                    // when transact returns false, the registered default implementation receives
                    // the same arguments.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_sendLifeCycleInfo, _data, null, FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().sendLifeCycleInfo(activityName, packageName, versionName, versionCode, activityState, time);
                        return;
                    }
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void sendErrorInfo(String errorType, String errorMsg, String errorDate, int appVersionCode, String appVersionName, String packageName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(errorType);
                    _data.writeString(errorMsg);
                    _data.writeString(errorDate);
                    _data.writeInt(appVersionCode);
                    _data.writeString(appVersionName);
                    _data.writeString(packageName);

                    // Same fallback as sendLifeCycleInfo: a false status passes the call to the
                    // default implementation when one is set.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_sendErrorInfo, _data, null, FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().sendErrorInfo(errorType, errorMsg, errorDate, appVersionCode, appVersionName, packageName);
                        return;
                    }
                } finally {
                    _data.recycle();
                }
            }


            /**
             * One fallback shared by all proxies of this interface, written only by
             * setDefaultImpl.
             */
            public static ISelnolixSysteminfoListener sDefaultImpl;
        }

        /**
         * The first non-null implementation wins; later or null arguments return false without
         * replacing it.
         */
        public static boolean setDefaultImpl(ISelnolixSysteminfoListener impl) {
            if (Proxy.sDefaultImpl == null && impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static ISelnolixSysteminfoListener getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }

    /**
     * No-op implementation whose asBinder returns null.
     */
    class Default implements ISelnolixSysteminfoListener {

        @Override
        public void sendLifeCycleInfo(String activityName, String packageName, String versionName, int versionCode, String activityState, String time) throws RemoteException {

        }

        @Override
        public void sendErrorInfo(String errorType, String errorMsg, String errorDate, int appVersionCode, String appVersionName, String packageName) throws RemoteException {

        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
