// Stand-in for MicroEmulator's javax.microedition.media.Manager: reports and plays
// "audio/mpeg" (silently, see Mp3Player) so the MIDlet's voice cards work in the emulator.
package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;

public final class Manager {

	/**
	 * Protocol ignored, unlike MMAPI's Manager.
	 */
	public static String[] getSupportedContentTypes(String protocol) {
		return new String[] { "audio/mpeg" };
	}

	public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
		if (!"audio/mpeg".equalsIgnoreCase(type)) {
			throw new MediaException("unsupported content type: " + type);
		}
		return new Mp3Player(stream);
	}
}
