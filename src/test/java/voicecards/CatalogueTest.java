/*
 * Runs the MIDlet in MicroEmulator through Phone's static helpers: setUp starts it with
 * start(true), tearDown stops it, and tests press keys or pick items by label, then check the
 * screen number, the labels and private fields read by reflection. Restart tests call start(false)
 * once the MIDlet has stopped.
 */
package voicecards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static voicecards.Phone.*;

import java.lang.reflect.Constructor;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEInputMethod;

/** Start, browse, Top, help, options, more and exit, through the MIDlet as the emulator runs it. */
public class CatalogueTest {
    @Before
    public void setUp() {
        start(true);
    }

    @After
    public void tearDown() throws Exception {
        stop();
    }

    @Test
    public void startsOnTheMainMenuWithTheBundledCategories() {
        assertEquals(0, screen());
        // The empty string is an item with no label, listed between Работа and Обновить.
        assertEquals(Arrays.asList("Топ", "Поздравления", "Любовь", "Приколы", "День рождения", "Работа", "",
                "Обновить", "Помощь", "Оператор", "Ещё", "Рассказать другу"), items());
        // Items 1 and 5 must carry the very icon objects that menuCanvas keeps in happyIcon and
        // workIcon.
        Vector<?> items = (Vector<?>) get(menuCanvas(), "items");
        assertSame(get(menuCanvas(), "happyIcon"), get(items.get(1), "icon"));
        assertSame(get(menuCanvas(), "workIcon"), get(items.get(5), "icon"));
    }

    @Test
    public void browsesFromCategoryToCardAndBack() {
        choose("Поздравления");
        // Opening a category shows a Топ item first, then its subcategories.
        assertEquals(Arrays.asList("Топ", "С Новым годом", "С 8 Марта"), items());
        choose("С 8 Марта");
        // A subcategory opens screen 15 with its cards and a card opens screen 16; each right soft
        // key then goes back one level, through 14 to screen 0.
        assertEquals(15, screen());
        assertEquals(Arrays.asList("Весенний букет", "Мимозы для мамы"), items());
        choose("Мимозы для мамы");
        assertEquals(16, screen());
        // Card text wrapped onto several lines shows up as more than one newline-separated part.
        assertTrue(items().get(0).split("\n").length > 1);
        keys(RIGHT_SOFT);
        assertEquals(15, screen());
        keys(RIGHT_SOFT);
        assertEquals(14, screen());
        keys(RIGHT_SOFT);
        assertEquals(0, screen());
    }

    @Test
    public void topListsTheBestRankedCardsFirst() {
        choose("Топ");
        List<String> top = items();
        // The whole Top must hold exactly ten cards; only the first three are checked for order.
        assertEquals(10, top.size());
        assertEquals(Arrays.asList("С днём рождения, друг", "Ёлка и мандарины", "Я тебя люблю"), top.subList(0, 3));
        keys(RIGHT_SOFT);
        choose("День рождения");
        choose("Топ");
        // Top inside a category is screen 29 and here lists only four cards.
        assertEquals(29, screen());
        assertEquals(Arrays.asList("С днём рождения, друг", "Любимой маме", "Торт и свечи", "Дорогому папе"), items());
    }

    @Test
    public void helpScrollsAndGoesBack() {
        choose("Помощь");
        assertEquals(2, screen());
        keys(DOWN, DOWN, DOWN);
        assertTrue(((int[]) get(menuCanvas(), "scrollOffsets"))[2] > 0);
        keys(RIGHT_SOFT);
        assertEquals(0, screen());
    }

    @Test
    public void theChosenOperatorIsKeptAfterARestart() throws Exception {
        choose("Оператор");
        assertEquals(30, screen());
        // Choosing an operator goes straight back to screen 0.
        choose("Билайн");
        assertEquals(0, screen());
        stop();
        start(false);
        // After the restart MenuCanvas must again hold operator 12 and the flag that one was
        // chosen.
        assertEquals(12, get("unnamed.MenuCanvas", "selectedOperator"));
        assertEquals(true, get("unnamed.MenuCanvas", "operatorChosen"));
    }

    @Test
    public void moreHandsTheAddressToThePhoneAndEnds() {
        String[] shown = new String[1];
        // Keeps the last text the emulator reports through Message, so the test can wait for one
        // ending with string 75.
        Message.addListener((level, title, text, throwable) -> shown[0] = text);
        Object midlet = MIDletBridge.getCurrentMIDlet();
        String address = string(75);
        choose("Ещё");
        assertEquals(28, screen());
        keys(FIRE);
        waitFor(() -> shown[0] != null && shown[0].endsWith(address));
        // A different current MIDlet shows that this one ended after handing over the address.
        waitFor(() -> MIDletBridge.getCurrentMIDlet() != midlet);
    }

    @Test
    public void exitAsksFirstAndSavesTheOptions() {
        // The first right soft key on screen 0 opens screen 3, and a second one goes back to 0.
        keys(RIGHT_SOFT);
        assertEquals(3, screen());
        keys(RIGHT_SOFT);
        assertEquals(0, screen());
        set("unnamed.PlayerController", "volume", 30);
        Object midlet = MIDletBridge.getCurrentMIDlet();
        // This time the left soft key on screen 3 confirms the exit.
        keys(RIGHT_SOFT, LEFT_SOFT);
        waitFor(() -> MIDletBridge.getCurrentMIDlet() != midlet);
        start(false);
        assertEquals(30, get("unnamed.PlayerController", "volume"));
    }

    @Test
    public void theLoopWaitsWhileTheCanvasIsHidden() throws Exception {
        choose("Рассказать другу");
        // With the form shown, the loop must reach WAITING, the state of its unlimited updateTimer
        // wait.
        assertNotEquals(get("ru.lanvetia.general.MIDlet", "canvas"), current());
        waitFor(() -> gameLoop().getState() == Thread.State.WAITING);
        // Back, string 16, brings the canvas back and the loop must leave WAITING.
        command(string(16));
        assertSame(get("ru.lanvetia.general.MIDlet", "canvas"), current());
        waitFor(() -> gameLoop().getState() != Thread.State.WAITING);
        keys(DOWN);
        assertEquals(0, ((int[]) get(menuCanvas(), "selections"))[0]);
    }

    /**
     * Finds the loop thread as the first live thread with a GameLoop frame on its stack; fails if
     * none has one.
     */
    private static Thread gameLoop() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            for (StackTraceElement frame : thread.getStackTrace()) {
                if (frame.getClassName().equals("unnamed.GameLoop")) {
                    return thread;
                }
            }
        }
        throw new AssertionError("no game loop");
    }

    @Test
    public void keyCodesMapToTheBitsTheScreensRead() {
        // '2' must give 512, not DOWN's 16, because digits are tested before game actions; CLEAR
        // must reach the -8 branch, the only one returning 8388608.
        int[][] expected = {{LEFT_SOFT, 1}, {RIGHT_SOFT, 2}, {FIRE, 4}, {UP, 8}, {DOWN, 16}, {LEFT, 32}, {RIGHT, 64},
            {'0', 128}, {'2', 512}, {'9', 65536}, {CLEAR, 8388608}};
        for (int[] pair : expected) {
            assertEquals("key " + pair[0], pair[1], call("unnamed.Panel", "keyMask", pair[0]));
        }
    }

    @Test
    public void theSoftKeysAreFoundPastCodesThatAreNoKeys() throws Exception {
        Device device = DeviceFactory.getDevice();
        // getKeyName throws for every code below RIGHT_SOFT; detection must still find both soft
        // keys.
        InputMethod strict = new J2SEInputMethod() {
            public String getKeyName(int keyCode) {
                if (keyCode < RIGHT_SOFT) {
                    throw new IllegalArgumentException("no key " + keyCode);
                }
                return super.getKeyName(keyCode);
            }
        };
        // The proxy hands out the strict input method and passes every other call to the real
        // device, which the finally block puts back.
        DeviceFactory.setDevice((Device) Proxy.newProxyInstance(Device.class.getClassLoader(), new Class<?>[] {Device.class},
                (proxy, method, args) -> method.getName().equals("getInputMethod") ? strict : method.invoke(device, args)));
        try {
            // The private constructor runs detection again under the strict input method.
            Constructor<?> detect = midletClass("unnamed.PlatformKeys").getDeclaredConstructor();
            detect.setAccessible(true);
            Object platformKeys = detect.newInstance();
            assertEquals(LEFT_SOFT, call(platformKeys, "getLeftSoftKey"));
            assertEquals(RIGHT_SOFT, call(platformKeys, "getRightSoftKey"));
        } finally {
            DeviceFactory.setDevice(device);
        }
    }

    @Test
    public void wrapsTextToTheWidthWithTheBitmapFont() {
        Object font = get("ru.lanvetia.general.Screen", "font");
        String text = "Пусть звучит эта песня для тебя, пусть в ней будет радость и весна!";
        // Every line must measure under 100 px, and joining the lines with spaces must give the
        // text back, so wrapping only breaks at spaces and drops nothing.
        String[] lines = (String[]) call("unnamed.TextWrap", "wrapText", text, font, 100);
        assertTrue(lines.length > 2);
        for (String line : lines) {
            int width = (Integer) call(font, "measureWidth", line);
            assertTrue(line + " is " + width, width < 100);
        }
        assertEquals(text, String.join(" ", lines));
    }
}
