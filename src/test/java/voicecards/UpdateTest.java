/*
 * Checks the catalogue update that main menu item string 0 starts, first against
 * stubs.ContentServer and then against a port where nothing is listening.
 */
package voicecards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static voicecards.Phone.*;

import java.io.File;
import java.net.ServerSocket;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/** Updating the catalogue from the content server. */
public class UpdateTest {
    @Before
    public void setUp() {
        start(true);
    }

    @After
    public void tearDown() throws Exception {
        stop();
    }

    @Test
    public void theMenuShowsTheServersCatalogueAlsoAfterARestart() throws Exception {
        HttpServer server = stubs.ContentServer.start(0, new File("stubs/server"));
        try {
            proxy(server.getAddress().getPort());
            choose(string(0));
            waitFor(() -> screen() == 0 && items().contains("Песни"));
        } finally {
            server.stop(0);
        }
        // After a good update the status label's lines begin with string 34 and a space, and the
        // item registry holds four items.
        Object statusLabel = get("unnamed.MenuCanvas", "statusLabel");
        assertTrue(String.join(" ", (String[]) get(statusLabel, "lines")).startsWith(string(34) + " "));
        assertEquals(4, ((Vector<?>) get("unnamed.ItemRegistry", "items")).size());
        // After a restart that keeps RMS, with the server stopped, the fetched categories are
        // still shown.
        stop();
        start(false);
        assertTrue(items().contains("Песни"));
        choose("Топ");
        assertEquals("Песня-поздравление", items().get(0));
    }

    @Test
    public void anUnreachableServerShowsTheErrorAndKeepsTheCatalogue() throws Exception {
        // Closing the socket frees its port, so requests sent there are refused and screen 17
        // shows the error.
        try (ServerSocket closed = new ServerSocket(0)) {
            proxy(closed.getLocalPort());
        }
        choose(string(0));
        waitFor(() -> screen() == 17);
        keys(RIGHT_SOFT);
        assertEquals(0, screen());
        // The catalogue the MIDlet already had stays: no "Песни", and "Любовь" still opens screen
        // 14.
        assertFalse(items().contains("Песни"));
        choose("Любовь");
        assertEquals(14, screen());
    }
}
