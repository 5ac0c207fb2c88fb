/*
 * Checks how a melody longer than one strip is laid out for printing. It counts the strips a page
 * will print, and confirms that printing with a null job fails with a PrintingException raised on
 * the FX thread. It then reads the note circles and diagonal overlap marks drawn into single
 * strips, where the MusicStrip is the second child of each VBox built for print.
 */
package ch.evvero.app.musicbox.print;

import static ch.evvero.app.musicbox.FxTestSupport.all;
import static ch.evvero.app.musicbox.FxTestSupport.onFx;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import ch.evvero.app.musicbox.FxTestSupport;
import ch.evvero.app.musicbox.box.MusicSheet;
import ch.evvero.app.musicbox.box.MusicStrip;
import ch.evvero.app.musicbox.box.NoteCircle;
import ch.evvero.app.musicbox.midi.Melody;
import ch.evvero.app.musicbox.shared.Note;
import ch.evvero.app.musicbox.shared.Tone;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.stream.Collectors;

import javafx.scene.layout.VBox;
import javafx.scene.shape.Line;

import org.junit.jupiter.api.Test;

/**
 * A melody longer than one strip laid out for printing: 35 quarters fit the default paper length,
 * and strips overlap by 3.
 */
class PrintPageTest {

  /**
   * Overlap marks are picked out by being diagonal: a line is kept only when its start and end
   * differ in both x and y, so horizontal and vertical lines drop out.
   */
  private static List<Line> overlapMarks(MusicStrip strip) {
    return all(strip, Line.class).stream().filter(line -> line.getStartX() != line.getEndX()
        && line.getStartY() != line.getEndY())
        .collect(Collectors.toList());
  }

  @Test
  void longMelodyPrintsAsOverlappingStripsAndFailsWithoutAPrinter() throws Exception {
    FxTestSupport.startFx();
    MusicSheet sheet = new MusicSheet();
    FxTestSupport.boundStrip(sheet);
    List<Note> notes = new ArrayList<>();
    // Adds 26 notes, one every 4 quarters from 0 to 100, each at tick quarter × 8 with length 1.
    for (long quarter = 0; quarter <= 100; quarter += 4) {
      notes.add(new Note(new Tone(72), quarter * 8, 1));
    }
    Melody.get().setNotes(notes);

    PrintPage page = new PrintPage(sheet, 2800, 1900);
    // Strips advance by 32 quarters, so quarter 100 needs a fourth strip.
    Field maxStrip = PrintPage.class.getDeclaredField("maxStrip");
    // maxStrip is private, so reflection reads it; the boxed Integer it returns equals 4.
    maxStrip.setAccessible(true);
    assertEquals(4, maxStrip.get(page));
    // onFx runs the call on the FX thread and reports its failure wrapped in an
    // ExecutionException, so the PrintingException is checked as the cause.
    ExecutionException failed = assertThrows(ExecutionException.class, () -> onFx(() -> {
      page.printPage(null);
      return null;
    }));
    assertInstanceOf(PrintingException.class, failed.getCause());

    // The second strip runs from quarter 32 to 67, marked at both ends.
    VBox second = sheet.createNoteStripForPrint(32, 67, 3, false, false);
    MusicStrip middle = (MusicStrip) second.getChildren().get(1);
    // The circles are 320 px apart for 4 quarters, which is 80 px per quarter counted from quarter
    // 32, so quarter 64 lands at (64 − 32) × 80 = 2560.
    assertEquals(List.of(0.0, 320.0, 640.0, 960.0, 1280.0, 1600.0, 1920.0, 2240.0, 2560.0),
        all(middle, NoteCircle.class).stream().map(NoteCircle::getCenterX).collect(Collectors.toList()));
    // With an overlap of 3, the end marks start at quarter 67 − 3 = 64, giving x = 2560 and 2640;
    // the start marks sit at 0 and 80.
    assertEquals(List.of(0.0, 80.0, 2560.0, 2640.0), overlapMarks(middle).stream()
        .map(Line::getStartX).collect(Collectors.toList()));

    // The first strip is marked only at its end, the last only at its start.
    VBox first = sheet.createNoteStripForPrint(0, 35, 3, true, false);
    // Passing true as the first flag leaves out the start marks.
    assertEquals(List.of(2560.0, 2640.0), overlapMarks((MusicStrip) first.getChildren().get(1))
        .stream().map(Line::getStartX).collect(Collectors.toList()));
    VBox last = sheet.createNoteStripForPrint(64, 99, 3, false, true);
    // Passing true as the last flag leaves out the end marks, so only x = 0 and 80 remain.
    assertEquals(List.of(0.0, 80.0), overlapMarks((MusicStrip) last.getChildren().get(1))
        .stream().map(Line::getStartX).collect(Collectors.toList()));
  }
}
