/*
 * A tone is a pitch name plus an octave, and it converts to and from a MIDI number. Equality and
 * hashing use both parts.
 */
package ch.evvero.app.musicbox.shared;

public class Tone {

	private ToneName name;
	private ToneOctave octave;

	public Tone(ToneName name, ToneOctave octave) {
		this.name = name;
		this.octave = octave;
	}

	/**
	 * The octave index is one less than the number divided by 12, so 60 gives C in OCTAVE4.
	 * Numbers below 12 or above 119 fall outside the arrays and throw.
	 */
	public Tone(int midiToneNumber) {
		int key = midiToneNumber % 12;
		int oct = midiToneNumber / 12;
		name = ToneName.values()[key];
		octave = ToneOctave.values()[oct - 1];
	}

	public int getMidiToneNumber() {
		return name.ordinal() + 12 * (octave.ordinal() + 1);
	}

	@Override
	public boolean equals(Object other) {
		if (other == null || other.getClass() != Tone.class) {
			return false;
		}
		Tone tone = (Tone)other;
		return this.name == tone.name && this.octave == tone.octave;
	}

	@Override
	public int hashCode() {
		return this.name.hashCode() + this.octave.hashCode() * 13;
	}

	public ToneName getToneName() {
		return name;
	}

	/**
	 * The octave ordinal is used directly, so C in OCTAVE4 gives "C4".
	 */
	public String getFullToneName(ScaleType type) {
		return name.getName(type) + octave.ordinal();
	}
	
}
