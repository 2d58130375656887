package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import ru.lanvetia.general.Screen;

// An item of text, with an icon on its left if it has one
public abstract class TextWidget extends Widget {
    protected static final int ICON_GAP = 3;
    protected Object font;
    protected int colour;
    protected Image icon;

    public TextWidget(Object font, int colour) {
        super(true);
        this.font = font;
        this.colour = colour;
    }

    // The colour of the text: ListMenu sets it as the item is selected or not
    public void setColour(int colour) {
        this.colour = colour;
    }

    protected int iconWidth() {
        return icon == null ? 0 : icon.getWidth() + ICON_GAP;
    }

    // Draws the icon at the left of the row and the text beside it; lines are left aligned after an icon
    protected void drawText(Graphics g, String text, int x, int y, int rowHeight, int anchor, boolean first) {
        // Text is centred in the row: a row of 20 with text 14 high puts it 3 down.
        int textY = y + (rowHeight - Screen.textHeight(font)) / 2;
        g.setColor(colour);
        if (icon == null) {
            // Without an icon, only the horizontal anchor bits are kept, and the text hangs from
            // textY.
            Screen.drawText(g, font, text, x, textY, (anchor & (Graphics.HCENTER | Graphics.RIGHT | Graphics.LEFT)) | Graphics.TOP);
            return;
        }
        // With an icon, drawing starts at the item's left edge, found from its width.
        int left = leftOf(x, anchor);
        if (first) {
            g.drawImage(icon, left, y + rowHeight / 2, Graphics.VCENTER | Graphics.LEFT);
        }
        Screen.drawText(g, font, text, left + iconWidth(), textY, Graphics.TOP | Graphics.LEFT);
    }
}
