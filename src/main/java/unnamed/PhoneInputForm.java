/*
 * Asks for a phone number on an LCDUI form, filled at the start from MenuCanvas.phoneNumber. Only
 * OK copies the edited number back into MenuCanvas; contacts and Back leave the stored number as
 * it was.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import ru.lanvetia.general.MIDlet;

// The friend's number: OK sends the recommendation (action 204), the contacts item opens the phone book (screen 32)
final class PhoneInputForm extends Form implements CommandListener {
    private final TextField number = new TextField(StringTable.strings[78], MenuCanvas.phoneNumber, 16, TextField.PHONENUMBER);
    private final Command ok = new Command(StringTable.strings[24], Command.OK, 1);
    private final Command contacts = new Command(StringTable.strings[79], Command.SCREEN, 2);

    PhoneInputForm() {
        super(StringTable.strings[7]);
        append(number);
        addCommand(ok);
        addCommand(contacts);
        addCommand(new Command(StringTable.strings[16], Command.BACK, 3));
        setCommandListener(this);
    }

    public void commandAction(Command command, Displayable displayable) {
        // Runs first for every command, so the canvas is back on the display before beginAction is
        // called.
        MIDlet.getDisplay().setCurrent(MIDlet.getCanvas());
        if (command == ok) {
            MenuCanvas.phoneNumber = number.getString();
            GameScreen.menuCanvas.beginAction(204, -1);
        } else if (command == contacts) {
            GameScreen.menuCanvas.beginAction(0, 32);
        } else {
            // Back uses action 0, as contacts does, with screen 0 in place of 32.
            GameScreen.menuCanvas.beginAction(0, 0);
        }
    }
}
