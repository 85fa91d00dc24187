/*
 * Defines a one-method Binder interface for committing a log string, in the shape of a generated
 * AIDL stub. Stub is the service-side base: it registers under the descriptor, unpacks transaction
 * code 1 into commitLog and writes the boolean back as an int. asInterface gives callers either
 * the local object in the same process or a Proxy that marshals the string and reads the int reply
 * across processes. Both sides must agree on the descriptor string and on code 1.
 */
package com.yunos.tv.advert.sdk.teamwork;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/*
 * service接口
 *
 */
public interface IAdLoggerService extends IInterface {
    public static abstract class Stub extends Binder implements IAdLoggerService {
        public Stub() {
            // Registers this object under the descriptor, so that queryLocalInterface in the same
            // process returns it directly.
            attachInterface(this, "com.yunos.tv.advert.sdk.teamwork.IAdLoggerService");
        }
        
        /**
         * A null binder yields null; a local implementation is returned as is, and any other
         * binder is wrapped in a Proxy.
         */
        public static IAdLoggerService asInterface(IBinder binder) {
            IAdLoggerService i;
            
            if (binder == null) {
                i = null;
            } else {
                IInterface ii = binder.queryLocalInterface("com.yunos.tv.advert.sdk.teamwork.IAdLoggerService");
                if (ii != null && (ii instanceof IAdLoggerService)) {
                    i = (IAdLoggerService) ii;
                } else {
                    i = new Proxy(binder);
                }
            }
            
            return i;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                         throws RemoteException {
            boolean ret = true;
            
            switch (code) {
                // Answers the framework's descriptor query.
                case INTERFACE_TRANSACTION: {
                    reply.writeString("com.yunos.tv.advert.sdk.teamwork.IAdLoggerService");
                    break;
                }
                case 1: {
                    // Rejects parcels whose interface token differs from the one Proxy writes.
                    data.enforceInterface("com.yunos.tv.advert.sdk.teamwork.IAdLoggerService");
                    boolean result = commitLog(data.readString());
                    reply.writeNoException();
                    // The boolean travels as an int, 1 for true and 0 for false; Proxy treats any
                    // nonzero value as true.
                    reply.writeInt(result ? 1 : 0);
                    break;
                }
                default: {
                    // Unknown codes fall back to Binder's default handling.
                    ret = super.onTransact(code, data, reply, flags);
                    break;
                }
            }
            
            return ret;
        }

        private static final class Proxy implements IAdLoggerService {
            private IBinder remote;

            Proxy(IBinder binder) {
                remote = binder;
            }

            @Override
            public final IBinder asBinder() {
                return remote;
            }

            @Override
            public final boolean commitLog(String data) throws RemoteException {
                boolean ret = true;
                
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    // Write order must match onTransact: token, then string; the reply is read as
                    // exception header, then int.
                    _data.writeInterfaceToken("com.yunos.tv.advert.sdk.teamwork.IAdLoggerService");
                    _data.writeString(data);
                    remote.transact(1, _data, _reply, 0);
                    // Rethrows an exception that the service side recorded in the reply.
                    _reply.readException();
                    ret = _reply.readInt() != 0;
                } finally {
                    // Both parcels return to the pool even when transact or readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
                
                return ret;
            }
        }
    };

    /**
     * 发送一条log
     * 
     * @param data    待发送的数据
     */
    boolean commitLog(String data) throws RemoteException;
}
