/*
 * Checked exception for keyboard problems that keeps the offending Tone next to the message,
 * readable through getTone.
 */
package ch.evvero.app.musicbox.box;

import ch.evvero.app.musicbox.shared.Tone;

public class KeyboardException extends Exception {
	private static final long serialVersionUID = 1L;
	private Tone tone;
	
	public KeyboardException(String msg, Tone tone) {
		super(msg);
		this.tone = tone;
	}

	public Tone getTone() {
		return tone;
	}
}
