package unnamed;

// An operator (region): url is the number that the card's SMS goes to
public final class Record {
    public int id;
    public String url;
    public String title;
    public String body;
    public String note;
}
