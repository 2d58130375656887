/*
 * Serializes three in-memory collections (records, category entries and cards) to and from data
 * streams as fixed sequences of ints and modified-UTF strings, and loads each from a bundled
 * resource under /data. Each read method empties its target collection and then reads entries
 * until the stream throws, normally at end of stream, so files carry no count and a truncated last
 * entry is dropped. Exceptions are printed and swallowed, so a missing resource leaves its
 * collection empty instead of failing.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class GameData {
    // Save/load ItemRegistry
    public static void writeRegions(DataOutputStream os) {
        // No count or terminator is written; the reader stops at end of stream, so fields must
        // stay in the order id, number, title, body, note that readRegions expects.
        int size = ItemRegistry.items.size();
        try {
            for (int i = 0; i < size; i++) {
                final Record record = (Record) ItemRegistry.items.elementAt(i);
                os.writeInt(record.id);
                os.writeUTF(record.number);
                os.writeUTF(record.title);
                os.writeUTF(record.body);
                os.writeUTF(record.note);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void readRegions(DataInputStream is) {
        ItemRegistry.items.setSize(0);
        try {
            for (;;) {
                final Record record = new Record();
                record.id = is.readInt();
                record.number = is.readUTF();
                record.title = is.readUTF();
                record.body = is.readUTF();
                record.note = is.readUTF();
                // An entry is added only after all five fields are read, so one cut off part-way
                // is never added.
                ItemRegistry.add(record);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void loadRegions() {
        final String filename = "/data/region.dat";
        try {
            // If the resource is absent the stream wraps null, the first read throws inside
            // readRegions and is caught there, leaving the list empty; close then throws and is
            // caught here.
            final DataInputStream is = new DataInputStream(filename.getClass().getResourceAsStream(filename));
            readRegions(is);
            is.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Load baseUrl
    public static void readBaseUrl(DataInputStream is) {
        try {
            // Only the first string is read; anything after it in the resource is ignored.
            GameScreen.baseUrl = is.readUTF();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void loadBaseUrl() {
        final String filename = "/data/add.dat";
        try {
            final DataInputStream is = new DataInputStream(filename.getClass().getResourceAsStream(filename));
            readBaseUrl(is);
            is.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Save/load Categories
    public static void writeCategories(DataOutputStream os) {
        int size = ItemRegistry2.entries.size();
        try {
            for (int i = 0; i < size; i++) {
                final ListEntry entry = (ListEntry) ItemRegistry2.entries.elementAt(i);
                os.writeInt(entry.id);
                os.writeInt(entry.parentId);
                os.writeUTF(entry.label);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void readCategories(DataInputStream is) {
        // Both the visible list and the full list are emptied first so no entries from an earlier
        // load remain.
        ItemRegistry2.visibleEntries.setSize(0);
        ItemRegistry2.entries.setSize(0);
        try {
            for (;;) {
                final ListEntry entry = new ListEntry();
                entry.id = is.readInt();
                entry.parentId = is.readInt();
                entry.label = is.readUTF();
                ItemRegistry2.addEntry(entry);
            }
        } catch (Exception ex) {
            // The visible list is rebuilt only here, because an exception is the loop's only exit.
            ItemRegistry2.refreshVisible();
            ex.printStackTrace();
        }
    }

    public static void loadCategories() {
        final String filename = "/data/categories.dat";
        try {
            final DataInputStream is = new DataInputStream(filename.getClass().getResourceAsStream(filename));
            readCategories(is);
            is.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Cards
    public static void readCards(DataInputStream is)
    {
        HighScores.cards.setSize(0);
        try {
            for (;;) {
                final ItemInfo info = new ItemInfo();
                info.id = is.readInt();
                info.categoryId = is.readInt();
                info.rank = is.readInt();
                info.title = is.readUTF();
                info.text = is.readUTF();
                HighScores.submit(info);
            } 
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Field order must match readCards: id, categoryId, rank, title, text.
     */
    public static void writeCards(DataOutputStream os) {
        int size = HighScores.cards.size();
        try {
            for (int i = 0; i < size; i++) {
                final ItemInfo info = (ItemInfo) HighScores.cards.elementAt(i);
                os.writeInt(info.id);
                os.writeInt(info.categoryId);
                os.writeInt(info.rank);
                os.writeUTF(info.title);
                os.writeUTF(info.text);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void loadCards(int cat) {
        // The category number is part of the resource name, e.g. cat 3 loads /data/cards_3.dat,
        // and readCards replaces all cards currently held.
        String filename = "/data/cards_" + cat + ".dat";

        try {
            final DataInputStream is = new DataInputStream(filename.getClass().getResourceAsStream(filename));
            readCards(is);
            is.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
