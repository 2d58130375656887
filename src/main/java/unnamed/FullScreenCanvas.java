/*
 * Switches each subclass canvas to full screen, then records its size in Panel.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

public abstract class FullScreenCanvas extends Canvas {
    protected FullScreenCanvas() {
        setFullScreenMode(true);
        Panel.screenWidth = getWidth();
        Panel.screenHeight = getHeight();
    }
}
