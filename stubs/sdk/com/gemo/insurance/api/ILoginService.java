/*
 * Stand-in for the companion sign-in app's AIDL interface ILoginService, written as the aidl tool
 * would generate it for the one method the app calls. The companion app's UserInfoService
 * returns a Stub from onBind; the app gets a Proxy (or the Stub itself, in one process) through
 * Stub.asInterface.
 */
package com.gemo.insurance.api;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ILoginService extends IInterface {

    public static abstract class Stub extends Binder implements ILoginService {

        private static final String DESCRIPTOR = "com.gemo.insurance.api.ILoginService";

        static final int TRANSACTION_getCurrentUser = IBinder.FIRST_CALL_TRANSACTION + 0;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static ILoginService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof ILoginService) {
                return (ILoginService) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_getCurrentUser:
                    data.enforceInterface(DESCRIPTOR);
                    String _result = this.getCurrentUser(data.readString());
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ILoginService {

            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public String getCurrentUser(String packageName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    mRemote.transact(Stub.TRANSACTION_getCurrentUser, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
    }

    public String getCurrentUser(String packageName) throws RemoteException;
}
