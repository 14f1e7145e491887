/*
 * Plays one MIDI track at a time from resources named /snd/<track>.mid through a Mobile Media API
 * Player, keeping the player, its input stream and volume control as instance state. play switches
 * tracks by closing the previous player and preparing a new one without starting it; startLoop
 * then starts it looping, while stop, setVolume, rewind and close act on the current player.
 * Exceptions are caught and ignored, so failures show only as a false return or silence.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MidiPlayer {

	private InputStream stream;
	public int currentTrack = -1;
	private Player player;
	private VolumeControl volumeControl;

	/**
	 * Returns false without change when track is already current or loading fails; on success
	 * currentTrack is updated and the new player is left prepared but not started.
	 */
	public final boolean play(final int channel, final int track) {
		if (track == this.currentTrack) {
			return false;
		} else {
			try {
				// A playing player is stopped and deallocated before close releases it and its
				// stream.
				if (this.player != null && this.player.getState() == Player.STARTED) {
					this.player.stop();
					this.player.deallocate();
				}

				this.close();

				this.stream = this.getClass().getResourceAsStream(new StringBuffer("/snd/").append(track).append(".mid").toString());
				this.player = Manager.createPlayer(this.stream, "audio/midi");
				if (this.player.getState() == Player.UNREALIZED) {
					this.player.realize();
				}

				if (this.player.getState() == Player.REALIZED) {
					this.player.prefetch();
				}

				this.volumeControl = (VolumeControl) this.player.getControl("VolumeControl");
				this.currentTrack = track;
				System.gc();
				return true;
			} catch (final Exception e) {
				e.getMessage();
				return false;
			}
		}
	}


	/**
	 * Does nothing without a player or while it is already playing; a loop count of -1 repeats the
	 * track without end.
	 */
	public final void startLoop(final int mode) {
		int state;
		if (this.player != null && (state = this.player.getState()) != Player.STARTED) {
			try {
				if (state == Player.UNREALIZED) {
					this.player.realize();
				}

				if (this.player.getState() == Player.REALIZED) {
					this.player.prefetch();
				}

				this.player.setLoopCount(-1);
				this.player.start();
			} catch (final Exception e) {
				e.getMessage();
			}
		}
	}


	public final void stop() {
		try {
			if (this.player == null) {
				return;
			}

			if (this.player.getState() != Player.STARTED) {
				return;
			}

			this.player.stop();
		} catch (final Exception e) {
			e.getMessage();
		}
	}


	public final void setVolume(final int level) {
		try {
			if (this.volumeControl == null) {
				return;
			}

			// Example: level 5 sets the control to 45.
			this.volumeControl.setLevel(level * 9);
		} catch (final Exception e) {
			e.getMessage();
		}
	}


	/**
	 * Releases the player and its stream but leaves currentTrack as is, so a later play of the
	 * same track still returns false.
	 */
	public final void close() {
		if (this.player == null) {
			return;
		}

		if (this.player.getState() == Player.PREFETCHED) {
			this.player.deallocate();
		}

		if (this.player.getState() == Player.UNREALIZED) {
			this.player.deallocate();
		}

		this.player.close();
		this.player = null;

		try {
			if (this.stream != null) {
				this.stream.close();
			}
		} catch (final Exception e) {
			e.getMessage();
		}

		this.stream = null;
		System.gc();
	}


	/**
	 * Seeks the current player back to time 0; errors are ignored.
	 */
	public final void rewind(final long time) {
		try {
			this.player.setMediaTime(0L);
		} catch (final Exception e) {
			e.getMessage();
		}
	}
}
