/*
 * Application entry point that, in its constructor, builds the canvas, makes it current on the
 * display and starts the game loop, keeping static references so other code can reach the MIDlet,
 * display and canvas. startApp and pauseApp do nothing, while destroyApp releases the canvas's
 * screen before reporting destruction.
 */
package ru.lanvetia.general;

import javax.microedition.lcdui.Display;

import unnamed.GameLoop;
import unnamed.Log;

public class MIDlet extends javax.microedition.midlet.MIDlet {
    private GameLoop gameThread;
    private static Display display;
    private static MIDlet instance;
    private static GameCanvas canvas;

    public MIDlet() {
        instance = this;
        Log.init(this, true, 10000);

        canvas = new GameCanvas(this);
        display = Display.getDisplay(this);
        display.setCurrent(canvas);

        gameThread = new GameLoop(canvas);
        gameThread.start();
    }

    public void startApp() {
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        canvas.release();
        notifyDestroyed();
    }

    static public MIDlet getInstance() {
        return instance;
    }

    static public Display getDisplay() {
        return display;
    }

    static public GameCanvas getCanvas() {
        return canvas;
    }
}
