package unnamed;

public final class ListEntry {
    public int id;
    public String label;
    public int slot;
    
    public ListEntry() {
        slot = -1;
    }

}
