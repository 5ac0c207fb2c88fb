package ch.evvero.app.musicbox;

/**
 * Versions of the running Java and JavaFX, as the information dialog shows them.
 */
public class SystemInfo {

    /**
     * Returns null if the property is not set, as System.getProperty does.
     */
    public static String javaVersion() {
        return System.getProperty("java.version");
    }

    public static String javafxVersion() {
        // Null until JavaFX has set this property, as System.getProperty gives null for a missing
        // key.
        return System.getProperty("javafx.version");
    }
}
