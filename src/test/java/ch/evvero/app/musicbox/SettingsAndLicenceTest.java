/*
 * Exercises the settings dialog and the file behind it, the licence key dialog, the licence gate
 * in front of import and export, and the information dialog, each with a fresh AppVersion made
 * before every test. Dialogs are opened on the FX thread with onFx and answered by handlers queued
 * with whenDialogShows; a handler queued inside another answers the dialog that follows the first.
 * The settings test clears the preferences singleton by reflection so that a later create reads
 * the stored file, as a new start would.
 */
package ch.evvero.app.musicbox;

import static ch.evvero.app.musicbox.FxTestSupport.all;
import static ch.evvero.app.musicbox.FxTestSupport.onFx;
import static ch.evvero.app.musicbox.FxTestSupport.press;
import static ch.evvero.app.musicbox.FxTestSupport.whenDialogShows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.evvero.app.musicbox.box.KeyboardType;
import ch.evvero.app.musicbox.box.MusicSheet;
import ch.evvero.app.musicbox.box.MusicStrip;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javafx.scene.Parent;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DialogPane;
import javafx.scene.control.TextField;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The settings dialog and file, the licence key, the licence gate and the information dialog.
 */
class SettingsAndLicenceTest {
  private AppVersion version;

  @BeforeEach
  void start() throws Exception {
    FxTestSupport.startFx();
    version = new AppVersion("dark-theme.css");
  }

  @Test
  @SuppressWarnings("unchecked")
  void settingsOkStoresAndRedrawsTheStripWhileCancelStoresNothing() throws Exception {
    MusicSheet sheet = new MusicSheet();
    // The strip follows the settings through the bindings boundStrip sets up, so OK in the dialog
    // must change it with no further calls.
    MusicStrip strip = FxTestSupport.boundStrip(sheet);
    settingsDialog(pane -> {
      // The second text field holds the paper length and the first combo box the keyboard type, as
      // the assertions below confirm.
      all((Parent) pane.getContent(), TextField.class).get(1).setText("1400");
      all((Parent) pane.getContent(), ComboBox.class).get(0).getSelectionModel()
          .select(KeyboardType.KEYS_20);
      press(pane, ButtonType.OK);
    });
    // OK redraws the strip with 20 keys, gives the sheet the same keyboard, and sets the width to
    // the paper length of 1400.
    assertEquals(20, strip.getKeyboard().size());
    assertEquals(strip.getKeyboard(), sheet.getKeyboard());
    assertEquals(1400, strip.getPrefWidth());
    Path file = Path.of(System.getProperty("user.home"), "PaperStripEditor", "PaperStripEditor.settings");
    String stored = Files.readString(file);
    // The stored text doubles as the failure message.
    assertTrue(stored.contains("PaperLength=1400") && stored.contains("Keyboard=KEYS_20"), stored);

    settingsDialog(pane -> {
      all((Parent) pane.getContent(), TextField.class).get(0).setText("60");
      press(pane, ButtonType.CANCEL);
    });
    // Cancel writes nothing, so the file still holds exactly what OK wrote.
    assertEquals(stored, Files.readString(file));

    // A new start reads the same values back from the file.
    Field instance = AppPreferences.class.getDeclaredField("instance");
    instance.setAccessible(true);
    // With the static instance null, create builds a new instance that loads the file instead of
    // returning the cached one.
    instance.set(null, null);
    AppPreferences reloaded = AppPreferences.create("PaperStripEditor");
    assertEquals(1400, reloaded.getPaperLength());
    assertEquals(KeyboardType.KEYS_20, reloaded.keyboardTypeProperty.get());
    // Tempo was never changed, so it reads back as its default.
    assertEquals(AppPreferences.DEFAULT_TEMPO_BPM, reloaded.getTempoBPM());

    // A cleared field stores the default shown beside it.
    settingsDialog(pane -> {
      all((Parent) pane.getContent(), TextField.class).get(1).setText("");
      press(pane, ButtonType.OK);
    });
    // An emptied paper length field is saved as DEFAULT_PAPER_LENGTH, not as an empty value.
    assertTrue(Files.readString(file).contains("PaperLength=" + AppPreferences.DEFAULT_PAPER_LENGTH));
  }

  /** Opens the settings dialog as the cog button does and answers it. */
  private void settingsDialog(Consumer<DialogPane> answer) throws Exception {
    onFx(() -> {
      // Queued first so it is already polling when showDialog opens the dialog.
      whenDialogShows(answer);
      new AppPreferencesDlg(version.getPreferences(), version.getIcon(), "dark-theme.css").showDialog();
      return null;
    });
  }

  @Test
  void aWrongKeyWarnsAndIsNotStored() throws Exception {
    // A wrong key and null both fail the check without any dialog.
    assertFalse(AppVersion.check("wrong-key"));
    assertFalse(AppVersion.check(null));
    AtomicReference<String> warning = new AtomicReference<>();
    onFx(() -> {
      whenDialogShows(keyDialog -> {
        ((TextField) keyDialog.lookup(".text-field")).setText("wrong-key");
        press(keyDialog, ButtonType.OK);
        // Queued only after OK on the key dialog, so it catches the warning that follows rather
        // than the key dialog again.
        whenDialogShows(alert -> {
          warning.set(alert.getHeaderText());
          press(alert, ButtonType.OK);
        });
      });
      version.enterLicenseKeyDialog();
      return null;
    });
    assertEquals(AppLang.getString("licensekey.error"), warning.get());
    // The rejected key is not saved: the stored key stays freeVersion, the licence flag stays
    // false and the title is unchanged.
    assertEquals("freeVersion", version.getPreferences().getLicenseKey());
    assertFalse(version.getLicensed().get());
    assertEquals("PaperStripEditor lite 1.0", version.title.get());
  }

  @Test
  void importAndExportStopAtTheUnlicensedDialog() throws Exception {
    AtomicBoolean ran = new AtomicBoolean();
    AtomicReference<String> hint = new AtomicReference<>();
    onFx(() -> {
      whenDialogShows(pane -> {
        hint.set(pane.getHeaderText());
        press(pane, ButtonType.OK);
      });
      // Without a licence the hint dialog shows instead and the action never runs, so ran stays
      // false.
      version.processIfAllowedElseInfo(() -> ran.set(true));
      return null;
    });
    assertEquals(AppLang.getString("unlicensed.hint"), hint.get());
    assertFalse(ran.get());
  }

  @Test
  void informationShowsVersionsAndSettingsFileAndOffersUpgrade() throws Exception {
    AtomicReference<String> shown = new AtomicReference<>();
    onFx(() -> {
      whenDialogShows(pane -> {
        List<String> buttons = pane.getButtonTypes().stream().map(ButtonType::getText)
            .collect(Collectors.toList());
        shown.set(pane.getHeaderText() + "\n" + pane.getContentText() + "\n" + buttons);
        // The second button is Ok, as the last assertion shows, so the upgrade button is not
        // pressed.
        press(pane, pane.getButtonTypes().get(1));
      });
      version.showInformationDialog(null);
      return null;
    });
    String text = shown.get();
    // The header, then the content, then the button texts as the list prints them, for example
    // [Upgrade, Ok].
    assertTrue(text.startsWith("PaperStripEditor lite 1.0\n" + AppLang.getString("app.subtitle")), text);
    assertTrue(text.contains("Java Version: " + System.getProperty("java.version") + "\n"), text);
    assertTrue(text.contains("JavaFX Version: 21."), text);
    assertTrue(text.contains(version.getPreferences().getSettingsFile()), text);
    assertTrue(text.endsWith("[Upgrade, Ok]"), text);
  }
}
