/*
 * Drives one editor window, opened once on a new stage the way the application's start method
 * opens it, through its toolbar buttons, mouse events on its strip and the dialogs they raise. The
 * tests share that stage, its strip and the Melody singleton. They therefore run in the order of
 * their Order values, and each relies on the state the previous one left, such as the empty melody
 * that Play starts from. Every action runs on the FX thread through onFx, and a dialog is answered
 * by a handler queued with whenDialogShows before the action that opens it.
 */
package ch.evvero.app.musicbox;

import static ch.evvero.app.musicbox.FxTestSupport.all;
import static ch.evvero.app.musicbox.FxTestSupport.mouse;
import static ch.evvero.app.musicbox.FxTestSupport.onFx;
import static ch.evvero.app.musicbox.FxTestSupport.press;
import static ch.evvero.app.musicbox.FxTestSupport.whenDialogShows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.evvero.app.musicbox.box.MusicStrip;
import ch.evvero.app.musicbox.midi.Melody;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import javafx.application.Platform;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseEvent;
import javafx.scene.text.Text;
import javafx.stage.Stage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The editor started on a stage as the launcher starts it, driven through its buttons.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PaperStripEditorTest {
  private static Stage stage;
  private static MusicStrip strip;

  @BeforeAll
  static void startEditor() throws Exception {
    FxTestSupport.startFx();
    // startFx has just emptied and recreated the settings folder, so Files.delete succeeds on the
    // empty folder; the first test then sees whether starting the editor creates it again.
    Files.delete(Path.of(System.getProperty("user.home"), "PaperStripEditor"));
    stage = onFx(() -> {
      Stage primary = new Stage();
      new PaperStripEditor().start(primary);
      return primary;
    });
    // The first MusicStrip in scene graph order is the one every test drives.
    strip = all(stage.getScene().getRoot(), MusicStrip.class).get(0);
  }

  /**
   * Finds a button by its tooltip, which holds the localized text of the key; every ButtonBase in
   * the scene needs a tooltip or the filter throws, and get throws if no button matches.
   */
  private static ButtonBase button(String key) {
    return all(stage.getScene().getRoot(), ButtonBase.class).stream()
        .filter(b -> b.getTooltip().getText().equals(AppLang.getString(key))).findFirst().get();
  }

  /**
   * True when any Text or Label node in the window shows exactly this text, which is how the
   * melody name and the help line are found.
   */
  private static boolean shows(String text) {
    return all(stage.getScene().getRoot(), Text.class).stream().anyMatch(t -> text.equals(t.getText()))
        || all(stage.getScene().getRoot(), Label.class).stream().anyMatch(l -> text.equals(l.getText()));
  }

  @Test
  @Order(1)
  void startShowsTheWindowAndCreatesTheSettingsFolder() {
    assertEquals("PaperStripEditor lite 1.0", stage.getTitle());
    assertTrue(stage.isShowing());
    assertTrue(Files.isDirectory(Path.of(System.getProperty("user.home"), "PaperStripEditor")));
    assertEquals(15, strip.getKeyboard().size());
    assertTrue(shows(AppLang.getString("help.editMode")));
    assertTrue(shows("PaperStripEditor lite 1.0, " + AppLang.getString("app.subtitle")
        + ", www.musicbox-app.example"));
  }

  @Test
  @Order(2)
  void newMelodyIsNamedAndAsksBeforeReplacingOne() throws Exception {
    onFx(() -> {
      // Queued before the button fires; it requeues itself until the naming dialog shows, then
      // types the name and confirms.
      whenDialogShows(pane -> {
        ((TextField) pane.lookup(".text-field")).setText("Waltz");
        press(pane, ButtonType.OK);
      });
      button("button.new").fire();
      return null;
    });
    assertTrue(shows("Waltz"));
    onFx(() -> {
      // A click on the strip adds a note, so the melody is no longer empty and New first asks
      // whether to replace it.
      mouse(strip, MouseEvent.MOUSE_CLICKED, 80, 150);
      // Cancel on the question keeps the melody.
      whenDialogShows(pane -> press(pane, ButtonType.CANCEL));
      button("button.new").fire();
      return null;
    });
    assertEquals(1, Melody.get().getSize());
    assertTrue(shows("Waltz"));
    onFx(() -> {
      whenDialogShows(question -> {
        press(question, ButtonType.OK);
        // Queued from inside the first answer, so it only starts looking once the question is
        // answered, and then cancels the naming dialog that follows.
        whenDialogShows(naming -> press(naming, ButtonType.CANCEL));
      });
      button("button.new").fire();
      return null;
    });
    // Confirming the question empties the melody, and with naming cancelled the name falls back to
    // Melody.
    assertEquals(0, Melody.get().getSize());
    assertTrue(shows("Melody"));
  }

  @Test
  @Order(3)
  void playStaysDisabledUntilTheMelodyEnds() throws Exception {
    ButtonBase play = button("button.play");
    assertTrue(play.isDisabled());
    AtomicBoolean changedOffFx = new AtomicBoolean();
    // Latches true the first time the disabled state changes on a thread other than the FX thread;
    // changes on the FX thread leave it false, and once it is true compareAndSet no longer alters
    // it.
    play.disabledProperty().addListener((o, was, is) -> changedOffFx.compareAndSet(false, !Platform.isFxApplicationThread()));
    boolean disabledWhilePlaying = onFx(() -> {
      mouse(strip, MouseEvent.MOUSE_CLICKED, 80, 150);
      play.fire();
      return play.isDisabled();
    });
    assertTrue(disabledWhilePlaying);
    // Polls on the FX thread every 100 ms for up to 600 rounds, about 60 seconds, until the end of
    // playback enables Play again.
    for (int i = 0; i < 600 && onFx(play::isDisabled); i++) {
      Thread.sleep(100);
    }
    assertFalse(onFx(play::isDisabled));
    assertFalse(changedOffFx.get());
  }

  @Test
  @Order(4)
  void zoomHalvesAndDoublesBetweenAQuarterAndTwo() throws Exception {
    ButtonBase zoomIn = button("button.zoomIn");
    ButtonBase zoomOut = button("button.zoomOut");
    onFx(() -> {
      // The zoom starts at 1, so one doubling reaches the upper bound of 2 and disables zoom-in.
      zoomIn.fire();
      assertEquals(2.0, strip.getParent().getScaleX());
      assertTrue(zoomIn.isDisabled());
      // Three halvings go 2, 1, 0.5, 0.25; at 0.25 zoom-out is disabled and zoom-in is enabled
      // again.
      zoomOut.fire();
      zoomOut.fire();
      zoomOut.fire();
      assertEquals(0.25, strip.getParent().getScaleY());
      assertTrue(zoomOut.isDisabled());
      assertFalse(zoomIn.isDisabled());
      return null;
    });
  }

  @Test
  @Order(5)
  void printWithoutAPrinterShowsThePrintingError() throws Exception {
    AtomicReference<String> header = new AtomicReference<>();
    onFx(() -> {
      whenDialogShows(pane -> {
        header.set(pane.getHeaderText());
        press(pane, ButtonType.OK);
      });
      button("button.print").fire();
      return null;
    });
    // The test counts on no printer being available, so printing ends in the error dialog whose
    // header is checked.
    assertEquals(AppLang.getString("error.printing"), header.get());
  }

  @Test
  @Order(6)
  void uncaughtExceptionShowsItsStackTrace() throws Exception {
    AtomicReference<String> trace = new AtomicReference<>();
    onFx(() -> {
      whenDialogShows(pane -> {
        trace.set(pane.getHeaderText() + "\n" + pane.getContentText() + "\n"
            + ((TextArea) pane.getExpandableContent().lookup(".text-area")).getText());
        press(pane, ButtonType.OK);
      });
      Thread fx = Thread.currentThread();
      // Calls the FX thread's installed handler directly rather than throwing, so onFx still
      // returns while the handler opens its dialog as it would for a real uncaught exception.
      fx.getUncaughtExceptionHandler().uncaughtException(fx, new IllegalStateException("boom"));
      return null;
    });
    // The header is the localized error message, the content is the exception's message, and the
    // text area holds the stack trace.
    assertTrue(trace.get().startsWith(AppLang.getString("error.errorMessage") + "\nboom\n"));
    assertTrue(trace.get().contains("java.lang.IllegalStateException: boom\n\tat "));
  }

  @Test
  @Order(7)
  void exitEndsJavaFx() throws Exception {
    Thread fx = onFx(Thread::currentThread);
    onFx(() -> {
      button("button.exit").fire();
      return null;
    });
    // Because startFx turned implicit exit off, closing the window alone does not end the FX
    // thread; it only dies within 20 seconds if Exit shuts JavaFX down, which is why this test
    // runs last.
    fx.join(20_000);
    assertFalse(fx.isAlive());
  }
}
