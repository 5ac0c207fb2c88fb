/*
 * Twelve pitch classes in semitone order, each with four spellings. Tone relies on their ordinals
 * for MIDI numbers, and num holds the same value.
 */
package ch.evvero.app.musicbox.shared;

public enum ToneName {
	C(0,"C", "C", "C", "C"),
	CIS(1, "C#", "C#", "Db", "Db"),
	D(2, "D", "D", "D", "D"),
	DIS(3, "D#", "D#", "Eb", "Eb"),
	E(4, "E", "E", "E", "E"),
	F(5, "F", "F", "F", "F"),
	FIS(6, "F#", "F#", "Gb", "Gb"),
	G(7, "G", "G", "G", "G"),
	GIS(8, "G#", "G#", "Ab", "Ab"),
	A(9, "A", "A", "A", "A"),
	AIS(10, "A#", "A#", "B", "Bb"),
	H(11, "H", "B", "H", "B");

	int num;
	private String deDur;
	private String enDur;
	private String deMoll;
	private String enMoll;

	ToneName(int num, String deDur, String enDur, String deMoll, String enMoll) {
		this.num = num;
		this.deDur = deDur;
		this.enDur = enDur;
		this.deMoll = deMoll;
		this.enMoll = enMoll;
	}
	
	/**
	 * AIS gives "Bb" under EN_MOLL and "B" under DE_MOLL. A null type throws NullPointerException
	 * at the switch, and the final return runs only for a constant not listed.
	 */
	public String getName(ScaleType type) {
		switch(type) {
		case DE_DUR:
			return deDur;
		case EN_DUR:
			return enDur;
		case DE_MOLL:
			return deMoll;
		case EN_MOLL:
			return enMoll;
		}
		return enDur;
	}
}
