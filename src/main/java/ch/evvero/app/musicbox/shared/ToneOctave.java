/*
 * Octaves 0 to 8. valueOf(int) looks one up by name, and any other number throws
 * IllegalArgumentException.
 */
package ch.evvero.app.musicbox.shared;

public enum ToneOctave {

OCTAVE0,
OCTAVE1,
OCTAVE2,
OCTAVE3,
OCTAVE4,
OCTAVE5,
OCTAVE6,
OCTAVE7,
OCTAVE8;
	
	public static ToneOctave valueOf(int ordinal) {
		return ToneOctave.valueOf("OCTAVE" + ordinal);
	}
	
}
