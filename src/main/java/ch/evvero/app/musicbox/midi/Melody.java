/*
 * Singleton store for the melody being edited, plus a clipboard of copied notes and three JavaFX
 * boolean properties that report whether any notes, a selection or copies exist. Each editing
 * method changes the note list and then resets the matching property, so views bound to those
 * properties stay current. The list is kept in tick order, which end-of-melody and paste
 * calculations rely on. getMelody builds a separate Melody around part of the notes through the
 * private constructor.
 */
package ch.evvero.app.musicbox.midi;

import ch.evvero.app.musicbox.box.TickScale;
import ch.evvero.app.musicbox.shared.Note;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.concurrent.Task;

public class Melody {
	/**
	 * Kept sorted by start tick, because addNote, setNotes and pasteSelection re-sort after adding
	 * and removals keep the order.
	 */
	private List<Note> notes = new ArrayList<>();
	/**
	 * Clipboard filled by copySelection with new Note objects, so later edits to the melody do not
	 * change it.
	 */
	private List<Note> copies = new ArrayList<>();
	private BooleanProperty selectionAvailable = new SimpleBooleanProperty();
	private BooleanProperty copiesAvailable = new SimpleBooleanProperty();
	private BooleanProperty melodyAvailable = new SimpleBooleanProperty();
	
	/**
	 * Created eagerly; apart from getMelody, every caller shares this one instance.
	 */
	private static Melody instance = new Melody();
	
	public static Melody get() {
		return instance;
	}

	private Melody() {
		init();
	}
	
	private void init() {
		notes.clear();
		copies.clear();
		melodyAvailable.set(false);
		selectionAvailable.set(false);
		copiesAvailable.set(false);
	}

	public void clean() { init(); }

	/**
	 * Uses the note with the greatest start, since notes is sorted by start tick; an empty melody
	 * gives 0.
	 */
	public long getLastTickAndLen() {
		if (notes.size() > 0) {
			Note last = notes.get(notes.size() - 1);
			return last.getTickPos() + last.getTickLen();
		} else
			return 0;
	}
	/**
	 * Counts TickScale.QUANT ticks per quarter; e.g. last note at 30 with length 2
	 * gives 32 / 8 = 4 quarters.
	 */
	public long getLengthInQuarters() { return getLastTickAndLen() / TickScale.QUANT; }
	public long getLengthInTicks() { return getLastTickAndLen(); }
	/**
	 * Both bounds are inclusive. The result shares the Note objects, so selecting a note there
	 * also selects it here, and its availability flags stay false.
	 */
	public Melody getMelody(long tickFrom, long tickTo) {
		List<Note> part = new ArrayList<>();
		for (Note note : notes) {
			long tickPos = note.getTickPos();
			if (tickPos >= tickFrom && tickPos <= tickTo) {
				part.add(note);
			}
		}
		Melody melody = new Melody();
		melody.notes = part;
		return melody;
	}

	public BooleanProperty copiesAvailable() {return copiesAvailable; }
	public BooleanProperty melodyAvailable() {return melodyAvailable; }
	public BooleanProperty selectionAvailable() {return selectionAvailable; }

	public int getSize() { return notes.size(); }
	public List<Note> getNotes() { return new ArrayList<>(notes); }
	/**
	 * Positions are shifted so the first selected note starts at 0, and every copy gets length 1;
	 * e.g. selected notes at 16 and 20 become 0 and 4.
	 */
	public List<Note> getSelectedNotes() {
		boolean offsetSet = false;
		long offset=0;
		List<Note> part = new ArrayList<>();
		for (Note note : notes) {
			if (note.isSelected()) {
				if (!offsetSet) { offset = note.getTickPos(); offsetSet = true; }
				long tickPos = note.getTickPos() - offset;
				part.add(new Note(note.getTone(), tickPos, 1));
			}
		}
		return part;
	}

	public void setNotes(List<Note> notes) {
		init();
		this.notes = notes;
		// The caller's list itself is stored and sorted in place, so any later change through
		// either reference affects the melody.
		notes.sort((a,b) -> (int)(a.getTickPos() - b.getTickPos()));
		melodyAvailable.set(notes.size() > 0);
	}

	public void addNote(Note note) {
		notes.add(note);
		notes.sort((a,b) -> (int)(a.getTickPos() - b.getTickPos()));
		melodyAvailable.set(notes.size() > 0);
		
		// playTone blocks for about one second, so the sound plays on its own thread and the
		// caller returns at once.
		Task<Void> task = new Task<Void>() {
			@Override
			public Void call() {
				try {
					MidiPlayer.playTone(note.getTone());
				} catch (Exception e) {
					// TODO Exception-Dialog
					e.printStackTrace();
				}
				return null;
			}
		};
		new Thread(task).start();
	}

	/**
	 * Adds to any existing selection; the flag only reports whether this range, inclusive at both
	 * ends, contained a note.
	 */
	public void select(long tick1, long tick2) {
		boolean hasSelectedNotes = false;
		for (Note note : notes) {
			long tickPos = note.getTickPos();
			if (tickPos >= tick1 && tickPos <= tick2) {
				note.setSelected(true);
				hasSelectedNotes = true;
			}
		}
		selectionAvailable.set(hasSelectedNotes);
	}

	public void select(long tickFrom, int minToneNumber, long tickTo, int maxToneNumber) {
		boolean hasSelectedNotes = false;
		for (Note note : notes) {
			long tickPos = note.getTickPos();
			if (tickPos >= tickFrom && tickPos <= tickTo) {
				long key = note.getTone().getMidiToneNumber();
				// The MIDI tone range is inclusive at both ends, like the tick range.
				if (key >= minToneNumber && key <= maxToneNumber) {
					note.setSelected(true);
					hasSelectedNotes = true;
				}
			}
		}
		selectionAvailable.set(hasSelectedNotes);
	}

	public void deleteSelection() {
		List<Note> deleted = new ArrayList<>();
		for (Note note : notes) {
			if (note.isSelected())
				deleted.add(note);
		}
		// Removal happens after the loop, because removing during the iteration over notes would
		// throw ConcurrentModificationException.
		notes.removeAll(deleted);
		selectionAvailable.set(false);
		melodyAvailable.set(notes.size() > 0);
	}

	public void copySelection() {
		copies.clear();
		for (Note note : notes) {
			if (note.isSelected()) {
				// Copies keep their absolute position and length; pasteSelection makes the
				// positions relative later.
				Note newNote = new Note(note.getTone(), note.getTickPos(), note.getTickLen());
				copies.add(newNote);
			}
		}
		copiesAvailable.set(copies.size() > 0);
	}

	public void pasteSelection(long insertTickPos) {
		Note first = null;
		for (Note note : copies) {
			if (first == null) first = note;
			// Offsets are measured from the first copy; e.g. copies at 8 and 12 pasted at 40 land
			// at 40 and 44. An empty clipboard adds nothing, and the clipboard stays intact for
			// further pastes.
			long position = note.getTickPos() - first.getTickPos();
			Note newNote = new Note(note.getTone(), insertTickPos + position, note.getTickLen());
			notes.add(newNote);
		}
		notes.sort((a,b) -> (int)(a.getTickPos() - b.getTickPos()));
		melodyAvailable.set(notes.size() > 0);
	}

	public void removeNote(Note note) {
		notes.remove(note);
		melodyAvailable.set(notes.size() > 0);
	}

	/**
	 * Clears the selected mark on every note and resets the flag, even if nothing was selected.
	 */
	public void cleanSelection() {
		for (Note note : notes) {
			note.setSelected(false);
		}
		selectionAvailable.set(false);
	}

	public void cleanCopies() {
		copies.clear();
		copiesAvailable.set(false);
	}

}
