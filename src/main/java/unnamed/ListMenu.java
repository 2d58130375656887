/*
 * Abstract scrolling list menu that reads key state from a GameCanvas on each update. In mode 0
 * the up and down keys step a highlighted selection and keep it in view; in mode 1 they scroll the
 * content freely. A soft key press calls beginAction, which sets state 1 so the next update runs
 * onAction, and then state 2 waits until finished is true. The protected helpers reset, addItem or
 * addItemAt, setSoftKey and layout build a menu's content, and layout must follow the additions
 * because it computes contentHeight and the first highlight. Selection and scroll offset are kept
 * per menu index in arrays.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import ru.lanvetia.general.GameCanvas;
import ru.lanvetia.general.Screen;

public abstract class ListMenu implements Lifecycle
{
	/**
	 * 0 handles input and paints the list, 1 runs the pending action on the next update, 2 waits
	 * for finished.
	 */
	protected int state;
	protected boolean finished;
	public static boolean debug;
	protected int currentMenu;
	/**
	 * 0 selects items and 1 scrolls freely; reset sets -1, which update ignores and paint draws
	 * without a selection box.
	 */
	protected int mode;
	protected int originX;
	protected int originY;
	protected int viewHeight;
	protected int viewWidth;
	protected int contentWidth;
	/**
	 * Milliseconds accumulated while an arrow key is held; both directions share it.
	 */
	private int keyRepeatTimer;
	protected int scrollBarX;
	protected int scrollBarY;
	protected int scrollBarWidth;
	protected int scrollBarHeight;
	protected int thumbOffset;
	protected int thumbLength;
	private int padding;
	protected int elementX;
	protected int alignment;
	/**
	 * Pixels of content scrolled past the top of the view, indexed by menu.
	 */
	protected int scrollOffsets[];
	private int maxElementWidth;
	protected int contentHeight;
	protected Vector items;
	/**
	 * One {action, param} pair for each item added while mode is not 1.
	 */
	protected Vector itemPositions;
	private int col[];
	protected int selections[];
	protected String softKeyLabels[];
	private int softKeyActions[];
	private int softKeyParams[];
	protected GameCanvas keys;
	protected int nextAction;
	protected int nextParam;
	private int reserved1;
	private int reserved2;
	private int menuCount;
	protected boolean fiveIsDigit = false;
	private boolean busy = false;
	protected boolean useAltKeys = false;
	public static boolean drawDisabled = false;

	public void setSelected(int menu, int item)
	{
		selections[menu] = item;
	}

	public final int getSelected(int menu)
	{
		return selections[menu];
	}

	/**
	 * Every per-menu array gets 36 entries whatever menus is, so menu indices must stay below 36.
	 * The default bounds cover the whole screen.
	 */
	public ListMenu(GameCanvas keys, int menus)
	{
		state = 0;
		menuCount = 36;
		finished = true;
		reserved1 = 0;
		reserved2 = 0;
		this.keys = keys;
		col = new int[menuCount];
		selections = new int[menuCount];
		scrollOffsets = new int[menuCount];
		for(int n = 0; n < menuCount; n++)
		{
			col[n] = 0;
			setSelected(n, 0);
			scrollOffsets[n] = 0;
		}

		softKeyLabels = (new String[] {
			"", ""
		});
		softKeyActions = (new int[] {
			-1, -1
		});
		softKeyParams = (new int[] {
			-1, -1
		});
		this.items = new Vector();
		itemPositions = new Vector();
		scrollBarWidth = 5;
		padding = 2;
		setBounds(0, 0, Panel.screenWidth, Panel.screenHeight);
		setAlignment(Graphics.TOP | Graphics.HCENTER);
	}

	public final void showMenu(int menu)
	{
		moveTo(menu, -1);
	}

	public abstract void moveTo(int menu, int param);

	protected abstract void onAction(int action, int param);

	public void update(long elapsed)
	{
		switch(state)
		{
		case 0:
			// A fresh press preloads the timer with the full interval, so the first step happens
			// at once and later steps repeat at the mode's interval while the key is held.
			if(keys.isPressed(16) || keys.isPressed(8) || keys.isPressed(512) || keys.isPressed(32768))
				keyRepeatTimer = 250;
			switch(mode)
			{
			case 0:
				// The bound check keeps a stored selection from indexing past the items of a menu
				// that has fewer entries.
				if(items.size() > 0 && selections[currentMenu] < items.size())
				{
					boolean keyDown = keys.isHeld(8) || keys.isPressed(8);
					if(!useAltKeys)
						keyDown = keyDown || keys.isHeld(512) || keys.isPressed(512);
					if(keyDown)
					{
						keyRepeatTimer += (int)elapsed;
						if(keyRepeatTimer >= 250)
						{
							keyRepeatTimer = 0;
							// step up until a selectable item is reached
							for(boolean done = false; !done;)
							{
								unhighlight(selections[currentMenu]);
								// When all content fits, only the selection wraps; the scroll
								// offset is touched only when content overflows the view.
								if(contentHeight <= viewHeight)
								{
									if(selections[currentMenu] > 0)
										setSelected(currentMenu, selections[currentMenu] - 1);
									else
										setSelected(currentMenu, items.size() - 1);
								} else
								if(selections[currentMenu] > 0)
								{
									setSelected(currentMenu, selections[currentMenu] - 1);
									// top is the new selection's y within the content; the view
									// scrolls up only if less than one small-font height would
									// remain above it, and never below 0.
									int top = 0;
									int n = 0;
									while(n < selections[currentMenu]) 
									{
										top += ((Widget)items.elementAt(n)).getHeight();
										n++;
									}
									if(scrollOffsets[currentMenu] > top - Panel.smallFont.getHeight())
									{
										scrollOffsets[currentMenu] = top - Panel.smallFont.getHeight();
										if(scrollOffsets[currentMenu] < 0)
											scrollOffsets[currentMenu] = 0;
									}
								} else
								{
									// Wrapping from the first item to the last scrolls to the end:
									// contentHeight plus the font height minus viewHeight always
									// exceeds the limit, so it clamps, e.g. to 100 for 300 px of
									// content in a 200 px view.
									setSelected(currentMenu, items.size() - 1);
									scrollOffsets[currentMenu] = contentHeight + Panel.smallFont.getHeight() - viewHeight;
									if(scrollOffsets[currentMenu] > contentHeight - viewHeight)
										scrollOffsets[currentMenu] = contentHeight - viewHeight;
								}
								done = highlight(selections[currentMenu]);
								updateScrollBar();
							}

						}
					}
					keyDown = keys.isHeld(16) || keys.isPressed(16);
					if(!useAltKeys)
						keyDown = keyDown || keys.isHeld(32768) || keys.isPressed(32768);
					if(keyDown)
					{
						keyRepeatTimer += (int)elapsed;
						if(keyRepeatTimer >= 250)
						{
							keyRepeatTimer = 0;
							// step down until a selectable item is reached
							for(boolean done = false; !done;)
							{
								unhighlight(selections[currentMenu]);
								if(contentHeight <= viewHeight)
								{
									if(selections[currentMenu] < items.size() - 1)
										setSelected(currentMenu, selections[currentMenu] + 1);
									else
										setSelected(currentMenu, 0);
								} else
								if(selections[currentMenu] < items.size() - 1)
								{
									setSelected(currentMenu, selections[currentMenu] + 1);
									// bottom is the y just below the new selection; e.g. eight 20
									// px items, a 100 px view and a 10 px font give bottom 100 at
									// index 4, so the offset becomes 10 to leave one font height
									// of margin.
									int bottom = 0;
									int n = 0;
									while(n < selections[currentMenu] + 1) 
									{
										bottom += ((Widget)items.elementAt(n)).getHeight();
										n++;
									}
									if(scrollOffsets[currentMenu] + viewHeight < bottom + Panel.smallFont.getHeight())
									{
										scrollOffsets[currentMenu] = (bottom + Panel.smallFont.getHeight()) - viewHeight;
										if(scrollOffsets[currentMenu] > contentHeight - viewHeight)
											scrollOffsets[currentMenu] = contentHeight - viewHeight;
									}
								} else
								{
									// Wrapping from the last item to the first returns to the top.
									setSelected(currentMenu, 0);
									scrollOffsets[currentMenu] = 0;
								}
								done = highlight(selections[currentMenu]);
								updateScrollBar();
							}

						}
					}
				}
				break;

			case 1:
				// Free scrolling does nothing when the content fits the view.
				if(items.size() > 0 && contentHeight > viewHeight)
				{
					boolean keyDown = keys.isHeld(8) || keys.isPressed(8);
					if(!useAltKeys)
						keyDown = keyDown || keys.isHeld(512) || keys.isPressed(512);
					if(keyDown)
					{
						keyRepeatTimer += (int)elapsed;
						// Scrolls 6 px every 50 ms while held.
						if(keyRepeatTimer >= 50)
						{
							keyRepeatTimer = 0;
							if(scrollOffsets[currentMenu] > 0)
							{
								scrollOffsets[currentMenu] -= 6;
								if(scrollOffsets[currentMenu] < 0)
									scrollOffsets[currentMenu] = 0;
							}
							updateScrollBar();
						}
					}
					keyDown = keys.isHeld(16) || keys.isPressed(16);
					if(!useAltKeys)
						keyDown = keyDown || keys.isHeld(32768) || keys.isPressed(32768);
					if(keyDown)
					{
						keyRepeatTimer += (int)elapsed;
						if(keyRepeatTimer >= 50)
						{
							keyRepeatTimer = 0;
							// The limit here is one pixel short of the contentHeight - viewHeight
							// used in mode 0.
							if(scrollOffsets[currentMenu] < (contentHeight - 1) - viewHeight)
							{
								scrollOffsets[currentMenu] += 6;
								if(scrollOffsets[currentMenu] > (contentHeight - 1) - viewHeight)
									scrollOffsets[currentMenu] = (contentHeight - 1) - viewHeight;
							}
							updateScrollBar();
						}
					}
				}
				break;
			}
			break;

		// The action runs once; if onAction leaves finished false, state 2 holds until something
		// such as smsSent or smsFailed sets it true.
		case 1:
			onAction(nextAction, nextParam);
			if(finished)
				state = 0;
			else
				state = 2;
			break;

		case 2:
			if(finished)
				state = 0;
			break;
		}
		// Soft key checks run in every state, after the state handling; key bits 1 and 4, and 4096
		// unless fiveIsDigit is set, fire soft key 0.
		if(keys.isPressed(1))
			fireSoftKey(0);
		if(keys.isPressed(4))
		{
			Log.log("Base GUI pressing FIRE");
			fireSoftKey(0);
		}
		if(!fiveIsDigit && keys.isPressed(4096))
		{
			Log.log("Base GUI pressing 5");
			fireSoftKey(0);
		}
		// Key bits 2 and 0x400000 fire soft key 1.
		if(keys.isPressed(2) || keys.isPressed(0x400000))
			fireSoftKey(1);
	}

	protected void drawBox(Graphics graphics, int x, int y, int width, int height)
	{
		graphics.setColor(0);
		graphics.drawRect(x, y, width, height);
	}

	/**
	 * Draws only when content overflows the view, and not at all while drawDisabled is set; the
	 * thumb sits 2 px inside the frame.
	 */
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
		// Labels are compared by reference with the "" literal, which is what the constructor and
		// reset store for no label.
		if(softKeyLabels[0] != "")
			Screen.drawText(graphics, Screen.font, softKeyLabels[0], originX + 2, Panel.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
		if(softKeyLabels[1] != "")
			Screen.drawText(graphics, Screen.font, softKeyLabels[1], (originX + viewWidth) - 2, Panel.screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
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
		case 0:
			// Items are clipped to the content area, left of the scroll bar.
			graphics.setClip(originX, originY, contentWidth, viewHeight);
			int extentHeight = 0;
			int centerOffset = 0;
			// Content shorter than the view is centred vertically; e.g. 120 px in a 200 px view
			// starts 40 px down.
			if(contentHeight < viewHeight)
				centerOffset = (viewHeight - contentHeight) / 2;
			for(int index = 0; index < items.size(); index++)
			{
				Widget item = (Widget)items.elementAt(index);
				// An item's top is originY plus the centring offset plus the heights above it
				// minus the scroll offset; items outside the view are not painted but still
				// advance extentHeight.
				if(item.overlaps((originY + centerOffset) + (extentHeight - scrollOffsets[currentMenu]), originY, viewHeight))
					if(mode == 0)
					{
						if(selections[currentMenu] == index)
						{
							graphics.setColor(0xffffff);
							item.paint(graphics, elementX, (originY + centerOffset) + (extentHeight - scrollOffsets[currentMenu]), alignment);
							int boxX = elementX;
							int boxY = (originY + centerOffset) + (extentHeight - scrollOffsets[currentMenu]);
							int boxWidth = item.getWidth();
							int boxHeight = item.getHeight();
							// Turns the anchor point back into a top-left corner; e.g. with
							// HCENTER, elementX 60 and width 40, the box starts at x 40.
							if((alignment & Graphics.HCENTER) != 0)
								boxX -= boxWidth >> 1;
							else
							if((alignment & Graphics.RIGHT) != 0)
								boxX -= boxWidth;
							if((alignment & Graphics.VCENTER) != 0)
								boxY -= boxHeight >> 1;
							else
							if((alignment & Graphics.BOTTOM) != 0)
								boxY -= boxHeight;
							// The clip is widened so the box outline is not cut at the content
							// edge, then restored for the remaining items.
							graphics.setClip(0, 0, Panel.screenWidth, Panel.screenHeight);
							drawBox(graphics, boxX, boxY, boxWidth, boxHeight);
							graphics.setClip(originX, originY, contentWidth, viewHeight);
						} else
						{
							graphics.setColor(0x7f7f7f);
							item.paint(graphics, elementX, (originY + centerOffset) + (extentHeight - scrollOffsets[currentMenu]), alignment);
						}
					} else
					{
						graphics.setColor(0x7f7f7f);
						item.paint(graphics, elementX, (originY + centerOffset) + (extentHeight - scrollOffsets[currentMenu]), alignment);
					}
				extentHeight += item.getHeight();
			}

			graphics.setClip(0, 0, Panel.screenWidth, Panel.screenHeight);
			drawScrollBar(graphics, scrollBarX, scrollBarY, scrollBarWidth, scrollBarHeight, thumbOffset, thumbLength);
			break;
		}
		drawSoftKeys(graphics);
	}

	/**
	 * Only records the action; onAction runs on the next update.
	 */
	public void beginAction(int action, int param)
	{
		nextAction = action;
		nextParam = param;
		state = 1;
	}

	public final void setSoftKey(int index, String label, int action, int param)
	{
		softKeyLabels[index] = label;
		softKeyActions[index] = action;
		softKeyParams[index] = param;
	}

	private void fireSoftKey(int index)
	{
		if(softKeyLabels[index] != "")
			beginAction(softKeyActions[index], softKeyParams[index]);
	}

	/**
	 * Maps the scroll offset and view height onto a track of scrollBarHeight minus 3; e.g. 400 px
	 * of content, a 200 px view, offset 100 and bar height 180 give thumb offset 44 and length 88.
	 */
	private void updateScrollBar()
	{
		if(contentHeight > viewHeight)
		{
			thumbOffset = (scrollOffsets[currentMenu] * (scrollBarHeight - 3)) / contentHeight;
			thumbLength = (viewHeight * (scrollBarHeight - 3)) / contentHeight;
		} else
		{
			thumbOffset = 0;
			thumbLength = scrollBarHeight - 3;
		}
	}

	/**
	 * Returns false for out-of-range indices, unselectable widgets, spacers and blanks; any other
	 * selectable item must be a TextWidget or the cast fails. The chosen item turns white, and
	 * unhighlight sets it back to grey.
	 */
	private boolean highlight(int index)
	{
		if(index >= items.size())
			return false;
		Widget widget = (Widget)items.elementAt(index);
		if(!widget.isSelectable() || (widget instanceof SpacerItem) || (widget instanceof BlankItem))
			return false;
		((TextWidget)widget).setColour(0xffffff);
		return true;
	}

	private boolean unhighlight(int index)
	{
		if(index >= items.size())
			return false;
		Widget widget = (Widget)items.elementAt(index);
		if(!widget.isSelectable() || (widget instanceof SpacerItem) || (widget instanceof BlankItem))
		{
			return false;
		} else
		{
			((TextWidget)widget).setColour(0x7f7f7f);
			return true;
		}
	}

	/**
	 * Places the scroll bar just right of the view with 8 px margins above and below; reset later
	 * moves its x inside the view.
	 */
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

	/**
	 * Clears items and soft keys and sets mode to -1, so mode must be set again before layout. The
	 * content width leaves room for the scroll bar and padding.
	 */
	protected final void reset()
	{
		contentWidth = (viewWidth - scrollBarWidth) - padding;
		scrollBarX = (originX + viewWidth) - scrollBarWidth;
		if((alignment & Graphics.HCENTER) != 0)
			elementX = originX + (contentWidth >> 1);
		else
			elementX = originX;
		items.setSize(0);
		itemPositions.setSize(0);
		setSoftKey(0, "", -1, -1);
		setSoftKey(1, "", -1, -1);
		mode = -1;
	}

	/**
	 * Must run after the items are added: it totals their heights, then in mode 0 moves the
	 * selection to a selectable item and scrolls so it sits about one text height below the top,
	 * clamped to the scroll range; mode 1 starts at the top.
	 */
	protected final void layout()
	{
		contentHeight = 0;
		maxElementWidth = 0;
		if((alignment & Graphics.HCENTER) != 0)
			elementX = originX + (contentWidth >> 1);
		else
			elementX = originX;
		Log.log("m_elementsX - " + elementX);
		int offset = 0;
		for(int n = 0; n < items.size(); n++)
		{
			Widget widget = (Widget)items.elementAt(n);
			contentHeight += widget.getHeight();
			if(widget.getWidth() > maxElementWidth)
				maxElementWidth = widget.getWidth();
		}

		contentWidth = (viewWidth - scrollBarWidth) - padding;
		if(mode == 0)
		{
			if(items.size() > 0)
			{
				// advance to the first selectable item, wrapping around
				while(!highlight(selections[currentMenu])) 
				{
					setSelected(currentMenu, selections[currentMenu] + 1);
					if(selections[currentMenu] >= items.size())
						setSelected(currentMenu, 0);
				}
			}
			if(contentHeight > viewHeight)
			{
				// offset becomes the selected item's y within the content.
				for(int k = 0; k < selections[currentMenu]; k++)
				{
					Widget widget1 = (Widget)items.elementAt(k);
					offset += widget1.getHeight();
				}

				scrollOffsets[currentMenu] = offset - Screen.textHeight(Screen.font);
				if(scrollOffsets[currentMenu] < 0)
					scrollOffsets[currentMenu] = 0;
				if(scrollOffsets[currentMenu] > contentHeight - viewHeight)
					scrollOffsets[currentMenu] = contentHeight - viewHeight;
			} else
			{
				scrollOffsets[currentMenu] = 0;
			}
		}
		if(mode == 1)
			scrollOffsets[currentMenu] = 0;
		updateScrollBar();
	}

	protected final Widget addItem(Widget widget)
	{
		return addItemAt(widget, -1, -1);
	}

	protected final Widget addItemAt(Widget widget, int action, int param)
	{
		// Positions are not recorded in mode 1, so itemPositions lines up with items only if mode
		// stays the same while items are added.
		if(mode != 1)
		{
			if(itemPositions == null)
				itemPositions = new Vector();
			int position[] = {
				action, param
			};
			itemPositions.addElement(position);
		}
		items.addElement(widget);
		return widget;
	}

	public final void setAlignment(int anchor)
	{
		alignment = anchor;
	}

	/**
	 * Both callbacks return to menu 0 and set finished, which lets state 2 fall back to 0.
	 */
	public void smsSent()
	{
		moveTo(0, -1);
		finished = true;
	}

	public void smsFailed()
	{
		moveTo(0, -1);
		finished = true;
	}
}
