package unnamed;

// The signal that GameLoop waits on and the canvas gives
public final class Sms {
    private boolean signalled;

    public synchronized void signal() {
        signalled = true;
        notifyAll();
    }

    public synchronized void reset() {
        signalled = false;
    }

    // Waits until signalled, at most timeout ms (0: no limit)
    public synchronized void waitFor(long timeout) throws InterruptedException {
        while (!signalled) {
            wait(timeout);
            // A timed wait returns after one wake-up, signalled or not; only an untimed wait
            // loops.
            if (timeout > 0) {
                return;
            }
        }
    }
}
