/*
 * Shows a modal settings dialog that is filled from the current AppPreferences values. The dialog
 * holds a keyboard combo box, three integer fields limited by a shared filter, and two radio
 * groups whose buttons carry their values as user data. When OK is pressed, the result converter
 * packs the inputs into a Results object, and each value is then written back through a preference
 * setter. Each setter saves the file and updates its observable property. Cancel or closing the
 * window leaves the preferences untouched.
 */
package ch.evvero.app.musicbox;

import ch.evvero.app.musicbox.box.KeyboardType;
import ch.evvero.app.musicbox.shared.ScaleType;

import java.util.Optional;
import java.util.function.UnaryOperator;

import javafx.application.Platform;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Dialog;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;
import javafx.scene.control.TextFormatter;
import javafx.scene.control.ToggleGroup;
import javafx.scene.image.Image;
import javafx.scene.layout.GridPane;
import javafx.stage.Stage;
import javafx.util.converter.IntegerStringConverter;

public class AppPreferencesDlg {
  /**
   * The dialog reads its starting values from here and writes the confirmed values back to it.
   */
  private AppPreferences prefs;  
  private Image icon;
  /**
   * A stylesheet URL string for the dialog pane. It is applied only when non-null.
   */
  private String theme;

  /**
   * Without an icon or theme, the window keeps the JavaFX defaults.
   */
  public AppPreferencesDlg(AppPreferences prefs) {
    this.prefs = prefs;
  }
  
  public AppPreferencesDlg(AppPreferences prefs, Image icon, String theme) {
    this.prefs = prefs;
    this.icon = icon;
    this.theme = theme;
  }
  
  public void showDialog() { 
    
    // The filter checks the whole text the field would hold after an edit. Returning null rejects
    // the edit, so the text stays as it was.
    UnaryOperator<TextFormatter.Change> integerFilter = change -> {
      String newText = change.getControlNewText();
      // The pattern allows "", "-", "12" and "-5", and rejects "0", "012" and "1a", so zero can
      // never be typed. The empty and "-" forms are let through as intermediate states and are
      // mapped to defaults later.
      if (newText.matches("-?([1-9][0-9]*)?")) { 
        return change;
      }
      return null;
    };

    // Create the custom dialog.
    Dialog<Results> dialog = new Dialog<Results>();
    dialog.setTitle(AppLang.getString("settings.title"));


    // Set the button types.
    DialogPane dialogPane =  dialog.getDialogPane();
    dialogPane.getButtonTypes().addAll(ButtonType.OK, ButtonType.CANCEL);

    // Create the keyboard UI.
    ComboBox<KeyboardType>  keyboardBox = new ComboBox<KeyboardType>();
    keyboardBox.getItems().addAll(KeyboardType.values());
    keyboardBox.getSelectionModel().select(prefs.getKeyboardType());
    Label keyboardLabel = new Label(AppLang.getString("props.keyboard"));
    
    // Create the tempoBPM UI.
    Label tempoBPMLabel = new Label(AppLang.getString("props.tempoBPM"));
    Label tempoBPMDefLabel = new Label("Default " + AppPreferences.DEFAULT_TEMPO_BPM);
    
    TextField tempoBPMField = new TextField();
    // The formatter's initial value puts the stored tempo into the field as text.
    tempoBPMField.setTextFormatter(new TextFormatter<>(new IntegerStringConverter(), prefs.getTempoBPM(), integerFilter));

    // Create the paperlength UI. 
    Label paperLengthLabel = new Label(AppLang.getString("props.paperLength"));
    Label paperLengthDefLabel = new Label("Default " + AppPreferences.DEFAULT_PAPER_LENGTH);
    TextField paperLengthField = new TextField();
    paperLengthField.setTextFormatter(new TextFormatter<>(new IntegerStringConverter(), prefs.getPaperLength(), integerFilter));

    // Create the paperwidth UI. 
    Label paperWidthLabel = new Label(AppLang.getString("props.paperWidth"));
    Label paperWidthDefLabel = new Label("Default " + AppPreferences.DEFAULT_PAPER_WIDTH);
    TextField paperWidthField = new TextField();
    paperWidthField.setTextFormatter(new TextFormatter<>(new IntegerStringConverter(), prefs.getPaperWidth(), integerFilter));

    
    // ==== RadioButtons  ticksPerQuarter
    ToggleGroup ticksPQGroup = new ToggleGroup();
    Label ticksPQLabel = new Label(AppLang.getString("props.ticksPQ"));
    // If the stored value is none of 1, 2, 4 or 8, no button starts out selected.
    int selectedTickPQ = prefs.getTicksPerQuarter();

    RadioButton rbTickPQ1 = new RadioButton("1");
    rbTickPQ1.setToggleGroup(ticksPQGroup);
    // User data holds the boxed Integer that the result converter casts back.
    rbTickPQ1.setUserData(1);
    rbTickPQ1.setSelected(1 == selectedTickPQ);
    RadioButton rbTickPQ2 = new RadioButton("2");
    rbTickPQ2.setToggleGroup(ticksPQGroup);
    rbTickPQ2.setUserData(2);
    rbTickPQ2.setSelected(2 == selectedTickPQ);
    RadioButton rbTickPQ4 = new RadioButton("4");
    rbTickPQ4.setToggleGroup(ticksPQGroup);
    rbTickPQ4.setUserData(4);
    rbTickPQ4.setSelected(4 == selectedTickPQ);
    RadioButton rbTickPQ8 = new RadioButton("8");
    rbTickPQ8.setToggleGroup(ticksPQGroup);
    rbTickPQ8.setUserData(8);
    rbTickPQ8.setSelected(8 == selectedTickPQ);
    GridPane gridTicksPQRB = new GridPane();
    gridTicksPQRB.setHgap(10);
    gridTicksPQRB.add(rbTickPQ1,0,0);
    gridTicksPQRB.add(rbTickPQ2,1,0);
    gridTicksPQRB.add(rbTickPQ4,2,0);
    gridTicksPQRB.add(rbTickPQ8,3,0);

    // ==== RadioButtons  scaleType
    ToggleGroup scaleGroup = new ToggleGroup();
    Label scaleTypeLabel = new Label(AppLang.getString("props.scaleType"));
    ScaleType selectedType = prefs.getScaleType();

    // Each label is looked up with the key "props." + the constant name, for example
    // "props.DE_DUR".
    RadioButton rbDeDur = new RadioButton(AppLang.getString("props."+ScaleType.DE_DUR.name()));
    rbDeDur.setToggleGroup(scaleGroup);
    // User data holds the enum constant itself, so the converter needs no mapping from text.
    rbDeDur.setUserData(ScaleType.DE_DUR);
    rbDeDur.setSelected(ScaleType.DE_DUR == selectedType);
    RadioButton rbEnDur = new RadioButton(AppLang.getString("props."+ScaleType.EN_DUR.name()));
    rbEnDur.setToggleGroup(scaleGroup);
    rbEnDur.setUserData(ScaleType.EN_DUR);
    rbEnDur.setSelected(ScaleType.EN_DUR == selectedType);
    RadioButton rbDeMoll = new RadioButton(AppLang.getString("props."+ScaleType.DE_MOLL.name()));
    rbDeMoll.setToggleGroup(scaleGroup);
    rbDeMoll.setUserData(ScaleType.DE_MOLL);
    rbDeMoll.setSelected(ScaleType.DE_MOLL == selectedType);
    RadioButton rbEnMoll = new RadioButton(AppLang.getString("props."+ScaleType.EN_MOLL.name()));
    rbEnMoll.setToggleGroup(scaleGroup);
    rbEnMoll.setUserData(ScaleType.EN_MOLL);
    rbEnMoll.setSelected(ScaleType.EN_MOLL == selectedType);
    GridPane gridScaleRB = new GridPane();
    gridScaleRB.setHgap(10);
    gridScaleRB.add(rbDeDur,0,0);
    gridScaleRB.add(rbEnDur,1,0);
    gridScaleRB.add(rbDeMoll,0,1);
    gridScaleRB.add(rbEnMoll,1,1);

    // Two columns hold a label and its input. Numeric rows add a third column that shows the
    // default.
    GridPane grid = new GridPane();
    grid.setHgap(10);
    grid.setVgap(10);
    
    grid.add(keyboardLabel, 0, 0);
    grid.add(keyboardBox, 1, 0);
    grid.add(ticksPQLabel, 0, 1);
    grid.add(gridTicksPQRB, 1, 1);
    grid.add(tempoBPMLabel, 0, 2);
    grid.add(tempoBPMField, 1, 2);
    grid.add(tempoBPMDefLabel, 2, 2);
    grid.add(paperLengthLabel, 0, 3);
    grid.add(paperLengthField, 1, 3);
    grid.add(paperLengthDefLabel, 2, 3);
    grid.add(paperWidthLabel, 0, 4);
    grid.add(paperWidthField, 1, 4);
    grid.add(paperWidthDefLabel, 2, 4);
    grid.add(scaleTypeLabel, 0, 5);
    grid.add(gridScaleRB, 1, 5);

    dialogPane.setContent(grid);
       
    // Use the window icon instead of the JavaFX default
    if (icon != null) {
      // The cast assumes the dialog's window is a Stage.
      Stage stage = (Stage) dialog.getDialogPane().getScene().getWindow();
      stage.getIcons().add(icon);
    }
    if (theme != null) {
      dialogPane.getStylesheets().add(theme);
    }

    
    // Deferred with runLater so the focus request runs once the dialog is showing, not while it is
    // still being built.
    Platform.runLater(() -> keyboardBox.requestFocus());
    
    // Convert the input to a Results-object when the OK button is clicked.
    dialog.setResultConverter(dialogButton -> {
      // A field that is empty or holds only "-" gives the default shown beside it.
      if (dialogButton == ButtonType.OK) {
        // The argument order is keyboard, ticks, tempo, length, width, scale, matching the Results
        // constructor rather than its field order. Both radio groups are read with
        // getSelectedToggle, which assumes a button is selected in each.
        return new Results(
            keyboardBox.getSelectionModel().getSelectedItem(),
            (Integer)ticksPQGroup.getSelectedToggle().getUserData(),
            intOrDefault(tempoBPMField.getText(), AppPreferences.DEFAULT_TEMPO_BPM),
            intOrDefault(paperLengthField.getText(), AppPreferences.DEFAULT_PAPER_LENGTH),
            intOrDefault(paperWidthField.getText(), AppPreferences.DEFAULT_PAPER_WIDTH),
            (ScaleType)scaleGroup.getSelectedToggle().getUserData());
      }
      // Any button other than OK yields null, which leaves the Optional from showAndWait empty.
      return null;
    });

    // This blocks until the dialog closes, so it must be called on the JavaFX application thread.
    Optional<Results> optionalResult = dialog.showAndWait();

    // Each setter rewrites the settings file, so one confirmation saves it six times in this
    // order.
    optionalResult.ifPresent(results -> {
      prefs.setKeyboardType(results.keyboard);
      prefs.setTicksPerQuarter(results.ticksPQ);
      prefs.setTempoBPM(results.tempoBPM);
      prefs.setPaperLength(results.paperLength);
      prefs.setPaperWidth(results.paperWidth);
      prefs.setScaleType(results.scaleType);
    });
  }

  /**
   * Maps the two partial inputs that the filter lets through to the default. Examples: "" and "-"
   * give the default, such as 120 for tempo, "90" gives 90, and "-5" gives -5.
   */
  private static int intOrDefault(String text, int defaultValue) {
    return text.matches("-?") ? defaultValue : Integer.valueOf(text);
  }

  /**
   * A plain holder that carries the confirmed values from the result converter to the code that
   * saves them.
   */
  private static class Results {
    KeyboardType keyboard;
    int paperLength;
    int paperWidth;
    int ticksPQ;
    int tempoBPM;
    ScaleType scaleType;
    
    public Results(KeyboardType keyboard, int ticksPQ, int tempoBPM, int paperLength, int paperWidth, ScaleType scaleType) {
      this.keyboard = keyboard;
      this.ticksPQ = ticksPQ;
      this.tempoBPM = tempoBPM;
      this.paperLength = paperLength;
      this.paperWidth = paperWidth;
      this.scaleType = scaleType;
    }
  }
}
