/*
 * Reads the file from GameScreen.baseUrl over HTTP into memory, 512 bytes at a time, rewrapping
 * the status label after each read to show the byte count between strings 34 and 36. At the end of
 * the stream the whole array goes to MenuCanvas.onDataLoaded; any exception is logged and
 * showMenu(17) is called on the menu instead.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import ru.lanvetia.general.Screen;

// Downloads one catalogue file, showing the bytes received, and hands it to the menu
final class UpdateDownloader extends Thread {
    private final MenuCanvas menu;
    private final String fileName;

    UpdateDownloader(MenuCanvas menu, String fileName) {
        this.menu = menu;
        this.fileName = fileName;
    }

    public void run() {
        try {
            HttpConnection connection = (HttpConnection) Connector.open(GameScreen.baseUrl + fileName);
            InputStream is = connection.openInputStream();
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            byte[] buffer = new byte[512];
            for (int n = is.read(buffer); n >= 0; n = is.read(buffer)) {
                data.write(buffer, 0, n);
                String progress = StringTable.strings[34] + " " + data.size() + " " + StringTable.strings[36];
                // The label is rewrapped to the menu's content width from this thread on each
                // read.
                MenuCanvas.statusLabel.setLines(TextWrap.wrapText(progress, Screen.font, MenuCanvas.getContentWidth(menu)));
            }
            is.close();
            connection.close();
            MenuCanvas.onDataLoaded(menu, fileName, data.toByteArray());
        } catch (Exception e) {
            Log.log("UpdateDownloader " + fileName + ": " + e);
            menu.showMenu(17);
        }
    }
}
