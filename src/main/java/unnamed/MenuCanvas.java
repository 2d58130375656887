/*
 * Runs the menu screens of a phone application that browses categories of cards, plays a chosen
 * card and sends it or an invitation by SMS. moveTo builds the list for one menu number: it fills
 * rows and soft keys, and each row carries an action code and a parameter. onAction later
 * dispatches that pair. Painting goes through clearBackground for the header, title and player
 * panel, then paint for the rows and drawSoftKeys for the bottom bar. update drives a small state
 * machine. It also handles digit entry for the phone number, the scheduled-date editor and
 * horizontal scrolling of long rows. Sending an SMS and the download chain finish asynchronously
 * through smsSent, smsFailed and onDataLoaded, which share static fields with the screens.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.pim.Contact;
import javax.microedition.pim.ContactList;
import javax.microedition.pim.PIM;
import javax.microedition.pim.PIMItem;

import ru.lanvetia.general.GameCanvas;
import ru.lanvetia.general.MIDlet;
import ru.lanvetia.general.Screen;

/**
 * A ListMenu whose rows are added with addItemAt together with an action code and a parameter.
 * Action 1 in onAction reads that pair back for the selected row, so every selectable row must be
 * added through addItemAt for the soft keys to work on it.
 */
public final class MenuCanvas extends ListMenu implements Lifecycle
{
    /**
     * Only tested against null before action 2 quits the application.
     */
    private GameScreen host;
    /**
     * Records which SMS is in flight: 202 for sending a card and 26 for an invitation. smsSent and
     * smsFailed read it to choose the result screen.
     */
    private int pendingAction;
    /**
     * Rebuilt each time menu 1 is built; it is public and static so the same label object can be
     * reached without this instance.
     */
    public static MultiLineItem statusLabel;
    private LabelItem hintItem;
    /**
     * Category id of the list last shown by menus 14, 15 or 29; clearBackground uses it for the
     * title, and menu 29's back key returns to it.
     */
    public static int selectedCategory;
    /**
     * Card id shown in menu 16; the send form's back keys and the SMS built by action 202 both use
     * it.
     */
    public static int selectedCard;
    /**
     * Wrapped text of the card opened in menu 16, replaced on every visit.
     */
    public static MultiLineItem cardLabel = null;
    public static boolean playing = false;
    /**
     * Set by actions 105 and 107 and cleared by 104; menus 18 and 24 use it to choose whether
     * their back key re-enters the card through 105 or 104.
     */
    public static boolean fromTopList = false;
    /**
     * Set only by action 107 and cleared only by action 104; action 105 leaves whatever value it
     * had.
     */
    public static boolean fromOverallTop = false;
    /**
     * Number being typed in menus 18 and 26. It starts with a plus prefix, and update appends
     * digits only while the string is shorter than 16 characters. Actions 202 and 204 accept it
     * only when it is 10 to 15 characters long.
     */
    public static String phoneNumber = "+7";
    /**
     * When true, action 202 takes its send time from dateValues instead of the current time.
     * Opening a card in menu 16 clears it, and action 501 sets it.
     */
    public static boolean scheduleEnabled = false;
    /**
     * Holds hour, minute, day, month and year at indices 0 to 4, in the order that
     * setDateFromCalendar writes them; the month is 1-based.
     */
    private static int[] dateValues = new int [5];
    /**
     * Upper bounds per index of dateValues, used by getDateMaximum; update wraps a value that
     * passes its bound around to the minimum.
     */
    private static int[] maxDateValues = new int[] { 24, 59, 31, 12, 2038 };
    /**
     * Lower bounds per index of dateValues; getDateMinimum raises the day and month bounds so the
     * date cannot fall before today.
     */
    private static int[] minDateValues = new int[] { 0, 0, 1, 1, 2009 };
    /**
     * Field labels for the five date rows, taken from the string table when the class loads and
     * taken again in the constructor.
     */
    private static String[] dateLabels = new String[]
    {
        StringTable.strings[49], StringTable.strings[50],
        StringTable.strings[51], StringTable.strings[52],
        StringTable.strings[53]
    };
    /**
     * The static images are shared by every instance and by the static drawTiledBar; all of them
     * are loaded in the constructor.
     */
    private static Image pinImage;
    private static Image topImage;
    private static Image topSideTile;
    private static Image topBarImage;
    private static Image topBarSideTile;
    private static Image topBarMmLeft;
    private static Image topBarMmRight;
    private static Image selectorLeft;
    private static Image selectorRight;
    private static Image selectorMiddle;
    private static Image speakerImage;
    private static Image playerMain;
    private static Image playerPlay;
    private static Image playerStop;
    private static Image playerLeft;
    private static Image playerRight;
    private static Image buttonLeft;
    private static Image buttonRight;
    private static Image buttonMiddle;
    private static Image buttonOverLeft;
    private static Image buttonOverMiddle;
    private static Image enterMiddle;
    private static Image volumeLineOn;
    private static Image volumeLineOff;
    private static Image volumeButton;
    private static Image minusImage;
    private static Image plusImage;
    private static Image folderIcon;
    private static Image playIcon;
    private static Image friendIcon;
    private static Image helpIcon;
    private static Image moreIcon;
    private static Image optionsIcon;
    private static Image updateIcon;
    private static Image hahIcon;
    /**
     * Per-instance icons for the named categories, the top list and the radio rows; moveTo picks
     * among them.
     */
    private Image songIcon;
    private Image workIcon;
    private Image timeIcon;
    private Image loveIcon;
    private Image funIcon;
    private Image happyIcon;
    private Image topIcon;
    private Image dayIcon;
    private Image radioEmpty;
    private Image radioSelect;
    /**
     * Horizontal inset of the list on each side, derived in the constructor from the folder icon
     * width.
     */
    private int sideMargin = 0;
    /**
     * Height of the header (top image plus top bar) that the list starts below.
     */
    private int topOffset = 0;
    /**
     * Height reserved at the bottom for the soft-key area.
     */
    private int bottomOffset = 0;
    /**
     * The selected row as found by the last paint in list mode; update uses its width to decide
     * whether to scroll it sideways.
     */
    private Widget activeItem = null;
    /**
     * Step count of the sideways scroll of the selected row; moveTo and setSelected reset it to
     * zero so a new row starts unscrolled.
     */
    private int scrollTicks = 0;
    /**
     * Milliseconds gathered toward the next scroll step; each step happens after more than 250 ms.
     */
    private long scrollTimer = 0;
    /**
     * Id of the chosen operator Record in ItemRegistry.items; the operator pickers mark this row
     * with the selected radio icon.
     */
    public static int selectedOperator = 11;
    /**
     * False until the user picks an operator through action 401 or 402; until then the send row of
     * menu 18 leads to the operator picker (menu 20).
     */
    public static boolean operatorChosen = false;
    /**
     * Phone numbers of the listed contacts, in the same order as their rows; the parameter of
     * actions 601 and 602 is an index into this vector.
     */
    private static Vector contactNumbers = new Vector();
    /**
     * Counts update calls in the date editor; once it passes 7, held arrow keys also count as
     * presses and the counter restarts.
     */
    private static int repeatTicks = 0;
    /**
     * Created on first use by action 701 and reused afterwards.
     */
    private PhoneInputForm phoneForm = null;
    /**
     * Created on first use by action 702 and reused afterwards.
     */
    private DateForm dateForm = null;
    public static int lastMenuState = 0;
    public static int lastRequestCode = 0;
    /**
     * Index in ItemRegistry2.visibleEntries of the next category whose card file will be
     * downloaded.
     */
    private int downloadIndex = 0;

    /**
     * Loads every image from the folder chosen by GameScreen.screenSuffix, then derives the
     * margins and offsets that fix the list bounds used by every menu.
     */
    public MenuCanvas(GameScreen screen, GameCanvas canvas)
    {
        super(canvas, 36);
        this.host = screen;
        // The labels are read from the string table again here, so they show the table's contents
        // as they are when the canvas is built.
        MenuCanvas.dateLabels[0] = StringTable.strings[49];
        MenuCanvas.dateLabels[1] = StringTable.strings[50];
        MenuCanvas.dateLabels[2] = StringTable.strings[51];
        MenuCanvas.dateLabels[3] = StringTable.strings[52];
        MenuCanvas.dateLabels[4] = StringTable.strings[53];
        // Every path has the form /gui/<suffix>/<name>.png, so the suffix selects one whole folder
        // of artwork.
        String suffix = GameScreen.screenSuffix;

        // All loads share one try block. An IOException on any image leaves it and every image
        // after it null, and it is only printed. The lines after the block then read folderIcon,
        // topImage and other images directly.
        try
        {
            MenuCanvas.topImage = Image.createImage("/gui/" + suffix + "/top.png");
            MenuCanvas.topSideTile = Image.createImage("/gui/" + suffix + "/top_side_tile.png");
            MenuCanvas.topBarImage = Image.createImage("/gui/" + suffix + "/top_bar.png");
            MenuCanvas.topBarSideTile = Image.createImage("/gui/" + suffix + "/top_bar_side_tile.png");
            MenuCanvas.topBarMmLeft = Image.createImage("/gui/" + suffix + "/top_bar_mm.png");
            MenuCanvas.topBarMmRight = Image.createImage("/gui/" + suffix + "/top_bar_mm.png");
            MenuCanvas.folderIcon = Image.createImage("/gui/" + suffix + "/icon_folder.png");
            MenuCanvas.playIcon = Image.createImage("/gui/" + suffix + "/icon_play.png");
            MenuCanvas.friendIcon = Image.createImage("/gui/" + suffix + "/icon_friend.png");
            MenuCanvas.helpIcon = Image.createImage("/gui/" + suffix + "/icon_help.png");
            MenuCanvas.moreIcon = Image.createImage("/gui/" + suffix + "/icon_more.png");
            MenuCanvas.optionsIcon = Image.createImage("/gui/" + suffix + "/icon_options.png");
            MenuCanvas.updateIcon = Image.createImage("/gui/" + suffix + "/icon_update.png");
            MenuCanvas.selectorLeft = Image.createImage("/gui/" + suffix + "/selector_l.png");
            MenuCanvas.selectorRight = Image.createImage("/gui/" + suffix + "/selector_r.png");
            MenuCanvas.selectorMiddle = Image.createImage("/gui/" + suffix + "/selector_m.png");
            MenuCanvas.speakerImage = Image.createImage("/gui/" + suffix + "/speaker.png");
            MenuCanvas.buttonLeft = Image.createImage("/gui/" + suffix + "/button_l.png");
            MenuCanvas.buttonRight = Image.createImage("/gui/" + suffix + "/button_r.png");
            MenuCanvas.buttonMiddle = Image.createImage("/gui/" + suffix + "/button_m.png");
            MenuCanvas.buttonOverLeft = Image.createImage("/gui/" + suffix + "/button_o_l.png");
            Image.createImage("/gui/" + suffix + "/button_o_r.png");
            MenuCanvas.buttonOverMiddle = Image.createImage("/gui/" + suffix + "/button_o_m.png");
            this.songIcon = Image.createImage("/gui/" + suffix + "/icon_song.png");
            this.workIcon = Image.createImage("/gui/" + suffix + "/icon_work.png");
            this.timeIcon = Image.createImage("/gui/" + suffix + "/icon_time.png");
            this.loveIcon = Image.createImage("/gui/" + suffix + "/icon_love.png");
            this.funIcon = Image.createImage("/gui/" + suffix + "/icon_fun.png");
            this.happyIcon = Image.createImage("/gui/" + suffix + "/icon_happy.png");
            this.topIcon = Image.createImage("/gui/" + suffix + "/icon_top.png");
            this.dayIcon = Image.createImage("/gui/" + suffix + "/icon_day.png");
            Image.createImage("/gui/" + suffix + "/enter_l.png");
            Image.createImage("/gui/" + suffix + "/enter_r.png");
            MenuCanvas.enterMiddle = Image.createImage("/gui/" + suffix + "/enter_m.png");
            this.radioEmpty = Image.createImage("/gui/" + suffix + "/radio_empty.png");
            this.radioSelect = Image.createImage("/gui/" + suffix + "/radio_select.png");
            MenuCanvas.volumeLineOn = Image.createImage("/gui/" + suffix + "/volume_line_on.png");
            MenuCanvas.volumeLineOff = Image.createImage("/gui/" + suffix + "/volume_line_off.png");
            MenuCanvas.volumeButton = Image.createImage("/gui/" + suffix + "/volume_button.png");
            MenuCanvas.minusImage = Image.createImage("/gui/" + suffix + "/minus.png");
            MenuCanvas.plusImage = Image.createImage("/gui/" + suffix + "/plus.png");
            MenuCanvas.pinImage = Image.createImage("/gui/" + suffix + "/pin.png");
            MenuCanvas.playerMain = Image.createImage("/gui/" + suffix + "/player_main.png");
            MenuCanvas.playerLeft = Image.createImage("/gui/" + suffix + "/player_left.png");
            MenuCanvas.playerRight = Image.createImage("/gui/" + suffix + "/player_right.png");
            MenuCanvas.playerPlay = Image.createImage("/gui/" + suffix + "/player_play.png");
            MenuCanvas.playerStop = Image.createImage("/gui/" + suffix + "/player_stop.png");
            MenuCanvas.hahIcon = Image.createImage("/gui/" + suffix + "/icon_hah.png");
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        // TextItem.defaultImage is static, so every TextItem shares the selector's middle tile.
        TextItem.defaultImage = MenuCanvas.selectorMiddle;
        // With a folder icon 24 pixels wide the margin is 12; screens 176 pixels wide or narrower
        // use a fixed 2 instead.
        this.sideMargin = MenuCanvas.folderIcon.getWidth() / 2;

        if (Panel.screenWidth <= 176)
        {
            this.sideMargin = 2;
        }

        // The list starts just below the header; for example, a 30-pixel top image and a 20-pixel
        // bar give topOffset 50.
        this.topOffset = MenuCanvas.topImage.getHeight() + MenuCanvas.topBarImage.getHeight();

        // With the speaker image the bottom area matches its height; without it, the area is the
        // button height plus 4 pixels.
        if (MenuCanvas.speakerImage != null)
        {
            this.bottomOffset = MenuCanvas.speakerImage.getHeight();
        }
        else
        {
            this.bottomOffset = MenuCanvas.buttonMiddle.getHeight() + 4;
        }

        this.setAlignment(Graphics.LEFT);
        // Shifting left by one doubles the margin for both sides. On a 240 by 320 screen with
        // margin 12, topOffset 50 and bottomOffset 40, the list gets x 12, y 50, width 216 and
        // height 230.
        this.setBounds(this.sideMargin, this.topOffset, Panel.screenWidth - (this.sideMargin << 1), Panel.screenHeight - this.topOffset - this.bottomOffset);
        this.reset();
    }

    /**
     * Only asks the virtual machine to collect garbage; nothing is freed here directly.
     */
    public static void collectGarbage()
    {
        System.gc();
    }

    /**
     * Rebuilds the screen for the menu number given. It first clears per-screen state, restores
     * the default bounds and empties the list through reset. The switch then adds the rows and
     * soft keys of that menu, and layout measures the result. param means something different per
     * menu: a category id, a card id, or -1 when it is unused.
     */
    public final void moveTo(int menu, int param)
    {
        Log.log("setMenu - " + menu + " param " + param);
        // Menus 18 and 26 turn the alternate keys and the digit-five handling on; they are
        // switched off here so no other menu inherits them.
        this.scrollTicks = 0;
        this.useAltKeys = false;
        this.fiveIsDigit = false;
        this.setAlignment(Graphics.LEFT);
        this.setBounds(this.sideMargin, this.topOffset, Panel.screenWidth - (this.sideMargin << 1), Panel.screenHeight - this.topOffset - this.bottomOffset);
        this.reset();
        this.hintItem = null;
        this.currentMenu = menu;
        this.debug = false;

        switch (this.currentMenu)
        {
            // Main menu. The cards loaded for the last category are released first, since any card
            // list opened later loads its category again through action 101.
            case 0:
                if (HighScores.cards != null)
                {
                    // Emptying the vector, setting its size to zero and trimming it shrinks its
                    // backing array before the collector runs.
                    HighScores.cards.removeAllElements();
                    HighScores.cards.setSize(0);
                    HighScores.cards.trimToSize();
                    System.gc();
                }

                // mode 0 makes paint draw the selector behind the selected row; mode 1 paints
                // every row plainly, as a text page.
                this.mode = 0;
                // The first row takes action 0 with param 31, which shows the overall top list
                // (menu 31).
                this.addItemAt(new IconTextItem(StringTable.strings[64], this.topIcon, GameScreen.font, 8355711), 0, 31);
                int categoryCount = ItemRegistry2.visibleEntries.size();

                for (int index = 0; index < categoryCount; ++index)
                {
                    ListEntry entry = (ListEntry)ItemRegistry2.visibleEntries.elementAt(index);
                    // The icon is chosen by comparing the label with fixed entries of the string
                    // table; any label that matches none of them gets the folder icon. Each row
                    // opens its category through action 101 with the entry id.
                    this.addItemAt(new IconTextItem(entry.label, entry.label.equals(StringTable.strings[54]) ? this.songIcon : (entry.label.equals(StringTable.strings[55]) ? this.happyIcon : (entry.label.equals(StringTable.strings[56]) ? this.funIcon : (entry.label.equals(StringTable.strings[57]) ? this.workIcon : (entry.label.equals(StringTable.strings[58]) ? this.loveIcon : (entry.label.equals(StringTable.strings[59]) ? this.timeIcon : (entry.label.equals(StringTable.strings[70]) ? this.dayIcon : MenuCanvas.folderIcon)))))), GameScreen.font, 8355711), 101, entry.id);
                }

                Log.log("End add root categories");
                // A spacer one text line high; added with addItem, so it carries no action pair.
                this.addItem(new BlankItem(Panel.screenWidth, GameScreen.textHeight(GameScreen.font)));
                // Action 201 shows the progress screen and starts the download chain.
                this.addItemAt(new IconTextItem(StringTable.strings[0], MenuCanvas.updateIcon, GameScreen.font, 8355711), 201, -1);
                this.addItemAt(new IconTextItem(StringTable.strings[3], MenuCanvas.helpIcon, GameScreen.font, 8355711), 0, 2);
                this.addItemAt(new IconTextItem(StringTable.strings[2], MenuCanvas.optionsIcon, GameScreen.font, 8355711), 0, 30);
                this.addItemAt(new IconTextItem(StringTable.strings[1], MenuCanvas.moreIcon, GameScreen.font, 8355711), 0, 28);
                this.addItemAt(new IconTextItem(StringTable.strings[7], MenuCanvas.friendIcon, GameScreen.font, 8355711), 701, -1);
                // The left soft key runs action 1, which fires whatever row is selected; the right
                // one shows menu 3, whose left key quits.
                this.setSoftKey(0, StringTable.strings[8], 1, -1);
                this.setSoftKey(1, StringTable.strings[5], 0, 3);
                break;

            // Progress page of the download. It sets no soft keys, and onDataLoaded leaves it by
            // showing menu 0 after the last file.
            case 1:
                this.mode = 1;
                this.setAlignment(Graphics.HCENTER);
                this.addItem(new MultiLineItem(TextWrap.wrapText(StringTable.strings[0], GameScreen.font, this.viewWidth), GameScreen.font, 8355711));
                MenuCanvas.statusLabel = new MultiLineItem(TextWrap.wrapText(StringTable.strings[34] + " 0 " + StringTable.strings[36], GameScreen.font, this.contentWidth), GameScreen.font, this.viewWidth);
                this.addItem(MenuCanvas.statusLabel);
                break;

            case 2:
                this.mode = 1;
                this.setAlignment(Graphics.LEFT);
                this.addItem(new MultiLineItem(TextWrap.wrapText(StringTable.strings[29], GameScreen.font, this.contentWidth), GameScreen.font, 8355711));
                this.setSoftKey(1, StringTable.strings[16], 0, 0);
                break;

            // Exit confirmation: the left key runs action 2, which quits; the right key returns to
            // the main menu.
            case 3:
                this.setAlignment(Graphics.HCENTER);
                this.mode = 1;
                this.addItem(new MultiLineItem(TextWrap.wrapText(StringTable.strings[6], GameScreen.font, this.contentWidth), GameScreen.font, 8355711));
                this.setSoftKey(0, StringTable.strings[9], 2, -1);
                this.setSoftKey(1, StringTable.strings[10], 0, 0);
                break;

            case 7:
                this.mode = 1;
                this.addItem(new MultiLineItem(TextWrap.wrapText(StringTable.strings[22], GameScreen.font, this.contentWidth), GameScreen.font, 8355711));
                this.setSoftKey(0, StringTable.strings[24], 0, 0);
                break;

            // Lists the sub-categories whose parentId equals param. The leading top-list row
            // passes param to action 301, which opens that category's ranking.
            case 14:
                this.mode = 0;
                this.setAlignment(Graphics.TOP | Graphics.LEFT);
                MenuCanvas.selectedCategory = param;
                this.addItemAt(new IconTextItem(StringTable.strings[64], this.topIcon, GameScreen.font, 8355711), 301, param);

                // Walks all entries, not only the visible ones, because sub-categories are matched
                // by parent id.
                for (int index = 0; index < ItemRegistry2.entries.size(); ++index)
                {
                    ListEntry entry = (ListEntry)ItemRegistry2.entries.elementAt(index);

                    if (entry.parentId == param)
                    {
                        this.addItemAt(new IconTextItem(entry.label, MenuCanvas.folderIcon, GameScreen.font, 8355711), 102, entry.id);
                    }
                }

                this.setSoftKey(0, StringTable.strings[8], 1, -1);
                this.setSoftKey(1, StringTable.strings[16], 0, 0);
                break;

            // Lists the cards of category param. HighScores.playlist is refilled with the same
            // cards in the same order as the rows.
            case 15:
                this.mode = 0;
                MenuCanvas.selectedCategory = param;
                Log.log("Create crads list. Cards - " + HighScores.cards.size() + " for cat " + param);
                HighScores.playlist.removeAllElements();

                for (int index = 0; index < HighScores.cards.size(); ++index)
                {
                    ItemInfo info = (ItemInfo)HighScores.cards.elementAt(index);

                    if (info.categoryId == param)
                    {
                        HighScores.playlist.addElement(info);
                        this.addItemAt(new IconTextItem(info.title, MenuCanvas.playIcon, GameScreen.font, 8355711), 104, info.id);
                    }
                }

                this.setSoftKey(0, StringTable.strings[8], 1, -1);
                // The back key reopens the parent through action 101.
                // ItemRegistry2.findEntry(param) must find this category, since its parentId is
                // read at once.
                this.setSoftKey(1, StringTable.strings[16], 101, ItemRegistry2.findEntry(param).parentId);
                break;

            // Card page. The bounds are narrowed by 5 pixels in width and by the player panel's
            // height, so the card text ends above the player that clearBackground draws.
            case 16:
                this.mode = 1;
                this.setAlignment(Graphics.LEFT);
                this.setBounds(this.sideMargin, this.topOffset, Panel.screenWidth - (this.sideMargin << 1) - 5, Panel.screenHeight - this.topOffset - this.bottomOffset - MenuCanvas.playerMain.getHeight());
                // layout runs right after the narrower bounds are set, before contentWidth is read
                // to wrap the card text.
                this.layout();
                // Each newly opened card starts without a schedule, so sending it uses the current
                // time unless menu 21 is confirmed again.
                MenuCanvas.scheduleEnabled = false;
                MenuCanvas.selectedCard = param;
                ItemInfo card = HighScores.findById(param);
                MenuCanvas.cardLabel = (MultiLineItem)this.addItem(new MultiLineItem(TextWrap.wrapText(card.text, GameScreen.font, this.contentWidth), GameScreen.font, 8355711));
                this.hintItem = new LabelItem("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd", GameScreen.font, 8355711);
                // The left key goes to the send form (action 106 shows menu 18 for this card); the
                // right key returns to the card's category list.
                this.setSoftKey(0, StringTable.strings[11], 106, card.id);
                this.setSoftKey(1, StringTable.strings[16], 102, card.categoryId);
                break;

            case 17:
                this.mode = 1;
                this.setAlignment(Graphics.HCENTER);
                this.addItem(new MultiLineItem(TextWrap.wrapText(StringTable.strings[33], GameScreen.font, this.contentWidth), GameScreen.font, 8355711));
                this.setSoftKey(1, StringTable.strings[16], 0, 0);
                break;

            // Send form. Its rows are: 0 text, 1 spacer, 2 number, 3 spacer, 4 contacts, 5 text, 6
            // text or spacer, 7 schedule. setSelected relies on these indices.
            case 18:
                this.fiveIsDigit = true;
                this.useAltKeys = true;
                this.setAlignment(Graphics.LEFT);
                int sendAction = 202;
                int sendParam = -1;

                // Until an operator has been chosen, the number row opens the operator picker
                // (menu 20) instead of sending.
                if (!MenuCanvas.operatorChosen)
                {
                    sendAction = 0;
                    sendParam = 20;
                }

                // On screens 160 pixels high or less, the list moves up over the top bar, grows by
                // the bar's height and is aligned to the top.
                if (Panel.screenHeight <= 160)
                {
                    this.setAlignment(Graphics.TOP | Graphics.LEFT);
                }

                if (Panel.screenHeight <= 160)
                {
                    this.setBounds(this.sideMargin, this.topOffset - MenuCanvas.topBarImage.getHeight() + 2, Panel.screenWidth - (this.sideMargin << 1), Panel.screenHeight - this.topOffset - this.bottomOffset + MenuCanvas.topBarImage.getHeight());
                }

                this.mode = 0;

                if (Panel.screenHeight < 176)
                {
                    this.addItem(new MultiLineItem(TextWrap.wrapText(StringTable.strings[77], GameScreen.font, this.contentWidth), GameScreen.font, 8355711)).setSelectable(false);
                }
                else
                {
                    this.addItem(new MultiLineItem(TextWrap.wrapText(StringTable.strings[27], GameScreen.font, this.contentWidth), GameScreen.font, 8355711)).setSelectable(false);
                }

                // spacing that centres the phone entry field on the input background
                int inputSpacing = MenuCanvas.enterMiddle.getHeight() - MenuCanvas.selectorMiddle.getHeight();
                // Half the height difference between the input background and the selector goes
                // above the number row and half below it.
                this.addItem(new BlankItem(Panel.screenWidth, inputSpacing / 2)).setSelectable(false);

                // Screens 135 pixels wide or narrower show the number without its leading label.
                if (Panel.screenWidth <= 135)
                {
                    this.addItemAt(new IconTextItem(MenuCanvas.phoneNumber, null, GameScreen.font, 8355711), sendAction, sendParam);
                }
                else
                {
                    this.addItemAt(new IconTextItem(StringTable.strings[78] + " " + MenuCanvas.phoneNumber, null, GameScreen.font, 8355711), sendAction, sendParam);
                }

                this.addItem(new BlankItem(Panel.screenWidth, inputSpacing / 2)).setSelectable(false);
                // Opens the contact list for this form (menu 34), whose rows return here through
                // action 602.
                this.addItemAt(new IconTextItem(StringTable.strings[79], null, GameScreen.font, 8355711), 0, 34);
                this.addItem(new MultiLineItem(TextWrap.wrapText(StringTable.strings[26], GameScreen.font, this.contentWidth), GameScreen.font, 8355711)).setSelectable(false);

                if (Panel.screenHeight > 128)
                {
                    this.addItem(new MultiLineItem(TextWrap.wrapText(StringTable.strings[40], GameScreen.font, this.contentWidth), GameScreen.font, 8355711)).setSelectable(false);
                }
                else
                {
                    this.addItem(new BlankItem(Panel.screenWidth, 1)).setSelectable(false);
                }

                // Selects row 2, the number row. The currentMenu test in setSelected makes it set
                // the left key label for that row.
                this.setSelected(this.currentMenu, 2);
                // Row 7 opens the scheduling editor (menu 21).
                this.addItemAt(new IconTextItem(StringTable.strings[63], null, GameScreen.font, 8355711), 0, 21);
                this.setSoftKey(0, StringTable.strings[11], 1, -1);

                if (MenuCanvas.fromTopList)
                {
                    this.setSoftKey(1, StringTable.strings[16], 105, MenuCanvas.selectedCard);
                }
                else
                {
                    this.setSoftKey(1, StringTable.strings[16], 104, MenuCanvas.selectedCard);
                }

                break;

            // Operator picker used before sending. Each row carries action 402, which saves the
            // choice and sends at once.
            case 20:
                this.setAlignment(Graphics.LEFT);
                this.mode = 0;

                for (int index = 0; index < ItemRegistry.items.size(); ++index)
                {
                    Record operator = (Record)ItemRegistry.items.elementAt(index);

                    if (operator.id == MenuCanvas.selectedOperator)
                    {
                        // setSelected runs before this row is added, but the loop index equals the
                        // row index because the list holds only operator rows.
                        this.setSelected(this.currentMenu, index);
                        this.addItemAt(new IconTextItem(operator.title, this.radioSelect, GameScreen.font, 8355711), 402, operator.id);
                    }
                    else
                    {
                        this.addItemAt(new IconTextItem(operator.title, this.radioEmpty, GameScreen.font, 8355711), 402, operator.id);
                    }
                }

                this.setSoftKey(0, StringTable.strings[8], 1, -1);
                // The right key runs action 702, which shows the date form.
                this.setSoftKey(1, StringTable.strings[16], 702, -1);
                break;

            // Scheduling editor. A heading sits at row 0, so rows 1 to 5 are the date fields 0 to
            // 4, and update maps them as the selected row minus one.
            case 21:
                this.mode = 0;
                this.setAlignment(Graphics.LEFT);
                this.addItem(new MultiLineItem(TextWrap.wrapText(StringTable.strings[60], GameScreen.font, this.contentWidth), GameScreen.font, 8355711)).setSelectable(false);
                // The fields start from the current time on every visit.
                setDateFromCalendar(Calendar.getInstance());

                for (int index = 0; index < MenuCanvas.dateValues.length; ++index)
                {
                    // update rewrites these rows in the same format after each change, so both
                    // places must match.
                    this.addItem(new TextItem("     " + MenuCanvas.dateLabels[index] + " < " + MenuCanvas.dateValues[index] + " >", GameScreen.font, 8355711));
                }

                this.addItem(new MultiLineItem(TextWrap.wrapText(StringTable.strings[61], GameScreen.font, this.contentWidth), GameScreen.font, 8355711)).setSelectable(false);
                // Row 0 is the heading; update changes values only while row 1 to 5 is selected.
                this.setSelected(21, 0);
                // The left key enables the schedule through action 501; the right key returns to
                // the send form without enabling it.
                this.setSoftKey(0, StringTable.strings[8], 501, -1);
                this.setSoftKey(1, StringTable.strings[16], 0, 18);
                break;

            // Shown by smsSent after a card was sent.
            case 23:
                this.mode = 1;
                this.setAlignment(Graphics.HCENTER);
                this.addItem(new MultiLineItem(TextWrap.wrapText(StringTable.strings[43], GameScreen.font, this.contentWidth), GameScreen.font, 8355711));
                this.setSoftKey(0, StringTable.strings[24], 0, 0);
                break;

            // Shown by smsFailed after a card failed to send; the back key reopens the card the
            // same way menu 18 does.
            case 24:
                this.setAlignment(Graphics.HCENTER);
                this.mode = 1;
                this.addItem(new MultiLineItem(TextWrap.wrapText(StringTable.strings[44], GameScreen.font, this.contentWidth), GameScreen.font, 8355711));

                if (MenuCanvas.fromTopList)
                {
                    this.setSoftKey(1, StringTable.strings[16], 105, MenuCanvas.selectedCard);
                }
                else
                {
                    this.setSoftKey(1, StringTable.strings[16], 104, MenuCanvas.selectedCard);
                }

                break;

            case 25:
                this.setAlignment(Graphics.HCENTER);
                this.mode = 1;
                this.addItem(new MultiLineItem(TextWrap.wrapText(StringTable.strings[45], GameScreen.font, this.contentWidth), GameScreen.font, 8355711));
                this.setSoftKey(0, StringTable.strings[24], 0, 0);
                break;

            // Invitation form. The number row sits at index 2 and the contacts row at index 4, and
            // setSelected moves the selected radio icon between the two.
            case 26:
                this.fiveIsDigit = true;
                this.useAltKeys = true;
                this.setAlignment(Graphics.LEFT);
                this.mode = 0;

                if (Panel.screenHeight < 176)
                {
                    this.addItem(new BlankItem(Panel.screenWidth, 1)).setSelectable(false);
                }
                else
                {
                    this.addItem(new MultiLineItem(TextWrap.wrapText(StringTable.strings[46], GameScreen.font, this.contentWidth), GameScreen.font, 8355711)).setSelectable(false);
                }

                int friendSpacing = MenuCanvas.enterMiddle.getHeight() - MenuCanvas.selectorMiddle.getHeight();
                this.addItem(new BlankItem(Panel.screenWidth, friendSpacing / 2)).setSelectable(false);

                if (Panel.screenWidth <= 135)
                {
                    // Selecting the number row and firing it runs action 204, which sends the
                    // invitation to phoneNumber.
                    this.addItemAt(new IconTextItem(MenuCanvas.phoneNumber, this.radioSelect, GameScreen.font, 8355711), 204, -1);
                }
                else
                {
                    this.addItemAt(new IconTextItem(StringTable.strings[78] + " " + MenuCanvas.phoneNumber, this.radioSelect, GameScreen.font, 8355711), 204, -1);
                }

                this.addItem(new BlankItem(Panel.screenWidth, friendSpacing / 2)).setSelectable(false);
                // The contacts row opens menu 32, whose rows return here through action 601.
                this.addItemAt(new IconTextItem(StringTable.strings[79], this.radioEmpty, GameScreen.font, 8355711), 0, 32);
                this.addItem(new MultiLineItem(TextWrap.wrapText(StringTable.strings[26], GameScreen.font, this.contentWidth), GameScreen.font, 8355711)).setSelectable(false);
                this.addItem(new MultiLineItem(TextWrap.wrapText(StringTable.strings[40], GameScreen.font, this.contentWidth), GameScreen.font, 8355711)).setSelectable(false);
                this.setSelected(this.currentMenu, 2);
                // The left key runs action 1, so it sends or opens contacts depending on the
                // selected row.
                this.setSoftKey(0, StringTable.strings[24], 1, -1);
                this.setSoftKey(1, StringTable.strings[16], 0, 0);
                break;

            case 27:
                this.setAlignment(Graphics.HCENTER);
                this.mode = 1;
                this.addItem(new MultiLineItem(TextWrap.wrapText(StringTable.strings[48], GameScreen.font, this.contentWidth), GameScreen.font, 8355711));
                this.setSoftKey(1, StringTable.strings[16], 0, 0);
                break;

            // Shows a single link row, which runs action 205 to open a URL, and a text block
            // beside an icon.
            case 28:
                this.mode = 0;
                this.setAlignment(Graphics.LEFT);
                this.addItemAt(new IconTextItem(StringTable.strings[73], MenuCanvas.moreIcon, GameScreen.font, 8355711), 205, 75);
                // The text is wrapped to the content width minus the icon's width and 5 pixels, so
                // it fits beside the icon.
                this.addItem(new IconLabel(TextWrap.wrapText(StringTable.strings[74], GameScreen.font, this.contentWidth - MenuCanvas.hahIcon.getWidth() - 5), MenuCanvas.hahIcon, GameScreen.font, 8355711)).setSelectable(false);
                this.addItem(new BlankItem(Panel.screenWidth, 1));
                this.setSoftKey(0, StringTable.strings[76], 1, -1);
                this.setSoftKey(1, StringTable.strings[16], 0, 0);
                break;

            // Ranking of category param. Rows use action 105, so opening one marks the card as
            // reached from a top list.
            case 29:
                this.mode = 0;
                MenuCanvas.selectedCategory = param;
                HighScores.playlist.removeAllElements();

                for (int index = 0; index < HighScores.ranking.size(); ++index)
                {
                    ItemInfo info = (ItemInfo)HighScores.ranking.elementAt(index);
                    HighScores.playlist.addElement(info);
                    this.addItemAt(new IconTextItem(info.title, MenuCanvas.playIcon, GameScreen.font, 8355711), 105, info.id);
                }

                this.setSoftKey(0, StringTable.strings[8], 1, -1);
                this.setSoftKey(1, StringTable.strings[16], 101, MenuCanvas.selectedCategory);
                break;

            // Operator picker from the main menu: action 401 saves the choice and returns to menu
            // 0 instead of sending.
            case 30:
                this.setAlignment(Graphics.LEFT);
                this.mode = 0;

                for (int index = 0; index < ItemRegistry.items.size(); ++index)
                {
                    Record operator = (Record)ItemRegistry.items.elementAt(index);

                    if (operator.id == MenuCanvas.selectedOperator)
                    {
                        this.setSelected(this.currentMenu, index);
                        this.addItemAt(new IconTextItem(operator.title, this.radioSelect, GameScreen.font, 8355711), 401, operator.id);
                    }
                    else
                    {
                        this.addItemAt(new IconTextItem(operator.title, this.radioEmpty, GameScreen.font, 8355711), 401, operator.id);
                    }
                }

                this.setSoftKey(0, StringTable.strings[8], 1, -1);
                this.setSoftKey(1, StringTable.strings[16], 0, 0);
                break;

            // Overall top list built from the saved snapshot; rows use action 107, which sets both
            // top-list flags.
            case 31:
                this.mode = 0;
                HighScores.playlist.removeAllElements();
                int snapshotCount = HighScores.rankingSnapshot.size();

                for (int index = 0; index < snapshotCount; ++index)
                {
                    ItemInfo info = (ItemInfo)HighScores.rankingSnapshot.elementAt(index);
                    HighScores.playlist.addElement(info);
                    this.addItemAt(new IconTextItem(info.title, MenuCanvas.playIcon, GameScreen.font, 8355711), 107, info.id);
                }

                this.setSoftKey(0, StringTable.strings[8], 1, -1);
                this.setSoftKey(1, StringTable.strings[16], 0, 0);
                break;

            // Contacts for the invitation; each name row runs 601, and the back key returns to
            // menu 26.
            case 32:
                this.setAlignment(Graphics.LEFT);
                this.mode = 0;
                this.loadContacts(601);
                this.setSoftKey(1, StringTable.strings[16], 0, 26);
                break;

            // Shown when the invitation number has the wrong length; its right key opens the phone
            // input form.
            case 33:
                this.mode = 1;
                this.setAlignment(Graphics.HCENTER);
                this.addItem(new MultiLineItem(TextWrap.wrapText(StringTable.strings[82], GameScreen.font, this.contentWidth), GameScreen.font, 8355711));
                this.setSoftKey(1, StringTable.strings[16], 701, -1);
                break;

            // Contacts for sending a card; each name row runs 602, and the back key returns to
            // menu 18.
            case 34:
                this.setAlignment(Graphics.LEFT);
                this.mode = 0;
                this.loadContacts(602);
                this.setSoftKey(1, StringTable.strings[16], 0, 18);
                break;

            // Shown when the card recipient number has the wrong length; its right key opens the
            // date form.
            case 35:
                this.mode = 1;
                this.setAlignment(Graphics.HCENTER);
                this.addItem(new MultiLineItem(TextWrap.wrapText(StringTable.strings[82], GameScreen.font, this.contentWidth), GameScreen.font, 8355711));
                this.setSoftKey(1, StringTable.strings[25], 702, -1);
        }

        // Runs after every branch, so the rows added above are measured before the next paint.
        this.layout();

        // The scroll position of these two forms goes back to the top each time they are rebuilt,
        // which includes every digit typed in menu 18.
        if (this.currentMenu == 21 || this.currentMenu == 18)
        {
            this.scrollOffsets[this.currentMenu] = 0;
        }
    }

    /**
     * Reads the device contact list read-only through the PIM API. Each contact with both a name
     * and a phone number gets two rows: a selectable name row and an indented number row that
     * cannot be selected. The name row carries the given action and an index into contactNumbers.
     * The second such contact, for example, gets param 1 and rows 2 and 3.
     */
    private void loadContacts(int action)
    {
        PIM pim = PIM.getInstance();
        int found = 0;
        // The previous list's numbers are dropped so the indices carried by the new rows start
        // again at zero.
        contactNumbers.removeAllElements();
        contactNumbers.setSize(0);

        try
        {
            ContactList list = (ContactList)pim.openPIMList(PIM.CONTACT_LIST, PIM.READ_ONLY);
            Enumeration contacts = list.items();

            while (contacts.hasMoreElements())
            {
                System.out.println("*** NEXT CONTACT ***");
                Contact contact = (Contact)contacts.nextElement();
                String name = "";

                // The name is read only if the list reports NAME as a plain string; otherwise, or
                // when it is empty, FORMATTED_NAME is tried.
                if (list.getFieldDataType(Contact.NAME) == PIMItem.STRING)
                {
                    // getString reads value index 0. Any exception here or below ends the whole
                    // walk in the catch block, which keeps the rows already added.
                    name = contact.getString(Contact.NAME, 0);
                }

                if (name.equals("") && list.getFieldDataType(Contact.FORMATTED_NAME) == PIMItem.STRING)
                {
                    name = contact.getString(Contact.FORMATTED_NAME, 0);
                }

                // Contacts with no usable name are skipped, and so are named contacts whose TEL
                // field is empty or not a plain string.
                if (!name.equals(""))
                {
                    String number = "";

                    if (list.getFieldDataType(Contact.TEL) == PIMItem.STRING)
                    {
                        number = contact.getString(Contact.TEL, 0);
                    }

                    if (!number.equals(""))
                    {
                        // found is both the count and the index of this number in contactNumbers,
                        // since both grow by one together.
                        this.addItemAt(new TextItem(name, GameScreen.font, 8355711), action, found);
                        this.addItemAt(new TextItem("   " + number, GameScreen.font, 8355711), 204, -1).setSelectable(false);
                        contactNumbers.addElement(number);
                        ++found;
                    }
                }
            }
        }
        catch (Exception e)
        {
            // The exception text becomes a row of its own, after any contacts already listed.
            this.addItemAt(new TextItem("" + e.toString(), GameScreen.font, 8355711), 204, -1);
        }

        // With no contacts the screen turns into a centred text page (mode 1) showing a message
        // instead of a list.
        if (found == 0)
        {
            this.setAlignment(Graphics.HCENTER);
            this.mode = 1;
            this.addItem(new MultiLineItem(TextWrap.wrapText(StringTable.strings[80], GameScreen.font, this.contentWidth), GameScreen.font, 8355711)).setSelectable(false);
        }
        else
        {
            // The left key appears only when there is at least one contact to pick.
            this.setSoftKey(0, StringTable.strings[24], 1, -1);
        }
    }

    /**
     * Passes the menu number straight to showMenu.
     */
    public final void showStartMenu(int menu)
    {
        this.showMenu(menu);
    }

    /**
     * The scroll bar is drawn only when the rows are taller than the visible area.
     */
    public final void drawScrollBar(Graphics graphics, int x, int y, int width, int height, int thumbOffset, int thumbLength)
    {
        if (this.contentHeight > this.viewHeight)
        {
            super.drawScrollBar(graphics, x, y, width, height, thumbOffset, thumbLength);
        }
    }

    /**
     * Draws the selector behind a row: left and right caps at the edges of the view and middle
     * tiles between them at the row's y. On the send form nothing is drawn while row 0 is
     * selected.
     */
    protected final void drawBox(Graphics graphics, int x, int y, int width, int height)
    {
        if (this.currentMenu == 18 && this.getSelected(18) == 0)
        {
            return;
        }

        int left = this.originX;
        graphics.drawImage(MenuCanvas.selectorLeft, this.originX, y, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(MenuCanvas.selectorRight, left + this.viewWidth, y, Graphics.TOP | Graphics.RIGHT);

        // Tiles start just after the left cap and stop before the right cap; the last tile may run
        // under the cap.
        for (int tileX = left + MenuCanvas.selectorLeft.getWidth(); tileX < this.originX + this.viewWidth - MenuCanvas.selectorRight.getWidth(); tileX += MenuCanvas.selectorMiddle.getWidth())
        {
            graphics.drawImage(MenuCanvas.selectorMiddle, tileX, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Stores the selected row for a menu, restarts the sideways scroll, and adjusts the left key
     * and radio icons on the send and invitation forms.
     */
    public final void setSelected(int menu, int element)
    {
        Log.log("Set active element. Menu - " + menu + " element " + element);
        Log.log("Total menu -  " + this.selections.length);
        this.scrollTimer = 0L;
        this.scrollTicks = 0;
        this.selections[menu] = element;

        // currentMenu is checked before the row is read, so calls made while other menus are still
        // being built, such as the operator pickers, never index the list.
        if (this.currentMenu == 18 && this.items.elementAt(element) instanceof IconTextItem)
        {
            this.setSoftKey(0, StringTable.strings[11], 1, -1);

            // Rows 4 and 7 of the send form are the contacts and schedule links, so the left key
            // gets the label used for opening rows instead of the send label.
            if (element == 4 || element == 7)
            {
                this.setSoftKey(0, StringTable.strings[8], 1, -1);
            }
        }

        if (this.currentMenu == 26 && this.items.elementAt(element) instanceof IconTextItem)
        {
            IconTextItem item = (IconTextItem)this.items.elementAt(element);
            item.setIcon(this.radioSelect);

            // the two radio options sit two rows apart
            if (element == 2)
            {
                this.setSoftKey(0, StringTable.strings[24], 1, -1);
                item = (IconTextItem)this.items.elementAt(element + 2);
                item.setIcon(this.radioEmpty);
            }
            else
            {
                this.setSoftKey(0, StringTable.strings[8], 1, -1);
                item = (IconTextItem)this.items.elementAt(element - 2);
                item.setIcon(this.radioEmpty);
            }
        }
    }

    /**
     * Clears the screen and draws the header through clearBackground, then draws the body for the
     * current state and the soft keys on top. The speaker image is drawn only once no SMS is
     * pending.
     */
    public final void paint(Graphics graphics)
    {
        this.clearBackground(graphics);
        Widget item;

        switch (this.state)
        {
            case 0:
                // Rows are clipped to the content area so none draw over the header or soft-key
                // bar.
                graphics.setClip(this.originX, this.originY, this.contentWidth, this.viewHeight);
                int offset = 0;
                int centerShift = 0;

                // Content shorter than the view is centred vertically unless the TOP bit is in the
                // alignment. For a 200-pixel view and 120 pixels of rows, the shift is 40.
                if (this.contentHeight < this.viewHeight && (this.alignment & Graphics.TOP) == 0)
                {
                    centerShift = (this.viewHeight - this.contentHeight) / 2;
                }

                for (int index = 0; index < this.items.size(); ++index)
                {
                    item = (Widget)this.items.elementAt(index);

                    // A row's y is the list top plus the centring shift plus the heights of the
                    // rows before it, minus this menu's scroll offset; only rows that overlap the
                    // view are painted.
                    if (item.overlaps(this.originY + centerShift + (offset - this.scrollOffsets[this.currentMenu]), this.originY, this.viewHeight))
                    {
                        if (this.mode == 0 && this.getSelected(this.currentMenu) == index)
                        {
                            // Remembers the selected row so update can measure it for scrolling.
                            this.activeItem = (Widget)this.items.elementAt(this.getSelected(this.currentMenu));
                            graphics.setColor(16777215);
                            int itemX = this.elementX;
                            int itemY = this.originY + centerShift + (offset - this.scrollOffsets[this.currentMenu]);
                            int itemWidth = item.getWidth();
                            int itemHeight = item.getHeight();
                            // The clip is opened to the full screen for the selector, because its
                            // caps extend past the content width, and then narrowed again for the
                            // text.
                            graphics.setClip(0, 0, Panel.screenWidth, Panel.screenHeight);
                            this.drawBox(graphics, itemX, itemY, itemWidth, itemHeight);
                            graphics.setClip(this.originX, this.originY, this.contentWidth, this.viewHeight);

                            // Only rows wider than the content area receive the scroll step;
                            // others are painted from their start.
                            if (item.getWidth() > this.contentWidth)
                            {
                                item.paintRegion(graphics, this.elementX, itemY, this.alignment, this.scrollTicks);
                            }
                            else
                            {
                                item.paintRegion(graphics, this.elementX, itemY, this.alignment, 0);
                            }
                        }
                        else
                        {
                            graphics.setColor(8355711);
                            item.paint(graphics, this.elementX, this.originY + centerShift + (offset - this.scrollOffsets[this.currentMenu]), this.alignment);
                        }
                    }

                    // The offset grows for every row, painted or not, so rows below keep their
                    // positions.
                    offset += item.getHeight();
                }

                graphics.setClip(0, 0, Panel.screenWidth, Panel.screenHeight);
                this.drawScrollBar(graphics, this.scrollBarX, this.scrollBarY, this.scrollBarWidth, this.scrollBarHeight, this.thumbOffset, this.thumbLength);
                break;

            case 1:
                // State 1 shows a waiting text for the single frame before update runs the queued
                // action.
                GameScreen.drawText(graphics, GameScreen.font, StringTable.strings[13], Panel.screenWidth / 2, Panel.screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
        }

        this.drawSoftKeys(graphics);

        // finished is cleared while an SMS is pending (actions 202 and 204), so the speaker is not
        // drawn until smsSent or smsFailed sets it again.
        if (!this.finished)
        {
            return;
        }

        graphics.setClip(this.originX, this.originY, this.viewWidth, this.viewHeight);
        graphics.setClip(0, 0, Panel.screenWidth, Panel.screenHeight);

        if (MenuCanvas.speakerImage != null)
        {
            graphics.drawImage(MenuCanvas.speakerImage, Panel.screenWidth / 2, Panel.screenHeight, Graphics.BOTTOM | Graphics.HCENTER);
        }
    }

    /**
     * Draws a full-width bar: the centre image in the middle and copies of the tile from both
     * screen edges inward. For a 240-pixel screen, a 200-pixel centre and an 8-pixel tile,
     * sideWidth is 20. Tiles are then drawn at x 0, 8, 16 and 24 on each side, and the centre is
     * drawn last over their overlap.
     */
    public static void drawTiledBar(Graphics graphics, Image center, Image tile, int y)
    {
        int centerWidth = center.getWidth();
        int sideWidth = (Panel.screenWidth - centerWidth) / 2;
        int tileWidth = tile.getWidth();

        for (int tileX = 0; tileX < sideWidth + tileWidth; tileX += tileWidth)
        {
            graphics.drawImage(tile, tileX, y, Graphics.TOP | Graphics.LEFT);
            // Right-anchoring at screenWidth minus tileX mirrors each left tile on the right edge.
            graphics.drawImage(tile, Panel.screenWidth - tileX, y, Graphics.TOP | Graphics.RIGHT);
        }

        graphics.drawImage(center, Panel.screenWidth / 2, y, Graphics.TOP | Graphics.HCENTER);
    }

    protected final void clearBackground(Graphics graphics)
    {
        // Fills the whole screen before anything else is drawn, so nothing from the previous frame
        // remains.
        graphics.setColor(16777215);
        graphics.fillRect(0, 0, Panel.screenWidth, Panel.screenHeight);
        drawTiledBar(graphics, MenuCanvas.topImage, MenuCanvas.topSideTile, 0);
        // Titles are centred vertically on the top bar.
        int titleY = MenuCanvas.topImage.getHeight() + MenuCanvas.topBarImage.getHeight() / 2;

        // The main menu uses its own image for the bar, in place of the centre-and-tile pair.
        if (this.currentMenu != 0)
        {
            drawTiledBar(graphics, MenuCanvas.topBarImage, MenuCanvas.topBarSideTile, MenuCanvas.topImage.getHeight());
        }
        else
        {
            drawTiledBar(graphics, MenuCanvas.topBarMmLeft, MenuCanvas.topBarMmRight, MenuCanvas.topImage.getHeight());
        }

        switch (this.currentMenu)
        {
            case 0:
            default:
                break;

            case 1:
                this.drawTitle(graphics, StringTable.strings[0], titleY, null);
                break;

            case 2:
                this.drawTitle(graphics, StringTable.strings[3], titleY, null);
                break;

            case 14:
            case 15:
                // The title is the label of the selected category, so ItemRegistry2.findEntry must
                // find selectedCategory whenever these menus are shown.
                this.drawTitle(graphics, ItemRegistry2.findEntry(MenuCanvas.selectedCategory).label, titleY, null);
                break;

            case 16:
                // Besides the card's title, the player panel is drawn here, but only when no SMS
                // is pending.
                this.drawTitle(graphics, HighScores.findById(MenuCanvas.selectedCard).title, titleY, null);

                if (!this.finished)
                {
                    break;
                }

                // The player sits directly above the speaker image; the volume line is centred 3
                // pixels above the player by the volume knob's half height.
                int playerY = Panel.screenHeight - MenuCanvas.speakerImage.getHeight() - MenuCanvas.playerMain.getHeight();
                graphics.drawImage(MenuCanvas.playerMain, Panel.screenWidth / 2, playerY, Graphics.TOP | Graphics.HCENTER);
                int volumeY = playerY - 3 - MenuCanvas.volumeButton.getHeight() / 2;
                // The two side buttons sit just outside the player's left and right edges, centred
                // on its middle height.
                int leftX = Panel.screenWidth / 2 - MenuCanvas.playerMain.getWidth() / 2 - MenuCanvas.playerLeft.getWidth();
                int rightX = Panel.screenWidth / 2 + MenuCanvas.playerMain.getWidth() / 2;
                graphics.drawImage(MenuCanvas.playerLeft, leftX, playerY + MenuCanvas.playerMain.getHeight() / 2, Graphics.VCENTER | Graphics.LEFT);
                graphics.drawImage(MenuCanvas.playerRight, rightX, playerY + MenuCanvas.playerMain.getHeight() / 2, Graphics.VCENTER | Graphics.LEFT);
                int labelY = playerY + MenuCanvas.playerMain.getHeight() / 2 + MenuCanvas.playerLeft.getHeight() / 2 - 4;

                // The side labels and the status text appear only on screens at least 176 pixels
                // wide.
                if (Panel.screenWidth >= 176)
                {
                    GameScreen.drawText(graphics, GameScreen.font, StringTable.strings[71], leftX + MenuCanvas.playerLeft.getWidth() / 2, labelY, Graphics.BOTTOM | Graphics.HCENTER);
                    GameScreen.drawText(graphics, GameScreen.font, StringTable.strings[72], rightX + MenuCanvas.playerRight.getWidth() / 2, labelY, Graphics.BOTTOM | Graphics.HCENTER);
                }

                playerY += 2;

                // Player state 3 shows the stop image and every other state shows the play image.
                if (PlayerController.getState() != 3)
                {
                    graphics.drawImage(MenuCanvas.playerPlay, Panel.screenWidth / 2, playerY, Graphics.TOP | Graphics.HCENTER);
                }
                else
                {
                    graphics.drawImage(MenuCanvas.playerStop, Panel.screenWidth / 2, playerY, Graphics.TOP | Graphics.HCENTER);
                }

                playerY += MenuCanvas.playerPlay.getHeight() + 2;

                if (Panel.screenWidth >= 176)
                {
                    GameScreen.drawText(graphics, GameScreen.font, PlayerController.statusText, Panel.screenWidth / 2, playerY, Graphics.TOP | Graphics.HCENTER);
                }

                // The volume line and pins appear only in player state 3. A fifth of the content
                // width is kept clear on each side: with contentWidth 200 the minus sign is at
                // originX+40 and the plus at originX+160.
                if (PlayerController.getState() == 3)
                {
                    int inset = this.contentWidth / 5;
                    int lineStart = this.originX + inset;
                    int lineEnd = this.originX + this.contentWidth - inset;
                    graphics.drawImage(MenuCanvas.minusImage, lineStart, volumeY, Graphics.VCENTER | Graphics.LEFT);
                    graphics.drawImage(MenuCanvas.plusImage, lineEnd, volumeY, Graphics.VCENTER | Graphics.LEFT);
                    // The line starts and ends one and a half icon widths inside the signs; a
                    // 10-pixel minus moves the start by 15 pixels.
                    lineStart = lineStart + MenuCanvas.minusImage.getWidth() * 15 / 10;
                    lineEnd = lineEnd - MenuCanvas.plusImage.getWidth() * 15 / 10;
                    int lineLength = lineEnd - lineStart;
                    // PlayerController.volume is read as a percentage of the line: a 90-pixel line
                    // at volume 50 fills 45 pixels, and the knob is drawn at that point.
                    int filledLength = lineLength * PlayerController.volume / 100;
                    drawHorizontalTiles(graphics, MenuCanvas.volumeLineOff, volumeY, lineStart, lineLength);
                    drawHorizontalTiles(graphics, MenuCanvas.volumeLineOn, volumeY, lineStart, filledLength);
                    graphics.drawImage(MenuCanvas.volumeButton, lineStart + filledLength, volumeY, Graphics.VCENTER | Graphics.HCENTER);
                    // Dividing the line into 14 steps places pin 0 at its start and pin 14 at
                    // roughly its end.
                    int pinStep = lineLength / 14;
                    int pinBase = volumeY - MenuCanvas.volumeButton.getHeight();

                    // equalizer pins jumping at random heights
                    for (int pin = 0; pin < 15; ++pin)
                    {
                        int jump = PlayerController.randomInt(0, MenuCanvas.pinImage.getHeight() / 2);
                        // Each pin is clipped to a box ending at pinBase but drawn with its bottom
                        // at pinBase plus jump, so the hidden part varies: a 20-pixel pin with
                        // jump 6 shows 14 pixels.
                        graphics.setClip(lineStart + pinStep * pin, pinBase - MenuCanvas.pinImage.getHeight(), MenuCanvas.pinImage.getWidth(), MenuCanvas.pinImage.getHeight());
                        graphics.drawImage(MenuCanvas.pinImage, lineStart + pinStep * pin, pinBase + jump, Graphics.BOTTOM | Graphics.LEFT);
                    }

                    // The full-screen clip is restored so later drawing is not confined to the
                    // last pin.
                    graphics.setClip(0, 0, Panel.screenWidth, Panel.screenHeight);
                }

                break;

            case 18:
                break;

            case 20:
            case 30:
                this.drawTitle(graphics, StringTable.strings[41], titleY, null);
                break;

            case 26:
                this.drawTitle(graphics, StringTable.strings[7], titleY, null);
                break;

            case 28:
                this.drawTitle(graphics, StringTable.strings[1], titleY, null);
                break;

            case 29:
            case 31:
                this.drawTitle(graphics, StringTable.strings[64], titleY, null);
        }
    }

    /**
     * The width is measured with GameScreen.font, but the text is drawn with the smaller font.
     * When the measured width plus 10 exceeds the view width, the title is left-aligned 4 pixels
     * inside the view; otherwise it is centred on the screen.
     */
    private void drawTitle(Graphics graphics, String title, int y, Image icon)
    {
        int titleWidth = GameScreen.textWidth(GameScreen.font, title);

        if (titleWidth + 10 > this.viewWidth)
        {
            GameScreen.drawText(graphics, GameScreen.smallFont, title, this.originX + 4, y, Graphics.VCENTER | Graphics.LEFT);
        }
        else
        {
            GameScreen.drawText(graphics, GameScreen.smallFont, title, Panel.screenWidth / 2, y, Graphics.VCENTER | Graphics.HCENTER);
        }
    }

    /**
     * Fills a horizontal run of the given length with copies of the tile, vertically centred on y
     * and clipped so the last copy ends at exactly x plus length. A length of zero draws nothing,
     * since the loop never runs. The full-screen clip is restored afterwards.
     */
    private static void drawHorizontalTiles(Graphics graphics, Image tile, int y, int x, int length)
    {
        graphics.setClip(x, y - tile.getHeight() / 2, length, tile.getHeight());
        int tileWidth = tile.getWidth();

        for (int tileX = x; tileX < x + length; tileX += tileWidth)
        {
            graphics.drawImage(tile, tileX, y, Graphics.VCENTER | Graphics.LEFT);
        }

        graphics.setClip(0, 0, Panel.screenWidth, Panel.screenHeight);
    }

    /**
     * Draws the bottom button bar across the screen width minus both margins, then the two
     * soft-key labels. The bar's centre sits three eighths of the speaker height above the bottom:
     * a 40-pixel speaker puts it 15 pixels up.
     */
    protected final void drawSoftKeys(Graphics graphics)
    {
        graphics.setColor(16777215);
        int barWidth = Panel.screenWidth - (this.sideMargin << 1);
        graphics.setClip(this.originX, 0, barWidth, Panel.screenHeight);
        int barY = Panel.screenHeight - MenuCanvas.speakerImage.getHeight() * 3 / 8;

        // Middle tiles are drawn first, and the end caps are drawn over them.
        for (int tileX = this.originX + MenuCanvas.buttonLeft.getWidth(); tileX < this.originX + barWidth; tileX += MenuCanvas.buttonMiddle.getWidth())
        {
            graphics.drawImage(MenuCanvas.buttonMiddle, tileX, barY, Graphics.VCENTER | Graphics.LEFT);
        }

        graphics.drawImage(MenuCanvas.buttonLeft, this.originX, barY, Graphics.VCENTER | Graphics.LEFT);
        graphics.drawImage(MenuCanvas.buttonRight, this.originX + barWidth, barY, Graphics.VCENTER | Graphics.RIGHT);

        // On the card page the left half of the bar is drawn with the highlighted images.
        if (this.currentMenu == 16)
        {
            for (int tileX = this.originX + MenuCanvas.buttonOverLeft.getWidth(); tileX < this.originX + barWidth / 2; tileX += MenuCanvas.buttonOverMiddle.getWidth())
            {
                graphics.drawImage(MenuCanvas.buttonOverMiddle, tileX, barY, Graphics.VCENTER | Graphics.LEFT);
            }

            graphics.drawImage(MenuCanvas.buttonOverLeft, this.originX, barY, Graphics.VCENTER | Graphics.LEFT);
        }

        if (this.softKeyLabels[0] != "")
        {
            // The left label is left-aligned 2 pixels inside the bar and the right label
            // right-aligned 2 pixels inside it, both in the large font.
            GameScreen.drawText(graphics, GameScreen.largeFont, this.softKeyLabels[0], this.originX + 2, barY, Graphics.VCENTER | Graphics.LEFT);
        }

        if (this.softKeyLabels[1] != "")
        {
            GameScreen.drawText(graphics, GameScreen.largeFont, this.softKeyLabels[1], this.originX + barWidth - 2, barY, Graphics.VCENTER | Graphics.RIGHT);
        }
    }

    /**
     * State 0 passes key handling to ListMenu and then handles the form-specific input and the row
     * scroll. State 1 runs the action queued by beginAction once. If that action leaves finished
     * false, as sending an SMS does, state 2 holds until smsSent or smsFailed sets it true.
     */
    public final void update(long elapsed)
    {
        switch (this.state)
        {
            case 0:
                super.update(elapsed);

                if (this.currentMenu == 18 || this.currentMenu == 26)
                {
                    // The number before this frame's keys, kept so a change can be detected.
                    String typed = MenuCanvas.phoneNumber;

                    // Digits are appended only while the number is shorter than 16 characters. The
                    // else-if chain takes at most one digit per update, in the key order listed.
                    if (MenuCanvas.phoneNumber.length() < 16)
                    {
                        if (this.keys.isPressed(256))
                        {
                            MenuCanvas.phoneNumber = MenuCanvas.phoneNumber + "1";
                        }
                        else if (this.keys.isPressed(512))
                        {
                            MenuCanvas.phoneNumber = MenuCanvas.phoneNumber + "2";
                        }
                        else if (this.keys.isPressed(1024))
                        {
                            MenuCanvas.phoneNumber = MenuCanvas.phoneNumber + "3";
                        }
                        else if (this.keys.isPressed(2048))
                        {
                            MenuCanvas.phoneNumber = MenuCanvas.phoneNumber + "4";
                        }
                        else if (this.keys.isPressed(4096))
                        {
                            MenuCanvas.phoneNumber = MenuCanvas.phoneNumber + "5";
                        }
                        else if (this.keys.isPressed(8192))
                        {
                            MenuCanvas.phoneNumber = MenuCanvas.phoneNumber + "6";
                        }
                        else if (this.keys.isPressed(16384))
                        {
                            MenuCanvas.phoneNumber = MenuCanvas.phoneNumber + "7";
                        }
                        else if (this.keys.isPressed(32768))
                        {
                            MenuCanvas.phoneNumber = MenuCanvas.phoneNumber + "8";
                        }
                        else if (this.keys.isPressed(65536))
                        {
                            MenuCanvas.phoneNumber = MenuCanvas.phoneNumber + "9";
                        }
                        else if (this.keys.isPressed(128))
                        {
                            MenuCanvas.phoneNumber = MenuCanvas.phoneNumber + "0";
                        }
                    }

                    // Deletion needs at least two characters, so the first character, the plus
                    // from the default or from contacts, stays.
                    if (MenuCanvas.phoneNumber.length() > 1 && (this.keys.isPressed(262144) || this.keys.isPressed(8388608)))
                    {
                        MenuCanvas.phoneNumber = MenuCanvas.phoneNumber.substring(0, MenuCanvas.phoneNumber.length() - 1);
                    }

                    // the number item shows the number as it is typed
                    if (!typed.equals(MenuCanvas.phoneNumber))
                    {
                        // The whole form is rebuilt so the number row shows the new text. The
                        // rebuild also reselects row 2 and scrolls back to the top.
                        this.moveTo(this.currentMenu, -1);
                    }
                }
                else if (this.currentMenu == 21)
                {
                    // Left or the 4 key lowers the value and right or the 6 key raises it, on each
                    // fresh press.
                    ++MenuCanvas.repeatTicks;
                    boolean decrease = this.keys.isPressed(32) || this.keys.isPressed(2048);
                    boolean increase = this.keys.isPressed(64) || this.keys.isPressed(8192);

                    // held keys repeat every few ticks
                    if (MenuCanvas.repeatTicks > 7)
                    {
                        if (!decrease)
                        {
                            decrease = this.keys.isHeld(32) || this.keys.isHeld(2048);
                        }

                        if (!increase)
                        {
                            increase = this.keys.isHeld(64) || this.keys.isHeld(8192);
                        }

                        MenuCanvas.repeatTicks = 0;
                    }

                    int selected = this.getSelected(21);

                    // Row 0 is the heading and the rows after the date fields are text, so only
                    // rows 1 to 5 edit values; for example, row 3 edits field 2, the day.
                    if (selected > 0 && selected < 6)
                    {
                        TextItem dateItem = (TextItem)this.items.elementAt(selected);
                        int field = selected - 1;

                        if (decrease)
                        {
                            // Going below the minimum wraps to the maximum: lowering the month
                            // from 1 in a later year gives 0, which becomes 12.
                            --MenuCanvas.dateValues[field];

                            if (MenuCanvas.dateValues[field] < getDateMinimum(field))
                            {
                                MenuCanvas.dateValues[field] = getDateMaximum(field);
                            }

                            dateItem.setText("     " + MenuCanvas.dateLabels[field] + " < " + MenuCanvas.dateValues[field] + " >");
                        }

                        if (increase)
                        {
                            ++MenuCanvas.dateValues[field];

                            // Going above the maximum wraps to the minimum: raising the minute
                            // from 59 gives 60, which becomes 0.
                            if (MenuCanvas.dateValues[field] > getDateMaximum(field))
                            {
                                MenuCanvas.dateValues[field] = getDateMinimum(field);
                            }

                            dateItem.setText("     " + MenuCanvas.dateLabels[field] + " < " + MenuCanvas.dateValues[field] + " >");
                        }
                    }
                }

                // The selected row scrolls only while its width at the previous step plus 2 pixels
                // exceeds the content width. With 100 ms per frame, the third frame passes 250 ms
                // and advances one step.
                if (this.activeItem != null)
                {
                    int tick = this.scrollTicks - 1;

                    if (tick < 0)
                    {
                        tick = 0;
                    }

                    int itemWidth = this.activeItem.widthAt(tick);

                    if (itemWidth + 2 > this.contentWidth)
                    {
                        this.scrollTimer += elapsed;

                        if (this.scrollTimer > 250L)
                        {
                            this.scrollTimer = 0L;
                            ++this.scrollTicks;
                        }
                    }
                }

                break;

            case 1:
                // The action runs in update, one frame after it was queued, so paint has drawn the
                // waiting text first.
                this.onAction(this.nextAction, this.nextParam);

                if (this.finished)
                {
                    // Most actions leave finished true and the canvas returns straight to normal
                    // input.
                    this.state = 0;
                    return;
                }

                this.state = 2;
                break;

            case 2:
                if (this.finished)
                {
                    this.state = 0;
                }
        }
    }

    /**
     * Gives the lowest allowed value of a date field, so a scheduled date cannot fall before
     * today. The day cannot drop below today's day while the chosen year and month are not after
     * the current ones. The month cannot drop below the current month while the year is not after
     * the current one. For example, on 15 March of the current year the day minimum is 15, and
     * choosing a later year brings it back to 1.
     */
    private static int getDateMinimum(int field)
    {
        int year = Calendar.getInstance().get(Calendar.YEAR);
        int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
        int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);

        // dates are not allowed to go before the current one
        switch (field)
        {
            case 2:
                int minDay = MenuCanvas.minDateValues[field];

                if (MenuCanvas.dateValues[4] <= year && MenuCanvas.dateValues[3] <= month)
                {
                    minDay = day;
                }

                return minDay;

            case 3:
                int minMonth = MenuCanvas.minDateValues[field];

                if (MenuCanvas.dateValues[4] <= year)
                {
                    minMonth = month;
                }

                return minMonth;

            case 4:
                // Returns the smaller of the fixed lower bound and the current year.
                return Math.min(MenuCanvas.minDateValues[field], year);

            default:
                return MenuCanvas.minDateValues[field];
        }
    }

    /**
     * Returns the fixed upper bound from maxDateValues for every field; the day bound is the same
     * for all months.
     */
    private static int getDateMaximum(int field)
    {
        switch (field)
        {
            case 2:
                return MenuCanvas.maxDateValues[field];

            case 3:
                return MenuCanvas.maxDateValues[field];

            case 4:
                return MenuCanvas.maxDateValues[field];

            default:
                return MenuCanvas.maxDateValues[field];
        }
    }

    /**
     * Only queues the action and enters state 1; update runs it on its next call.
     */
    public final void beginAction(int action, int param)
    {
        this.nextAction = action;
        this.nextParam = param;
        this.state = 1;
    }

    /**
     * Calendar months count from 0, so one is added to store 1 to 12.
     */
    public static void setDateFromCalendar(Calendar calendar)
    {
        MenuCanvas.dateValues[4] = calendar.get(Calendar.YEAR);
        MenuCanvas.dateValues[3] = calendar.get(Calendar.MONTH) + 1;
        MenuCanvas.dateValues[2] = calendar.get(Calendar.DAY_OF_MONTH);
        MenuCanvas.dateValues[0] = calendar.get(Calendar.HOUR_OF_DAY);
        MenuCanvas.dateValues[1] = calendar.get(Calendar.MINUTE);
    }

    /**
     * Divides the millisecond timestamp by 1000, dropping any fraction of a second.
     */
    private static long toUnixSeconds(Calendar calendar)
    {
        return calendar.getTime().getTime() / 1000L;
    }

    /**
     * Dispatches an action code from a row or a soft key; param is a menu number, a category or
     * card id, an operator id or a contact index, depending on the code.
     */
    protected final void onAction(int action, int param)
    {
        switch (action)
        {
            case 0:
                this.showMenu(param);
                break;

            case 1:
                // Each row's action pair is stored as an int array at the row's index. If selected
                // row 3 holds {104, 17}, this becomes onAction(104, 17).
                int[] position = (int[])this.itemPositions.elementAt(this.getSelected(this.currentMenu));
                this.onAction(position[0], position[1]);
                break;

            case 2:
                if (this.host != null)
                {
                    Screen.canvas.quit();
                }

                break;

            case 8:
                this.moveTo(12, param);
                break;

            case 101:
                // Cards are read from storage by GameScreen.loadCards first; when that returns
                // false, GameData.loadCards supplies them instead.
                if (!GameScreen.loadCards(param))
                {
                    GameData.loadCards(param);
                }

                HighScores.refresh();
                this.moveTo(14, param);
                break;

            case 102:
                this.moveTo(15, param);
                break;

            case 104:
                MenuCanvas.fromTopList = false;
                MenuCanvas.fromOverallTop = false;
                // The card is opened by GameScreen before menu 16 looks it up through
                // HighScores.findById.
                GameScreen.openCard(param);
                this.moveTo(16, param);
                break;

            case 105:
                MenuCanvas.fromTopList = true;
                GameScreen.openCard(param);
                this.moveTo(16, param);
                break;

            case 106:
                this.moveTo(18, param);
                break;

            case 107:
                MenuCanvas.fromTopList = true;
                MenuCanvas.fromOverallTop = true;
                GameScreen.openCard(param);
                this.moveTo(16, param);
                break;

            case 201:
                this.showMenu(1);
                this.startDownload("region.dat");
                break;

            case 202:
                // The number must be 10 to 15 characters long, prefix included: a plus and 11
                // digits (12 characters) passes, while a plus and 3 digits goes to menu 35.
                if (MenuCanvas.phoneNumber.length() >= 10 && MenuCanvas.phoneNumber.length() <= 15)
                {
                    // Clearing finished keeps update in state 2 until SmsSender2 reports back
                    // through smsSent or smsFailed.
                    this.finished = false;
                    this.pendingAction = 202;
                    Record operator = ItemRegistry.findById(MenuCanvas.selectedOperator);
                    String number = MenuCanvas.phoneNumber;

                    // The leading plus is dropped from the number placed in the message.
                    if (MenuCanvas.phoneNumber.startsWith("+"))
                    {
                        number = MenuCanvas.phoneNumber.substring(1);
                    }

                    Calendar calendar = Calendar.getInstance();
                    // Without a schedule the send time is now plus 300 seconds.
                    long sendTime = toUnixSeconds(calendar);
                    sendTime += 300L;
                    String sendTimeText = "" + sendTime;

                    // A scheduled send uses the edited fields, with the month turned back to
                    // 0-based. Seconds and milliseconds stay at the current time's values, and the
                    // same 300 seconds are added.
                    if (MenuCanvas.scheduleEnabled)
                    {
                        calendar = Calendar.getInstance();
                        calendar.setTime(new Date());
                        calendar.set(Calendar.YEAR, MenuCanvas.dateValues[4]);
                        calendar.set(Calendar.MONTH, MenuCanvas.dateValues[3] - 1);
                        calendar.set(Calendar.DAY_OF_MONTH, MenuCanvas.dateValues[2]);
                        calendar.set(Calendar.HOUR_OF_DAY, MenuCanvas.dateValues[0]);
                        calendar.set(Calendar.MINUTE, MenuCanvas.dateValues[1]);
                        sendTime = toUnixSeconds(calendar);
                        sendTime += 300L;
                        sendTimeText = "" + sendTime;
                    }

                    // The message joins a fixed prefix, the card id, the number, the send time in
                    // seconds and GameScreen.serviceNumber, separated by dashes. It goes to the
                    // number of the selected operator's record.
                    String message = "12+40" + MenuCanvas.selectedCard + "-" + number + "-" + sendTimeText + "-" + GameScreen.serviceNumber;
                    SmsSender2.sendSms(this, message, operator.number);
                }
                else
                {
                    this.showMenu(35);
                }

                break;

            case 204:
                // Uses the same length rule as sending a card. The invitation text comes from the
                // string table and goes directly to the entered number.
                if (MenuCanvas.phoneNumber.length() >= 10 && MenuCanvas.phoneNumber.length() <= 15)
                {
                    this.finished = false;
                    this.pendingAction = 26;
                    String message = StringTable.strings[47];
                    SmsSender2.sendSms(this, message, MenuCanvas.phoneNumber);
                }
                else
                {
                    this.showMenu(33);
                }

                break;

            case 205:
                String url = StringTable.strings[75];
                // Opens the link from the string table through the platform, then quits the
                // application.
                PlatformLauncher.launchUrl(MIDlet.getInstance(), url);
                Screen.canvas.quit();
                break;

            case 301:
                this.moveTo(29, param);
                break;

            case 401:
                // Saves the chosen operator and returns to the main menu.
                MenuCanvas.operatorChosen = true;
                MenuCanvas.selectedOperator = param;
                GameScreen.saveOptions();
                this.moveTo(0, -1);
                break;

            case 402:
                // Saves the chosen operator and then sends straight away through action 202.
                MenuCanvas.operatorChosen = true;
                MenuCanvas.selectedOperator = param;
                GameScreen.saveOptions();
                this.onAction(202, -1);
                break;

            case 501:
                // Enables the schedule and sends if an operator is known; otherwise the operator
                // picker (menu 20) opens, and its rows send after the choice.
                MenuCanvas.scheduleEnabled = true;

                if (MenuCanvas.operatorChosen)
                {
                    this.onAction(202, -1);
                }
                else
                {
                    this.showMenu(20);
                }

                break;

            case 601:
                // The contact's number is taken by index and given a leading plus when it has
                // none, then the invitation form opens.
                MenuCanvas.phoneNumber = (String)contactNumbers.elementAt(param);

                if (!MenuCanvas.phoneNumber.startsWith("+"))
                {
                    MenuCanvas.phoneNumber = "+" + MenuCanvas.phoneNumber;
                }

                this.showMenu(26);
                break;

            case 602:
                // Same as 601, but returns to the card send form.
                MenuCanvas.phoneNumber = (String)contactNumbers.elementAt(param);

                if (!MenuCanvas.phoneNumber.startsWith("+"))
                {
                    MenuCanvas.phoneNumber = "+" + MenuCanvas.phoneNumber;
                }

                this.showMenu(18);
                break;

            case 701:
                // The phone input form is created once, then shown on the display.
                if (this.phoneForm == null)
                {
                    this.phoneForm = new PhoneInputForm();
                }

                MIDlet.getDisplay().setCurrent(this.phoneForm);
                break;

            case 702:
                // The date form is created once, then shown on the display.
                if (this.dateForm == null)
                {
                    this.dateForm = new DateForm();
                }

                MIDlet.getDisplay().setCurrent(this.dateForm);
        }
    }

    /**
     * Starts a new UpdateDownloader for one file; its data is handled by onDataLoaded.
     */
    private void startDownload(String fileName)
    {
        UpdateDownloader downloader = new UpdateDownloader(this, fileName);
        downloader.start();
    }

    /**
     * Shows the result screen for the SMS that was pending: an invitation returns to the main menu
     * and a card shows menu 23. Setting finished last lets update leave state 2.
     */
    public final void smsSent()
    {
        switch (this.pendingAction)
        {
            case 26:
                this.showMenu(0);
                break;

            case 202:
                this.showMenu(23);
        }

        this.finished = true;
    }

    /**
     * Shows the failure screen for the pending SMS: menu 27 for an invitation, menu 24 for a card.
     * It then releases state 2 the same way.
     */
    public final void smsFailed()
    {
        switch (this.pendingAction)
        {
            case 26:
                this.showMenu(27);
                break;

            case 202:
                this.showMenu(24);
        }

        this.finished = true;
    }

    /**
     * Static accessor for the content width of a given menu.
     */
    static int getContentWidth(MenuCanvas menu)
    {
        return menu.contentWidth;
    }

    /**
     * Advances the update chain one file at a time: region.dat, then categories.dat, then one
     * cards file per visible category in list order. Each file is parsed from memory and saved
     * before the next download starts. After the last cards file, every category's cards are
     * reloaded, the ranking is rebuilt and a snapshot is taken, and the main menu is shown.
     */
    static void onDataLoaded(MenuCanvas menu, String fileName, byte[] data)
    {
        if (fileName.equals("region.dat"))
        {
            GameData.readRegions(new DataInputStream(new ByteArrayInputStream(data)));
            GameScreen.saveRegions();
            menu.startDownload("categories.dat");
        }
        else if (fileName.equals("categories.dat"))
        {
            GameData.readCategories(new DataInputStream(new ByteArrayInputStream(data)));
            GameScreen.saveCategories();
            menu.downloadIndex = 0;
            // The index restarts at 0, and the post-increment leaves it at 1 after the first
            // request. The list of visible categories must not be empty, or elementAt throws here.
            ListEntry first = (ListEntry)ItemRegistry2.visibleEntries.elementAt(menu.downloadIndex++);
            menu.startDownload("cards_" + first.id + ".dat");
        }
        else if (fileName.startsWith("cards"))
        {
            // file names look like cards_<category>.dat
            String rest = fileName.substring(6);
            // Cutting 6 characters removes the prefix and underscore, and the part before the
            // first dot is the id: cards_12.dat becomes 12.dat, then 12.
            String categoryText = rest.substring(0, rest.indexOf("."));
            int category = Integer.parseInt(categoryText);
            GameData.readCards(new DataInputStream(new ByteArrayInputStream(data)));
            GameScreen.saveCards(category);

            // While categories remain, the next one is requested with the current index.
            if (menu.downloadIndex < ItemRegistry2.visibleEntries.size())
            {
                ListEntry next = (ListEntry)ItemRegistry2.visibleEntries.elementAt(menu.downloadIndex++);
                menu.startDownload("cards_" + next.id + ".dat");
            }
            else
            {
                // The old ranking is emptied and its array shrunk before it is rebuilt from every
                // category's cards.
                HighScores.ranking.removeAllElements();
                HighScores.ranking.setSize(0);
                HighScores.ranking.trimToSize();

                for (int index = 0; index < ItemRegistry2.visibleEntries.size(); ++index)
                {
                    ListEntry entry = (ListEntry)ItemRegistry2.visibleEntries.elementAt(index);

                    if (!GameScreen.loadCards(entry.id))
                    {
                        GameData.loadCards(entry.id);
                    }

                    // Runs once per category after that category's cards are loaded.
                    HighScores.rebuildRanking(false);
                }

                // The snapshot taken here is what the main menu's top-list row (menu 31) shows.
                HighScores.takeSnapshot();
                menu.showMenu(0);
            }
        }
    }
}
