package unnamed;

import java.util.Vector;

public final class HighScores
{
	private static int maxSize = 10;
	public static Vector ranking = new Vector();
	public static Vector rankingSnapshot = new Vector();
	public static Vector pendingEntries = new Vector();
	public static Vector history = new Vector();

	public static void refresh()
	{
		rebuildRanking(true);
	}

	public static void takeSnapshot()
	{
		rankingSnapshot.removeAllElements();
		rankingSnapshot.setSize(0);
		rankingSnapshot.trimToSize();
		int i;
		if((i = ranking.size()) > 0)
			for(int j = 0; j < i; j++)
			{
				ItemInfo iteminfo = (ItemInfo)ranking.elementAt(j);
				rankingSnapshot.addElement(iteminfo);
			}

	}

	public static void rebuildRanking(boolean flag)
	{
		int i = pendingEntries.size();
		if(flag)
		{
			ranking.removeAllElements();
			ranking.setSize(0);
			ranking.trimToSize();
		}
		for(int k = 0; k < i; k++)
		{
			ItemInfo iteminfo = (ItemInfo)pendingEntries.elementAt(k);
			int j;
			if((j = ranking.size()) > 0)
			{
				int l = -1;
				for(int n = 0; n < j; n++)
				{
					ItemInfo other = (ItemInfo)ranking.elementAt(n);
					if(other.rank >= iteminfo.rank)
						continue;
					ranking.insertElementAt(iteminfo, n);
					l = n;
					break;
				}

				if(l < 0 && j < maxSize)
					ranking.addElement(iteminfo);
			} else
			{
				ranking.addElement(iteminfo);
			}
		}

		if(ranking.size() > maxSize)
		{
			ranking.setSize(maxSize);
			ranking.trimToSize();
			ranking.size();
		}
	}

	public static ItemInfo findById(int i)
	{
		for(int j = 0; j < pendingEntries.size(); j++)
			if(((ItemInfo)pendingEntries.elementAt(j)).id == i)
				return (ItemInfo)pendingEntries.elementAt(j);

		for(int k = 0; k < rankingSnapshot.size(); k++)
			if(((ItemInfo)rankingSnapshot.elementAt(k)).id == i)
				return (ItemInfo)rankingSnapshot.elementAt(k);

		return null;
	}

	public static void submit(ItemInfo iteminfo)
	{
		pendingEntries.addElement(iteminfo);
	}
}
