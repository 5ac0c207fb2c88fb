/*
 * Builds and runs the JavaFX window of a music-box strip editor. start loads preferences and binds
 * the MusicSheet's paper, keyboard, tempo and scale settings to them. It then lays out two button
 * rows, a help line, and a scrollable, zoomable note strip above a status line. Menu buttons
 * create, import, play, print and export melodies, with import and export passed through
 * appVersion's permission check; compose buttons switch between select and edit mode and act on
 * the selection. Button enablement follows bindings on sheet properties, isPlayingProperty and
 * scaleProperty, and whole-melody playback runs on a background Task.
 */
package ch.evvero.app.musicbox;

import ch.evvero.app.musicbox.box.MusicSheet;
import ch.evvero.app.musicbox.midi.MidiException;
import ch.evvero.app.musicbox.midi.MidiPlayer;
import ch.evvero.app.musicbox.midi.MidiSequence;
import ch.evvero.app.musicbox.print.PrintPage;
import ch.evvero.app.musicbox.print.PrintingException;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Optional;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.concurrent.Task;
import javafx.geometry.Insets;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextArea;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.stage.FileChooser;
import javafx.stage.Stage;
import javafx.stage.Window;
import javafx.util.Duration;

import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.Sequence;

/**
 * JavaFX App
 */
public class PaperStripEditor extends Application {

    /**
     * Initial scene size in pixels.
     */
    private static final int APP_WIDTH = 1000;
    private static final int APP_HEIGHT = 600;
    private static final String DARK_THEME_CSS = "dark-theme.css";
    /**
     * Zoom bounds; the zoom buttons halve or double the scale, so starting from 1.0 only 0.25,
     * 0.5, 1.0 and 2.0 are reached.
     */
    private static final double SCALE_MIN = 0.25;
    private static final double SCALE_MAX = 2.0;

    /**
     * Set in start from the primary stage and used as owner for the file choosers and printing.
     */
    private Window appWindow;

    // Current working directory for file dialogs
    private SimpleObjectProperty<File> workDir = new SimpleObjectProperty<>();

    // Playing and scale
    private BooleanProperty isPlayingProperty = new SimpleBooleanProperty(false);
    /**
     * Bound to both scale axes of the note strip, so changing it zooms the whole strip at once.
     */
    private DoubleProperty scaleProperty = new SimpleDoubleProperty(1.0);
  
    private StackPane root;
    private AppPreferences appPrefs;
    private AppVersion appVersion;
    /**
     * The model behind the strip; every button binding and action reads or changes it.
     */
    private MusicSheet sheet;
    private ScrollPane scrollWorkPane;
    private Label helpLine;
    /**
     * Assigned in createComposeButtons; start and newMelody drive its selected state.
     */
    private ToggleButton selectModeBtn;

    @Override
    public void start(Stage primaryStage) throws IOException {

        // Report uncaught exceptions
        
        Thread.currentThread().setUncaughtExceptionHandler((t, e) -> {
            // The handler is installed on the calling thread, the JavaFX application thread, so it
            // covers exceptions escaping event handlers there; other threads, such as the playback
            // Task's, are not routed here.
            System.out.println("Handler caught exception: " + e.getMessage());
            showErrorDialogFull("error.errorMessage", e);
        });

        // Load App preferences and set workDir accordingly
        appVersion = new AppVersion(DARK_THEME_CSS);
        appPrefs = appVersion.getPreferences();
        // Must follow the appPrefs assignment, because setWorkDir compares with and writes to
        // appPrefs.
        setWorkDir(new File(appPrefs.getWorkDir()));

        // Bind properties from AppPreferences
        sheet = new MusicSheet();
        // These are bindings, not copies, so later preference changes propagate to the sheet.
        sheet.getPaperLengthProperty().bind(appPrefs.paperLengthProperty);
        sheet.getKeyboardTypeProperty().bind(appPrefs.keyboardTypeProperty);
        sheet.getTicksPerQuarterProperty().bind(appPrefs.ticksPerQuarterProperty);
        sheet.getTempoBPMProperty().bind(appPrefs.tempoBPMProperty);
        Node stripBox = sheet.createNoteStrip();
        // The scale is a node transform; wrapping the strip in a Group makes the ScrollPane size
        // its scroll range to the scaled bounds.
        stripBox.scaleXProperty().bind(scaleProperty);
        stripBox.scaleYProperty().bind(scaleProperty);
        scrollWorkPane = new ScrollPane();
        scrollWorkPane.setContent(new Group(stripBox));
        sheet.getScaleTypeProperty().bind(appPrefs.scaleTypeProperty);

        // Initialize stage with borderpane
        // createMusicboxButtons binds button state to sheet properties, so the sheet must be
        // created first; createComposeButtons assigns selectModeBtn and must run before the toggle
        // at the end of start.
        VBox workPane = new VBox(10, createMusicboxButtons(), createComposeButtons(), createHelpLine(), scrollWorkPane);
        // The strip takes all spare vertical space, while the button rows and help line keep their
        // preferred heights.
        VBox.setVgrow(scrollWorkPane, Priority.ALWAYS);
        workPane.setPadding(new Insets(10));
        Label statusLine = new Label();
        statusLine.textProperty().bind(appVersion.statusLine);
        statusLine.setPadding( new Insets(0, 10, 5, 10) );
        // BorderPane arguments are center, top, right, bottom, left, so the status line sits at
        // the bottom.
        BorderPane pane = new BorderPane(workPane, null, null, statusLine, null);

        root = new StackPane(pane);

        // Create dummy select mode events
        selectModeBtn.selectedProperty().set(true);
        // The button starts unselected, so a single set(false) would fire nothing. Going true then
        // false runs the listener twice, leaving the sheet in edit mode and helpLine showing the
        // edit-mode help. It works because helpLine was already created by the argument list
        // above.
        selectModeBtn.selectedProperty().set(false);

        // Finally present stage
        
        Scene scene = new Scene(root, APP_WIDTH, APP_HEIGHT);
        // The same theme is added separately to each alert's dialog pane, which does not inherit
        // the scene's stylesheets.
        scene.getStylesheets().add(DARK_THEME_CSS);
        primaryStage.titleProperty().bind(appVersion.title);
        primaryStage.getIcons().add(appVersion.getIcon());
        primaryStage.setScene(scene);
        // Captured before show so that dialogs opened later have an owner window.
        appWindow = primaryStage.getScene().getWindow();
        primaryStage.show();

    }

    /**
     * Kept in a field because the select-mode listener rewrites its text.
     */
    private Label createHelpLine() {
        helpLine = new Label();
        helpLine.setPadding( new Insets(0,5,5,5) );
        return helpLine;
    }

    /**
     * Its bindings read sheet and isPlayingProperty, so it must run after the sheet exists.
     */
    private HBox createMusicboxButtons() { 

        // "New"
        Button newBtn = createButton("file-plus.png", AppLang.getString("button.new"));
        newBtn.getStyleClass().add("menu-button");
        newBtn.setOnAction(event -> { newMelody(); });

        // "Import"
        Button loadBtn = createButton("file-import.png", AppLang.getString("button.import"));
        loadBtn.getStyleClass().add("menu-button");
        loadBtn.setOnAction(event -> { 
            appVersion.processIfAllowedElseInfo(() -> importMidiFile());
        });
        
        // "Play"
        Button playBtn = createButton("play-circle.png", AppLang.getString("button.play"));
        playBtn.getStyleClass().add("menu-button");
        // Disabled while a playback is running or when the sheet holds no melody.
        playBtn.disableProperty().bind(isPlayingProperty.or(sheet.hasMelodyProperty().not()));
        playBtn.setOnAction(event -> { playSequence(); });

        // "Print"
        Button printBtn = createButton("printer.png", AppLang.getString("button.print"));
        printBtn.getStyleClass().add("menu-button");
        // Printing and export need a melody and are blocked while a selection exists.
        printBtn.disableProperty().bind(sheet.hasMelodyProperty().not().or(sheet.hasSelectionProperty()));
        printBtn.setOnAction(event -> {
            try {
                // Paper dimensions come from the preferences at click time; a PrintingException is
                // shown with its message appended under the localized text.
                new PrintPage(sheet, appPrefs.getPaperLength(), appPrefs.getPaperWidth()).printPage(appWindow); 
            } catch (PrintingException e) {
                showErrorDialog("error.printing", AppLang.getString("error.printingMessage") + "\n" + e.getMessage());
            }
        });

        // "Export"
        Button saveBtn = createButton("file-export.png", AppLang.getString("button.export"));
        saveBtn.getStyleClass().add("menu-button");
        saveBtn.disableProperty().bind(sheet.hasMelodyProperty().not().or(sheet.hasSelectionProperty()));
        saveBtn.setOnAction(event -> { 
            appVersion.processIfAllowedElseInfo(() -> exportMidiFile());
        });

        // "Zoom out"
        Button zoomOutBtn = createButton("magnify-minus.png", AppLang.getString("button.zoomOut"));
        zoomOutBtn.getStyleClass().add("menu-button");
        // The disable binding and the guard below both stop zooming past the bounds.
        zoomOutBtn.disableProperty().bind(scaleProperty.lessThanOrEqualTo(SCALE_MIN));
        zoomOutBtn.setOnAction(event -> {
            double scale = scaleProperty.doubleValue();
            if (scale > SCALE_MIN) {
                // The horizontal scroll fraction is read before rescaling and restored afterwards.
                // With hvalue 0.5, the view stays centered halfway along the strip after going
                // from 1.0 to 0.5.
                double hvalue = scrollWorkPane.hvalueProperty().doubleValue();
                scaleProperty.set(scale * 0.5);
                scrollWorkPane.hvalueProperty().set(hvalue);
            }
        });

        // "Zoom in"
        Button zoomInBtn = createButton("magnify-plus.png", AppLang.getString("button.zoomIn"));
        zoomInBtn.getStyleClass().add("menu-button");
        zoomInBtn.disableProperty().bind(scaleProperty.greaterThanOrEqualTo(SCALE_MAX));
        zoomInBtn.setOnAction(event -> {
            double scale = scaleProperty.doubleValue();
            if (scale < SCALE_MAX) {
                double hvalue = scrollWorkPane.hvalueProperty().doubleValue();
                scaleProperty.set(scale * 2.0);
                scrollWorkPane.hvalueProperty().set(hvalue);
            }
        });

        // "Spacer"
        Pane spacer = new Pane();
        HBox.setHgrow(spacer, Priority.ALWAYS);
        // The spacer grows to push the key, settings, info and exit buttons to the right edge, and
        // keeps at least 10 pixels between the groups.
        spacer.setMinSize(10, 1);

        // "Apply a key"
        Button keyBtn = createButton("key.png", AppLang.getString("button.key"));
        keyBtn.getStyleClass().add("menu-button");
        // Disabled once appVersion reports the product as licensed.
        keyBtn.disableProperty().bind(appVersion.getLicensed());
        keyBtn.setOnAction(event -> {
            appVersion.enterLicenseKeyDialog();
        });

        // "Settings"
        Button settingsBtn = createButton("cog.png", AppLang.getString("button.settings"));
        settingsBtn.getStyleClass().add("menu-button");
        settingsBtn.setOnAction(event -> {
            AppPreferencesDlg dlg = new AppPreferencesDlg(appPrefs, appVersion.getIcon(), DARK_THEME_CSS);
            dlg.showDialog();
        });

        // "Information"
        Button infoBtn = createButton("information.png", AppLang.getString("button.info"));
        infoBtn.getStyleClass().add("menu-button");
        infoBtn.setOnAction(event -> {
            // Host services are passed on for any links the information dialog opens.
            appVersion.showInformationDialog(getHostServices());
        });

        // "Exit"
        Button exitBtn = createButton("close-box.png", AppLang.getString("button.exit"));
        exitBtn.getStyleClass().add("menu-button");
        exitBtn.setOnAction(event -> Platform.exit());

        return new HBox(20, newBtn, loadBtn, playBtn, printBtn, saveBtn, zoomOutBtn, zoomInBtn, spacer, keyBtn, settingsBtn, infoBtn, exitBtn);
    }

    /**
     * Assigns selectModeBtn. Its listener writes to helpLine, which only exists after
     * createHelpLine runs; that holds because the listener first fires at the end of start.
     */
    private HBox createComposeButtons() { 

        // "SelectMode"
        String selectText = AppLang.getString("button.selectMode");
        String editText = AppLang.getString("button.editMode");
        selectModeBtn = createToggleButton("selection-drag.png", selectText, "pencil-outline.png", editText);
        selectModeBtn.selectedProperty().addListener((obj, oldVal, newVal) -> {
            // Tells the sheet the mode first, then shows the matching help text.
            sheet.selectMode(newVal);
            if (newVal) {
                helpLine.textProperty().set(AppLang.getString("help.selectMode"));
            } else {
                helpLine.textProperty().set(AppLang.getString("help.editMode"));
            }
        });

        // "Play selected"
        Button playSelectedBtn = createButton("play-circle-outline.png", AppLang.getString("button.playSelected"));
        playSelectedBtn.getStyleClass().add("edit-button");
        playSelectedBtn.disableProperty().bind(sheet.hasSelectionProperty().not());
        playSelectedBtn.setOnAction(event -> {
            // Runs on the JavaFX thread rather than through a Task, and does not touch
            // isPlayingProperty, so the Play button stays enabled meanwhile.
            MidiPlayer player = new MidiPlayer();
            try {
                player.playSequence(sheet.getSelectedSequence(), appPrefs.getTempoBPM());
            } catch (InvalidMidiDataException e) {
                showErrorDialog("error.errorMessage", e.getMessage());
            }
        });

        // "Cut"
        Button cutNoteBtn = createButton("content-cut.png", AppLang.getString("button.cut"));
        cutNoteBtn.getStyleClass().add("edit-button");
        cutNoteBtn.disableProperty().bind(sheet.hasSelectionProperty().not());
        cutNoteBtn.setOnAction(event -> {
            sheet.cutSelection();
        });

        // "Copy"
        Button copyNoteBtn = createButton("content-copy.png", AppLang.getString("button.copy"));
        copyNoteBtn.getStyleClass().add("edit-button");
        copyNoteBtn.disableProperty().bind(sheet.hasSelectionProperty().not());
        copyNoteBtn.setOnAction(event -> {
            sheet.copySelection();
        });

        // "Paste"
        Button pasteNoteBtn = createButton("content-paste.png", AppLang.getString("button.paste"));
        pasteNoteBtn.getStyleClass().add("edit-button");
        // Paste is enabled only once something has been cut or copied.
        pasteNoteBtn.disableProperty().bind(sheet.hasCopiesProperty().not());
        pasteNoteBtn.setOnAction(event -> {
            sheet.pasteSelection();
        });

        // "Append"
        Button appendBtn = createButton("table-cols-plus-after.png", AppLang.getString("button.append"));
        appendBtn.getStyleClass().add("edit-button");
        appendBtn.setOnAction(event -> {
            // Append has no disable binding and works with or without a melody.
            sheet.appendSection();
        });

        return new HBox(20, selectModeBtn, playSelectedBtn, cutNoteBtn, copyNoteBtn, pasteNoteBtn, appendBtn);
    }

    /**
     * Sets the flag before starting the thread, so the Play button is disabled immediately. The
     * Task only uses call; its progress and result are not observed.
     */
    private void playSequence() {
        isPlayingProperty.set(true);
        Task<Void> task = new Task<Void>() {
            @Override public Void call() {
                try {
                    MidiPlayer player = new MidiPlayer();
                    player.playSequence(sheet.getSequence(), appPrefs.getTempoBPM());
                } catch (InvalidMidiDataException e) {
                    e.printStackTrace();
                    // Alerts must be created on the JavaFX thread, so the error dialog is posted
                    // there with runLater.
                    Platform.runLater(() -> showErrorDialog("error.errorMessage", e.getMessage()));
                }
                // The play button's disable binding reads it, so it is cleared on the JavaFX thread;
                // it is reached after an invalid-data failure too, so the button re-enables.
                Platform.runLater(() -> isPlayingProperty.set(false));
                return null;
            }
        };
        // Each press starts a fresh thread; the disabled Play button keeps two playbacks from
        // overlapping.
        new Thread(task).start();
    }

    /**
     * Builds an icon-only button with the text as a tooltip. The image name is resolved as a URL
     * or classpath resource.
     */
    private Button createButton(String imgName, String text) {
        Button btn = new Button();
        ImageView view = new ImageView(new Image(imgName));
        btn.setGraphic(view);
        Tooltip tip = new Tooltip(text);
        tip.setShowDelay(Duration.millis(400));
        btn.setTooltip(tip);
        return btn;
    }

    /**
     * Both icons are loaded once; the listener swaps the graphic and tooltip text on every state
     * change. It is registered before any listener added by the caller, so it runs first.
     */
    private ToggleButton createToggleButton(String imgName, String text, String selectedImgName, String selectedText) {
        ToggleButton btn = new ToggleButton();
        Tooltip tip = new Tooltip(text);
        tip.setShowDelay(Duration.millis(400));
        btn.setTooltip(tip);
        ImageView view = new ImageView(new Image(imgName));
        ImageView selectedView = new ImageView(new Image(selectedImgName));
        btn.setGraphic(view);
        btn.selectedProperty().addListener((observable, oldVal, newVal) -> {
            if (newVal) {
                btn.setGraphic(selectedView);
                tip.setText(selectedText);
            } else {
                btn.setGraphic(view);
                tip.setText(text);
            }
        });
        return btn;
    }

    private void exportMidiFile() {
        FileChooser fileChooser = new FileChooser();
        fileChooser.setInitialDirectory(workDir.get());
        String melodyName = sheet.getMelodyNameProperty().get();
        // The melody name plus ".mid" is proposed, so a melody named "Waltz" suggests "Waltz.mid".
        fileChooser.setInitialFileName(melodyName + ".mid");
        fileChooser.getExtensionFilters().add(new FileChooser.ExtensionFilter("Midifiles", "*.mid"));
        fileChooser.setSelectedExtensionFilter(new FileChooser.ExtensionFilter("Midifiles", "*.mid"));
        File file = fileChooser.showSaveDialog(appWindow);
        // A cancelled dialog returns null and leaves everything unchanged.
        if (file == null) {
            return;
        }
        // The folder is remembered before writing, so it is kept even when the write fails.
        setWorkDir(file.getParentFile());
        try {
            MidiPlayer player = new MidiPlayer();
            player.writeFile(file, sheet.getSequence());
        } catch (InvalidMidiDataException | IOException e) {
            // Only the path is shown; the exception text is not passed to the dialog.
            showErrorDialog("error.fileSaveErrorMessage", file.getAbsolutePath());
        }
    }

    private void importMidiFile() {
        // Asks for confirmation before replacing an existing melody; any answer other than OK
        // aborts the import.
        if (sheet.hasMelodyProperty().get()) {
            Optional<ButtonType> answer = appVersion.overwriteMelodyDialog().showAndWait();
            if (answer.get() != ButtonType.OK) {
                return;
            }
        }
        FileChooser fileChooser = new FileChooser();
        fileChooser.setInitialDirectory(workDir.get());
        fileChooser.getExtensionFilters().add(new FileChooser.ExtensionFilter("Midifiles", "*.mid"));
        fileChooser.setSelectedExtensionFilter(new FileChooser.ExtensionFilter("Midifiles", "*.mid"));
        File file = fileChooser.showOpenDialog(appWindow);
        if (file == null) {
            return;
        }
        setWorkDir(file.getParentFile());
        try {
            MidiPlayer player = new MidiPlayer();
            Sequence sequence = player.readFile(file);
            // The melody is named after the file without its extension, so "waltz.mid" becomes
            // "waltz".
            sheet.setSequence(removeFileExtension(file), sequence);
        } catch (InvalidMidiDataException | IOException e) {
            showErrorDialog("error.fileReadErrorMessage", file.getAbsolutePath());
        } catch (MidiException e) {
            showErrorDialog("error.midi", e.getMessage());
        }
    }
       
    /**
     * Updates the file-dialog folder and creates it if missing; mkdir creates only the last path
     * element. The preference is written only when the absolute path actually differs.
     */
    private void setWorkDir(File workDirFile) {
        workDir.set(workDirFile);
        if (!workDirFile.exists()) { 
            workDirFile.mkdir();
        }
        if (!workDirFile.getAbsolutePath().equals(appPrefs.getWorkDir())) {
            appPrefs.setWorkDir(workDirFile.getAbsolutePath());
        }
    }

    /**
     * Cuts at the last dot, so "a.b.mid" gives "a.b", ".mid" gives an empty name, and a name
     * without a dot is returned whole.
     */
    private String removeFileExtension(File file) {
        String name = file.getName();        
        int lastIndexOf = name.lastIndexOf(".");
        if (lastIndexOf == -1) {
            return name;
        }
        return name.substring(0, lastIndexOf);
    }

    /**
     * Same overwrite confirmation as import. The sheet is cleared before the naming dialog opens,
     * so cancelling that dialog still yields an empty melody named "Melody".
     */
    private void newMelody() {
        if (sheet.hasMelodyProperty().get()) {
            Optional<ButtonType> answer = appVersion.overwriteMelodyDialog().showAndWait();
            if (answer.get() != ButtonType.OK) {
                return;
            }
        }
        try {
            sheet.newMelody();
            String name = "Melody";
            Sequence sequence = new MidiSequence(8).getEmptySequence();
            Optional<String> result = appVersion.namingDialog().showAndWait();
            if (result.isPresent()) {
                name = result.get();
            }
            sheet.setSequence(name, sequence);
            // Leaves the editor in edit mode; if it is already unselected, no listener fires.
            selectModeBtn.selectedProperty().set(false);
        } catch (InvalidMidiDataException e) {
            showErrorDialog("error.general", String.format(AppLang.getString("error.generalMessage"), e.getMessage()));
        } catch (MidiException e) {
            showErrorDialog("error.midi", e.getMessage());
        }
    }

    /**
     * The header comes from a localized key, while the message is shown verbatim. showAndWait
     * blocks until the user closes the alert.
     */
    private void showErrorDialog(String headerKey, String message) {
        Alert alert = new Alert(Alert.AlertType.ERROR);
        alert.setTitle(AppLang.getString("error.oops"));
        alert.setHeaderText(AppLang.getString(headerKey));
        alert.setContentText(message);
        DialogPane dialogPane = alert.getDialogPane();
        dialogPane.getStylesheets().add(DARK_THEME_CSS);
        // The alert's window is cast to Stage so it can carry the application icon.
        Stage stage = (Stage) alert.getDialogPane().getScene().getWindow();
        stage.getIcons().add(appVersion.getIcon());
        alert.showAndWait();
    }

    /**
     * Shows the exception message as content, with the full stack trace in the collapsible section
     * of the dialog.
     */
    private void showErrorDialogFull(String headerKey, Throwable ex) {
        Alert alert = new Alert(Alert.AlertType.ERROR);
        alert.setTitle(AppLang.getString("error.oops"));
        alert.setHeaderText(AppLang.getString(headerKey));
        alert.setContentText(ex.getMessage());

        // Stack trace at the bottom of the view

        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        // The trace, including causes, is rendered into a string through the StringWriter.
        ex.printStackTrace(pw);
        String exceptionText = sw.toString();

        Label label = new Label("The exception stacktrace was:");

        TextArea textArea = new TextArea(exceptionText);
        textArea.setEditable(false);
        textArea.setWrapText(true);

        // Unbounded maximum size plus ALWAYS grow lets the text area fill the expanded section
        // when the dialog is resized.
        textArea.setMaxWidth(Double.MAX_VALUE);
        textArea.setMaxHeight(Double.MAX_VALUE);
        GridPane.setVgrow(textArea, Priority.ALWAYS);
        GridPane.setHgrow(textArea, Priority.ALWAYS);

        GridPane expContent = new GridPane();
        expContent.setMaxWidth(Double.MAX_VALUE);
        expContent.add(label, 0, 0);
        expContent.add(textArea, 0, 1);

        // Set expandable Exception into the dialog pane.
        alert.getDialogPane().setExpandableContent(expContent);

        alert.showAndWait();
    }

    public static void main(String[] args) {   
        launch(args);
    }

}
