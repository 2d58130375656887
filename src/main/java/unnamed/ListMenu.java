package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import ru.lanvetia.general.GameCanvas;
import ru.lanvetia.general.Screen;

public abstract class ListMenu implements Lifecycle
{
	protected int state;
	protected boolean finished;
	public static boolean debug;
	protected int selectedIndex;
	protected int mode;
	protected int originX;
	protected int originY;
	protected int viewHeight;
	protected int viewWidth;
	protected int contentWidth;
	private int frameTimer;
	protected int scrollBarX;
	protected int scrollBarY;
	protected int scrollBarWidth;
	protected int scrollBarHeight;
	protected int thumbOffset;
	protected int thumbLength;
	private int padding;
	protected int elementX;
	protected int alignment;
	protected int scrollOffsets[];
	private int maxElementWidth;
	protected int contentHeight;
	protected Vector items;
	protected Vector itemPositions;
	private int col[];
	protected int column[];
	protected String softKeyLabels[];
	private int softKeyFirstArgs[];
	private int softKeySecondArgs[];
	protected GameCanvas keys;
	protected int pendingX;
	protected int pendingY;
	private int reserved1;
	private int reserved2;
	private int maxItems;
	protected boolean fiveHeld = false;
	private boolean busy = false;
	protected boolean useAltKeys = false;
	public static boolean drawDisabled = false;

	public void setSelected(int col, int i)
	{
		column[col] = i;
	}

	public final int getSelected(int col)
	{
		return column[col];
	}

	public ListMenu(GameCanvas keys, int items)
	{
		state = 0;
		maxItems = 36;
		finished = true;
		reserved1 = 0;
		reserved2 = 0;
		this.keys = keys;
		col = new int[maxItems];
		column = new int[maxItems];
		scrollOffsets = new int[maxItems];
		for(int n = 0; n < maxItems; n++)
		{
			col[n] = 0;
			setSelected(n, 0);
			scrollOffsets[n] = 0;
		}

		softKeyLabels = (new String[] {
			"", ""
		});
		softKeyFirstArgs = (new int[] {
			-1, -1
		});
		softKeySecondArgs = (new int[] {
			-1, -1
		});
		this.items = new Vector();
		itemPositions = new Vector();
		scrollBarWidth = 5;
		padding = 2;
		setBounds(0, 0, Panel.screenWidth, Panel.screenHeight);
		setAlignment(17);
	}

	public final void selectIndex(int i)
	{
		moveTo(i, -1);
	}

	public abstract void moveTo(int i, int j);

	protected abstract void onAction(int i, int j);

	public void update(long l)
	{
		switch(state)
		{
		case 0: // '\0'
			if(keys.isPressed(16) || keys.isPressed(8) || keys.isPressed(512) || keys.isPressed(32768))
				frameTimer = 250;
			switch(mode)
			{
			case 0: // '\0'
				if(items.size() > 0 && column[selectedIndex] < items.size())
				{
					items.elementAt(column[selectedIndex]);
					boolean keyDown = keys.isHeld(8) || keys.isPressed(8);
					if(!useAltKeys)
						keyDown = keyDown || keys.isHeld(512) || keys.isPressed(512);
					if(keyDown)
					{
						frameTimer += (int)l;
						if(frameTimer >= 250)
						{
							frameTimer = 0;
							// step up until a selectable item is reached
							for(boolean done = false; !done;)
							{
								unhighlight(column[selectedIndex]);
								if(contentHeight <= viewHeight)
								{
									if(column[selectedIndex] > 0)
										setSelected(selectedIndex, column[selectedIndex] - 1);
									else
										setSelected(selectedIndex, items.size() - 1);
								} else
								if(column[selectedIndex] > 0)
								{
									setSelected(selectedIndex, column[selectedIndex] - 1);
									int top = 0;
									int n = 0;
									while(n < column[selectedIndex]) 
									{
										top += ((Widget)items.elementAt(n)).getHeight2();
										n++;
									}
									if(scrollOffsets[selectedIndex] > top - Panel.smallFont.getHeight())
									{
										scrollOffsets[selectedIndex] = top - Panel.smallFont.getHeight();
										if(scrollOffsets[selectedIndex] < 0)
											scrollOffsets[selectedIndex] = 0;
									}
								} else
								{
									setSelected(selectedIndex, items.size() - 1);
									scrollOffsets[selectedIndex] = contentHeight + Panel.smallFont.getHeight() - viewHeight;
									if(scrollOffsets[selectedIndex] > contentHeight - viewHeight)
										scrollOffsets[selectedIndex] = contentHeight - viewHeight;
								}
								done = highlight(column[selectedIndex]);
								updateScrollBar();
							}

						}
					}
					keyDown = keys.isHeld(16) || keys.isPressed(16);
					if(!useAltKeys)
						keyDown = keyDown || keys.isHeld(32768) || keys.isPressed(32768);
					if(keyDown)
					{
						frameTimer += (int)l;
						if(frameTimer >= 250)
						{
							frameTimer = 0;
							// step down until a selectable item is reached
							for(boolean done = false; !done;)
							{
								unhighlight(column[selectedIndex]);
								if(contentHeight <= viewHeight)
								{
									if(column[selectedIndex] < items.size() - 1)
										setSelected(selectedIndex, column[selectedIndex] + 1);
									else
										setSelected(selectedIndex, 0);
								} else
								if(column[selectedIndex] < items.size() - 1)
								{
									setSelected(selectedIndex, column[selectedIndex] + 1);
									int bottom = 0;
									int n = 0;
									while(n < column[selectedIndex] + 1) 
									{
										bottom += ((Widget)items.elementAt(n)).getHeight2();
										n++;
									}
									if(scrollOffsets[selectedIndex] + viewHeight < bottom + Panel.smallFont.getHeight())
									{
										scrollOffsets[selectedIndex] = (bottom + Panel.smallFont.getHeight()) - viewHeight;
										if(scrollOffsets[selectedIndex] > contentHeight - viewHeight)
											scrollOffsets[selectedIndex] = contentHeight - viewHeight;
									}
								} else
								{
									setSelected(selectedIndex, 0);
									scrollOffsets[selectedIndex] = 0;
								}
								done = highlight(column[selectedIndex]);
								updateScrollBar();
							}

						}
					}
				}
				break;

			case 1: // '\001'
				if(items.size() > 0 && contentHeight > viewHeight)
				{
					boolean keyDown = keys.isHeld(8) || keys.isPressed(8);
					if(!useAltKeys)
						keyDown = keyDown || keys.isHeld(512) || keys.isPressed(512);
					if(keyDown)
					{
						frameTimer += (int)l;
						if(frameTimer >= 50)
						{
							frameTimer = 0;
							if(scrollOffsets[selectedIndex] > 0)
							{
								scrollOffsets[selectedIndex] -= 6;
								if(scrollOffsets[selectedIndex] < 0)
									scrollOffsets[selectedIndex] = 0;
							}
							updateScrollBar();
						}
					}
					keyDown = keys.isHeld(16) || keys.isPressed(16);
					if(!useAltKeys)
						keyDown = keyDown || keys.isHeld(32768) || keys.isPressed(32768);
					if(keyDown)
					{
						frameTimer += (int)l;
						if(frameTimer >= 50)
						{
							frameTimer = 0;
							if(scrollOffsets[selectedIndex] < (contentHeight - 1) - viewHeight)
							{
								scrollOffsets[selectedIndex] += 6;
								if(scrollOffsets[selectedIndex] > (contentHeight - 1) - viewHeight)
									scrollOffsets[selectedIndex] = (contentHeight - 1) - viewHeight;
							}
							updateScrollBar();
						}
					}
				}
				break;
			}
			break;

		case 1: // '\001'
			onAction(pendingX, pendingY);
			if(finished)
				state = 0;
			else
				state = 2;
			break;

		case 2: // '\002'
			if(finished)
				state = 0;
			break;
		}
		if(keys.isPressed(1))
			fireSoftKey(0);
		if(keys.isPressed(4))
		{
			Log.log("Base GUI pressing FIRE");
			fireSoftKey(0);
		}
		if(!fiveHeld && keys.isPressed(4096))
		{
			Log.log("Base GUI pressing 5");
			fireSoftKey(0);
		}
		if(keys.isPressed(2) || keys.isPressed(0x400000))
			fireSoftKey(1);
	}

	protected void drawBox(Graphics graphics, int x, int y, int width, int height)
	{
		graphics.setColor(0);
		graphics.drawRect(x, y, width, height);
	}

	protected void drawScrollBar(Graphics graphics, int x, int y, int barWidth, int barHeight, int thumbPos, int thumbSize)
	{
		if(drawDisabled)
			return;
		if(contentHeight > viewHeight)
		{
			graphics.setColor(0);
			graphics.drawRect(x, y, barWidth, barHeight - 1);
			graphics.setColor(0);
			graphics.fillRect(x + 2, (y + 2) + thumbPos, barWidth - 3, thumbSize);
		}
	}

	protected void drawSoftKeys(Graphics graphics)
	{
		graphics.setColor(0xffffff);
		if(softKeyLabels[0] != "")
			Screen.drawText(graphics, Screen.font, softKeyLabels[0], originX + 2, Panel.screenHeight, 36);
		if(softKeyLabels[1] != "")
			Screen.drawText(graphics, Screen.font, softKeyLabels[1], (originX + viewWidth) - 2, Panel.screenHeight, 40);
	}

	protected void clearBackground(Graphics graphics)
	{
		graphics.setColor(0xffffff);
		graphics.fillRect(0, 0, Panel.screenWidth, Panel.screenHeight);
	}

	public void paint(Graphics graphics)
	{
		clearBackground(graphics);
		switch(state)
		{
		case 0: // '\0'
			graphics.setClip(originX, originY, contentWidth, viewHeight);
			int extentHeight = 0;
			int centerOffset = 0;
			if(contentHeight < viewHeight)
				centerOffset = (viewHeight - contentHeight) / 2;
			for(int index = 0; index < items.size(); index++)
			{
				Widget item = (Widget)items.elementAt(index);
				if(item.overlaps((originY + centerOffset) + (extentHeight - scrollOffsets[selectedIndex]), originY, viewHeight))
					if(mode == 0)
					{
						if(column[selectedIndex] == index)
						{
							graphics.setColor(0xffffff);
							item.paint(graphics, elementX, (originY + centerOffset) + (extentHeight - scrollOffsets[selectedIndex]), alignment);
							int boxX = elementX;
							int boxY = (originY + centerOffset) + (extentHeight - scrollOffsets[selectedIndex]);
							int boxWidth = item.getWidth();
							int boxHeight = item.getHeight2();
							if((alignment & 1) != 0)
								boxX -= boxWidth >> 1;
							else
							if((alignment & 8) != 0)
								boxX -= boxWidth;
							if((alignment & 2) != 0)
								boxY -= boxHeight >> 1;
							else
							if((alignment & 0x20) != 0)
								boxY -= boxHeight;
							graphics.setClip(0, 0, Panel.screenWidth, Panel.screenHeight);
							drawBox(graphics, boxX, boxY, boxWidth, boxHeight);
							graphics.setClip(originX, originY, contentWidth, viewHeight);
						} else
						{
							graphics.setColor(0x7f7f7f);
							item.paint(graphics, elementX, (originY + centerOffset) + (extentHeight - scrollOffsets[selectedIndex]), alignment);
						}
					} else
					{
						graphics.setColor(0x7f7f7f);
						item.paint(graphics, elementX, (originY + centerOffset) + (extentHeight - scrollOffsets[selectedIndex]), alignment);
					}
				extentHeight += item.getHeight2();
			}

			graphics.setClip(0, 0, Panel.screenWidth, Panel.screenHeight);
			drawScrollBar(graphics, scrollBarX, scrollBarY, scrollBarWidth, scrollBarHeight, thumbOffset, thumbLength);
			break;
		}
		drawSoftKeys(graphics);
	}

	public void beginAction(int x, int y)
	{
		pendingX = x;
		pendingY = y;
		state = 1;
	}

	public final void setSoftKey(int index, String label, int firstArg, int secondArg)
	{
		softKeyLabels[index] = label;
		softKeyFirstArgs[index] = firstArg;
		softKeySecondArgs[index] = secondArg;
	}

	private void fireSoftKey(int index)
	{
		if(softKeyLabels[index] != "")
			beginAction(softKeyFirstArgs[index], softKeySecondArgs[index]);
	}

	private void updateScrollBar()
	{
		if(contentHeight > viewHeight)
		{
			thumbOffset = (scrollOffsets[selectedIndex] * (scrollBarHeight - 3)) / contentHeight;
			thumbLength = (viewHeight * (scrollBarHeight - 3)) / contentHeight;
		} else
		{
			thumbOffset = 0;
			thumbLength = scrollBarHeight - 3;
		}
	}

	private boolean highlight(int index)
	{
		if(index >= items.size())
			return false;
		Widget widget = (Widget)items.elementAt(index);
		if(!widget.isVisible() || (widget instanceof SpacerItem) || (widget instanceof BlankItem))
			return false;
		((TextWidget)widget).setSpacing(0xffffff);
		return true;
	}

	private boolean unhighlight(int index)
	{
		if(index >= items.size())
			return false;
		Widget widget = (Widget)items.elementAt(index);
		if(!widget.isVisible() || (widget instanceof SpacerItem) || (widget instanceof BlankItem))
		{
			return false;
		} else
		{
			((TextWidget)widget).setSpacing(0x7f7f7f);
			return true;
		}
	}

	public final void setBounds(int x, int y, int width, int height)
	{
		originX = x;
		originY = y;
		viewWidth = width;
		viewHeight = height;
		scrollBarX = (originX + viewWidth) + 1;
		scrollBarY = originY + 8;
		scrollBarHeight = (viewHeight - 8) - 8;
	}

	protected final void reset()
	{
		contentWidth = (viewWidth - scrollBarWidth) - padding;
		scrollBarX = (originX + viewWidth) - scrollBarWidth;
		if((alignment & 1) != 0)
			elementX = originX + (contentWidth >> 1);
		else
			elementX = originX;
		items.setSize(0);
		itemPositions.setSize(0);
		setSoftKey(0, "", -1, -1);
		setSoftKey(1, "", -1, -1);
		mode = -1;
	}

	protected final void layout()
	{
		contentHeight = 0;
		maxElementWidth = 0;
		if((alignment & 1) != 0)
			elementX = originX + (contentWidth >> 1);
		else
			elementX = originX;
		Log.log((new StringBuffer()).append("m_elementsX - ").append(elementX).toString());
		int offset = 0;
		for(int n = 0; n < items.size(); n++)
		{
			Widget widget = (Widget)items.elementAt(n);
			contentHeight += widget.getHeight2();
			if(widget.getWidth() > maxElementWidth)
				maxElementWidth = widget.getWidth();
		}

		contentWidth = (viewWidth - scrollBarWidth) - padding;
		if(mode == 0)
		{
			if(items.size() > 0)
			{
				// advance to the first selectable item, wrapping around
				while(!highlight(column[selectedIndex])) 
				{
					setSelected(selectedIndex, column[selectedIndex] + 1);
					if(column[selectedIndex] >= items.size())
						setSelected(selectedIndex, 0);
				}
			}
			if(contentHeight > viewHeight)
			{
				for(int k = 0; k < column[selectedIndex]; k++)
				{
					Widget widget1 = (Widget)items.elementAt(k);
					offset += widget1.getHeight2();
				}

				scrollOffsets[selectedIndex] = offset - Screen.textHeight(Screen.font);
				if(scrollOffsets[selectedIndex] < 0)
					scrollOffsets[selectedIndex] = 0;
				if(scrollOffsets[selectedIndex] > contentHeight - viewHeight)
					scrollOffsets[selectedIndex] = contentHeight - viewHeight;
			} else
			{
				scrollOffsets[selectedIndex] = 0;
			}
		}
		if(mode == 1)
			scrollOffsets[selectedIndex] = 0;
		updateScrollBar();
	}

	protected final Widget addItem(Widget widget)
	{
		return addItemAt(widget, -1, -1);
	}

	protected final Widget addItemAt(Widget widget, int i, int j)
	{
		if(mode != 1)
		{
			if(itemPositions == null)
				itemPositions = new Vector();
			int position[] = {
				i, j
			};
			itemPositions.addElement(position);
		}
		items.addElement(widget);
		return widget;
	}

	public final void setAlignment(int i)
	{
		alignment = i;
	}

	public void start2()
	{
		moveTo(0, -1);
		finished = true;
	}

	public void stop()
	{
		moveTo(0, -1);
		finished = true;
	}
}
