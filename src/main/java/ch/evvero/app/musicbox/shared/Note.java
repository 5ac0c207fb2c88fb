/*
 * Holds one note: its tone, its start and length in ticks, and whether it is selected. Every field
 * can be changed through a setter.
 */
package ch.evvero.app.musicbox.shared;

public class Note {
	private Tone tone;
	/**
	 * These fields have package access, so classes in this package can change them without the
	 * setters.
	 */
	long tickPos;
	int tickLen;
	boolean isSelected = false;

	public Note(Tone tone, long tickPos, int tickLen) {
		this.tone = tone;
		this.tickPos = tickPos;
		this.tickLen = tickLen;
	}

	public long getTickPos() {
		return tickPos;
	}

	public int getTickLen() {
		return tickLen;
	}

	public Tone getTone() {
		return tone;
	}

	public void setTone(Tone tone) {
		this.tone = tone;
	}

	public void setTickPos(long tickPos) {
		this.tickPos = tickPos;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public void setTickLen(int tickLen) {
		this.tickLen = tickLen;
	}
	
}
