/*
 * Remote interface of five parameterless calls that IBgServiceStub dispatches by transaction code.
 * Every call can fail with RemoteException because it may cross a process boundary.
 */
package unnamed;

import android.os.IInterface;
import android.os.RemoteException;

public interface IBgService extends IInterface {
    void clearPlayingQueue() throws RemoteException;

    boolean isPlaying() throws RemoteException;

    void playPending() throws RemoteException;

    void start() throws RemoteException;

    void stop() throws RemoteException;
}
