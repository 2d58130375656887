package unnamed;

import javax.microedition.lcdui.Image;

// An icon and one line of text
public final class IconTextItem extends TextItem {
    public IconTextItem(String text, Image icon, Object font, int colour) {
        super(text, font, colour);
        setIcon(icon);
    }

    public void setIcon(Image icon) {
        this.icon = icon;
        // Measures again so that width and height include the new icon.
        setText(text);
    }
}
