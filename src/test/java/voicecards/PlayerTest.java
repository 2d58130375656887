/*
 * Checks the card player through PlayerController's state field. FIRE on an opened card starts a
 * download, which is answered either by stubs.ContentServer or by a HeldServer that the test
 * releases. The tests expect 3 after the download once the record store exists, 2 when playing
 * runs out, 1 while a held download waits, and 6 after a failed one. Each test starts from an
 * empty RMS and stops the MIDlet at the end.
 */
package voicecards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static voicecards.Phone.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/** Listening to a card: the recording is downloaded from the content server, kept and played. */
public class PlayerTest {
    /**
     * Relative to the working directory; ContentServer serves its parent, and the held-server
     * tests read 1001.mp3 from this folder directly.
     */
    private static final File RECORDINGS = new File("stubs/server/c");

    @Before
    public void setUp() {
        start(true);
    }

    @After
    public void tearDown() throws Exception {
        stop();
    }

    private static int state() {
        return (Integer) get("unnamed.PlayerController", "state");
    }

    @Test
    public void downloadsKeepsAndPlaysTheRecordingToTheEnd() throws Exception {
        HttpServer server = stubs.ContentServer.start(0, RECORDINGS.getParentFile());
        try {
            proxy(server.getAddress().getPort());
            openCard();
            assertEquals(0, state());
            keys(FIRE);
            waitFor(() -> state() == 3);
            // The store named after card 1001 must already exist by the time state reaches 3.
            assertTrue(Arrays.asList(RecordStore.listRecordStores()).contains("voicecard_mp3_1001"));
            waitFor(() -> state() == 2);
        } finally {
            server.stop(0);
        }
        // After a restart that keeps RMS and with no server running, the card opens straight at 2,
        // so the recording comes from the kept store.
        stop();
        start(false);
        openCard();
        assertEquals(2, state());
        // Keeping the player object lets the test check that moving to another card with RIGHT
        // closes it.
        Player kept = (Player) get(get("unnamed.PlayerController", "instance"), "player");
        keys(RIGHT);
        assertEquals(Player.CLOSED, kept.getState());
    }

    @Test
    public void aCardLeftWhileLoadingIsReadyButDoesNotPlay() throws Exception {
        try (HeldServer server = new HeldServer()) {
            openCard();
            keys(FIRE);
            // The held server has not answered yet, so the download is still waiting when
            // RIGHT_SOFT leaves to screen 15.
            assertEquals(1, state());
            keys(RIGHT_SOFT);
            assertEquals(15, screen());
            server.answer("200 OK", Files.readAllBytes(new File(RECORDINGS, "1001.mp3").toPath()));
            waitFor(() -> state() != 1);
            assertEquals(2, state());
        }
    }

    @Test
    public void aFailedDownloadShowsTheErrorAndFireTriesAgain() throws Exception {
        try (HeldServer server = new HeldServer()) {
            openCard();
            keys(FIRE);
            server.answer("404 Not Found", new byte[0]);
            // The server answers 404; state 6 shows string 69 as the status.
            waitFor(() -> state() == 6);
            assertEquals(string(69), get("unnamed.PlayerController", "statusText"));
            // After two FIRE presses state is back to 1, a new request that the held server leaves
            // unanswered.
            keys(FIRE, FIRE);
            assertEquals(1, state());
        }
    }

    @Test
    public void theVolumeStaysWithinItsBoundsWhilePlaying() throws Exception {
        byte[] recording = Files.readAllBytes(new File(RECORDINGS, "1001.mp3").toPath());
        // Eight copies play eight times as long, so state stays 3 through the four volume presses
        // of 200 ms each.
        ByteArrayOutputStream longer = new ByteArrayOutputStream();
        for (int i = 0; i < 8; i++) {
            longer.write(recording);
        }
        try (HeldServer server = new HeldServer()) {
            openCard();
            keys(FIRE);
            server.answer("200 OK", longer.toByteArray());
            waitFor(() -> state() == 3);
            set("unnamed.PlayerController", "volume", 99);
            // From 99, two UP presses must stop at 100; below, two DOWN presses from 1 must stop
            // at 0.
            keys(UP, UP);
            assertEquals(100, get("unnamed.PlayerController", "volume"));
            set("unnamed.PlayerController", "volume", 1);
            keys(DOWN, DOWN);
            assertEquals(0, get("unnamed.PlayerController", "volume"));
            assertEquals(3, state());
        }
    }

    @Test
    public void leftAndRightStepThroughTheListWrappingAround() {
        openCard();
        // From card 1001, LEFT wraps to 1002 and RIGHT comes back; two more RIGHT presses pass
        // 1002 and wrap to 1001, so the list holds two cards.
        keys(LEFT);
        assertEquals(16, screen());
        assertEquals(1002, get("unnamed.MenuCanvas", "selectedCard"));
        keys(RIGHT);
        assertEquals(1001, get("unnamed.MenuCanvas", "selectedCard"));
        keys(RIGHT, RIGHT);
        assertEquals(1001, get("unnamed.MenuCanvas", "selectedCard"));
    }
}
