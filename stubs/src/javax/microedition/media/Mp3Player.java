// Stand-in player for "audio/mpeg" used by the stand-in Manager: measures the mp3's
// duration with JLayer and "plays" it silently (no sound device), timing END_OF_MEDIA.
package javax.microedition.media;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.media.control.VolumeControl;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.BitstreamException;
import javazoom.jl.decoder.Header;

import org.microemu.midp.media.BasicPlayer;

final class Mp3Player extends BasicPlayer {

	private final long duration;        // microseconds
	private final Volume volume = new Volume();

	private long position;              // media time (us) when last started / stopped / set
	private long startedAt;             // System.nanoTime() at which position was valid
	private int generation;             // bumped to retire a running timer thread

	Mp3Player(InputStream stream) throws IOException, MediaException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = stream.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		duration = measure(out.toByteArray());
	}

	private static long measure(byte[] bytes) throws MediaException {
		Bitstream bitstream = new Bitstream(new ByteArrayInputStream(bytes));
		double ms = 0;
		int frames = 0;
		try {
			Header header;
			while ((header = bitstream.readFrame()) != null) {
				ms += header.ms_per_frame();
				frames++;
				bitstream.closeFrame();
			}
		} catch (BitstreamException e) {
			if (frames == 0) {
				throw new MediaException("not an mp3 stream: " + e.getMessage());
			}
		} catch (RuntimeException e) {
			if (frames == 0) {
				throw new MediaException("not an mp3 stream: " + e);
			}
		}
		if (frames == 0) {
			throw new MediaException("not an mp3 stream: no frames");
		}
		return (long) (ms * 1000);
	}

	public synchronized void realize() throws MediaException {
		checkOpen();
		if (getState() == UNREALIZED) {
			setState(REALIZED);
		}
	}

	public synchronized void prefetch() throws MediaException {
		realize();
		if (getState() == REALIZED) {
			setState(PREFETCHED);
		}
	}

	public synchronized void start() throws MediaException {
		prefetch();
		if (getState() == STARTED) {
			return;
		}
		if (position >= duration) {
			position = 0;
		}
		startedAt = System.nanoTime();
		setState(STARTED);
		final int myGeneration = ++generation;
		Thread timer = new Thread("Mp3Player timer") {
			public void run() {
				countdown(myGeneration);
			}
		};
		timer.setDaemon(true);
		timer.start();
	}

	private void countdown(int myGeneration) {
		synchronized (this) {
			while (true) {
				if (generation != myGeneration || getState() != STARTED) {
					return;
				}
				long remaining = duration - getMediaTime();
				if (remaining <= 0) {
					break;
				}
				try {
					wait(remaining / 1000 + 1);
				} catch (InterruptedException e) {
					return;
				}
			}
			generation++;
			position = 0;
			setState(PREFETCHED);
		}
		Vector listeners = getListenersVector();
		Object[] copy;
		synchronized (listeners) {
			copy = listeners.toArray();
		}
		Long param = new Long(duration);
		for (int i = 0; i < copy.length; i++) {
			((PlayerListener) copy[i]).playerUpdate(this, PlayerListener.END_OF_MEDIA, param);
		}
	}

	public synchronized void stop() throws MediaException {
		checkOpen();
		if (getState() == STARTED) {
			position = getMediaTime();
			generation++;
			setState(PREFETCHED);
			notifyAll();
		}
	}

	public synchronized long setMediaTime(long now) throws MediaException {
		checkOpen();
		if (getState() == UNREALIZED) {
			throw new IllegalStateException("player is unrealized");
		}
		position = Math.max(0, Math.min(now, duration));
		startedAt = System.nanoTime();
		notifyAll();
		return position;
	}

	/**
	 * Unlike the MMAPI Player, which throws IllegalStateException when closed, this stub answers a
	 * closed player with its last position.
	 */
	public synchronized long getMediaTime() {
		if (getState() != STARTED) {
			return position;
		}
		long elapsed = (System.nanoTime() - startedAt) / 1000;
		return Math.min(duration, position + elapsed);
	}

	public long getDuration() {
		return duration;
	}

	/**
	 * Gives the fixed type in every state; MMAPI's getContentType throws IllegalStateException
	 * when the player is unrealized or closed.
	 */
	public String getContentType() {
		return "audio/mpeg";
	}

	/**
	 * Checks no state and treats a null name as not found, where MMAPI throws
	 * IllegalStateException for an unrealized or closed player and IllegalArgumentException for
	 * null.
	 */
	public Control getControl(String controlType) {
		if ("VolumeControl".equals(controlType)
				|| "javax.microedition.media.control.VolumeControl".equals(controlType)) {
			return volume;
		}
		return null;
	}

	public Control[] getControls() {
		return new Control[] { volume };
	}

	public synchronized void close() {
		if (getState() == CLOSED) {
			return;
		}
		generation++;
		setState(CLOSED);
		notifyAll();
	}

	private void checkOpen() {
		if (getState() == CLOSED) {
			throw new IllegalStateException("player is closed");
		}
	}

	private static final class Volume implements VolumeControl {
		private int level = 100;
		private boolean muted;

		public synchronized void setMute(boolean mute) {
			muted = mute;
		}

		public synchronized boolean isMuted() {
			return muted;
		}

		public synchronized int setLevel(int newLevel) {
			level = Math.max(0, Math.min(100, newLevel));
			return level;
		}

		public synchronized int getLevel() {
			return level;
		}
	}
}
