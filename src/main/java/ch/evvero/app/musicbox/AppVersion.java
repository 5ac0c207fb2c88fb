/*
 * Holds the application's name, version and licence state, and builds the themed dialogs the rest
 * of the program shows. The name and version come from a resource bundle named after this class.
 * The licence state is recomputed on each query by hashing the key stored in preferences and
 * looking the result up in the application data. The constructor loads preferences first, then
 * fills the observable licensed flag, window title and status line. After a valid key is entered,
 * those properties are refreshed in the same order so that bound UI elements update.
 */
package ch.evvero.app.musicbox;

import java.security.MessageDigest;
import java.util.Base64;
import java.util.Optional;
import java.util.ResourceBundle;

import javafx.application.HostServices;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.control.TextInputDialog;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.stage.Stage;

/*
 * Product texts
 */

public class AppVersion {


    private static final String APP_PLUS = "plus";
    private static final String APP_LITE = "lite";
    private static final String SUBTITLE = AppLang.getString("app.subtitle");
    private static final String WEB = "www.musicbox-app.example";
    private static final String AUTHOR = "Jane Doe \u00A9 2021";
    private static final String LICENSE = "https://shop.example/products/editor-license.html";

    enum AppVersionProps {

        APP_NAME,
        APP_VERSION;

        /**
         * Shared by both constants and loaded on the first getFullValue call, so the bundle is
         * read at most once after a successful load.
         */
        static ResourceBundle bundle = null;

        public String getFullValue() {
            if (bundle == null) {
                // The bundle base name is the class's fully qualified name, so the properties are
                // looked up on the classpath next to this class.
                bundle = ResourceBundle.getBundle(AppVersion.class.getName());
            }
            // ResourceBundle.getString throws MissingResourceException when the constant's name is
            // not a key in the bundle.
            return bundle.getString(this.name());
        }
    }

    public SimpleStringProperty title = new SimpleStringProperty(); // window title
    public SimpleStringProperty statusLine = new SimpleStringProperty(); // status line

    /**
     * Mirrors isLicensed() at construction and after a successful key entry; other code observes
     * it through getLicensed().
     */
    private SimpleBooleanProperty licensed = new SimpleBooleanProperty();

    private String theme; // app theme css
    private AppPreferences prefs;

    public AppVersion(String appTheme) {
        this.theme = appTheme;
        // Preferences must exist before isLicensed() runs on the next line, because the check
        // reads the stored key from them.
        this.prefs = AppPreferences.create(AppVersionProps.APP_NAME.getFullValue());
        licensed.set(isLicensed());
        refreshTitle();
    }

    private void refreshTitle() {
        this.title.set(getTitle());
        this.statusLine.set(getStatusLine());
    }

    public AppPreferences getPreferences() {
        return this.prefs;
    }

    private String getAppName() {
        if (isLicensed()) {
            return AppVersionProps.APP_NAME.getFullValue() + " " + APP_PLUS;
        } else {
            return AppVersionProps.APP_NAME.getFullValue() + " " + APP_LITE;
        }
    }

    /**
     * Always uses the plus suffix, whatever the stored key, unlike getStatusLine which follows the
     * licence state.
     */
    public static String getStatusLineLicensed() {
        return AppVersionProps.APP_NAME.getFullValue() + " " +APP_PLUS + " " + AppVersionProps.APP_VERSION.getFullValue()
                + ", " + SUBTITLE + ", " + WEB;
    }

    /**
     * For example, with name N, version V and an unlicensed key this gives "N lite V, subtitle,
     * web".
     */
    private String getStatusLine() {
        return getTitle() + ", " + SUBTITLE + ", " + WEB;
    }

    private String getTitle() {
        return getAppName() + " " + AppVersionProps.APP_VERSION.getFullValue();
    }

    /**
     * Re-reads and re-hashes the stored key on every call, so a changed preference takes effect
     * without refreshing the licensed property.
     */
    private final boolean isLicensed() {
        return AppVersion.test(prefs.getLicenseKey());
    }

    public static boolean check(String licenseKey) {
        return AppVersion.test(licenseKey);
    }

    void showInformationDialog(HostServices services) {
        Alert alert = new Alert(AlertType.CONFIRMATION);
        alert.setTitle(AppLang.getString("info.title"));
        alert.setHeaderText(getTitle() + "\n" + SUBTITLE);
        alert.setContentText(WEB + "\n" +
                AUTHOR + "\n" +
                "\n" + "Java Version: " + SystemInfo.javaVersion() +
                "\nJavaFX Version: " + SystemInfo.javafxVersion() +
                "\n" + AppLang.getString("settings.title") + ": " + "\n" + prefs.getSettingsFile());
        alert.setGraphic(new ImageView(getLargeIcon()));
        setThemeAndIcon(alert.getDialogPane());

        // The custom button instances are compared by identity below, so they must be the ones
        // installed on the alert.
        ButtonType buttonUpgrade = new ButtonType("Upgrade");
        ButtonType buttonOk = new ButtonType("Ok");
        if (isLicensed()) {
            alert.getButtonTypes().setAll(buttonOk);
        } else {
            alert.getButtonTypes().setAll(buttonUpgrade, buttonOk);
        }

        Optional<ButtonType> result = alert.showAndWait();
        // An empty result, such as a dismissed dialog, opens nothing.
        if (!result.isEmpty()) {
            if (result.get() == buttonUpgrade) {
                services.showDocument(LICENSE);
            }
        }
    }

    /**
     * Returned without being shown, so the caller decides when to show it and reads the entered
     * name.
     */
    public TextInputDialog namingDialog() {
        TextInputDialog dialog = new TextInputDialog("");
        dialog.setTitle(AppLang.getString("naming.title"));
        dialog.setHeaderText(AppLang.getString("naming.header"));
        dialog.setContentText(AppLang.getString("naming.prompt"));
        setThemeAndIcon(dialog.getDialogPane());
        return dialog;
    }

    public Alert overwriteMelodyDialog() {
        Alert alert = new Alert(AlertType.CONFIRMATION);
        alert.setTitle(AppLang.getString("overwrite.melody.title"));
        alert.setHeaderText(AppLang.getString("overwrite.melody.header"));
        alert.setContentText(AppLang.getString("overwrite.melody.prompt"));
        setThemeAndIcon(alert.getDialogPane());
        return alert;
    }

    void showUnlicensedDialog() {
        Alert alert = new Alert(AlertType.INFORMATION);
        alert.setTitle(AppLang.getString("unlicensed.title"));
        alert.setHeaderText(AppLang.getString("unlicensed.hint"));
        alert.setContentText(AppLang.getString("unlicensed.prompt"));
        alert.setHeight(400);
        alert.setGraphic(new ImageView(getLargeIcon()));
        setThemeAndIcon(alert.getDialogPane());
        alert.showAndWait();
    }

    void enterLicenseKeyDialog() {
        TextInputDialog dialog = new TextInputDialog("");
        dialog.setTitle(AppLang.getString("licensekey.title"));
        dialog.setHeaderText(AppLang.getString("licensekey.header"));
        dialog.setContentText(AppLang.getString("licensekey.prompt"));
        setThemeAndIcon(dialog.getDialogPane());
        // Cancelling gives an empty result and leaves the stored key and the licence state
        // unchanged.
        Optional<String> result = dialog.showAndWait();
        if (result.isPresent()) {
            if (check(result.get())) {
                // The key is persisted only after it passes the check, so an invalid entry never
                // replaces a working key.
                prefs.setLicenseKey(result.get());
                // Re-reads from preferences instead of setting true, so the flag reflects what was
                // actually stored.
                licensed.set(isLicensed());
                refreshTitle();
            } else {
                Alert alert = new Alert(AlertType.WARNING);
                alert.setTitle(AppLang.getString("licensekey.title"));
                alert.setHeaderText(AppLang.getString("licensekey.error"));
                setThemeAndIcon(alert.getDialogPane());
                alert.showAndWait();
            }
        }
    }

    public SimpleBooleanProperty getLicensed() {
        return licensed;
    }

    public Image getIcon() {
        // getResource returns null for a missing resource, and toExternalForm then throws.
        return new Image(getClass().getResource("/app-icon-64.png").toExternalForm());
    }

    public Image getLargeIcon() {
        return new Image(getClass().getResource("/strip-230.png").toExternalForm());
    }

    /**
     * The unlicensed path shows the dialog, while processIfAllowed below silently skips the
     * action.
     */
    public void processIfAllowedElseInfo(Runnable runnable) {
        if (isLicensed()) {
            runnable.run();
        } else {
            showUnlicensedDialog();
        }
    }

    public void processIfAllowed(Runnable runnable) {
        if (isLicensed()) {
            runnable.run();
        }
    }

    private void setThemeAndIcon(DialogPane dialogPane) {
        dialogPane.getStylesheets().add(theme);
        // The Alert and TextInputDialog constructors already place the pane in a window, so the
        // icon can be added before the dialog is shown.
        Stage stage = (Stage) dialogPane.getScene().getWindow();
        stage.getIcons().add(getIcon());
    }

    private static boolean test(String key) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(key.getBytes());
            // An MD5 digest is 16 bytes, which Base64 encodes as 24 characters ending in "==";
            // stripping that leaves 22 characters.
            String encoded = Base64.getEncoder().encodeToString(md.digest()).replace("==", "");

            // This is a substring test against the whole application data string, not an exact
            // match on a single entry.
            return new AppData().getAppData().contains(encoded);
        } catch (Exception ex) {
            return false;
        }
    }
}
