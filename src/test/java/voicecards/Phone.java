/*
 * Drives the MIDlet inside the headless MicroEmulator for the tests. start launches it with
 * file-backed RMS and blocks until GameScreen's state reads 8. key and the helpers built on it
 * push key codes through the emulator's display and sleep after each one. The reflection helpers
 * read, write and call private members of the MIDlet's classes through the current MIDlet's class
 * loader, so start must run before any get, set, call or screen, and reflection failures come back
 * as AssertionError. proxy and HeldServer send the MIDlet's HTTP requests to a loopback port that
 * the test controls.
 */
package voicecards;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Runs the MIDlet in the headless emulator, presses its keys and reads its state. */
final class Phone {
    /**
     * Negative codes go to the canvas for the soft, navigation and clear keys; number keys are
     * sent as their character codes instead, as type does.
     */
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, CLEAR = -8;
    /**
     * Deleted before a fresh start so the MIDlet finds an empty RMS.
     */
    private static final File STORE = new File(System.getProperty("user.home"), ".microemulator");

    private Phone() {
    }

    /** Starts the MIDlet as the emulator does and waits for the main menu; a fresh start has an empty RMS. */
    static void start(boolean fresh) {
        if (fresh) {
            delete(STORE);
        }
        // File RMS is what lets PlayerTest and UpdateTest find their records again after stop and
        // start(false).
        Headless.main(new String[] {"--rms", "file", "ru.lanvetia.general.MIDlet"});
        // Both checks can throw while the MIDlet is still loading (no current MIDlet yet, or a
        // class or field not there yet); waitFor counts that as not ready and retries.
        waitFor(() -> MIDletBridge.getCurrentMIDlet().getClass().getName().equals("ru.lanvetia.general.MIDlet")
                && ((Number) get("unnamed.GameScreen", "state")).intValue() == 8);
    }

    /** Ends the MIDlet as the phone does when it is closed. */
    static void stop() throws Exception {
        Object midlet = MIDletBridge.getCurrentMIDlet();
        if (midlet.getClass().getName().equals("ru.lanvetia.general.MIDlet")) {
            // getMethod finds only public methods, so this depends on the MIDlet class declaring
            // destroyApp public.
            Method destroy = midlet.getClass().getMethod("destroyApp", boolean.class);
            destroy.invoke(midlet, true);
        }
    }

    /**
     * Sends a press and then a release to the shown screen, then sleeps 200 ms so the MIDlet can
     * handle the key before the next key or assertion; tests read state right after without
     * waiting.
     */
    static void key(int keyCode) {
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        display.keyPressed(keyCode);
        display.keyReleased(keyCode);
        pause(200);
    }

    static void keys(int... keyCodes) {
        for (int keyCode : keyCodes) {
            key(keyCode);
        }
    }

    /** Types the digits of text as the phone's number keys. */
    static void type(String digits) {
        // Each char is sent as its own code, so '5' sends 53, which MIDP uses as the code of the 5
        // key.
        for (char c : digits.toCharArray()) {
            key(c);
        }
    }

    /** Presses down until the item with this text is selected, then fire. */
    static void choose(String text) {
        // Reads the current screen's selected index from menuCanvas's selections array and stops
        // once that item's text matches; after 30 presses it fires on whatever is selected, so a
        // missing item fails a later assertion instead.
        for (int i = 0; i < 30 && !items().get(((int[]) get(menuCanvas(), "selections"))[screen()]).equals(text); i++) {
            key(DOWN);
        }
        key(FIRE);
    }

    /** Opens the first card of the first subcategory of the first category. */
    static void openCard() {
        choose("Поздравления");
        choose("С Новым годом");
        choose("Ёлка и мандарины");
        if (screen() != 16) {
            throw new AssertionError("no card screen");
        }
    }

    static Displayable current() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent();
    }

    /** Gives the command with this label to the form shown, as its soft keys do. */
    static void command(String label) throws Exception {
        Displayable form = current();
        // Displayable has no public way to list its commands, so its declared getCommands is
        // called by reflection.
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        for (Object command : (Vector<?>) commands.invoke(form)) {
            if (((Command) command).getLabel().equals(label)) {
                // Goes straight to the form's command listener, as a soft key press would; the 300
                // ms pause lets the command's work begin before the test checks.
                MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction((Command) command, form);
                pause(300);
                return;
            }
        }
        throw new AssertionError("no command " + label);
    }

    /** Points the content server's host at this port of this machine. */
    static void proxy(int port) {
        // These JVM-wide proxy settings send later HTTP requests, whatever their host, to this
        // local port, where stubs.ContentServer or HeldServer answers them.
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    /**
     * currentMenu is the screen number that every test asserts on.
     */
    static int screen() {
        return (Integer) get(menuCanvas(), "currentMenu");
    }

    static Object menuCanvas() {
        return get("unnamed.GameScreen", "menuCanvas");
    }

    /** The text of each item of the screen shown, as the menu holds it. */
    static List<String> items() {
        // Walks each item's class chain so that subclasses of TextItem or MultiLineItem still give
        // their text; any other item gives "", so the indexes match the menu's.
        List<String> texts = new ArrayList<>();
        for (Object item : (Vector<?>) get(menuCanvas(), "items")) {
            String text = "";
            for (Class<?> c = item.getClass(); c != null; c = c.getSuperclass()) {
                if (c.getSimpleName().equals("TextItem")) {
                    text = (String) get(item, "text");
                } else if (c.getSimpleName().equals("MultiLineItem")) {
                    text = String.join("\n", (String[]) get(item, "lines"));
                }
            }
            texts.add(text);
        }
        return texts;
    }

    static String string(int index) {
        // Tests compare against entries of the MIDlet's string table instead of literal text.
        return ((String[]) get("unnamed.StringTable", "strings"))[index];
    }

    static Class<?> midletClass(String className) {
        try {
            // Loading through the running MIDlet's loader makes the test read the same statics the
            // MIDlet uses; initialize=true runs their static setup if it has not run yet.
            return Class.forName(className, true, MIDletBridge.getCurrentMIDlet().getClass().getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static Object get(String className, String name) {
        // A null target reads a static field.
        return get(midletClass(className), null, name);
    }

    static Object get(Object target, String name) {
        return get(target.getClass(), target, name);
    }

    static void set(String className, String name, Object value) {
        try {
            field(midletClass(className), name).set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Calls a static method of the MIDlet's classes by name. */
    static Object call(String className, String name, Object... args) {
        return invoke(midletClass(className), null, name, args);
    }

    static Object call(Object target, String name, Object... args) {
        return invoke(target.getClass(), target, name, args);
    }

    private static Object invoke(Class<?> type, Object target, String name, Object... args) {
        // Takes the first declared method, in getDeclaredMethods' unspecified order, whose name
        // and argument count match; it does not compare types or look in superclasses, and an
        // exception thrown by the method comes back wrapped in AssertionError.
        for (Method method : type.getDeclaredMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                try {
                    method.setAccessible(true);
                    return method.invoke(target, args);
                } catch (ReflectiveOperationException e) {
                    throw new AssertionError(e);
                }
            }
        }
        throw new AssertionError("no method " + name);
    }

    private static Object get(Class<?> type, Object target, String name) {
        try {
            return field(type, name).get(target);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        // Searches the class and then each superclass, so inherited fields are found; a field in a
        // more derived class hides one of the same name further up.
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.getName().equals(name)) {
                    field.setAccessible(true);
                    return field;
                }
            }
        }
        throw new NoSuchFieldException(name);
    }

    static void waitFor(BooleanSupplier condition) {
        // Polls every 50 ms for up to 15 s, and a RuntimeException from the condition counts as
        // false.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            try {
                if (condition.getAsBoolean()) {
                    return;
                }
            } catch (RuntimeException e) {
                // not there yet
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            pause(50);
        }
    }

    static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** A server on loopback that answers its one request only when the test says so. */
    static final class HeldServer implements AutoCloseable {
        private final ServerSocket socket;

        HeldServer() throws IOException {
            // Port 0 picks a free port; with a backlog of 5 the MIDlet's connection waits in the
            // queue until answer accepts it, which is how a download is held open.
            socket = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
            // If the MIDlet never connects, accept in answer fails after 15 s with
            // SocketTimeoutException.
            socket.setSoTimeout(15000);
            // Building the server already points the MIDlet at it, so no separate proxy call is
            // needed.
            proxy(socket.getLocalPort());
        }

        void answer(String status, byte[] body) throws IOException {
            try (Socket client = socket.accept()) {
                InputStream in = client.getInputStream();
                // Reads and discards the request up to the blank line that ends its headers; '\r'
                // is skipped, so both "\n\n" and "\r\n\r\n" stop the loop, and end of stream also
                // stops it.
                for (int last = 0, c; (c = in.read()) >= 0 && !(c == '\n' && last == '\n');) {
                    last = c == '\r' ? last : c;
                }
                OutputStream out = client.getOutputStream();
                // Content-Length and closing the socket mark where the body ends; for example, a
                // 404 with an empty body sends Content-Length: 0.
                out.write(("HTTP/1.0 " + status + "\r\nContent-Length: " + body.length + "\r\n\r\n").getBytes("US-ASCII"));
                out.write(body);
                out.flush();
            }
        }

        public void close() throws IOException {
            socket.close();
        }
    }

    static void delete(File file) {
        // Children are deleted first because File.delete removes only empty directories; a missing
        // path gives null here and nothing happens.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
