/*
 * Collects a phone number and a date and time on an LCDUI form and writes them into MenuCanvas's
 * static fields before the menu canvas takes over again. Both fields start filled: the number from
 * MenuCanvas.phoneNumber, the date from the current time. Whatever command is chosen,
 * commandAction ends by making MIDlet's canvas current.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import ru.lanvetia.general.MIDlet;

// The card's recipient and delivery time: OK sends as action 501 does, the contacts item opens the phone book (screen 34)
final class DateForm extends Form implements CommandListener {
    /**
     * At most 16 characters, with phone-number input constraints.
     */
    private final TextField number = new TextField(StringTable.strings[78], MenuCanvas.phoneNumber, 16, TextField.PHONENUMBER);
    private final DateField date = new DateField(StringTable.strings[60], DateField.DATE_TIME);
    private final Command ok = new Command(StringTable.strings[11], Command.OK, 1);
    private final Command contacts = new Command(StringTable.strings[79], Command.SCREEN, 2);

    DateForm() {
        super(StringTable.strings[11]);
        // A DateField left unset returns null from getDate, which OK would pass on into the
        // Calendar.
        date.setDate(new Date());
        append(number);
        append(date);
        addCommand(ok);
        addCommand(contacts);
        addCommand(new Command(StringTable.strings[16], Command.BACK, 3));
        setCommandListener(this);
    }

    // Back shows the card again, with the player left off: its send key then opens screen 18
    public void commandAction(Command command, Displayable displayable) {
        if (command == ok) {
            MenuCanvas.phoneNumber = number.getString();
            Calendar calendar = Calendar.getInstance();
            // The form's Date goes through a Calendar in the default time zone, which is what
            // setDateFromCalendar takes.
            calendar.setTime(date.getDate());
            MenuCanvas.setDateFromCalendar(calendar);
            GameScreen.menuCanvas.beginAction(501, -1);
        } else if (command == contacts) {
            GameScreen.menuCanvas.beginAction(0, 34);
        } else {
            GameScreen.menuCanvas.moveTo(16, MenuCanvas.selectedCard);
        }
        MIDlet.getDisplay().setCurrent(MIDlet.getCanvas());
    }
}
