/*
 * Runs the app's screen state machine and saves its data to record stores. The update method first
 * loads the logo images, waits 2000 ms on the splash, then loads strings and fonts, and finally
 * builds the player and menu controllers. For options, categories, regions, base URL and
 * per-category cards, it reads the cached record store if there is one; otherwise it calls the
 * matching GameData loader. It then switches to the menu. After that, update and draw pass each
 * frame to the menu or the player. Every store holds a single record with ID 1, written and read
 * as one Data stream blob. The static state field is shared with showMenu and openCard.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import ru.lanvetia.general.GameCanvas;
import ru.lanvetia.general.Screen;

public final class GameScreen extends Screen {
    public static final byte STATE_INIT        = 0;
    public static final byte STATE_SPLASH      = 1;
    public static final byte STATE_SPLASH_TEXT = 2;
    public static final byte STATE_LOAD_DATA   = 3;
    public static final byte STATE_MENU    = 8;
    public static final byte STATE_PLAYER        = 9;
    public static final byte STATE_LOADING     = 10;
    public static final byte STATE_LOAD        = 11;

    /**
     * Static and public, so showMenu and openCard change it directly from outside the update loop;
     * update and draw both switch on it.
     */
    public static byte state;
    /**
     * Set when the logos finish loading; STATE_SPLASH compares the current time against it to hold
     * the splash for 2000 ms.
     */
    private static long stateStartTime;
    /**
     * Stays null if its image fails to load; draw checks it before painting any logo.
     * STATE_LOAD_DATA sets all three logos back to null.
     */
    private static Image logoMain;
    private static Image logoSide;
    private static Image logoBottom;
    private static PlayerController playerController;
    public static MenuCanvas menuCanvas;
    /**
     * Picks the asset subdirectory for the logos. The constructor lowers it from the 240x default
     * by screen width: a width of 200 gives 176x, and 150 gives 128x.
     */
    public static String screenSuffix = "240x";
    /**
     * Instance field initializers run after super(canvas) returns, so the first getInstance call
     * from here happens after the superclass constructor has run.
     */
    private String platformName = PlatformKeys.getInstance().getPlatform();
    public static String serviceNumber = "1234";
    public static String baseUrl = "http://www.greetings.example/c/";
    /**
     * Drawn under the loading text in STATE_LOAD; STATE_LOAD_DATA clears it.
     */
    private static String message = "";

    /**
     * Starts in STATE_INIT and chooses the asset size before the first update.
     */
    public GameScreen(GameCanvas canvas) {
        super(canvas);
        Log.log(" platformName = " + platformName);
        state = STATE_INIT;
        // The two width checks run in order, so the narrower threshold overrides the first one
        // when both match.
        if (Panel.screenWidth < 240) {
            screenSuffix = "176x";
        }
        if (Panel.screenWidth < 176) {
            screenSuffix = "128x";
        }
        Crc32.initTable();
    }

    /**
     * Advances one startup step per call until the menu is reached, then hands each call to the
     * menu or player. In STATE_PLAYER, elapsed is passed on as an int.
     */
    public void update(long elapsed) {
        switch (state) {
            case STATE_INIT:
                try {
                    // If any image fails to load, the exception is swallowed and the splash timer
                    // still starts; from that image on, the logo fields stay null.
                    logoMain = Image.createImage("/gui/" + screenSuffix + "/logo_m.png");
                    logoSide = Image.createImage("/gui/" + screenSuffix + "/logo_side.png");
                    logoBottom = Image.createImage("/gui/" + screenSuffix + "/logo_bottom.png");
                }
                catch (Exception e) {
                }
                stateStartTime = System.currentTimeMillis();
                state = STATE_SPLASH;
                break;
            case STATE_SPLASH:
                // The state changes before the loads below, so STATE_SPLASH_TEXT follows even if
                // the string table or fonts fail.
                if (System.currentTimeMillis() - stateStartTime >= 2000) {
                    state = STATE_SPLASH_TEXT;
                    Font defaultFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
                    try {
                        // A failure is only logged, so StringTable.strings may not be filled when
                        // draw later reads index 13.
                        StringTable.load("/lang/ru.lng");
                    }
                    catch (Exception e2) {
                        Log.log("Game::update - load *.lng file =  " + e2);
                    }
                    // All three image fonts get the same spacing. The wide font variant depends on
                    // screen width: 135 or less picks font_ws, and anything wider picks font_w.
                    try {
                        font = ImageFont.load("/font/font");
                        ((ImageFont) font).setCharGap(1);
                        ((ImageFont) font).setSpaceWidth(2);
                        smallFont = ImageFont.load("/font/font_b");
                        ((ImageFont) smallFont).setCharGap(1);
                        ((ImageFont) smallFont).setSpaceWidth(2);
                        largeFont = font;
                        if (Panel.screenWidth <= 135) {
                            largeFont = ImageFont.load("/font/font_ws");
                            ((ImageFont) largeFont).setCharGap(1);
                            ((ImageFont) largeFont).setSpaceWidth(2);
                        }
                        else {
                            largeFont = ImageFont.load("/font/font_w");
                            ((ImageFont) largeFont).setCharGap(1);
                            ((ImageFont) largeFont).setSpaceWidth(2);
                        }
                    }
                    catch (Exception e3) {
                        // Any font load failure replaces the main font with the medium plain
                        // system font; smallFont and largeFont keep whatever was assigned before
                        // the failure.
                        font = defaultFont;
                    }
                    break;
                }
                break;
            // Lasts exactly one update call; the splash text is drawn in this state before the
            // data loading starts.
            case STATE_SPLASH_TEXT:
                state = STATE_LOAD_DATA;
                break;
            // Set while STATE_LOAD_DATA runs; update does nothing here, and draw shows the loading
            // text with message.
            case STATE_LOAD:
                return;
            case STATE_LOAD_DATA:
                // The logos are released here, so the STATE_LOAD draw skips the tiled bar from now
                // on.
                message = "";
                logoMain = null;
                logoSide = null;
                logoBottom = null;
                // Both controllers must exist before the state becomes STATE_MENU, because update
                // and draw use them unchecked in that state.
                playerController = new PlayerController(this, canvas);
                menuCanvas = new MenuCanvas(this, canvas);
                state = STATE_LOAD;
                int startMenu = 0;
                loadOptions();
                // A start menu of 25 is passed when the device lists no audio/mpeg type for http;
                // otherwise it is 0.
                if (!isMp3Supported()) {
                    startMenu = 25;
                }
                // Cached categories are read from the store; only when none are stored does
                // GameData load them and the visible list get refreshed.
                if (!loadCategories()) {
                    GameData.loadCategories();
                    ItemRegistry2.refreshVisible();
                }
                if (!loadRegions()) {
                    GameData.loadRegions();
                }
                if (!loadBaseUrl()) {
                    GameData.loadBaseUrl();
                }
                // The loop runs over the visible entries in effect after the categories load. Each
                // entry's cards come from its own store keyed by the entry ID, or else from
                // GameData.
                for (int i = 0; i < ItemRegistry2.visibleEntries.size(); i++) {
                    ListEntry entry = (ListEntry) ItemRegistry2.visibleEntries.elementAt(i);
                    int id = entry.id;
                    if (!loadCards(id)) {
                        GameData.loadCards(id);
                    }
                    // The ranking is rebuilt after each category's cards are loaded, not once at
                    // the end.
                    HighScores.rebuildRanking(false);
                }
                // The snapshot is taken only after every visible category's cards are in place.
                HighScores.takeSnapshot();
                menuCanvas.showStartMenu(startMenu);
                state = STATE_MENU;
                break;
            case STATE_MENU:
                menuCanvas.update(elapsed);
                return;
            case STATE_PLAYER:
                // Caps the time step at 120000 ms before the int cast. For example, an elapsed
                // value of 300000 is passed on as 120000.
                if (elapsed > 120000)  elapsed = 120000;
                playerController.handleKeys((int) elapsed);
                break;
            // Moves on to STATE_PLAYER on the next update, so one frame of the black loading
            // screen is drawn first.
            case STATE_LOADING:
                state = STATE_PLAYER;
                break;
        }
    }

    /**
     * Resets the clip to the full screen each frame, so clipping left by earlier painting does not
     * cut off this frame.
     */
    public void draw(Graphics g) {
        g.setClip(0, 0, Panel.screenWidth, Panel.screenHeight);
        switch (state) {
            case STATE_SPLASH:
                // With no main logo, the splash paints nothing. Otherwise the bottom image is
                // tiled down from the main logo's height. With a logo 60 high, tiles 50 high and a
                // screen 320 high, tiles are drawn at y = 60, 110, …, 360, since the loop runs
                // while y < 370.
                if (logoMain != null) {
                    g.setColor(0xFFFFFF);
                    g.fillRect(0, 0, Panel.screenWidth, Panel.screenHeight);
                    MenuCanvas.drawTiledBar(g, logoMain, logoSide, 0);
                    int y = logoMain.getHeight();
                    while (y < Panel.screenHeight + logoBottom.getHeight()) {
                        g.drawImage(logoBottom, Panel.screenWidth / 2, y, Graphics.TOP | Graphics.HCENTER);
                        y += logoBottom.getHeight();
                    }
                    return;
                }
                break;
            // Unlike the splash, this state always fills the background, even without logos, and
            // then draws string 13 at the bottom centre.
            case STATE_SPLASH_TEXT:
                g.setColor(0xFFFFFF);
                g.fillRect(0, 0, Panel.screenWidth, Panel.screenHeight);
                if (logoMain != null) {
                    MenuCanvas.drawTiledBar(g, logoMain, logoSide, 0);
                    int y = logoMain.getHeight();
                    while (y < Panel.screenHeight + logoBottom.getHeight()) {
                        g.drawImage(logoBottom, Panel.screenWidth / 2, y, Graphics.TOP | Graphics.HCENTER);
                        y += logoBottom.getHeight();
                    }
                }
                drawText(g, font, StringTable.strings[13], Panel.screenWidth >> 1, Panel.screenHeight - 1, Graphics.BOTTOM | Graphics.HCENTER);
                break;
            case STATE_MENU:
                menuCanvas.paint(g);
                break;
            case STATE_PLAYER:
                PlayerController.paint(g);
                break;
            // A black screen with string 13 in white, centred both ways.
            case STATE_LOADING:
                g.setColor(0);
                g.fillRect(0, 0, Panel.screenWidth, Panel.screenHeight);
                g.setColor(0xFFFFFF);
                drawText(g, font, StringTable.strings[13], Panel.screenWidth >> 1, Panel.screenHeight >> 1, Graphics.VCENTER | Graphics.HCENTER);
                break;
            case STATE_LOAD:
                g.setColor(0xFFFFFF);
                g.fillRect(0, 0, Panel.screenWidth, Panel.screenHeight);
                if (logoMain != null) {
                    MenuCanvas.drawTiledBar(g, logoMain, logoSide, 0);
                }
                // String 13 sits two text heights above the bottom, leaving room for message,
                // which is drawn flush with the bottom edge.
                drawText(g, font, StringTable.strings[13], Panel.screenWidth >> 1, Panel.screenHeight - (textHeight(font) << 1), Graphics.BOTTOM | Graphics.HCENTER);
                drawText(g, font, message, Panel.screenWidth >> 1, Panel.screenHeight, Graphics.BOTTOM | Graphics.HCENTER);
                break;
        }
    }

    /**
     * Returns true only if a content type for the http protocol is exactly audio/mpeg. A null list
     * or any exception gives false.
     */
    public static boolean isMp3Supported() {
        try {
            String[] contentTypes = Manager.getSupportedContentTypes("http");
            if (contentTypes != null) {
                for (int i = 0; i < contentTypes.length; i++) {
                    if (contentTypes[i].equals("audio/mpeg")) {
                        return true;
                    }
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private static boolean recordStoreExists(String storeName) {
        // listRecordStores returns null when the MIDlet suite has no record stores at all; that
        // case counts as not found.
        String[] recordStoreNames = RecordStore.listRecordStores();
        if (recordStoreNames != null) {
            for (int i = 0; i < recordStoreNames.length; i++) {
                if (recordStoreNames[i].equals(storeName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Serialises the categories through GameData and saves them as record 1 of the categories
     * store. Returns false on any exception.
     */
    public static boolean saveCategories() {
        String categoriesStoreName = "voicecard_\ufffdategories";
        // Existence is checked before opening because openRecordStore with true creates the store.
        // This flag decides between setRecord on record 1 and addRecord, which gives ID 1 in a new
        // store.
        boolean categoriesExists = recordStoreExists(categoriesStoreName);
        try {
            RecordStore categoriesStore = RecordStore.openRecordStore(categoriesStoreName, true);
            if (categoriesStore == null) {
                return false;
            }
            // The whole payload is built in memory first, so the store receives it in a single
            // setRecord or addRecord call.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            GameData.writeCategories(dos);
            byte[] categoryData = baos.toByteArray();
            if (categoriesExists) {
                categoriesStore.setRecord(1, categoryData, 0, categoryData.length);
            }
            else {
                categoriesStore.addRecord(categoryData, 0, categoryData.length);
            }
            categoriesStore.closeRecordStore();
            dos.close();
            baos.close();
            return true;
        }
        catch (Exception e) {
            Log.log("saveCategoriesToRMS() : " + e);
            return false;
        }
    }

    /**
     * Saves three values in a fixed order: operator-chosen flag, selected operator and volume.
     * loadOptions reads them back in this same order, so any change must be made in both places.
     */
    public static boolean saveOptions() {
        String optionsStoreName = "voicecard_options_v2";
        boolean optionsExists = recordStoreExists(optionsStoreName);
        try {
            RecordStore optionsStore = RecordStore.openRecordStore(optionsStoreName, true);
            if (optionsStore == null) {
                return false;
            }
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeBoolean(MenuCanvas.operatorChosen);
            dos.writeInt(MenuCanvas.selectedOperator);
            dos.writeInt(PlayerController.volume);
            byte[] optionsData = baos.toByteArray();
            if (optionsExists) {
                optionsStore.setRecord(1, optionsData, 0, optionsData.length);
            }
            else {
                optionsStore.addRecord(optionsData, 0, optionsData.length);
            }
            optionsStore.closeRecordStore();
            dos.close();
            baos.close();
            return true;
        }
        catch (Exception e) {
            Log.log("saveOptions() : " + e);
            return false;
        }
    }

    /**
     * Returns false without touching the fields when the store is missing, so the defaults of
     * MenuCanvas and PlayerController stay in effect.
     */
    private static boolean loadOptions() {
        String optionsStoreName = "voicecard_options_v2";
        if (recordStoreExists(optionsStoreName)) {
            try {
                RecordStore optionsStore = RecordStore.openRecordStore(optionsStoreName, true);
                if (optionsStore == null) return false;
                byte[] optionsData = optionsStore.getRecord(1);
                DataInputStream dis = new DataInputStream(new ByteArrayInputStream(optionsData));
                // The read order must match the write order in saveOptions: boolean, int, int.
                MenuCanvas.operatorChosen = dis.readBoolean();
                MenuCanvas.selectedOperator = dis.readInt();
                PlayerController.volume = dis.readInt();
                dis.close();
                optionsStore.closeRecordStore();
                return true;
            }
            catch (Exception e) {
                Log.log("loadOptions() : " + e);
                return false;
            }
        }
        return false;
    }

    /**
     * Same pattern as saveCategories, with the payload coming from GameData.writeRegions.
     */
    public static boolean saveRegions() {
        String regionsName = "voicecard_regions";
        boolean regionsExists = recordStoreExists(regionsName);
        try {
            RecordStore regionsStore = RecordStore.openRecordStore(regionsName, true);
            if (regionsStore == null) return false;

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);

            GameData.writeRegions(dos);

            byte[] regionData = baos.toByteArray();

            if (regionsExists) {
                regionsStore.setRecord(1, regionData, 0, regionData.length);
            } else {
                regionsStore.addRecord(regionData, 0, regionData.length);
            }
            regionsStore.closeRecordStore();
            dos.close();
            baos.close();
            return true;
        } catch (Exception e) {
            Log.log("saveGameData() : " + e);
            return false;
        }
    }

    /**
     * Each category ID gets its own store named with the ID. The payload is whatever
     * GameData.writeCards emits at the time of the call.
     */
    public static boolean saveCards(int id) {
        String cardsStoreName = "voicecard_cards_" + id;
        boolean cardsExist = recordStoreExists(cardsStoreName);
        try {
            RecordStore cardsStore = RecordStore.openRecordStore(cardsStoreName, true);
            if (cardsStore == null) return false;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);

            GameData.writeCards(dos);

            byte[] cardData = baos.toByteArray();

            if (cardsExist) {
                cardsStore.setRecord(1, cardData, 0, cardData.length);
            } else {
                cardsStore.addRecord(cardData, 0, cardData.length);
            }

            cardsStore.closeRecordStore();
            dos.close();
            baos.close();
            return true;
        }
        catch (Exception e) {
            Log.log("saveGameData() : " + e);
            return false;
        }
    }

    /**
     * Reads record 1 of the add store into GameData.readBaseUrl. Returns false when the store is
     * absent or reading fails, and the caller then falls back to GameData.loadBaseUrl.
     */
    private static boolean loadBaseUrl() {
        String addListName = "voicecard_add";
        if (recordStoreExists(addListName)) {
            try {
                RecordStore addListStore = RecordStore.openRecordStore(addListName, true);
                if (addListStore == null) {
                    return false;
                }
                byte[] data = addListStore.getRecord(1);
                addListStore.closeRecordStore();
                DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
                GameData.readBaseUrl(dis);
                return true;
            }
            catch (Exception e) {
                Log.log("loadAddFromRMS() : " + e);
                return false;
            }
        }
        return false;
    }

    /**
     * The store is closed before parsing, so an exception thrown by readRegions still leaves it
     * closed and simply returns false.
     */
    private static boolean loadRegions() {
        String regionsName = "voicecard_regions";
        if (recordStoreExists(regionsName)) {
            try {
                RecordStore regionsStore = RecordStore.openRecordStore(regionsName, true);
                if (regionsStore == null)  {
                    return false;
                }
                byte[] regionData = regionsStore.getRecord(1);
                regionsStore.closeRecordStore();
                GameData.readRegions(new DataInputStream(new ByteArrayInputStream(regionData)));
                return true;
            }
            catch (Exception e) {
                Log.log("loadMp3FromRMS() : " + e);
                return false;
            }
        }
        return false;
    }

    /**
     * Pairs with saveCards by using the same ID-based store name. A false result makes the caller
     * load the cards from GameData instead.
     */
    public static boolean loadCards(int id) {
        String cardsStoreName = "voicecard_cards_" + id;
        if (recordStoreExists(cardsStoreName)) {
            try {
                RecordStore cardsStore = RecordStore.openRecordStore(cardsStoreName, true);
                if (cardsStore == null)  {
                    return false;
                }
                byte[] cardData = cardsStore.getRecord(1);
                cardsStore.closeRecordStore();
                GameData.readCards(new DataInputStream(new ByteArrayInputStream(cardData)));
                return true;
            }
            catch (Exception e) {
                Log.log("loadCardsFromRMS() : " + e);
                return false;
            }
        }
        return false;
    }

    /**
     * Uses the same store name as saveCategories, so the two must stay identical.
     */
    private static boolean loadCategories() {
        String categoriesStoreName = "voicecard_\ufffdategories";
        if (recordStoreExists(categoriesStoreName)) {
            try {
                RecordStore categoriesStore = RecordStore.openRecordStore(categoriesStoreName, true);
                if (categoriesStore == null) {
                    return false;
                }
                byte[] categories = categoriesStore.getRecord(1);
                categoriesStore.closeRecordStore();
                GameData.readCategories(new DataInputStream(new ByteArrayInputStream(categories)));
                return true;
            }
            catch (Exception e) {
                Log.log("loadCategoresToRMS() : " + e);
                return false;
            }
        }
        return false;
    }

    /**
     * Reports its progress through PlayerController.statusText. Success sets "mp3 rms", then "rms
     * done", then "pl done" and returns the player. A failure sets "rms error" and drops through
     * to "rms null", so a null result always ends with that text.
     */
    public static Player loadMp3(int id) {
        String mp3Name = "voicecard_mp3_" + id;
        if (recordStoreExists(mp3Name)) {
            PlayerController.statusText = "mp3 rms";
            try {
                RecordStore mp3Store = RecordStore.openRecordStore(mp3Name, true);
                if (mp3Store != null) {
                    byte[] mp3Data = mp3Store.getRecord(1);
                    mp3Store.closeRecordStore();
                    PlayerController.statusText = "rms done";
                    // The player is built from the record bytes held in memory and is returned
                    // without being realized or started.
                    Player player = Manager.createPlayer(new ByteArrayInputStream(mp3Data), "audio/mpeg");
                    PlayerController.statusText = "pl done";
                    return player;
                }
            }
            catch (Exception e) {
                PlayerController.statusText = "rms error";
                Log.log("loadMp3FromRMS() : " + e);
            }
        }
        PlayerController.statusText = "rms null";
        return null;
    }

    /**
     * Writes the sound only when no store exists for this ID yet, so an existing sound is never
     * overwritten. Failures are only logged.
     */
    public static void saveMp3(int id, byte[] soundData) {
        String soundName = "voicecard_mp3_" + id;
        if (!recordStoreExists(soundName)) {
            try {
                RecordStore soundStore = RecordStore.openRecordStore(soundName, true);
                if (soundStore != null) {
                    soundStore.addRecord(soundData, 0, soundData.length);
                    soundStore.closeRecordStore();
                }
            }
            catch (Exception e) {
                Log.log("saveGameData() : " + e);
            }
        }
    }

    /**
     * Options are saved before the superclass releases the screen.
     */
    public void release() {
        saveOptions();
        super.release();
    }

    /**
     * The state is set before moveTo, so the next update and draw go to the menu.
     */
    public static void showMenu(int menu, int param) {
        state = STATE_MENU;
        menuCanvas.moveTo(menu, param);
    }

    /**
     * Garbage collection runs before the track is selected, and the state switches to STATE_PLAYER
     * only after selectTrack returns.
     */
    public static void openCard(int id) {
        MenuCanvas.collectGarbage();
        playerController.selectTrack(id);
        state = STATE_PLAYER;
    }

}
