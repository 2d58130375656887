/*
 * Drives card sending from start to end: the DateForm opened from the card screen's left soft key,
 * and the canvas number and date screens reached through the form's string-16 command. sms.outbox
 * points sending at a file in a temporary folder, and lastSms splits its last line at the tab into
 * the destination and the text. The operator is picked first, either from the main menu through
 * string 2 or at the prompt the form shows; the operator chosen decides the short number, 4446,
 * 4447 or 4448 in these tests.
 */
package voicecards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static voicecards.Phone.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.List;

import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.TextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Sending a card by SMS to the operator's number, now or at a chosen time. */
public class SendCardTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private File outbox;

    @Before
    public void setUp() {
        outbox = new File(folder.getRoot(), "outbox.txt");
        System.setProperty("sms.outbox", outbox.getPath());
        start(true);
    }

    @After
    public void tearDown() throws Exception {
        stop();
    }

    /** Opens the card's sending form from the player and fills in the number. */
    private static void openForm(String number) {
        openCard();
        keys(LEFT_SOFT);
        assertEquals("unnamed.DateForm", current().getClass().getName());
        ((TextField) get(current(), "number")).setString(number);
    }

    private static void chooseOperator(String name) {
        choose(string(2));
        choose(name);
    }

    /** The card screen's send key with the player left off: the number typed on the canvas. */
    private static void openNumberScreen() throws Exception {
        openCard();
        keys(LEFT_SOFT);
        command(string(16));
        keys(LEFT_SOFT);
        assertEquals(18, screen());
    }

    private String[] lastSms() throws Exception {
        List<String> lines = Files.readAllLines(outbox.toPath(), StandardCharsets.UTF_8);
        return lines.get(lines.size() - 1).split("\t");
    }

    /** The minute of the delivery time in the card's message: the chosen time plus five minutes. */
    private long sentMinute(String[] sms) {
        // The last dash field is in seconds since the epoch, as the comparison with
        // getTimeInMillis / 60000 needs; for example, 900 gives (900 - 300) / 60 = minute 10.
        String[] parts = sms[1].split("-");
        return (Long.parseLong(parts[2]) - 300) / 60;
    }

    @Test
    public void sendsTheCardAtTheChosenTimeThroughTheForm() throws Exception {
        chooseOperator("МТС");
        openForm("+79161234567");
        Calendar when = Calendar.getInstance();
        when.set(2030, Calendar.JANUARY, 2, 10, 20, 0);
        // Zeroing the milliseconds keeps the expected time on a whole minute.
        when.set(Calendar.MILLISECOND, 0);
        ((DateField) get(current(), "date")).setDate(when.getTime());
        command(string(11));
        waitFor(() -> screen() == 23);
        String[] sms = lastSms();
        assertEquals("4446", sms[0]);
        // The text carries card id 1001 and the number without its '+', separated by dashes,
        // before the time field.
        assertTrue(sms[1], sms[1].startsWith("12+401001-79161234567-"));
        assertTrue(sms[1], sms[1].endsWith("-1234"));
        assertEquals(when.getTimeInMillis() / 60000, sentMinute(sms));
    }

    @Test
    public void aNumberOfTheWrongLengthIsAskedAgain() throws Exception {
        chooseOperator("МТС");
        // "+7916123" is too short, so screen 35 asks again; RIGHT_SOFT returns to the form and
        // nothing is written.
        openForm("+7916123");
        command(string(11));
        waitFor(() -> screen() == 35);
        keys(RIGHT_SOFT);
        assertEquals("unnamed.DateForm", current().getClass().getName());
        assertFalse(outbox.exists());
    }

    @Test
    public void theOperatorIsAskedFirstAndItsBackKeyReturnsToTheForm() throws Exception {
        openForm("+79161234567");
        command(string(11));
        // No operator has been picked yet, so sending first opens screen 20; once one is picked
        // the send goes through and operatorChosen stays set.
        assertEquals(20, screen());
        keys(RIGHT_SOFT);
        assertEquals("unnamed.DateForm", current().getClass().getName());
        command(string(11));
        choose("МегаФон");
        waitFor(() -> screen() == 23);
        assertEquals("4448", lastSms()[0]);
        assertEquals(true, get("unnamed.MenuCanvas", "operatorChosen"));
    }

    @Test
    public void aFailedSendShowsTheErrorWhoseKeyReturnsToTheCard() throws Exception {
        // The outbox path now names a directory, so writing the message fails and screen 24 shows
        // the error.
        System.setProperty("sms.outbox", folder.getRoot().getPath());
        chooseOperator("МТС");
        openForm("+79161234567");
        command(string(11));
        waitFor(() -> screen() == 24);
        keys(RIGHT_SOFT);
        assertEquals(16, screen());
    }

    @Test
    public void theNumberTypedOnTheCanvasIsShownAndTheScheduledTimeSent() throws Exception {
        chooseOperator("Билайн");
        openNumberScreen();
        assertEquals(string(78) + " +7", items().get(2));
        // Starting from "+7", the eleven digits give +791612345678, and CLEAR removes the final 8.
        type("91612345678");
        key(CLEAR);
        assertEquals(string(78) + " +79161234567", items().get(2));
        choose(string(63));
        assertEquals(21, screen());
        keys(RIGHT);
        // RIGHT changes a date field first; dateValues holds hour, minute, day, 1-based month and
        // year, from which the expected time is built.
        int[] date = (int[]) get("unnamed.MenuCanvas", "dateValues");
        Calendar when = Calendar.getInstance();
        when.set(date[4], date[3] - 1, date[2], date[0], date[1]);
        keys(LEFT_SOFT);
        waitFor(() -> screen() == 23);
        String[] sms = lastSms();
        assertEquals("4447", sms[0]);
        assertTrue(sms[1], sms[1].startsWith("12+401001-79161234567-"));
        assertEquals(when.getTimeInMillis() / 60000, sentMinute(sms));
    }

    @Test
    public void theDateFieldsWrapWithinTheirBoundsAndNotBeforeToday() throws Exception {
        openNumberScreen();
        choose(string(63));
        int[] date = (int[]) get("unnamed.MenuCanvas", "dateValues");
        // With the minute set by hand to 59, DOWN moves to the minute field, RIGHT wraps it to 0
        // and LEFT goes back to 59.
        date[1] = 59;
        keys(DOWN, RIGHT);
        assertEquals(0, date[1]);
        keys(LEFT);
        assertEquals(59, date[1]);
        int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        // On the day field, LEFT from today wraps to 31 and RIGHT from 31 returns to today, never
        // to an earlier day.
        keys(DOWN, LEFT);
        assertEquals(31, date[2]);
        assertTrue(items().get(3).endsWith("< 31 >"));
        keys(RIGHT);
        assertEquals(today, date[2]);
    }
}
