/*
 * Keeps Records in insertion order in one static Vector shared by all callers; findById scans it
 * and returns the first record with that id, or null.
 */
package unnamed;

import java.util.Vector;

// The operators
public final class ItemRegistry {
    public static Vector items = new Vector();

    public static void add(Record record) {
        items.addElement(record);
    }

    public static Record findById(int id) {
        for (int i = 0; i < items.size(); i++) {
            Record record = (Record) items.elementAt(i);
            if (record.id == id) {
                return record;
            }
        }
        return null;
    }
}
