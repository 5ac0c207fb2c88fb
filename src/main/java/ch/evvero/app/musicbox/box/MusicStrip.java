/*
 * Shows a melody as an editable music box strip. Horizontal lines mark each keyboard tone, dashed
 * vertical lines with counters mark each quarter, and note circles are placed by a TickScale (x to
 * tick) and a KeyScale (y to tone). init sizes the strip in whole sections, and paint rebuilds
 * every layer in drawing order. Note edits swap only the notes group, which the tones field holds
 * so it can be removed again. In select mode a drag marks a tick range, a plain release sets the
 * paste position, and cut, copy and paste go through the Melody; outside select mode a click adds
 * a note.
 */
package ch.evvero.app.musicbox.box;

import ch.evvero.app.musicbox.midi.Melody;
import ch.evvero.app.musicbox.midi.MidiException;
import ch.evvero.app.musicbox.midi.MidiSequence;
import ch.evvero.app.musicbox.shared.Note;
import ch.evvero.app.musicbox.shared.ScaleType;
import ch.evvero.app.musicbox.shared.Tone;

import java.util.List;

import javafx.beans.property.BooleanProperty;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.input.MouseDragEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;
import javafx.scene.shape.Line;
import javafx.scene.shape.Rectangle;
import javafx.scene.text.Font;
import javafx.scene.text.Text;

import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.Sequence;

public class MusicStrip extends Pane {

  private double paneHeight = 300;
  private double sectionWidth = 2800;
  private final static Font FONT = new Font ("sans", 18);

  private double paneWidth = 0;
  private Melody melody;
  private Group tones;
  private boolean isSelectMode = false;
  private Rectangle selection;
  private TickScale tickScale;
  private KeyScale keyScale;
  private InsertPosition insertPosition;

  // ohne Maus-Handler
  public MusicStrip (MusicboxKeyboard keyboard, long quarterFrom, long quarterTo,
      double sectionWidth, int ticksPerQuarter, int bpm, Melody melody, ScaleType scaleType) {
    // Lets the strip start at a later quarter; the tick scale subtracts this offset, so the first
    // quarter drawn sits at x 0.
    init (keyboard, quarterFrom, sectionWidth, ticksPerQuarter, bpm, melody, scaleType);
    paint ();
  }

  // mit Maus-Handlern fuer die Bearbeitung
  public MusicStrip (MusicboxKeyboard keyboard, double sectionWidth, int ticksPerQuarter,
      int bpm, Melody melody, ScaleType scaleType) {
    init (keyboard, 0, sectionWidth, ticksPerQuarter, bpm, melody, scaleType);
    paint ();
    // Handlers are registered only here; update and setSequence keep them because they read the
    // fields, which those methods replace.
    initHandlers ();
  }

  public void update (MusicboxKeyboard keyboard, double sectionWidth, int ticksPerQuarter, int bpm,
      Melody melody, ScaleType scaleType) {
    // Replaces melody, scales and insert marker for a new keyboard or tempo, and always starts at
    // quarter 0.
    init (keyboard, 0, sectionWidth, ticksPerQuarter, bpm, melody, scaleType);
    paint ();
  }

  private void init (MusicboxKeyboard keyboard, long quarterFrom, double sectionWidth,
      int ticksPerQuarter, int bpm, Melody melody, ScaleType scaleType) {
    this.melody = melody;
    this.sectionWidth = sectionWidth;
    // Height must be known before KeyScale and InsertPosition are built, because both take it.
    this.paneHeight = keyboard.getKeyboardHeight ();
    tickScale = new TickScale (quarterFrom, keyboard.getTickWidth (), ticksPerQuarter, bpm);
    keyScale = new KeyScale (keyboard, scaleType, paneHeight);
    // The tick scale has to exist first, since the melody width comes from its pixel length per
    // quarter.
    double melodyWidth = melody.getLengthInQuarters () * tickScale.getQuarterLen ();
    // Always at least one section longer than the melody; e.g. melodyWidth 3000 with sectionWidth
    // 2800 gives (1 + 1) * 2800 = 5600, and an empty melody gives 2800.
    double panelWidth = (Math.floor (melodyWidth / sectionWidth) + 1) * sectionWidth;
    // The end quarter must be set before paint, since getQuarters draws every quarter up to this
    // one.
    tickScale.setQuarterTo (tickScale.quarterFromX (panelWidth));
    setPaneWidth (panelWidth);
    insertPosition = new InsertPosition (paneHeight);
  }

  // erstellt eine Sequence aus der Melodie
  public Sequence getSequence () throws InvalidMidiDataException {
    // TickScale.QUANT is the resolution, matching the tick positions stored in the notes.
    return new MidiSequence (TickScale.QUANT).createSequence (melody.getNotes (),
        tickScale.getBpm ());
  }

  public Sequence getSelectedSequence () throws InvalidMidiDataException {
    // Only the notes the melody marks as selected go into the sequence.
    return new MidiSequence (TickScale.QUANT).createSequence (melody.getSelectedNotes (),
        tickScale.getBpm ());
  }

  // uebernimmt (ersetzt) eine Melodie als Sequence
  public void setSequence (Sequence sequence) throws MidiException {
    List<Note> notes = new MidiSequence (TickScale.QUANT).createNotes (sequence);
    // Runs before setNotes, so a sequence with a tone the keyboard lacks throws and leaves the
    // current melody untouched.
    checkNotes (notes);
    melody.setNotes (notes);
    double melodyWidth = melody.getLengthInQuarters () * tickScale.getQuarterLen ();
    // The strip is sized in whole sections of the width that init keeps.
    double panelWidth = (Math.floor (melodyWidth / sectionWidth) + 1) * sectionWidth;
    // Only the end changes; start quarter and pixels per quarter stay as init set them.
    tickScale.setQuarterTo (tickScale.quarterFromX (panelWidth));
    setPaneWidth (panelWidth);
    paint ();
  }

  // ergaenzt das Panel um einen Anhang
  public void appendSection () {
    // One section of the width given to the constructor or update.
    double newWidth = paneWidth + sectionWidth;
    // Everything is redrawn because the horizontal lines are built to the width at the time they
    // are made.
    tickScale.setQuarterTo (tickScale.quarterFromX (newWidth));
    setPaneWidth (newWidth);
    paint ();
  }

  // Auswahlmodus ein- oder ausschalten
  public void setSelectMode (boolean mode) {
    isSelectMode = mode;
    removeInsertPos ();
    // The selection rectangle is removed and forgotten, so the next drag starts a new one.
    getChildren ().remove (selection);
    selection = null;
    // This also discards held copies, so switching modes empties what paste would insert.
    cleanSelection ();
  }

  // hebt die Auswahl auf und verwirft die bereitgehaltenen Kopien
  public void cleanSelection () {
    melody.cleanSelection ();
    melody.cleanCopies ();
    // The old notes group is removed before a new one is added; the new group goes last among the
    // children, so notes draw above the grid.
    getChildren ().remove (tones);
    getChildren ().add (paintNotes ());
  }

  // loescht die selektierten Noten und haelt sie bereit fuer Paste
  public void cutSelection () {
    if (isSelectMode) {
      // Copies are taken before the delete, so they still hold the removed notes for paste.
      melody.copySelection ();
      melody.deleteSelection ();
      getChildren ().remove (tones);
      getChildren ().add (paintNotes ());
    }
  }

  // merkt sich die selektierten Noten fuer Paste ohne die Original-Noten zu veraendern
  public void copySelection () {
    if (isSelectMode) {
      melody.copySelection ();
      // Only the selection is cleared here; the notes stay and the strip is not redrawn.
      melody.cleanSelection ();
    }
  }

  // Fuegt den Bereitgehaltenen Inhalt an richtiger Stelle ein
  public void pasteSelection () {
    if (isSelectMode) {
      // Pastes at the tick where the last plain release in select mode put the insert marker.
      melody.pasteSelection (insertPosition.getTickPos ());
      getChildren ().remove (tones);
      getChildren ().add (paintNotes ());
    }
  }

  public BooleanProperty hasSelectionProperty () {
    // The property belongs to the current melody, which update replaces.
    return melody.selectionAvailable ();
  }

  public BooleanProperty hasMelodyProperty () {
    return melody.melodyAvailable ();
  }

  public BooleanProperty hasCopiesProperty () {
    return melody.copiesAvailable ();
  }

  public MusicboxKeyboard getKeyboard () {
    return keyScale.getKeyboard ();
  }

  // meldet einen Ausschnitt der Melodie fuer Druck
  public Melody getMelodyForPrint (long tickFrom, long tickTo) {
    // Delegates the tick range to the melody, which builds the cut-out.
    return melody.getMelody (tickFrom, tickTo);
  }

  public Melody getMelody () {
    return melody;
  }

  // Definiert die Verarbeitungsroutinen fuer Mouse-Events
  private void initHandlers () {
    setOnMouseDragged (e -> {
      if (isSelectMode) {
        if (selection == null) {
          melody.cleanSelection ();
          // The rectangle starts at the first dragged x and always spans the full strip height.
          selection = new Rectangle (e.getX (), 0, 0, paneHeight);
          selection.setFill (new Color (0, 0.5, 0.5, 0.3));
          getChildren ().add (selection);
        }
        // Width is measured from the drag start; dragging left of the start shifts the rectangle
        // left instead of giving it a negative width.
        selection.setTranslateX (Math.min (0, e.getX () - selection.getX ()));
        selection.setWidth (Math.abs (e.getX () - selection.getX ()));
        e.consume ();
      }
  });
  setOnMouseDragReleased ((MouseDragEvent e) -> {
    // Ends a full drag gesture without selecting: the rectangle and any selection are dropped.
    if (selection != null) {
      removeInsertPos ();
      melody.cleanSelection ();
      getChildren ().remove (selection);
      getChildren ().add (paintNotes ());
      selection = null;
    }
    e.consume ();
  });
  setOnMouseReleased (e -> {
  if (isSelectMode) {
    if (selection != null) {
      getChildren ().remove (selection);
      // Bounds in the parent include the translation, so min and max x are the real left and right
      // edges, and both are snapped to ticks.
      melody.select (tickScale.tickFromX (selection.getBoundsInParent ().getMinX ()),
          tickScale.tickFromX (selection.getBoundsInParent ().getMaxX ()));
      getChildren ().remove (tones);
      getChildren ().add (paintNotes ());
      removeInsertPos ();
      selection = null;
      e.consume ();
    } else {
      // A release with no drag moves the insert marker to the snapped tick under the pointer.
      removeInsertPos ();
      paintInsertPos (e.getX ());
      e.consume ();
    }
  }
  });
  setOnMouseClicked (e -> {
   if (!isSelectMode) {
     // Adds a note at the clicked point; select mode disables this so clicks only place the insert
     // marker.
     addNote (e);
     e.consume ();
    }
    });
  }

  // Erstellt die Panelgroesse neu (in allen drei Dimensionen)
  private void setPaneWidth (double paneWidth) {
    this.paneWidth = paneWidth;
    // Setting min and max equal to the preferred size keeps layout parents from stretching or
    // shrinking the strip.
    setPrefSize (paneWidth, paneHeight);
    setMinSize (paneWidth, paneHeight);
    setMaxSize (paneWidth, paneHeight);
  }

  private void removeNote (Note note) {
    melody.removeNote (note);
    getChildren ().remove (tones);
    getChildren ().add (paintNotes ());
  }

  // Eine neue Note erstellen und das Melody Objekt um diesen Eintrag erweitern
  private void addNote (MouseEvent e) {
    // y picks the tone line and x is snapped to the nearest tick before the note is built.
    Tone tone = keyScale.toneFromY (e.getY ());
    long tick = tickScale.tickFromX (e.getX ());
    melody.addNote (new Note (tone, tick, 1));
    getChildren ().remove (tones);
    getChildren ().add (paintNotes ());
  }

  // zeichnet eine Note, parameter ist eine Melody Note
  private void paintNote (Note note) {
    NoteCircle nc = new NoteCircle (note, tickScale, keyScale);
    // Pressing a circle removes its note right away in either mode; consuming the press keeps the
    // event from reaching the pane.
    nc.setOnMousePressed (e -> {
      removeNote (nc.getNote ());
      e.consume ();
    });
    tones.getChildren ().add (nc);
  }

  // Panel Grundaufbau
  private void paint () {
    // Clearing also drops the insert marker, the selection rectangle and any overlap lines; the
    // add order below is the stacking order, later on top.
    getChildren ().clear ();
    getChildren ().add (paintKeyLines ()); // schwache Linien
    getChildren ().add (paintNoteLines ()); // dicke und dunklere Linien darueber
    getChildren ().add (paintQuarterLines ()); // Quartervertikallinien
    getChildren ().add (paintQuarterNums ()); // Zaehler auf der Vertikallinie
    getChildren ().add (paintKeyNames ()); // Tastennamen
    getChildren ().add (paintNotes ()); // Noten
  }

  // Melody Noten zeichnen
  private Node paintNotes () {
    // A fresh group replaces the field each time, so callers must remove the previous group from
    // the children first.
    tones = new Group ();
    for (Note note : melody.getNotes ()) {
      paintNote (note);
    }
    return tones;
  }

  // einzelne Horizontallinien
  private Group paintKeyLines () {
    Group group = new Group ();
    for (Tone tone : keyScale.getTones ()) {
      double y = keyScale.yFromTone (tone);
      group.getChildren ().add (paintDashedLine (y));
    }
    return group;
  }

  // Tonnamen
  private void paintKeyNames (Group group, long tick) {
    double x = tickScale.xFromTick (tick);
    for (Tone tone : keyScale.getTones ()) {
      double y = keyScale.yFromTone (tone);
      // Names sit 35 px left of the tick's x and 5 px below their line; with tick 0 on a strip
      // starting at quarter 0 they begin at x -35.
      Text name = new Text (x - 35, y + 5, tone.getFullToneName (keyScale.getScaleType ()));
      name.setFont (FONT);
      group.getChildren ().add (name);
    }
  }

  // staerkere und dunklere Linien
  private Group paintNoteLines () {
    Group group = new Group ();
    // Thick tones get a 3 px solid black line and thin tones a 1 px one, both drawn over the
    // dashed line every tone already has.
    for (Tone tone : keyScale.getThickLines ()) {
      double y = keyScale.yFromTone (tone);
      group.getChildren ().add (paintThickLine (y));
    }
    for (Tone tone : keyScale.getThinLines ()) {
      double y = keyScale.yFromTone (tone);
      group.getChildren ().add (paintLightLine (y));
    }
    return group;
  }

  // Zaehlschlaege
  private Group paintQuarterLines () {
    Group group = new Group ();
    for (Quarter quarter : tickScale.getQuarters ()) {
      group.getChildren ().add (paintQuarterLine (quarter.getxPos ()));
    }
    return group;
  }

  private Group paintQuarterNums () {
    Group group = new Group ();
    boolean first = true;
    for (Quarter quarter : tickScale.getQuarters ()) {
      // The first quarter gets no counter, so numbering shows from the second line onward.
      if (first) {
        first = false;
        continue;
      }
      // The counter is drawn 10 px left of its line with its baseline at y 7.
      Text name = new Text (quarter.getxPos () - 10, 7, quarter.getNum () + "");
      name.setFont (FONT);
      group.getChildren ().add (name);
    }
    return group;
  }
  
  private Group paintKeyNames () {
    Group group = new Group ();
    paintKeyNames (group, 0);
    return group;
  }

// zeichnet zwei diagonale Ueberlappungslinien ab dem angegebenen Quarter ein
  public void paintOverlap (int quarter) {
    Group group = new Group ();
    List<Quarter> quarters = tickScale.getQuarters ();
    // The argument is an index into the quarter list, not a quarter number; the list must reach
    // index quarter + 3, and the first line runs from quarter to quarter + 2 across the full
    // height.
    double xPos1 = quarters.get (quarter).getxPos ();
    double xPos2 = quarters.get (quarter + 2).getxPos ();
    group.getChildren ().add (paintOverlap (xPos1, xPos2));
    // The second diagonal is one quarter later and parallel to the first.
    xPos1 = quarters.get (quarter + 1).getxPos ();
    xPos2 = quarters.get (quarter + 3).getxPos ();
    group.getChildren ().add (paintOverlap (xPos1, xPos2));
    // Added on top of all layers; the next paint removes it.
    getChildren ().add (group);
  }

  // erstellt eine gestrichelte Diagonallinie
  private Line paintOverlap (double xPos1, double xPos2) {
    Line line = new Line (xPos1, 0, xPos2, paneHeight);
    line.setStroke (Color.GRAY);
    line.getStrokeDashArray ().addAll (2d);
    line.setStrokeWidth (1);
    return line;
  }

  // erstellt eine Vertikallinie an der gewuenschten Position
  private Line paintQuarterLine (double stripXPos) {
    Line line = new Line (stripXPos, 0, stripXPos, paneHeight);
    line.setStroke (Color.GRAY);
    line.getStrokeDashArray ().addAll (2d);
    line.setStrokeWidth (1);
    return line;
  }

  // erstellt eine Horizontallinie an der gewuenschten Position
  private Line paintDashedLine (double stripYPos) {
    Line line = new Line (0, stripYPos, paneWidth, stripYPos);
    line.setStroke (Color.GRAY);
    line.getStrokeDashArray ().addAll (2d);
    line.setStrokeWidth (1);
    return line;
  }

  // erstellt eine Horizontallinie an der gewuenschten Position
  private Line paintLightLine (double stripYPos) {
    Line line = new Line (0, stripYPos, paneWidth, stripYPos);
    line.setStroke (Color.BLACK);
    line.setStrokeWidth (1);
    return line;
  }

  // erstellt eine Horizontallinie an der gewuenschten Position
  private Line paintThickLine (double stripYPos) {
    Line line = new Line (0, stripYPos, paneWidth, stripYPos);
    line.setStroke (Color.BLACK);
    line.setStrokeWidth (3);
    return line;
  }

  private void paintInsertPos (double x) {
    // Both tick and x come from the same snapping, so the marker line sits exactly where a paste
    // would land.
    insertPosition.setTickPos (tickScale.tickFromX (x));
    insertPosition.setXPos (tickScale.tickXFromX (x));
    // The same line node is reused; a node can be in the children list only once, so callers
    // remove it first.
    getChildren ().add (insertPosition.getLine ());
  }

  private void removeInsertPos () {
    getChildren ().remove (insertPosition.getLine ());
  }

  // meldet Noten, die auf dieser Musikbox nicht spielbar sind (hoechstens fuenf)
  private void checkNotes (List<Note> notes) throws MidiException {
    StringBuilder sb = new StringBuilder ();
    int msgs = 0;
    for (Note note : notes) {
      try {
      // Only the exception matters here: getKeyPos throws for a tone with no key on this box.
      keyScale.getKeyboard ().getKeyPos (note.getTone ());
      }
      catch (IllegalArgumentException ex) {
        // Up to five tones are listed; on the sixth missing tone "and more ..." is added and the
        // scan stops.
        if (msgs < 5) {
          sb.append (String.format ("Note %s (MidiToneNumber %d)\n",
              note.getTone ().getFullToneName (keyScale.getScaleType ()), note.getTone ()
              .getMidiToneNumber ()));
          msgs++;
        }
        else {
          sb.append ("and more ...");
          break;
        }
      }
    }
    // An empty list or all playable tones produce no message and no exception.
    if (sb.length () > 0) {
      throw new MidiException (sb.toString ());
    }
  }
  public TickScale getTickScale() {
    	// Returns the live scale, so callers see later changes from setSequence or appendSection.
    	return tickScale;
    }
}
