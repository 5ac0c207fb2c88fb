/*
 * Draws one melody note as a circle at its tick and tone position, sized by the keyboard's note
 * diameter and filled cadet blue when selected.
 */
package ch.evvero.app.musicbox.box;

import ch.evvero.app.musicbox.shared.Note;
import ch.evvero.app.musicbox.shared.Tone;

import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;

public class NoteCircle extends Circle {
  private Note note;

  public NoteCircle (Note note, TickScale tickScale, KeyScale keyScale) {
    this.note = note;
    setFill (note.isSelected () ? Color.CADETBLUE : Color.BLACK);
    place (tickScale.xFromTick (note.getTickPos ()), keyScale.yFromTone (note.getTone ()));
    setRadius (keyScale.getNoteDiameter () / 2);
  }

  public Note getNote () {
    return note;
  }

  public void setTone (Tone tone, int tick) {
    // Changes only the note; the circle moves when place is called.
    note.setTone (tone);
    note.setTickPos (tick);
  }

  public void place (double tickXPos, double toneYPos) {
    setCenterX (tickXPos);
    setCenterY (toneYPos);
  }
}
