/*
 * Assembles the sheet shown and printed for a melody: a VBox of a top pane with arrow and melody
 * name, the MusicStrip, and a bottom pane with status text and keyboard name. Paper length, ticks
 * per quarter, tempo and scale type are observable properties whose changes redraw the existing
 * strip through reset. A keyboard type change builds a new keyboard, clears the shared Melody and
 * resizes the sheet. createNoteStrip must run before the methods that delegate to strip, since
 * strip is null until then.
 */
package ch.evvero.app.musicbox.box;

import ch.evvero.app.musicbox.AppVersion;
import ch.evvero.app.musicbox.midi.Melody;
import ch.evvero.app.musicbox.midi.MidiException;
import ch.evvero.app.musicbox.shared.ScaleType;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.Text;

import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.Sequence;

public class MusicSheet {
	private static final Font FONT = new Font("sans", 24);
	private StringProperty melodyNameProperty = new SimpleStringProperty(null);
	private StringProperty keyboardNameProperty = new SimpleStringProperty(null);
	private IntegerProperty paperLengthProperty = new SimpleIntegerProperty(0);
	private IntegerProperty ticksPerQuarterProperty = new SimpleIntegerProperty(0);
	private IntegerProperty tempoBPMProperty = new SimpleIntegerProperty(0);
	/**
	 * Starts null, so createNoteStrip builds the keyboard from whatever type is set at that time.
	 */
	private ObjectProperty<KeyboardType> keyboardTypeProperty = new SimpleObjectProperty<>(null);
	private ObjectProperty<ScaleType> scaleTypeProperty = new SimpleObjectProperty<>(ScaleType.EN_DUR);

	private MusicStrip strip;
	private MusicboxKeyboard keyboard;
	private VBox sheet;

	/**
	 * JavaFX change listeners fire only when a value actually changes, so setting the same value
	 * does not redraw.
	 */
	public MusicSheet() {
		paperLengthProperty.addListener((observable, oldValue, newValue) -> reset());
		ticksPerQuarterProperty.addListener((observable, oldValue, newValue) -> reset());
		tempoBPMProperty.addListener((observable, oldValue, newValue) -> reset());
		scaleTypeProperty.addListener((observable, oldValue, newValue) -> reset());
		// The keyboard is replaced before updateSheet runs, because updateSheet reads its heights
		// and borders for the new panes.
		keyboardTypeProperty.addListener((observable, oldValue, newValue) -> {
			keyboard = MusicboxKeyboard.create(keyboardTypeProperty.get());
			keyboardNameProperty.setValue(keyboard.getName());
			Melody.get().clean();
			updateSheet();
		});

	}

	/**
	 * Each call builds a new MusicStrip over the Melody singleton and replaces both strip and
	 * sheet, so properties taken from the old strip no longer follow edits.
	 */
	public Node createNoteStrip() {

		if (keyboard == null) {
			keyboard = MusicboxKeyboard.create(keyboardTypeProperty.get());
			keyboardNameProperty.setValue(keyboard.getName());
		}

		Melody melody = Melody.get();
		strip = new MusicStrip(keyboard, paperLengthProperty.get(), ticksPerQuarterProperty.get(),
				tempoBPMProperty.get(), melody, scaleTypeProperty.get());
		sheet = createSheet(strip);
		return sheet;
	}

	/**
	 * Quarter bounds become ticks, and the melody slice comes from the current strip. Overlap
	 * markers go at the start unless this is the first page, and before the end unless it is the
	 * last: quarters 32 to 64 with overlap 4 give relative marks at 0 and 28.
	 */
	public VBox createNoteStripForPrint(long quarterFrom, long quarterTo, int quarterOverlap, boolean isFirst, boolean isLast) {
		long ticksFrom = TickScale.ticksInQuarter(quarterFrom);
		long ticksTo = TickScale.ticksInQuarter(quarterTo);
		Melody melody = strip.getMelodyForPrint(ticksFrom, ticksTo);
		MusicStrip printStrip = new MusicStrip(keyboard, quarterFrom, quarterTo, paperLengthProperty.get(), ticksPerQuarterProperty.get(),
				tempoBPMProperty.get(), melody, scaleTypeProperty.get());
		int relQuarterFrom = 0;
		int relQuarterTo = (int) (quarterTo - quarterFrom);
		if (!isFirst) {
			printStrip.paintOverlap(relQuarterFrom);
		}
		if (!isLast) {
			printStrip.paintOverlap(relQuarterTo - quarterOverlap);
		}
		return createSheet(printStrip);
	}

	/**
	 * Heights are pinned (pref, min and max) to the keyboard's sheet height, and children go top,
	 * strip, bottom because updateSheet replaces indices 0 and 2.
	 */
	private VBox createSheet(MusicStrip strip) {

		strip.setBackground(new Background(new BackgroundFill(Color.WHITE, CornerRadii.EMPTY, Insets.EMPTY)));

		VBox sheet = new VBox();
		sheet.setBackground(new Background(new BackgroundFill(Color.LIGHTGRAY, CornerRadii.EMPTY, Insets.EMPTY)));
		sheet.setPrefHeight(strip.getKeyboard().getSheetHeight());
		sheet.setMinHeight(strip.getKeyboard().getSheetHeight());
		sheet.setMaxHeight(strip.getKeyboard().getSheetHeight());
		sheet.setPadding(new Insets(0, 25, 0, 50));
		sheet.getChildren().add(createTopPane());
		sheet.getChildren().add(strip);
		sheet.getChildren().add(createBottomPane());

		return sheet;
	}

	/**
	 * Height and border panes are set after reset so the sheet matches the new keyboard's borders
	 * and strip.
	 */
	private void updateSheet() {
		reset();
		// Before createNoteStrip there is no sheet, and the reset above did nothing because strip
		// is null too.
		if (sheet != null) {
			sheet.setPrefHeight(keyboard.getSheetHeight());
			sheet.setMinHeight(keyboard.getSheetHeight());
			sheet.setMaxHeight(keyboard.getSheetHeight());
			sheet.getChildren().set(0, createTopPane());
			sheet.getChildren().set(2, createBottomPane());
		}
	}

	/**
	 * Clears the melody held by the strip in place, then redraws; before createNoteStrip this does
	 * nothing.
	 */
	public void newMelody() {
		if (strip != null) {
			strip.getMelody().clean();
			strip.update(keyboard, paperLengthProperty.get(), ticksPerQuarterProperty.get(), tempoBPMProperty.get(),
					strip.getMelody(), scaleTypeProperty.get());
		}
	}

	/**
	 * Pushes the current property values and keyboard into the existing strip, keeping its melody.
	 */
	public void reset() {
		if (strip != null) {
			strip.update(keyboard, paperLengthProperty.get(), ticksPerQuarterProperty.get(), tempoBPMProperty.get(),
					strip.getMelody(), scaleTypeProperty.get());
		}
	}

	public MusicboxKeyboard getKeyboard() {
		return keyboard;
	}

	public TickScale getTickScale() {
		return strip.getTickScale();
	}

	public long getMelodyLengthInQuarters() {
		return strip.getMelody().getLengthInQuarters();
	}

	private Pane createTopPane() {
		Text text = new Text(100, 35, "");
		// Bound rather than set, so the name change made by setSequence appears without rebuilding
		// the pane.
		text.textProperty().bind(melodyNameProperty);
		text.setFont(FONT);
		Arrow arrow = new Arrow(0, 15, 1);
		Pane pane = new Pane();
		// Reads the keyboard field, so it must be non-null, which createNoteStrip and the type
		// listener ensure before building panes.
		pane.setPrefHeight(keyboard.getBorderTopWidth());
		pane.setMinHeight(keyboard.getBorderTopWidth());
		pane.setMaxHeight(keyboard.getBorderTopWidth());
		pane.getChildren().add(arrow);
		pane.getChildren().add(text);
		return pane;
	}

	private Pane createBottomPane() {
		Text text = new Text(100, 35, AppVersion.getStatusLineLicensed());
		text.setFont(FONT);
		Text keyboardType = new Text(1500, 35, "Keyboard");
		// The binding replaces the placeholder text at once with the keyboard name.
		keyboardType.textProperty().bind(keyboardNameProperty);
		keyboardType.setFont(FONT);
		Arrow arrow = new Arrow(0, 15, 1);

		Pane pane = new Pane();
		pane.setPrefHeight(keyboard.getBorderBottomWidth());
		pane.setMinHeight(keyboard.getBorderBottomWidth());
		pane.setMaxHeight(keyboard.getBorderBottomWidth());
		pane.getChildren().add(text);
		pane.getChildren().add(keyboardType);
		pane.getChildren().add(arrow);
		return pane;
	}

	/**
	 * This and the following delegates forward to the current strip and need createNoteStrip to
	 * have run.
	 */
	public Sequence getSelectedSequence() throws InvalidMidiDataException {
		return strip.getSelectedSequence();
	}

	public Sequence getSequence() throws InvalidMidiDataException {
		return strip.getSequence();
	}

	/**
	 * The name is set before loading, so it stays changed even if strip.setSequence throws.
	 */
	public void setSequence(String melodyName, Sequence sequence) throws MidiException {
		melodyNameProperty.set(melodyName);
		strip.setSequence(sequence);
	}

	public void selectMode(boolean value) {
		strip.setSelectMode(value);
	}

	public void cutSelection() {
		strip.cutSelection();
	}

	public void copySelection() {
		strip.copySelection();
	}

	public void pasteSelection() {
		strip.pasteSelection();
	}

	public BooleanProperty hasSelectionProperty() {
		return strip.hasSelectionProperty();
	}

	public BooleanProperty hasMelodyProperty() {
		return strip.hasMelodyProperty();
	}

	public BooleanProperty hasCopiesProperty() {
		return strip.hasCopiesProperty();
	}

	public ObjectProperty<KeyboardType> getKeyboardTypeProperty() {
		return keyboardTypeProperty;
	}

	public StringProperty getMelodyNameProperty() {
		return melodyNameProperty;
	}

	public IntegerProperty getPaperLengthProperty() {
		return paperLengthProperty;
	}

	public IntegerProperty getTicksPerQuarterProperty() {
		return ticksPerQuarterProperty;
	}

	public IntegerProperty getTempoBPMProperty() {
		return tempoBPMProperty;
	}

	public ObjectProperty<ScaleType> getScaleTypeProperty() {
		return scaleTypeProperty;
	}

	public void appendSection() {
		strip.appendSection();
	}
}
