package unnamed;

// An operator (region): number is where the card's SMS goes to
public final class Record {
    /**
     * ItemRegistry.findById looks records up by this id.
     */
    public int id;
    public String number;
    public String title;
    public String body;
    public String note;
}
