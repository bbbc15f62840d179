/*
 * Plays a MIDI resource in an endless loop as background music; any failure is only printed and
 * never reaches the caller.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Plays one MIDI resource in a loop as the background music.
 */
public final class MusicPlayer {
	public Player player = null;
	public InputStream source = null;
	private String resource;

	public MusicPlayer (String resource) {
		this.resource = resource;
	}

	public final void play() {
		try {
			// The player and its stream are made on the first play only, so each later play starts
			// that same player again.
			if (player == null) {
				source = getClass().getResourceAsStream(resource);
				player = Manager.createPlayer(source, "audio/midi");
				player.setLoopCount(-1);
			}
			player.start();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public final void stop() {
		try {
			if (player != null) {
				player.stop();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
