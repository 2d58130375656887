/*
 * Plays one media track at a time behind a menu screen. setState takes a state number; it starts,
 * stops or rewinds the Player and picks a status string for that state. handleKeys maps key codes
 * to menu navigation, state changes, stepping through the playlist and volume changes. selectTrack
 * loads a new Player only when the track id changes, then realizes it, prefetches it and applies
 * the shared volume. State, volume, statusText and the instance are static, so getInstance returns
 * the most recently constructed controller. As a PlayerListener it moves back to state 2 when the
 * media ends.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

import ru.lanvetia.general.GameCanvas;

public final class PlayerController implements PlayerListener {
	private static Random random = new Random(System.currentTimeMillis());
	private GameScreen host;
	private GameCanvas keys;
	/**
	 * Shared by every instance; setState acts on the values 0, 1, 2, 3, 4 and 6.
	 */
	private static int state;
	Player player;
	byte[] data;
	int trackId = -1;
	private Thread worker;
	public static String statusText;
	private static PlayerController instance;
	boolean deferred = false;
	public static int volume = 80;

	public static PlayerController getInstance() {
		return instance;
	}

	public PlayerController(GameScreen gameScreen, GameCanvas canvas) {
		host = gameScreen;
		keys = canvas;
		instance = this;
	}

	public static int getState() {
		return state;
	}

	/**
	 * Each call first re-enables cardLabel and clears playing, and only state 3 sets them back.
	 * States 2 and 3 drop to state 0 when no player is loaded, which recurses only once because
	 * state 0 makes no such check.
	 */
	public final void setState(int newState) {
		state = newState;
		if (MenuCanvas.cardLabel != null) {
			MenuCanvas.playing = false;
			MenuCanvas.cardLabel.setEnabled(true);
		}
		switch (state) {
			case 0:
				stopPlayer();
				statusText = StringTable.strings[65];
				break;
			case 1:
				statusText = StringTable.strings[68];
				break;
			case 2:
				if (player == null) {
					setState(0);
					return;
				}
				stopPlayer();
				statusText = StringTable.strings[66];
				break;
			case 3:
				if (player == null) {
					setState(0);
					return;
				}
				MenuCanvas.cardLabel.setEnabled(false);
				MenuCanvas.playing = true;
				if (player != null) {
					try {
						// The player is started and then rewound with setMediaTime(0), so each
						// play starts from the beginning of the track.
						player.start();
						player.setMediaTime(0);
					} catch (MediaException err) {
						err.printStackTrace();
					}
				} else {
					Log.log("Error - try start null player");
				}
				statusText = StringTable.strings[67];
				break;
			case 4:
				break;
			case 6:
				statusText = StringTable.strings[69];
				break;
		}
	}

	/**
	 * Only a started player is stopped and rewound; a prefetched or paused player is left as it
	 * is.
	 */
	private void stopPlayer() {
		if (player != null) {
			if(player.getState() == Player.STARTED){
				try {
					player.stop();
					player.setMediaTime(0);
				} catch (Exception err) {
					err.printStackTrace();
				}
			}
		} else {
			Log.log("Error - try stop null player");
		}
	}

	/**
	 * If the id matches trackId, nothing is reloaded; the state goes to 2, or deferred is set
	 * while state is 1. For a new id, the old player is closed before the next one is loaded.
	 */
	public final void selectTrack(int id) {
		deferred = false;
		stopPlayer();

		if (!GameScreen.isMp3Supported()) {
			setState(4);
			return;
		}

		if (trackId != id) {
			if (player != null)
				player.close();
			player = GameScreen.loadMp3(id);
			trackId = id;

			if (player != null)
				realizePlayer();
			if (player != null) {
				VolumeControl vc = (VolumeControl) player.getControl("VolumeControl");
				// volume is kept between 0 and 100 by handleKeys.
				vc.setLevel(volume);

				setState(2);
			} else
				setState(0);
		} else
		if (state != 1)
			setState(2);
		else
			deferred = true;
	}

	/**
	 * If realize or prefetch fails, the player is closed and set to null, so selectTrack falls
	 * back to state 0.
	 */
	private void realizePlayer() {
		if (player != null) {
			try {
				player.addPlayerListener(this);
				player.realize();
				player.prefetch();
			} catch (Exception err) {
				err.printStackTrace();
				player.close();
				player = null;
			}
		}
	}

	/**
	 * Pressing select in state 0 moves to state 1 and starts a TrackLoader thread. In state 3 the
	 * key pauses; in state 2 it plays.
	 */
	public final void handleKeys(long time) {
	  if (keys.isPressed(1)) {
			GameScreen.state = GameScreen.STATE_MENU;
			GameScreen.menuCanvas.beginAction(702, -1);

			if (state == 3) {
				stopPlayer();
				return;
			} else if (state == 1) {
				deferred = true;
				return;
			}
		} else if (keys.isPressed(2) || keys.isPressed(4194304)) {
			if (MenuCanvas.fromTopList) {
				if (MenuCanvas.fromOverallTop)
					GameScreen.showMenu(31, -1);
				else
					GameScreen.showMenu(29, MenuCanvas.selectedCategory);
			} else
				GameScreen.showMenu(15, MenuCanvas.selectedCategory);
			if (state == 3) {
				stopPlayer();
				return;
			} else if (state == 1) {
				deferred = true;
				return;
			}
		} else if (keys.isPressed(4) || keys.isPressed(4096)) {
	    if (state == 3) {
				setState(2);
				return;
			} else if (state == 2) {
				setState(3);
				return;
			} else if (state == 0) {
				setState(1);
				worker = new TrackLoader(this);
				worker.start();
				return;
			} else if (state == 6) {
				setState(0);
				return;
			}
		} else if (keys.isPressed(32)) {
			// step to the previous track, wrapping around
			int index = HighScores.playlist.indexOf(HighScores.findById(trackId));

			// For example, stepping back from index 0 gives -1, which wraps to size - 1, the last
			// entry.
			index--;
			if (index < 0)
				index = HighScores.playlist.size() - 1;

			ItemInfo info = (ItemInfo) HighScores.playlist.elementAt(index);
			GameScreen.menuCanvas.moveTo(16, info.id);
			selectTrack(info.id);
			return;
		} else if (keys.isPressed(64)) {
			// step to the next track, wrapping around
			int index = HighScores.playlist.indexOf(HighScores.findById(trackId));

			// For example, with 5 entries, index 4 becomes 5 and wraps to 0.
			index++;
			if (index >= HighScores.playlist.size())
				index = 0;

			ItemInfo info = (ItemInfo) HighScores.playlist.elementAt(index);
			GameScreen.menuCanvas.moveTo(16, info.id);

			selectTrack(info.id);
			return;
		} else if (keys.isPressed(8) || keys.isHeld(8)) {
			if (state == 3) {
				// A held key raises the volume by one on every call, capped at 100.
				volume++;
				if (volume > 100)
					volume = 100;

				VolumeControl vc = (VolumeControl) player.getControl("VolumeControl");
				vc.setLevel(volume);
			} else
				GameScreen.menuCanvas.update(time);
		} else if (keys.isPressed(16) || keys.isHeld(16)) {
			if (state == 3) {
				// A held key lowers the volume by one on every call, floored at 0.
				volume--;
				if (volume < 0)
					volume = 0;

				VolumeControl vc = (VolumeControl) player.getControl("VolumeControl");
				vc.setLevel(volume);
			} else
				GameScreen.menuCanvas.update(time);
		} else
			GameScreen.menuCanvas.update(time);
	}

	public final void playerUpdate(Player pc, String event, Object param) {
		// Going to state 2 lets the finished track be played again from the select key.
		if (event.equals(PlayerListener.END_OF_MEDIA))
			setState(2);
	}

	public static void paint(Graphics g) {
		GameScreen.menuCanvas.paint(g);
	}

	public static int randomInt(int startBase, int trueSize) {
		// The remainder lies between -trueSize and trueSize, so abs gives 0 to trueSize. For
		// example, trueSize 5 gives 0 to 5.
		int r = Math.abs(random.nextInt() % (trueSize + 1));
		return r;
	}

	/**
	 * Realizes and prefetches the given controller's current player; on failure the player becomes
	 * null.
	 */
	static void prepareFrom(PlayerController controller) {
		controller.realizePlayer();
	}
}
