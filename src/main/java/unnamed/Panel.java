/*
 * Holds the screen size that FullScreenCanvas records, a small system font and keyMask, which maps
 * a key code to a single bit or 0. The checks run in a fixed order: the soft, clear and extra keys
 * from PlatformKeys, code -8, the digits, then game actions; the first match wins.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;

import ru.lanvetia.general.Screen;

public final class Panel {
    public static int screenWidth;
    public static int screenHeight;
    public static Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    // Key code to the bit that GameCanvas keeps for it: digits first, so that 2/4/6/8 stay digits
    public static int keyMask(int keyCode) {
        PlatformKeys platformKeys = PlatformKeys.getInstance();
        if (keyCode == platformKeys.getLeftSoftKey()) {
            return 1;
        }
        if (keyCode == platformKeys.getRightSoftKey()) {
            return 2;
        }
        if (keyCode == platformKeys.getClearKey()) {
            return 262144;
        }
        if (keyCode == platformKeys.getExtraKey()) {
            return 4194304;
        }
        if (keyCode == -8) {
            return 8388608;
        }
        if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) {
            // KEY_NUM0 gives 128 and each next digit doubles it: '2' gives 512, '9' gives 65536.
            return 128 << (keyCode - Canvas.KEY_NUM0);
        }
        switch (Screen.canvas.getGameAction(keyCode)) {
            case Canvas.FIRE:
                return 4;
            case Canvas.UP:
                return 8;
            case Canvas.DOWN:
                return 16;
            case Canvas.LEFT:
                return 32;
            case Canvas.RIGHT:
                return 64;
        }
        return 0;
    }
}
