package unnamed;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The client side of IBgService over a binder of another process.
 */
class IBgServiceProxy implements IBgService {
    private static final String DESCRIPTOR = "com.qihoo360.kouxin.service.aidl.IBgService";
    private final IBinder remote;

    IBgServiceProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    private Parcel call(int code) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            remote.transact(code, data, reply, 0);
            reply.readException();
            return reply;
        } finally {
            data.recycle();
        }
    }

    @Override
    public void start() throws RemoteException {
        call(IBgServiceStub.TRANSACTION_start).recycle();
    }

    @Override
    public boolean isPlaying() throws RemoteException {
        Parcel reply = call(IBgServiceStub.TRANSACTION_isPlaying);
        boolean playing = reply.readInt() != 0;
        reply.recycle();
        return playing;
    }

    @Override
    public void stop() throws RemoteException {
        call(IBgServiceStub.TRANSACTION_stop).recycle();
    }

    @Override
    public void clearPlayingQueue() throws RemoteException {
        call(IBgServiceStub.TRANSACTION_clearPlayingQueue).recycle();
    }

    @Override
    public void playPending() throws RemoteException {
        call(IBgServiceStub.TRANSACTION_playPending).recycle();
    }
}
