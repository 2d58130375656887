/*
 * Splits text into rows no wider than maxWidth for either an ImageFont or an lcdui Font, first at
 * newlines and then at spaces. wrapText guesses a row length, corrects it by measuring, then moves
 * the break back to the last space.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;

public final class TextWrap
{
	private TextWrap()
	{
	}

	public static String[] wrapText(String text, Object font, int maxWidth)
	{
		String rows[] = null;
		// The first guess at characters per row is how many spaces fit; e.g. with 3 px spaces and
		// maxWidth 30 the loop stops at 10, and the decrement leaves 9.
		int spaceCount = 2;
		String spaces = "  ";
		if(font instanceof ImageFont)
		{
			for(; ((ImageFont)font).measureWidth(spaces) < maxWidth; spaces = spaces + ' ')
				spaceCount++;
		} else
		{
			for(; ((Font)font).stringWidth(spaces) < maxWidth; spaces = spaces + ' ')
				spaceCount++;
		}
		spaceCount--;
		// estimated characters per row, carried over from row to row
		int count = spaceCount;
		String lines[] = splitLines(text);
		Vector vector = new Vector();
		for(int n = 0; n < lines.length; n++)
		{
			String line = lines[n];
			int pos = 0;
			int length;
			boolean lineDone;
			if((length = line.length()) > 0)
			{
				lineDone = false;
			} else
			{
				vector.addElement("");
				lineDone = true;
			}
			while(!lineDone) 
				if(pos < length)
				{
					// count carries over from the previous row and is cut to what remains of the
					// line.
					if(pos + count > length)
						count = length - pos;
					String row;
					// Grows the row until it reaches maxWidth - 1 or the end of the line, then
					// shrinks it until it is narrower than maxWidth.
					while(true)
					{
						row = line.substring(pos, pos + count);
						if(measureWidth(font, row) >= maxWidth - 1 || pos + count >= length)
							break;
						count++;
					}
					for(; measureWidth(font, row) >= maxWidth; row = line.substring(pos, pos + count))
						count--;

					if(pos + count < length)
					{
						if(line.charAt(pos + count) == ' ')
						{
							pos = (pos + count) + 1;
						} else
						{
							// With no space after the row's first character, the word runs on to
							// the next space even past maxWidth, or else to the end of the line.
							int lastSpace;
							if((lastSpace = row.lastIndexOf(' ')) <= 0)
							{
								int nextSpace;
								if((nextSpace = line.indexOf(' ', pos + count)) == -1)
								{
									row = line.substring(pos, length);
									lineDone = true;
								} else
								{
									row = line.substring(pos, nextSpace);
									pos = nextSpace + 1;
								}
							} else
							{
								row = line.substring(pos, pos + lastSpace);
								pos = (pos + lastSpace) + 1;
							}
						}
					} else
					{
						lineDone = true;
					}
					vector.addElement(row);
				} else
				{
					lineDone = true;
				}
		}

		int size;
		if((size = vector.size()) > 0)
		{
			rows = new String[size];
			for(int n = 0; n < size; n++)
				rows[n] = (String)vector.elementAt(n);
		}
		return rows;
	}

	private static int measureWidth(Object font, String text)
	{
		if(font instanceof ImageFont)
		{
			return ((ImageFont)font).measureWidth(text);
		} else
		{
			return ((Font)font).stringWidth(text);
		}
	}

	/**
	 * Each '\n' ends a line and the text after the last one is always added, so "a\n" gives "a"
	 * and an empty string; wrapText turns empty lines into empty rows.
	 */
	private static String[] splitLines(String text)
	{
		Vector vector = new Vector();
		int i = 0;
		for(int j = text.indexOf('\n'); j >= 0; j = text.indexOf('\n', i))
		{
			String line;
			if((line = text.substring(i, j)) == null)
				line = "";
			vector.addElement(line);
			i = j + 1;
		}

		vector.addElement(text.substring(i, text.length()));
		String lines[] = new String[vector.size()];
		for(int l = 0; l < lines.length; l++)
			lines[l] = (String)vector.elementAt(l);

		return lines;
	}
}
