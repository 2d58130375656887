/*
 * Turns key events into per-tick bit masks and passes drawing and updates to one GameScreen. Key
 * callbacks only OR bits into pending masks; tick latches them into pressed and released, updates
 * the held mask and clears the pending masks before screen.update, so isPressed sees only the
 * latest tick's presses. paint signals the frame timer after drawing, and hiding or showing the
 * canvas resets or signals the update timer.
 */
package ru.lanvetia.general;

import javax.microedition.lcdui.Graphics;

import unnamed.FullScreenCanvas;
import unnamed.GameLoop;
import unnamed.GameScreen;
import unnamed.Panel;
import unnamed.Sms;

public final class GameCanvas extends FullScreenCanvas {
    private MIDlet midlet;
    private Screen screen;
    private Sms frameTimer;
    private Sms updateTimer;

    private int pressedKeys;
    private int releasedKeys;
    private int heldKeys;
    private int pressed;
    private int released;
    private boolean paused;

    public GameCanvas(MIDlet midlet) {
        this.midlet = midlet;
        this.screen = new GameScreen(this);
        this.frameTimer = GameLoop.getFrameTimer();
        this.updateTimer = GameLoop.getUpdateTimer();
        this.paused = false;
    }

    protected final void keyPressed(int keyCode) {
        pressedKeys |= Panel.keyMask(keyCode);
    }

    protected final void keyRepeated (int keyCode) {
    }

    protected final void keyReleased (int keyCode) {
        releasedKeys |= Panel.keyMask(keyCode);
    }

    public final void paint(Graphics g) {
        this.screen.draw(g);
        frameTimer.signal();
    }

    public final void tick(long delta) {
        pressed  = pressedKeys;
        released = releasedKeys;
        // Release is applied after press, so a key pressed and released within the same tick ends
        // up not held; e.g. held 01, pressed 10, released 10 gives (01|10)&~10 = 01.
        heldKeys = (heldKeys | pressed) & ~released;
        pressedKeys = releasedKeys = 0;
        screen.update(delta);
    }

    public final void hideNotify () {
        updateTimer.reset();
    }

    public final void showNotify () {
        updateTimer.signal();
    }

    public final boolean isPressed(int keys) {
        return (pressed & keys) != 0;
    }

    public final boolean isHeld(int keys) {
        return (heldKeys & keys) != 0;
    }

    public final void release() {
        if (screen != null) {
            screen.release();
        }
    }

    public final void quit() {
        midlet.destroyApp(false);
    }
}
