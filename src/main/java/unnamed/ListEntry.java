/*
 * Holds one list entry's ID, label and parent ID; the parent ID starts at -1.
 */
package unnamed;

public final class ListEntry {
    public int id;
    public String label;
    public int parentId;
    
    public ListEntry() {
        parentId = -1;
    }

}
