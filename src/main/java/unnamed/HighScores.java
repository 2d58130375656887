/*
 * Keeps submitted cards and derives from them a ranking ordered by descending rank and capped at
 * maxSize entries. takeSnapshot copies the ranking, and findById searches the cards first and then
 * that copy. All state is static and shared.
 */
package unnamed;

import java.util.Vector;

public final class HighScores
{
	private static int maxSize = 10;
	public static Vector ranking = new Vector();
	public static Vector rankingSnapshot = new Vector();
	public static Vector cards = new Vector();
	public static Vector playlist = new Vector();

	public static void refresh()
	{
		rebuildRanking(true);
	}

	public static void takeSnapshot()
	{
		rankingSnapshot.removeAllElements();
		rankingSnapshot.setSize(0);
		rankingSnapshot.trimToSize();
		int size = ranking.size();
		for(int j = 0; j < size; j++)
			rankingSnapshot.addElement(ranking.elementAt(j));

	}

	/**
	 * Each card is inserted before the first entry with a lower rank, so equal ranks keep
	 * submission order; e.g. ranks [50, 30] plus a card ranked 40 gives [50, 40, 30]. Without
	 * clear, the cards are added on top of the existing ranking.
	 */
	public static void rebuildRanking(boolean clear)
	{
		int count = cards.size();
		if(clear)
		{
			ranking.removeAllElements();
			ranking.setSize(0);
			ranking.trimToSize();
		}
		for(int k = 0; k < count; k++)
		{
			ItemInfo card = (ItemInfo)cards.elementAt(k);
			int size = ranking.size();
			if(size > 0)
			{
				int inserted = -1;
				for(int n = 0; n < size; n++)
				{
					ItemInfo other = (ItemInfo)ranking.elementAt(n);
					if(other.rank >= card.rank)
						continue;
					ranking.insertElementAt(card, n);
					inserted = n;
					break;
				}

				// size was read before this card's turn, so a card ranked below every entry is
				// appended only while fewer than maxSize entries were present.
				if(inserted < 0 && size < maxSize)
					ranking.addElement(card);
			} else
			{
				ranking.addElement(card);
			}
		}

		if(ranking.size() > maxSize)
		{
			ranking.setSize(maxSize);
			ranking.trimToSize();
		}
	}

	public static ItemInfo findById(int id)
	{
		for(int j = 0; j < cards.size(); j++)
			if(((ItemInfo)cards.elementAt(j)).id == id)
				return (ItemInfo)cards.elementAt(j);

		for(int k = 0; k < rankingSnapshot.size(); k++)
			if(((ItemInfo)rankingSnapshot.elementAt(k)).id == id)
				return (ItemInfo)rankingSnapshot.elementAt(k);

		return null;
	}

	public static void submit(ItemInfo card)
	{
		cards.addElement(card);
	}
}
