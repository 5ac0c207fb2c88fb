/*
 * Drives a sheet bound to the settings through mouse events on its strip and through the sheet's
 * cut, copy and paste calls. Each test then checks the Melody singleton, the note circles drawn
 * and the sequences the sheet builds. A click adds or removes notes, a drag in select mode marks a
 * tick range, and a lone release sets the insert line where paste places the copies. Every test
 * empties the shared Melody and builds a new sheet, since notes left by another test would shift
 * every tick list.
 */
package ch.evvero.app.musicbox.box;

import static ch.evvero.app.musicbox.FxTestSupport.all;
import static ch.evvero.app.musicbox.FxTestSupport.mouse;
import static javafx.scene.input.MouseEvent.MOUSE_CLICKED;
import static javafx.scene.input.MouseEvent.MOUSE_DRAGGED;
import static javafx.scene.input.MouseEvent.MOUSE_PRESSED;
import static javafx.scene.input.MouseEvent.MOUSE_RELEASED;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.evvero.app.musicbox.AppPreferences;
import ch.evvero.app.musicbox.FxTestSupport;
import ch.evvero.app.musicbox.midi.Melody;
import ch.evvero.app.musicbox.midi.MidiException;
import ch.evvero.app.musicbox.midi.MidiSequence;
import ch.evvero.app.musicbox.shared.Note;
import ch.evvero.app.musicbox.shared.Tone;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javafx.scene.paint.Color;
import javafx.scene.shape.Line;

import javax.sound.midi.MidiEvent;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The editing strip of a sheet bound to the settings, driven with the mouse as a user drives it.
 * With the 15-key keyboard at 120 bpm a quarter is 80 wide, a click snaps to 20 (2 ticks), and
 * key 1 (C5) lies at y 300.
 */
class MusicStripTest {
  private MusicSheet sheet;
  private MusicStrip strip;

  @BeforeEach
  void boundSheet() throws Exception {
    FxTestSupport.startFx();
    Melody.get().clean();
    sheet = new MusicSheet();
    strip = FxTestSupport.boundStrip(sheet);
  }

  private List<NoteCircle> circles() {
    // Note circles in scene graph order, which the colour check depends on.
    return all(strip, NoteCircle.class);
  }

  private List<Long> ticks() {
    // Ticks of all notes in melody order, which is sorted by tick, as the paste tests show.
    return Melody.get().getNotes().stream().map(Note::getTickPos).collect(Collectors.toList());
  }

  /** Notes at ticks 8, 16 and 24 on keys 1, 3 and 5 (C5, E5, G5). */
  private void clickThreeNotes() {
    // x 85, 158 and 241 snap to 80, 160 and 240, that is ticks 8, 16 and 24.
    mouse(strip, MOUSE_CLICKED, 85, 290);
    mouse(strip, MOUSE_CLICKED, 158, 258);
    mouse(strip, MOUSE_CLICKED, 241, 215);
  }

  /** Drags across x 120 to 260 in select mode: ticks 12 to 26, so the notes at 16 and 24. */
  private void selectLastTwo() {
    // Select mode makes drags mark a range instead of editing notes.
    sheet.selectMode(true);
    mouse(strip, MOUSE_DRAGGED, 120, 100);
    mouse(strip, MOUSE_DRAGGED, 260, 100);
    mouse(strip, MOUSE_RELEASED, 260, 100);
  }

  @Test
  void clickAddsANoteAtTheSnappedTickAndKeyAndClickOnItRemovesIt() {
    mouse(strip, MOUSE_CLICKED, 85, 290);
    Note note = Melody.get().getNotes().get(0);
    assertEquals(8, note.getTickPos());
    assertEquals(60 + 12, note.getTone().getMidiToneNumber());
    NoteCircle circle = circles().get(0);
    // The circle sits on the snapped spot: x 80 and key 1's line at 300.5.
    assertEquals(80, circle.getCenterX());
    assertEquals(300.5, circle.getCenterY());
    assertTrue(sheet.hasMelodyProperty().get());

    // A press on the circle itself, in its own coordinates, removes the note and its circle.
    mouse(circle, MOUSE_PRESSED, 80, 300.5);
    assertEquals(0, Melody.get().getSize());
    assertTrue(circles().isEmpty());
  }

  @Test
  void dragSelectsNotesBlueAndAClickDrawsTheInsertLine() {
    clickThreeNotes();
    selectLastTwo();
    assertTrue(sheet.hasSelectionProperty().get());
    // Fills in circle order: the unselected note at tick 8 stays black and the two selected ones
    // turn cadet blue.
    assertEquals(List.of(Color.BLACK, Color.CADETBLUE, Color.CADETBLUE),
        circles().stream().map(NoteCircle::getFill).collect(Collectors.toList()));

    // A lone release sets the insert line; x 405 snaps to 400, and it is the only orange line.
    mouse(strip, MOUSE_RELEASED, 405, 100);
    List<Line> insertLines = all(strip, Line.class).stream()
        .filter(line -> Color.ORANGE.equals(line.getStroke())).collect(Collectors.toList());
    assertEquals(1, insertLines.size());
    assertEquals(400, insertLines.get(0).getStartX());
  }

  @Test
  void cutRemovesTheSelectionAndPastePutsTheFirstCopyAtTheInsertLine() {
    clickThreeNotes();
    selectLastTwo();
    sheet.cutSelection();
    // Cut leaves only the note at tick 8 and keeps the cut notes as copies for paste.
    assertEquals(List.of(8L), ticks());
    assertTrue(sheet.hasCopiesProperty().get());

    // x 400 is tick 40; paste puts the first copy there and keeps the 8-tick gap, giving 40 and 48
    // with the tones unchanged.
    mouse(strip, MOUSE_RELEASED, 400, 100);
    sheet.pasteSelection();
    assertEquals(List.of(8L, 40L, 48L), ticks());
    assertEquals(List.of(60 + 12, 64 + 12, 67 + 12), Melody.get().getNotes().stream()
        .map(n -> n.getTone().getMidiToneNumber()).collect(Collectors.toList()));
    assertEquals(3, circles().size());
  }

  @Test
  void copyKeepsTheOriginalsAndPasteAddsCopies() {
    clickThreeNotes();
    selectLastTwo();
    sheet.copySelection();
    // The insert line at x 80 is tick 8, so the copies land on 8 and 16 beside the originals, and
    // the list stays sorted.
    mouse(strip, MOUSE_RELEASED, 80, 100);
    sheet.pasteSelection();
    assertEquals(List.of(8L, 8L, 16L, 16L, 24L), ticks());
  }

  @Test
  void playSelectedGetsOnlyTheSelectedNotesFromTheFirstOn() throws Exception {
    clickThreeNotes();
    selectLastTwo();
    List<String> noteOns = new ArrayList<>();
    Track track = sheet.getSelectedSequence().getTracks()[0];
    for (int i = 0; i < track.size(); i++) {
      MidiEvent event = track.get(i);
      if (event.getMessage() instanceof ShortMessage
          && ((ShortMessage) event.getMessage()).getCommand() == ShortMessage.NOTE_ON) {
        noteOns.add(event.getTick() + ":" + ((ShortMessage) event.getMessage()).getData1());
      }
    }
    // Selected at ticks 16 and 24 of 8 a quarter: 0 and 24 of 24 a quarter.
    assertEquals(List.of("0:76", "24:79"), noteOns);
  }

  @Test
  void appendGrowsTheStripByThePaperLengthFromTheSettings() throws Exception {
    // create returns the preferences the strip is bound to, so setting the paper length resizes
    // the strip at once.
    AppPreferences prefs = AppPreferences.create("PaperStripEditor");
    prefs.setPaperLength(1400);
    try {
      assertEquals(1400, strip.getPrefWidth());
      // Appending adds one paper length: 1400 + 1400.
      sheet.appendSection();
      assertEquals(2800, strip.getPrefWidth());
      // An imported melody of 20 quarters (1600 wide) takes two sections and one more.
      List<Note> notes = new ArrayList<>(List.of(new Note(new Tone(72), 0, 1),
          new Note(new Tone(72), 152, 1)));
      sheet.setSequence("long", new MidiSequence(8).createSequence(notes, 120));
      assertEquals(2800, strip.getPrefWidth());
    } finally {
      // Restores the default so later tests sharing these preferences start from it.
      prefs.setPaperLength(AppPreferences.DEFAULT_PAPER_LENGTH);
    }
  }

  @Test
  void aSequenceWithTonesTheKeyboardLacksIsRefusedAndTheMelodyKept() throws Exception {
    clickThreeNotes();
    List<Note> notes = new ArrayList<>(List.of(new Note(new Tone(72), 0, 1)));
    // Tone 72 fits the keyboard, while these six do not; they go to ticks 8, 16 up to 48.
    for (int tone : new int[] {73, 75, 78, 80, 82, 85}) {
      notes.add(new Note(new Tone(tone), notes.size() * 8, 1));
    }
    Sequence sequence = new MidiSequence(8).createSequence(notes, 120);
    MidiException refused = assertThrows(MidiException.class, () -> strip.setSequence(sequence));
    String[] lines = refused.getMessage().split("\n");
    // The message lists the first five missing tones one per line, starting with 73 as C#5, then
    // "and more ..." stands for the sixth.
    assertEquals(6, lines.length);
    assertEquals("Note C#5 (MidiToneNumber 73)", lines[0]);
    assertEquals("and more ...", lines[5]);
    // The three clicked notes remain, so the refusal comes before the melody is replaced.
    assertEquals(List.of(8L, 16L, 24L), ticks());
  }
}
