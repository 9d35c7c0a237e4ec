package unnamed;

/**
 * Posted after a failed register send. Its run body is empty, so posting it changes nothing.
 */
class NoOpRunnable implements Runnable {
    final RegisterResponseHandler2 owner;

    NoOpRunnable(RegisterResponseHandler2 owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // a runnable that does nothing
    }
}
