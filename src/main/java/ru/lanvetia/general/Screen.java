/*
 * Base for game screens, with static text helpers that take either an ImageFont or a platform Font
 * as a plain Object and pick a branch by its type. The constructor writes the canvas into a static
 * field, so every screen sees the canvas passed to the most recently built one.
 */
package ru.lanvetia.general;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import unnamed.ImageFont;

public abstract class Screen {
    public static Object font;
    public static Object smallFont;
    public static Object largeFont;
    public static GameCanvas canvas;

    public Screen(GameCanvas canvas) {
        this.canvas = canvas;
    }

    public abstract void update(long delta);

    public abstract void draw(Graphics g);

    public void release() {
    }

    public static int textHeight(Object font) {
        if (font instanceof ImageFont) {
            return ((ImageFont)font).getHeight();
        } else {
            return ((Font)font).getHeight();
        }
    }

    public static int textWidth(Object font, String msg) {
        if (font instanceof ImageFont) {
            return ((ImageFont)font).measureWidth(msg);
        } else {
            return ((Font)font).stringWidth(msg);
        }
    }

    public static void drawText(Graphics g, Object font, String msg, int x, int y, int anchor) {
        if (font instanceof ImageFont) {
            ((ImageFont)font).drawString(g, msg, x, y, anchor);
        } else {
            g.setFont((Font)font);
            // MIDP drawString does not accept VCENTER for text, so the anchor is switched to
            // BOTTOM and y moved down by half the font height; e.g. height 16 at y 40 draws with
            // its bottom at 48.
            if ((anchor & Graphics.VCENTER) == Graphics.VCENTER) {
                g.drawString(msg, x, y + ((Font)font).getHeight() / 2, (anchor & (~Graphics.VCENTER)) | Graphics.BOTTOM);
            } else {
                g.drawString(msg, x, y, anchor);
            }
        }
    }
}
