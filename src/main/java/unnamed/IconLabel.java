/*
 * Measures the lines again once the icon is set, so the size includes it.
 */
package unnamed;

import javax.microedition.lcdui.Image;

// An icon beside wrapped text
public final class IconLabel extends MultiLineItem {
    public IconLabel(String[] lines, Image icon, Object font, int colour) {
        super(lines, font, colour);
        this.icon = icon;
        setLines(lines);
    }
}
