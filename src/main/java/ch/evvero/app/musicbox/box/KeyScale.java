/*
 * Maps between vertical positions on the strip and the keys or tones of a keyboard, with key 1 at
 * the bottom (y = stripHeight) and the last key at the top (y = 0). The other methods pass
 * keyboard data straight through.
 */
package ch.evvero.app.musicbox.box;

import ch.evvero.app.musicbox.shared.ScaleType;
import ch.evvero.app.musicbox.shared.Tone;

import java.util.List;

class KeyScale {
	private MusicboxKeyboard keyboard;
	private ScaleType scaleType;
	private double keyHeight;
	private double stripHeight;
	private int keyboardSize;

	public KeyScale(MusicboxKeyboard keyboard, ScaleType scaleType, double stripHeight) {
		this.keyboard = keyboard;
		this.stripHeight = stripHeight;
		this.keyboardSize = keyboard.size();
		// N keys leave N-1 gaps, so a height of 280 with 15 keys gives 20 per key.
		this.keyHeight = stripHeight / (keyboardSize - 1);
		this.scaleType = scaleType;
	}

	public int keyFromY(double y) {
		// Rounds to the nearest key and then clamps to 1..N: with height 280 and key height 20, y
		// = 10 gives 14.5, which rounds to 15.
		long key = Math.round((stripHeight + keyHeight - y) / keyHeight);
		return clamp((int) key);
	}

	public double yFromKey(int key) {
		double y = stripHeight + keyHeight - keyHeight * clamp(key);
		return 0.5 + y;
	}

	private int clamp(int key) {
		int m = Math.max(key, 1);
		return Math.min(m, keyboardSize);
	}

	public double getKeyHeight() {
		return keyHeight;
	}

	public double yFromTone(Tone tone) {
		return yFromKey(keyboard.getKeyPos(tone));
	}

	public Tone toneFromY(double y) {
		return keyboard.getTone(keyFromY(y));
	}

	public List<Tone> getThickLines() {
		return keyboard.getThickLines();
	}

	public List<Tone> getThinLines() {
		return keyboard.getThinLines();
	}

	public List<Tone> getTones() {
		return keyboard.getTones();
	}

	public MusicboxKeyboard getKeyboard() {
		return keyboard;
	}

	public ScaleType getScaleType() {
		return scaleType;
	}

	public double getNoteDiameter() {
		return keyboard.getNoteDiameter();
	}


}
