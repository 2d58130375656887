package unnamed;

import javax.microedition.lcdui.Graphics;

// A menu item; one that is not selectable is never selected
public abstract class Widget {
    public int width;
    public int height;
    private boolean selectable;

    public Widget(boolean selectable) {
        this.selectable = selectable;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public boolean overlaps(int y, int top, int areaHeight) {
        // True when the item's span y to y+height meets top to top+areaHeight: y 90, height 20 and
        // top 100 overlap.
        return y + getHeight() > top && y < top + areaHeight;
    }

    public abstract void paint(Graphics g, int x, int y, int anchor);

    // Paints the item scrolled on by scroll characters (a long selected item runs along)
    public void paintRegion(Graphics g, int x, int y, int anchor, int scroll) {
        paint(g, x, y, anchor);
    }

    public boolean isSelectable() {
        return selectable;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    /**
     * Items that do not scroll keep their full width at every tick.
     */
    public int widthAt(int tick) {
        return getWidth();
    }

    // The left edge of the item drawn at x with this anchor
    protected int leftOf(int x, int anchor) {
        if ((anchor & Graphics.HCENTER) != 0) {
            // HCENTER is checked first, then RIGHT; any other anchor counts as LEFT.
            return x - width / 2;
        }
        return (anchor & Graphics.RIGHT) != 0 ? x - width : x;
    }
}
