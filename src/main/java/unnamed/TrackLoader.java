/*
 * Reads controller.trackId at the start and again after downloading from GameScreen.baseUrl and
 * saving with GameScreen.saveMp3; if another track was chosen meanwhile, the file stays saved but
 * no player is made. Otherwise it builds an MPEG player from the bytes, prepares it through
 * PlayerController, applies the shared volume and sets state 2 if deferred, else 3. On any
 * exception it sets state 6, but only while the track is still current.
 */
package unnamed;

import java.io.ByteArrayInputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.media.Manager;
import javax.microedition.media.control.VolumeControl;

// Downloads the card's recording, keeps it and makes the player: it plays at once unless the card was left meanwhile
final class TrackLoader extends Thread {
    private final PlayerController controller;

    TrackLoader(PlayerController controller) {
        this.controller = controller;
    }

    public void run() {
        int id = controller.trackId;
        try {
            HttpConnection connection = (HttpConnection) Connector.open(GameScreen.baseUrl + id + ".mp3");
            byte[] data = StringTable.readAll(connection.openInputStream());
            connection.close();
            GameScreen.saveMp3(id, data);
            if (controller.trackId != id) {
                return;
            }
            controller.data = data;
            controller.player = Manager.createPlayer(new ByteArrayInputStream(data), "audio/mpeg");
            PlayerController.prepareFrom(controller);
            ((VolumeControl) controller.player.getControl("VolumeControl")).setLevel(PlayerController.volume);
            controller.setState(controller.deferred ? 2 : 3);
        } catch (Exception e) {
            Log.log("TrackLoader: " + e);
            if (controller.trackId == id) {
                controller.setState(6);
            }
        }
    }
}
