package ch.evvero.app.musicbox.midi;

/**
 * Checked exception carrying only a message.
 */
public class MidiException extends Exception {
	private static final long serialVersionUID = 1L;

	public MidiException(String msg) {
		super(msg);
	}
}
