package unnamed;

// A card: width is its id, height its subcategory, kind its rank, url its text
public final class ItemInfo {
    public int width;
    public int height;
    public int kind;
    public String title;
    public String url;
}
