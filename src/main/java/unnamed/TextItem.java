/*
 * Sizes one line of text: height is the tallest of defaultImage, the font and any icon, so
 * defaultImage must be set before the first TextItem is built. paintRegion and widthAt skip the
 * first characters given by scroll or tick, clamped to the text length.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import ru.lanvetia.general.Screen;

// One line of text, as tall as the selector
public class TextItem extends TextWidget {
    public static Image defaultImage;
    protected String text;

    public TextItem(String text, Object font, int colour) {
        super(font, colour);
        setText(text);
    }

    public void setText(String text) {
        this.text = text;
        width = iconWidth() + Screen.textWidth(font, text);
        height = Math.max(defaultImage.getHeight(), Screen.textHeight(font));
        if (icon != null) {
            height = Math.max(height, icon.getHeight());
        }
    }

    public void paint(Graphics g, int x, int y, int anchor) {
        paintRegion(g, x, y, anchor, 0);
    }

    public void paintRegion(Graphics g, int x, int y, int anchor, int scroll) {
        // Example: scroll 3 on "Hello" draws "lo"; scroll 9 draws an empty string.
        drawText(g, text.substring(Math.min(scroll, text.length())), x, y, height, anchor, true);
    }

    public int widthAt(int tick) {
        return iconWidth() + Screen.textWidth(font, text.substring(Math.min(tick, text.length())));
    }
}
