/*
 * Defines a one-way binder callback interface for multi-window display events, plus the plumbing
 * to use it across processes. Stub receives transactions in onTransact, checks the interface token
 * and unpacks the arguments, then calls the matching method on its subclass. Proxy, returned by
 * asInterface for a remote binder, packs the same arguments in the same order and sends them with
 * FLAG_ONEWAY and no reply parcel. When a transaction is not handled, the Proxy falls back to a
 * process-wide default implementation registered once through setDefaultImpl. Default is an
 * implementation whose callbacks do nothing.
 */
package android.app;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface IKKMultiWindowListener extends IInterface {

    void onMultiWindowOnDislpay(List<StackEntry> list, int mult) throws RemoteException;


    void onMultiWindowDisappear() throws RemoteException;


    void notifyMultiWindowEvent(int eventCode) throws RemoteException;

    abstract class Stub extends Binder implements IKKMultiWindowListener {

        /**
         * Proxy writes this string as the interface token and onTransact checks it with
         * enforceInterface, so both sides must use the same string.
         */
        private static final String DESCRIPTOR = "android.app.IKKMultiWindowListener";


        /**
         * The three codes are consecutive from FIRST_CALL_TRANSACTION; renumbering them on one
         * side only would route calls to the wrong method.
         */
        static final int TRANSACTION_onMultiWindowOnDislpay = (IBinder.FIRST_CALL_TRANSACTION + 0);


        static final int TRANSACTION_onMultiWindowDisappear = (IBinder.FIRST_CALL_TRANSACTION + 1);


        static final int TRANSACTION_notifyMultiWindowEvent = (IBinder.FIRST_CALL_TRANSACTION + 2);


        /**
         * Registers this object under DESCRIPTOR so that queryLocalInterface in asInterface finds
         * it within the same process.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }


        /**
         * A null binder gives null, a binder whose local object implements this interface is
         * returned directly so calls skip marshalling, and any other binder is wrapped in a Proxy.
         */
        public static IKKMultiWindowListener asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && ((iin instanceof IKKMultiWindowListener)))) {
                return ((IKKMultiWindowListener) iin);
            }
            return new IKKMultiWindowListener.Stub.Proxy(obj);
        }


        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Maps a transaction code to its method name, or to null for codes this interface does not
         * define.
         */
        public static String getDefaultTransactionName(int transactionCode) {
            switch (transactionCode) {
                case TRANSACTION_onMultiWindowOnDislpay:
                    return "onMultiWindowOnDislpay";
                case TRANSACTION_onMultiWindowDisappear:
                    return "onMultiWindowDisappear";
                case TRANSACTION_notifyMultiWindowEvent:
                    return "notifyMultiWindowEvent";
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
                // Answers the descriptor query by writing DESCRIPTOR into the reply.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(descriptor);
                    return true;
                }
                case TRANSACTION_onMultiWindowOnDislpay: {
                    data.enforceInterface(descriptor);
                    java.util.List<StackEntry> _arg0;
                    // The list is read before the int because Proxy writes it first; each entry is
                    // rebuilt through StackEntry.CREATOR.
                    _arg0 = data.createTypedArrayList(StackEntry.CREATOR);
                    int _arg1;
                    _arg1 = data.readInt();
                    // No reply is written, which matches the one-way calls sent by Proxy.
                    this.onMultiWindowOnDislpay(_arg0, _arg1);
                    return true;
                }
                case TRANSACTION_onMultiWindowDisappear: {
                    data.enforceInterface(descriptor);
                    this.onMultiWindowDisappear();
                    return true;
                }
                case TRANSACTION_notifyMultiWindowEvent: {
                    data.enforceInterface(descriptor);
                    int _arg0;
                    _arg0 = data.readInt();
                    this.notifyMultiWindowEvent(_arg0);
                    return true;
                }
                // Other codes are left to Binder's own handling.
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }


        private static class Proxy implements IKKMultiWindowListener {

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
            public void onMultiWindowOnDislpay(List<StackEntry> list, int mult) throws RemoteException {
                // The parcel is obtained from the pool and is recycled in finally, even when
                // transact throws.
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeTypedList(list);
                    _data.writeInt(mult);
                    // With FLAG_ONEWAY and a null reply, the caller does not wait for the
                    // receiver; a false status hands the call to the default implementation if one
                    // is set.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onMultiWindowOnDislpay, _data, null, FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onMultiWindowOnDislpay(list, mult);
                        return;
                    }
                } finally {
                    _data.recycle();
                }
            }


            @Override
            public void onMultiWindowDisappear() throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onMultiWindowDisappear, _data, null, FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onMultiWindowDisappear();
                        return;
                    }
                } finally {
                    _data.recycle();
                }
            }


            @Override
            public void notifyMultiWindowEvent(int eventCode) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(eventCode);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_notifyMultiWindowEvent, _data, null, FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().notifyMultiWindowEvent(eventCode);
                        return;
                    }
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Shared by every proxy of this interface and set only through setDefaultImpl.
             */
            public static IKKMultiWindowListener sDefaultImpl;
        }

        /**
         * Only the first non-null implementation is kept; later calls and null arguments return
         * false and leave it unchanged.
         */
        public static boolean setDefaultImpl(IKKMultiWindowListener impl) {
            if (Proxy.sDefaultImpl == null && impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }


        public static IKKMultiWindowListener getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }

    /**
     * Both callbacks do nothing and asBinder returns null, so an instance has no binder to pass to
     * another process.
     */
    class Default implements IKKMultiWindowListener {

        @Override
        public void onMultiWindowOnDislpay(List<StackEntry> list, int mult) throws RemoteException {
        }


        @Override
        public void onMultiWindowDisappear() throws RemoteException {
        }


        @Override
        public void notifyMultiWindowEvent(int eventCode) throws RemoteException {
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

}
