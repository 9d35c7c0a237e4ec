/*
 * Server-side binder base for IBgService. A subclass supplies the five operations, and onTransact
 * turns each incoming transaction code into the matching call, then writes an exception-free
 * reply. asInterface is the client entry point: in the same process it returns the local object,
 * and otherwise it wraps the binder in IBgServiceProxy. Client and server must agree on DESCRIPTOR
 * and on every transaction number.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class IBgServiceStub extends Binder implements IBgService {
    /**
     * Interface token. Every transaction's data must start with it, and queryLocalInterface looks
     * objects up by it, so both sides must use the same string.
     */
    private static final String DESCRIPTOR = "com.qihoo360.kouxin.service.aidl.IBgService";
    /**
     * Transaction codes sent by callers. Renumbering one makes existing callers reach a different
     * method.
     */
    static final int TRANSACTION_clearPlayingQueue = 4;
    static final int TRANSACTION_isPlaying = 2;
    static final int TRANSACTION_playPending = 5;
    static final int TRANSACTION_start = 1;
    static final int TRANSACTION_stop = 3;

    /**
     * Registering under DESCRIPTOR lets asInterface find this object locally instead of wrapping
     * it.
     */
    public IBgServiceStub() {
        attachInterface(this, DESCRIPTOR);
    }

    public static IBgService asInterface(IBinder obj) {
        if (obj == null) {
            return null;
        }
        IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
        // No matching local interface means the binder belongs to another process or another type,
        // so calls go through IBgServiceProxy.
        if (iin == null || !(iin instanceof IBgService)) {
            return new IBgServiceProxy(obj);
        }
        return (IBgService) iin;
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    /**
     * Each case checks the interface token before running its method, so data written for another
     * interface makes enforceInterface throw before the body runs.
     */
    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            case TRANSACTION_start /*1*/:
                data.enforceInterface(DESCRIPTOR);
                start();
                reply.writeNoException();
                return true;
            case TRANSACTION_isPlaying /*2*/:
                data.enforceInterface(DESCRIPTOR);
                boolean _result = isPlaying();
                reply.writeNoException();
                // The boolean travels as an int: 1 for true, 0 for false.
                reply.writeInt(_result ? 1 : 0);
                return true;
            case TRANSACTION_stop /*3*/:
                data.enforceInterface(DESCRIPTOR);
                stop();
                reply.writeNoException();
                return true;
            case TRANSACTION_clearPlayingQueue /*4*/:
                data.enforceInterface(DESCRIPTOR);
                clearPlayingQueue();
                reply.writeNoException();
                return true;
            case TRANSACTION_playPending /*5*/:
                data.enforceInterface(DESCRIPTOR);
                playPending();
                reply.writeNoException();
                return true;
            // This code is answered with the descriptor alone and no token check, so a caller can
            // ask which interface this binder serves.
            case 1598968902:
                reply.writeString(DESCRIPTOR);
                return true;
            default:
                // Unknown codes fall back to Binder's default handling.
                return super.onTransact(code, data, reply, flags);
        }
    }
}
