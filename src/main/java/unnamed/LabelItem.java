package unnamed;

// A label: one line of text
public final class LabelItem extends TextItem {
    /**
     * Takes its size from TextItem, so it is at least as tall as defaultImage.
     */
    public LabelItem(String text, Object font, int colour) {
        super(text, font, colour);
    }
}
