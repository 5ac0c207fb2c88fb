package ch.evvero.app.musicbox;

import ch.evvero.app.musicbox.box.MusicSheet;
import ch.evvero.app.musicbox.box.MusicStrip;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.stream.Stream;

import javafx.application.Platform;
import javafx.event.EventType;
import javafx.geometry.Point2D;
import javafx.scene.Parent;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.VBox;
import javafx.stage.Window;

/**
 * Starts JavaFX once per test JVM, runs code on its thread, answers modal dialogs and joins a
 * music sheet to the settings as PaperStripEditor.start does.
 */
public final class FxTestSupport {
  /**
   * Read and set only inside the synchronized startFx, so JavaFX is started once even with
   * concurrent callers.
   */
  private static boolean started;

  public static synchronized void startFx() throws Exception {
    if (!started) {
      // user.home points under target/ (see pom.xml); the settings folder lives there.
      // Each test class runs in a JVM of its own and starts with no settings.
      Path settings = Path.of(System.getProperty("user.home"), "PaperStripEditor");
      // Reverse order puts the deepest paths first, so files are deleted before the folders
      // holding them. A delete that fails is ignored.
      if (Files.exists(settings)) {
        try (Stream<Path> files = Files.walk(settings)) {
          files.sorted(Comparator.reverseOrder()).forEach(file -> file.toFile().delete());
        }
      }
      // Always leaves an empty settings folder behind.
      Files.createDirectories(settings);
      // Keeps the JavaFX runtime alive when the last window closes, so later tests in the same JVM
      // can still use it.
      Platform.setImplicitExit(false);
      // Platform.startup throws if called twice in one JVM, which the started flag prevents.
      Platform.startup(() -> { });
      started = true;
    }
  }

  /**
   * Runs call on the FX thread and waits up to 60 seconds. Its exception arrives wrapped in an
   * ExecutionException. Called on the FX thread itself, it blocks until the timeout, because the
   * task cannot run.
   */
  public static <T> T onFx(Callable<T> call) throws Exception {
    FutureTask<T> task = new FutureTask<>(call);
    Platform.runLater(task);
    return task.get(60, TimeUnit.SECONDS);
  }

  /** Hands the next dialog that shows to the answer, which must close it. */
  public static void whenDialogShows(Consumer<DialogPane> answer) {
    // Each try reposts itself to the FX queue, with no limit, until a showing window holds a
    // dialog pane. The tries keep running while a modal dialog waits in showAndWait, because the
    // nested loop still drains the queue.
    Platform.runLater(() -> {
      for (Window window : Window.getWindows()) {
        Node pane = window.isShowing() ? window.getScene().getRoot().lookup(".dialog-pane") : null;
        if (pane != null) {
          answer.accept((DialogPane) pane);
          return;
        }
      }
      whenDialogShows(answer);
    });
  }

  /**
   * lookupButton gives null when the pane has no button of that type, and the cast call then
   * fails.
   */
  public static void press(DialogPane pane, ButtonType type) {
    ((Button) pane.lookupButton(type)).fire();
  }

  /** A sheet bound to the settings as PaperStripEditor.start binds it; returns its strip. */
  public static MusicStrip boundStrip(MusicSheet sheet) {
    AppPreferences prefs = new AppVersion("dark-theme.css").getPreferences();
    sheet.getPaperLengthProperty().bind(prefs.paperLengthProperty);
    sheet.getKeyboardTypeProperty().bind(prefs.keyboardTypeProperty);
    sheet.getTicksPerQuarterProperty().bind(prefs.ticksPerQuarterProperty);
    sheet.getTempoBPMProperty().bind(prefs.tempoBPMProperty);
    VBox box = (VBox) sheet.createNoteStrip();
    // The scale type is bound only after the strip exists, in the same order as the editor.
    sheet.getScaleTypeProperty().bind(prefs.scaleTypeProperty);
    // Child 1 of the VBox is the strip. Any other layout makes this cast fail.
    return (MusicStrip) box.getChildren().get(1);
  }

  /** Fires a primary-button mouse event at the node's own coordinates x, y. */
  public static void mouse(Node node, EventType<MouseEvent> type, double x, double y) {
    // MouseEvent takes scene coordinates, and firing it at the node converts them back, so
    // handlers see x, y. Screen coordinates equal the scene ones, with one click, primary held,
    // not still since press and no pick result.
    Point2D at = node.localToScene(x, y);
    node.fireEvent(new MouseEvent(type, at.getX(), at.getY(), at.getX(), at.getY(),
        MouseButton.PRIMARY, 1, false, false, false, false, true, false, false, false, false, false,
        null));
  }

  /** Every node of the type below the root, in scene graph order. */
  public static <T> List<T> all(Parent root, Class<T> type) {
    // Depth first, each parent before its children. The root itself is never included. Controls
    // add their skin's nodes once they have a skin.
    List<T> found = new ArrayList<>();
    for (Node node : root.getChildrenUnmodifiable()) {
      if (type.isInstance(node)) {
        found.add(type.cast(node));
      }
      if (node instanceof Parent) {
        found.addAll(all((Parent) node, type));
      }
    }
    return found;
  }
}
