/*
 * Draws and measures strings from one strip image holding every glyph side by side. load lays the
 * glyphs out left to right, so a glyph's offset is the sum of the widths before it. drawString
 * copies each character's slice of the strip and advances by its width plus charGap, the same step
 * measureWidth adds up, so anchored text lines up.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

// A bitmap font: <name>.png holds the glyphs side by side, <name>.txt their characters (line 1) and widths (line 2)
public final class ImageFont {
    private Image image;
    private String chars;
    private int[] offsets;
    private int[] widths;
    private int charGap;
    private int spaceWidth;

    public static ImageFont load(String name) throws IOException {
        ImageFont font = new ImageFont();
        font.image = Image.createImage(name + ".png");
        String text = new String(StringTable.readAll(name.getClass().getResourceAsStream(name + ".txt")), "UTF-8");
        // The text must contain a newline: everything before the first one is the character list.
        int lineEnd = text.indexOf('\n');
        font.chars = text.substring(0, lineEnd);
        font.offsets = new int[font.chars.length()];
        font.widths = new int[font.chars.length()];
        int x = 0;
        int pos = lineEnd + 1;
        // One width per character, separated by single spaces; the last runs to the end of the
        // text and trim drops its line ending. Example: widths 5 and 3 give offsets 0 and 5.
        for (int i = 0; i < font.widths.length; i++) {
            int end = text.indexOf(' ', pos);
            if (end < 0) {
                end = text.length();
            }
            font.offsets[i] = x;
            font.widths[i] = Integer.parseInt(text.substring(pos, end).trim());
            x += font.widths[i];
            pos = end + 1;
        }
        return font;
    }

    public void setCharGap(int charGap) {
        this.charGap = charGap;
    }

    public void setSpaceWidth(int spaceWidth) {
        this.spaceWidth = spaceWidth;
    }

    public int getHeight() {
        return image.getHeight();
    }

    // A character that the font lacks takes the place of a space
    private int charWidth(char c) {
        int index = chars.indexOf(c);
        return index < 0 ? spaceWidth : widths[index];
    }

    public int measureWidth(String s) {
        int width = 0;
        for (int i = 0; i < s.length(); i++) {
            width += charWidth(s.charAt(i)) + charGap;
        }
        // Drops the gap after the last character. Example: widths 4 and 5 with gap 1 give
        // 4+1+5+1-1 = 10.
        return s.length() > 0 ? width - charGap : 0;
    }

    public void drawString(Graphics g, String s, int x, int y, int anchor) {
        if ((anchor & Graphics.HCENTER) != 0) {
            x -= measureWidth(s) / 2;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x -= measureWidth(s);
        }
        if ((anchor & Graphics.VCENTER) != 0) {
            y -= getHeight() / 2;
        } else if ((anchor & (Graphics.BOTTOM | Graphics.BASELINE)) != 0) {
            // BASELINE is handled like BOTTOM, so the text ends at y.
            y -= getHeight();
        }
        for (int i = 0; i < s.length(); i++) {
            int index = chars.indexOf(s.charAt(i));
            // A character the font lacks draws nothing but still moves x on by spaceWidth.
            if (index >= 0) {
                g.drawRegion(image, offsets[index], 0, widths[index], getHeight(), Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
            }
            x += charWidth(s.charAt(i)) + charGap;
        }
    }
}
