/*
 * Worker thread whose whole body is the manager's playingLoop. The thread ends when that loop
 * returns.
 */
package unnamed;

class PlayingThread extends Thread {
    final PendingIncomingVoiceManager manager;

    PlayingThread(PendingIncomingVoiceManager managerRef) {
        super();
        this.manager = managerRef;
    }

    @Override
    public void run() {
        this.manager.playingLoop();
    }
}
