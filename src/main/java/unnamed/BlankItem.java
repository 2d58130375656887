/*
 * Widget with a fixed width and height whose paint methods draw nothing, so it only reserves
 * space; ListMenu never highlights it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class BlankItem extends Widget
{
	public BlankItem(int width, int height)
	{
		super(false);
		this.width = width;
		this.height = height;
	}

	public final void paint(Graphics graphics, int x, int y, int anchor)
	{
	}

	public final void paintRegion(Graphics graphics, int x, int y, int anchor, int scroll)
	{
	}
}
