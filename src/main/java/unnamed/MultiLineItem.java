package unnamed;

import javax.microedition.lcdui.Graphics;

import ru.lanvetia.general.Screen;

// Wrapped text, one row a line; a disabled one is not drawn (the player's equalizer shows through)
public class MultiLineItem extends TextWidget {
    private String[] lines;
    private boolean enabled = true;

    public MultiLineItem(String[] lines, Object font, int colour) {
        super(font, colour);
        setLines(lines);
    }

    public void setLines(String[] lines) {
        this.lines = lines;
        width = 0;
        for (int i = 0; i < lines.length; i++) {
            width = Math.max(width, iconWidth() + Screen.textWidth(font, lines[i]));
        }
        // Example: 3 lines of 12 px give 36.
        height = lines.length * Screen.textHeight(font);
        if (icon != null) {
            height = Math.max(height, icon.getHeight());
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void paint(Graphics g, int x, int y, int anchor) {
        if (!enabled) {
            return;
        }
        int lineHeight = Screen.textHeight(font);
        for (int i = 0; i < lines.length; i++) {
            drawText(g, lines[i], x, y + i * lineHeight, lineHeight, anchor, i == 0);
        }
    }
}
