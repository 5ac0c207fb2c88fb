/*
 * Checks MIDI export and import between the melody, kept at 8 ticks a quarter, and sequences at 24
 * ticks a quarter. It also covers the test melody file, tempo conversion and the melody's
 * selection and paste rules. Each test empties the Melody singleton and binds a fresh sheet,
 * because getSequence and setSequence work on that singleton. Events are compared as short
 * strings, so one containsAll or equals covers a whole track.
 */
package ch.evvero.app.musicbox.midi;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.evvero.app.musicbox.FxTestSupport;
import ch.evvero.app.musicbox.box.MusicSheet;
import ch.evvero.app.musicbox.box.MusicStrip;
import ch.evvero.app.musicbox.shared.Note;
import ch.evvero.app.musicbox.shared.Tone;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * MIDI export and import behind the licence gate, the test melody, and the rules they rest on.
 */
class MidiFilesTest {
  private MusicSheet sheet;

  @BeforeEach
  void boundSheet() throws Exception {
    FxTestSupport.startFx();
    Melody.get().clean();
    sheet = new MusicSheet();
    FxTestSupport.boundStrip(sheet);
  }

  /** Each event of the first track as "tick:command:data1", meta events as "tick:meta:type". */
  private static List<String> events(Sequence sequence) {
    List<String> events = new ArrayList<>();
    Track track = sequence.getTracks()[0];
    for (int i = 0; i < track.size(); i++) {
      MidiEvent event = track.get(i);
      if (event.getMessage() instanceof ShortMessage) {
        ShortMessage m = (ShortMessage) event.getMessage();
        // The command is the status without its channel, such as 144 for note-on and 128 for
        // note-off.
        events.add(event.getTick() + ":" + m.getCommand() + ":" + m.getData1());
      } else if (event.getMessage() instanceof MetaMessage) {
        events.add(event.getTick() + ":meta:" + ((MetaMessage) event.getMessage()).getType());
      }
    }
    return events;
  }

  private static List<Note> notes(long... ticksAndTones) {
    List<Note> notes = new ArrayList<>();
    for (int i = 0; i < ticksAndTones.length; i += 2) {
      // Pairs are read as tick, then tone; each note gets length 1.
      notes.add(new Note(new Tone((int) ticksAndTones[i + 1]), ticksAndTones[i], 1));
    }
    return notes;
  }

  @Test
  void exportWritesATypeOneFileWithTempoInstrumentAndNotes() throws Exception {
    Melody.get().setNotes(notes(8, 72, 16, 76));
    File file = File.createTempFile("export", ".mid");
    new MidiPlayer().writeFile(file, sheet.getSequence());

    // The file is type 1, and it reads back at resolution 24, three times the strip's 8 ticks a
    // quarter.
    assertEquals(1, MidiSystem.getMidiFileFormat(file).getType());
    Sequence written = MidiSystem.getSequence(file);
    assertEquals(24, written.getResolution());
    List<String> events = events(written);
    // Ticks triple: note 72 starts at 24 and ends at 48, where the next note starts, and the last
    // note lasts two quarters, from 48 to 96; a program change and a tempo meta event (type 81)
    // sit at tick 0.
    assertTrue(events.containsAll(List.of("0:192:10", "0:meta:81", "24:144:72", "48:128:72",
        "48:144:76", "96:128:76")), events.toString());
  }

  @Test
  void importQuantisesTheNotesOntoTheStrip() throws Exception {
    // At 24 ticks a quarter, import divides by 3 and rounds: 25 becomes 8 and 47 becomes 16.
    Sequence sequence = new Sequence(Sequence.PPQ, 24);
    Track track = sequence.createTrack();
    track.add(MidiCreator.noteOnEvent(0, 72, 70, 25));
    track.add(MidiCreator.noteOffEvent(0, 72, 70, 40));
    track.add(MidiCreator.noteOnEvent(0, 79, 70, 47));
    // A note-on of velocity 0 ends the note.
    track.add(MidiCreator.noteOnEvent(0, 79, 0, 60));
    File file = File.createTempFile("import", ".mid");
    MidiSystem.write(sequence, 1, file);

    sheet.setSequence("import", new MidiPlayer().readFile(file));
    assertEquals("import", sheet.getMelodyNameProperty().get());
    // Both notes get length 8, not their raw durations of 15 and 13 ticks.
    assertEquals(List.of("8:72:8", "16:79:8"), Melody.get().getNotes().stream()
        .map(n -> n.getTickPos() + ":" + n.getTone().getMidiToneNumber() + ":" + n.getTickLen())
        .collect(Collectors.toList()));
  }

  @Test
  void testMelodyIsWrittenToRefMidi() throws Exception {
    File ref = new File("ref.midi");
    // The old file goes first, so the assertion reads what main has just written.
    ref.delete();
    MidiPlayer.main(new String[0]);
    List<Note> notes = new MidiSequence(8).createNotes(MidiSystem.getSequence(ref));
    assertEquals(List.of(91, 93, 91, 88, 91, 93, 91, 88), notes.stream()
        .map(n -> n.getTone().getMidiToneNumber()).collect(Collectors.toList()));
  }

  @Test
  void exportThenImportKeepsTonesAndTicksAndTheLastNoteLasts() throws Exception {
    List<Note> notes = notes(0, 72, 6, 74, 16, 77);
    // createSequence sets each note's tick length in the list passed in, which the next assertion
    // reads.
    Sequence exported = new MidiSequence(8).createSequence(notes, 90);
    // Each note lasts until the next; the last one, of length 1, two quarters.
    assertEquals(List.of(6, 10, 16), notes.stream().map(Note::getTickLen).collect(Collectors.toList()));
    // At 24 a quarter the note-offs fall at 6 * 3 = 18, 16 * 3 = 48 and (16 + 16) * 3 = 96.
    assertTrue(events(exported).containsAll(List.of("18:128:72", "48:128:74", "96:128:77")));

    List<Note> imported = new MidiSequence(8).createNotes(exported);
    assertEquals(List.of("0:72", "6:74", "16:77"), imported.stream()
        .map(n -> n.getTickPos() + ":" + n.getTone().getMidiToneNumber()).collect(Collectors.toList()));
    // On import the last note gets 8 ticks, not the 16 it was exported with.
    assertEquals(8, imported.get(2).getTickLen());

    // A chord lasts as a whole until the next note, and so does a closing chord.
    List<Note> chords = notes(0, 72, 0, 76, 8, 79, 8, 84);
    new MidiSequence(8).createSequence(chords, 90);
    // Each note of the first chord gets the 8 ticks up to the next chord, and the closing chord
    // gets two quarters, 16.
    assertEquals(List.of(8, 8, 16, 16), chords.stream().map(Note::getTickLen).collect(Collectors.toList()));
  }

  @Test
  void tempoTurnsIntoMicrosecondsAndBack() {
    assertArrayEquals(new byte[] {0x07, (byte) 0xA1, 0x20}, MidiCreator.bpmToMicroSec(120));
    // 120 and 90 bpm survive the round trip through three bytes of microseconds unchanged.
    assertEquals(120, MidiCreator.microSecToBpm(MidiCreator.bpmToMicroSec(120)));
    assertEquals(90, MidiCreator.microSecToBpm(MidiCreator.bpmToMicroSec(90)));
    assertEquals(60, MidiCreator.microSecToBpm(new byte[] {0x0F, 0x42, 0x40}));
  }

  @Test
  void melodySelectsInclusivelyAddsToTheSelectionAndPastesSorted() {
    Melody melody = Melody.get();
    melody.setNotes(notes(0, 72, 8, 74, 16, 76, 24, 77));
    // Bounds are inclusive, so 8 to 8 selects the note at 8, and the second call adds 16 to the
    // selection rather than replacing it.
    melody.select(8, 8);
    melody.select(16, 20);
    assertEquals(List.of(8L, 16L), melody.getNotes().stream().filter(Note::isSelected)
        .map(Note::getTickPos).collect(Collectors.toList()));
    // getSelectedNotes shifts the selection to start at tick 0, so 8 and 16 become 0 and 8.
    assertEquals(List.of(0L, 8L), melody.getSelectedNotes().stream().map(Note::getTickPos)
        .collect(Collectors.toList()));

    melody.copySelection();
    melody.deleteSelection();
    assertFalse(melody.selectionAvailable().get());
    // Pasting at 4 puts the copies at 4 and 12, sorted in among 0 and 24.
    melody.pasteSelection(4);
    assertEquals(List.of(0L, 4L, 12L, 24L), melody.getNotes().stream().map(Note::getTickPos)
        .collect(Collectors.toList()));
    // The last note at 24 plus its length of 1.
    assertEquals(25, melody.getLengthInTicks());

    melody.removeNote(melody.getNotes().get(0));
    melody.cleanCopies();
    melody.pasteSelection(40);
    // After cleanCopies nothing is left to paste, so only the three remaining notes stay.
    assertEquals(3, melody.getSize());
  }
}
