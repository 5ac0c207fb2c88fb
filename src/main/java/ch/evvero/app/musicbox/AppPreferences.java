/*
 * Keeps the user's settings in one properties file named after the application, stored in a folder
 * of that name under the home directory. One instance is shared, created by create. Its
 * constructor loads the file and copies the stored or default values into observable JavaFX
 * properties that other code can bind to. Each setter writes the whole file at once through
 * MyProperties.put or putInt, then updates the matching observable property. Getters read the
 * in-memory Properties and fall back to the DEFAULT_ constants when a key is absent.
 */
package ch.evvero.app.musicbox;

import ch.evvero.app.musicbox.box.KeyboardType;
import ch.evvero.app.musicbox.shared.AppLogger;
import ch.evvero.app.musicbox.shared.ScaleType;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Properties;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;

public class AppPreferences {
  private static final String WORK_DIR = "WorkDir";
  private static final String PAPER_LENGTH = "PaperLength";
  private static final String PAPER_WIDTH = "PaperWidth";
  private static final String TEMPO_BPM = "TempoBPM";
  private static final String TICKS_PER_QUARTER = "TicksPerQuarter";
  private static final String KEYBOARD = "Keyboard"; 
  private static final String SCALE_TYPE = "ScaleType"; 
  private static final String LICENSE_KEY = "LicenseKey"; 
  private static final String APP_LOGGER = "AppLogger";
  
  public static final int DEFAULT_PAPER_LENGTH = 2800;
  public static final int DEFAULT_PAPER_WIDTH = 1900;
  public static final int DEFAULT_TEMPO_BPM = 120;
  public static final int DEFAULT_TICKS_PER_QUARTER = 4;
  public static final String DEFAULT_KEYBOARD = KeyboardType.KEYS_15.name();
  public static final String DEFAULT_SCALE_TYPE = ScaleType.DE_DUR.name();
  public static final boolean DEFAULT_APP_LOGGER = false;
  
  // =========== Properties ================================================
  class MyProperties extends Properties {
    private static final long serialVersionUID = 1L;
    private File file;
    
    /**
     * A missing file just leaves the set empty, so every getter returns its default until
     * something is stored.
     */
    public MyProperties(File file) {
      this.file = file;
      try (FileReader reader = new FileReader(file)) {
        load(reader);
      } catch (FileNotFoundException e) {
        System.out.println("Settings " + file.getAbsolutePath() + " not yet found.");
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    /**
     * Replaces the file's whole contents with the current set, written with an empty header
     * comment.
     */
    public void store() {
      try (FileWriter writer = new FileWriter(file)) {
        super.store(writer, "");
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    /**
     * Goes through the outer prefs field rather than this object, so it works only after the
     * AppPreferences constructor has assigned prefs. After that, both refer to the same object.
     */
    public String get(String key, String defaultValue) {
      return prefs.getProperty(key, defaultValue);  
    }
    public void put(String key, String value) {
      prefs.setProperty(key, value);
      store();
    }
    /**
     * The default is passed through as text and parsed back. A stored value that is not a number
     * makes Integer.valueOf throw NumberFormatException.
     */
    public int getInt(String key, int defaultValue) {
      return Integer.valueOf(get(key, ""+defaultValue));
    }
    public void putInt(String key, int value) {
      prefs.setProperty(key, "" + value);
      store();
    }
    /**
     * Boolean.valueOf returns true only for "true" in any case. Any other stored text reads as
     * false.
     */
    public boolean getBool(String key, boolean defaultValue) {
      return Boolean.valueOf(get(key, ""+defaultValue));
    }
  }
  // =========== attributes ================================================
  private MyProperties prefs;
  /**
   * Static and set once, on the first create call, to user.home + "/" + appName, for example
   * "/home/u/app".
   */
  private static String userDir;
  private File file;
  /**
   * The shared instance. It stays null until create runs.
   */
  private static AppPreferences instance;

  /**
   * Observable copies of selected settings. Only the setters keep them in step with the file, and
   * paper width has no such property.
   */
  public IntegerProperty ticksPerQuarterProperty = new SimpleIntegerProperty();
  public IntegerProperty tempoBPMProperty = new SimpleIntegerProperty();
  public IntegerProperty paperLengthProperty = new SimpleIntegerProperty();
  public ObjectProperty<KeyboardType> keyboardTypeProperty = new SimpleObjectProperty<KeyboardType>();
  public ObjectProperty<ScaleType> scaleTypeProperty = new SimpleObjectProperty<ScaleType>();
  
  // =========== methods ================================================

  public static AppPreferences create(String appName) {
    if (instance == null) {
      userDir = System.getProperty("user.home") + "/" + appName;
      instance = new AppPreferences(appName);
    }
    return instance;
  }

  private AppPreferences(String appName) {
    // userDir must already be set by create, because the file lives inside it.
    file = new File(userDir, appName + ".settings");
    // prefs has to be assigned before the getters below run, since they all read through it.
    prefs =  new MyProperties(file);
    
    paperLengthProperty.set(getPaperLength());
    ticksPerQuarterProperty.set(getTicksPerQuarter());
    tempoBPMProperty.set(getTempoBPM());
    keyboardTypeProperty.set(getKeyboardType());
    scaleTypeProperty.set(getScaleType());
    
    // The logging flag is read only here, at construction. There is no setter that changes it
    // later.
    AppLogger.setDebug(isAppLogger());
  }

  public static String getUserDir() {
    return userDir;
  }

  public String getWorkDir() {
    // When no work directory has been saved, the settings folder itself is used.
    return prefs.get(WORK_DIR, userDir);
  }
  
  public void setWorkDir(String workDir) {
    prefs.put(WORK_DIR,workDir);
  }
  
  public KeyboardType getKeyboardType() {
    // valueOf throws IllegalArgumentException if the file holds a name that is not a KeyboardType
    // constant.
    return KeyboardType.valueOf(prefs.get(KEYBOARD, DEFAULT_KEYBOARD));
  }
  
  public void setKeyboardType(KeyboardType keyboard) {
    prefs.put(KEYBOARD,keyboard.name());
    keyboardTypeProperty.set(keyboard);
  }

  public ScaleType getScaleType() {
    return ScaleType.valueOf(prefs.get(SCALE_TYPE, DEFAULT_SCALE_TYPE));
  }
  
  public void setScaleType(ScaleType scaleType) {
    prefs.put(SCALE_TYPE,scaleType.name());
    scaleTypeProperty.set(scaleType);
  }

  public int getTempoBPM() {
    return prefs.getInt(TEMPO_BPM, DEFAULT_TEMPO_BPM);
  }
  
  public void setTempoBPM(int tempoBPM) {
    prefs.putInt(TEMPO_BPM, tempoBPM);
    tempoBPMProperty.set(tempoBPM);
  }
  
  public int getTicksPerQuarter() {
    return prefs.getInt(TICKS_PER_QUARTER, DEFAULT_TICKS_PER_QUARTER);
  }
  
  public void setTicksPerQuarter(int ticksPerQuarter) {
    prefs.putInt(TICKS_PER_QUARTER, ticksPerQuarter);
    ticksPerQuarterProperty.set(ticksPerQuarter);
  }
  
  public int getPaperLength() {
    return prefs.getInt(PAPER_LENGTH, DEFAULT_PAPER_LENGTH);
  }
  
  public void setPaperLength(int paperLength) {
    prefs.putInt(PAPER_LENGTH, paperLength);
    paperLengthProperty.set(paperLength);
  }
  
  public int getPaperWidth() {
    return prefs.getInt(PAPER_WIDTH, DEFAULT_PAPER_WIDTH);
  }
  
  /**
   * Unlike the other setters, this one updates the file only, with no observable property to
   * notify.
   */
  public void setPaperWidth(int paperWidth) {
    prefs.putInt(PAPER_WIDTH, paperWidth);
  }
  
  public String getSettingsFile() {
    return file.getAbsolutePath();
  }
  
  public void setLicenseKey(String licenseKey) {
    prefs.put(LICENSE_KEY, licenseKey);
  }
  
  public String getLicenseKey() {
    // Until a key is saved, the fixed text "freeVersion" is returned.
    return prefs.get(LICENSE_KEY, "freeVersion");
  }
  
  public boolean isAppLogger() {
    return prefs.getBool(APP_LOGGER,DEFAULT_APP_LOGGER);
  }
}
