/*
 * Calls the MIDlet's ranking and catalogue-reading code directly, without starting the emulator,
 * and checks the results through its public static lists. The catalogue test writes records with
 * DataOutputStream and reads them back with GameData's readers.
 */
package voicecards;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;

import org.junit.Test;

import unnamed.GameData;
import unnamed.HighScores;
import unnamed.ItemInfo;
import unnamed.ItemRegistry2;
import unnamed.ListEntry;

/** The rules under the catalogue: ranking the cards and reading the catalogue files. */
public class RulesTest {
    private static ItemInfo card(int id, int rank) {
        ItemInfo card = new ItemInfo();
        card.id = id;
        card.rank = rank;
        return card;
    }

    private static int[] rankedIds() {
        int[] ids = new int[HighScores.ranking.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = ((ItemInfo) HighScores.ranking.elementAt(i)).id;
        }
        return ids;
    }

    @Test
    public void rankingKeepsTheTenBestOfAllCategoriesHighestFirst() {
        // The first batch, ranks 10 to 80, is ranked with rebuildRanking(true) and then cleared
        // from cards, so the second ranking must still keep it.
        HighScores.cards.removeAllElements();
        for (int i = 1; i <= 8; i++) {
            HighScores.submit(card(i, i * 10));
        }
        HighScores.rebuildRanking(true);
        HighScores.cards.removeAllElements();
        HighScores.submit(card(20, 55));
        HighScores.submit(card(21, 5));
        HighScores.submit(card(22, 100));
        HighScores.submit(card(23, 1));
        HighScores.rebuildRanking(false);
        // Twelve ranks in all: 100, 80, 70, 60, 55, 50, 40, 30, 20 and 10 make the ten, and cards
        // 21 and 23 (ranks 5 and 1) drop out.
        assertEquals("[22, 8, 7, 6, 20, 5, 4, 3, 2, 1]", Arrays.toString(rankedIds()));
    }

    @Test
    public void readingTheCatalogueKeepsWholeRecordsAndShowsTheRootCategories() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Records of id, parent id and label: 1 under -1, then 101 under 1; the trailing 102
        // starts a third record with no label, which must be dropped, and only the category under
        // -1 is shown.
        out.writeInt(1);
        out.writeInt(-1);
        out.writeUTF("Любовь");
        out.writeInt(101);
        out.writeInt(1);
        out.writeUTF("Признания");
        out.writeInt(102);
        GameData.readCategories(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        assertEquals(2, ItemRegistry2.entries.size());
        assertEquals(1, ItemRegistry2.visibleEntries.size());
        assertEquals("Любовь", ((ListEntry) ItemRegistry2.visibleEntries.elementAt(0)).label);
        assertEquals(1, ItemRegistry2.findEntry(101).parentId);

        bytes.reset();
        // One whole card of 1001, 101, 77 (the rank, as the check shows) and two strings, then a
        // lone 1002 that must be dropped.
        out.writeInt(1001);
        out.writeInt(101);
        out.writeInt(77);
        out.writeUTF("Я тебя люблю");
        out.writeUTF("Строка\nстрока");
        out.writeInt(1002);
        GameData.readCards(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        assertEquals(1, HighScores.cards.size());
        ItemInfo card = HighScores.findById(1001);
        assertEquals(77, card.rank);
        assertEquals("Строка\nстрока", card.text);
    }
}
