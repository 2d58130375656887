/*
 * Covers the tell-a-friend flow opened by main menu item string 7. The number can be entered on
 * the PhoneInputForm, or taken from a one-entry phone book that pim.contacts points to; either way
 * it is sent with the text of string 47 through the outbox file. A sent form returns to screen 0
 * and a short number leads to screen 33. The phone book is screen 32, and the number screen it
 * leads to is 26.
 */
package voicecards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static voicecards.Phone.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import javax.microedition.lcdui.TextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Telling a friend about the program by SMS. */
public class TellFriendTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private File outbox;

    @Before
    public void setUp() throws Exception {
        outbox = new File(folder.getRoot(), "outbox.txt");
        System.setProperty("sms.outbox", outbox.getPath());
        File contacts = folder.newFile("contacts.txt");
        Files.write(contacts.toPath(), Collections.singletonList("Пётр Иванов\t+79031112233"), StandardCharsets.UTF_8);
        System.setProperty("pim.contacts", contacts.getPath());
        start(true);
        choose(string(7));
        assertEquals("unnamed.PhoneInputForm", current().getClass().getName());
    }

    @After
    public void tearDown() throws Exception {
        stop();
    }

    private String lastSms() throws Exception {
        // Each test sends at most one message to a fresh outbox, so the first line is the one
        // sent.
        return Files.readAllLines(outbox.toPath(), StandardCharsets.UTF_8).get(0);
    }

    @Test
    public void sendsTheRecommendationToTheFriendsNumber() throws Exception {
        ((TextField) get(current(), "number")).setString("+79031112233");
        command(string(24));
        waitFor(() -> outbox.exists());
        assertEquals("+79031112233\t" + string(47), lastSms());
        assertEquals(0, screen());
    }

    @Test
    public void anInvalidNumberIsAskedAgain() throws Exception {
        ((TextField) get(current(), "number")).setString("+7903");
        command(string(24));
        waitFor(() -> screen() == 33);
        keys(RIGHT_SOFT);
        assertEquals("unnamed.PhoneInputForm", current().getClass().getName());
    }

    @Test
    public void aFriendFromThePhoneBookGetsTheNumberAsEdited() throws Exception {
        command(string(79));
        assertEquals(32, screen());
        assertTrue(items().contains("Пётр Иванов"));
        choose("Пётр Иванов");
        assertEquals(26, screen());
        assertEquals(string(78) + " +79031112233", items().get(2));
        // CLEAR drops the final 3 and typing 4 takes its place, so the edited number is sent
        // instead of the phone book's.
        key(CLEAR);
        type("4");
        assertEquals(string(78) + " +79031112234", items().get(2));
        keys(FIRE);
        waitFor(() -> outbox.exists());
        assertEquals("+79031112234\t" + string(47), lastSms());
    }

    @Test
    public void backFromThePhoneBookReturnsToTheFriendsNumber() throws Exception {
        command(string(79));
        assertEquals(32, screen());
        keys(RIGHT_SOFT);
        assertEquals(26, screen());
        assertTrue(items().get(2).startsWith(string(78) + " +7"));
    }

    @Test
    public void fiveIsADigitOnTheFriendsNumberAndFireAfterIt() throws Exception {
        command(string(79));
        choose("Пётр Иванов");
        // On screen 26, 5 adds a digit to the number.
        type("5");
        assertEquals(string(78) + " +790311122335", items().get(2));
        keys(RIGHT_SOFT);
        assertEquals(0, screen());
        // Back on the main menu, the same key acts like FIRE and opens the form again.
        type("5");
        assertEquals("unnamed.PhoneInputForm", current().getClass().getName());
    }
}
