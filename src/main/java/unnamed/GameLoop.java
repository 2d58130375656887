/*
 * Runs the frame loop on its own thread: while updateTimer is signalled it ticks the canvas with
 * the elapsed milliseconds, repaints, waits up to 40 ms for frameTimer and sleeps out the rest of
 * the 40 ms. The constructor signals updateTimer, so the first pass runs at once.
 */
package unnamed;

import ru.lanvetia.general.GameCanvas;

public final class GameLoop extends Thread {
    private static final int FRAME_TIME = 40;
    private static final Sms frameTimer = new Sms();
    private static final Sms updateTimer = new Sms();
    private final GameCanvas canvas;

    public GameLoop(GameCanvas canvas) {
        this.canvas = canvas;
        updateTimer.signal();
    }

    public static Sms getFrameTimer() {
        return frameTimer;
    }

    public static Sms getUpdateTimer() {
        return updateTimer;
    }

    public void run() {
        long last = System.currentTimeMillis();
        try {
            for (;;) {
                // the canvas is hidden: wait until it is shown again
                updateTimer.waitFor(0);
                long now = System.currentTimeMillis();
                canvas.tick(now - last);
                last = now;
                // Cleared first, so an old signal cannot end this frame's wait early.
                frameTimer.reset();
                canvas.repaint();
                frameTimer.waitFor(FRAME_TIME);
                // Example: 25 ms of work leaves 15 ms of sleep.
                long left = FRAME_TIME - (System.currentTimeMillis() - now);
                if (left > 0) {
                    Thread.sleep(left);
                }
            }
        } catch (InterruptedException e) {
            Log.log("GameLoop stopped");
        }
    }
}
