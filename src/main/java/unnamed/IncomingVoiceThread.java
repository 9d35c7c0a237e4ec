/*
 * Worker thread whose whole body is the manager's incomingLoop. The thread ends when that loop
 * returns.
 */
package unnamed;

class IncomingVoiceThread extends Thread {
    final PendingIncomingVoiceManager manager;

    IncomingVoiceThread(PendingIncomingVoiceManager managerRef) {
        super();
        this.manager = managerRef;
    }

    @Override
    public void run() {
        this.manager.incomingLoop();
    }
}
