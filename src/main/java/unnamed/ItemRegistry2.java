/*
 * Holds every ListEntry in a static Vector and, in a second one, those whose parentId is -1.
 * visibleEntries changes only when refreshVisible rebuilds it, so entries added later stay out of
 * it until it runs again.
 */
package unnamed;

import java.util.Vector;

// The categories; the root ones (parentId -1) are the visible ones
public final class ItemRegistry2 {
    public static Vector entries = new Vector();
    public static Vector visibleEntries = new Vector();

    public static void addEntry(ListEntry entry) {
        entries.addElement(entry);
    }

    public static void refreshVisible() {
        visibleEntries.removeAllElements();
        for (int i = 0; i < entries.size(); i++) {
            ListEntry entry = (ListEntry) entries.elementAt(i);
            if (entry.parentId == -1) {
                visibleEntries.addElement(entry);
            }
        }
    }

    /**
     * The first match wins if ids repeat; null when none matches.
     */
    public static ListEntry findEntry(int id) {
        for (int i = 0; i < entries.size(); i++) {
            ListEntry entry = (ListEntry) entries.elementAt(i);
            if (entry.id == id) {
                return entry;
            }
        }
        return null;
    }
}
