package unnamed;

// A card: its id, its subcategory, its rank, its title and its text
public final class ItemInfo {
    /**
     * Plain data; every field is set directly.
     */
    public int id;
    public int categoryId;
    public int rank;
    public String title;
    public String text;
}
