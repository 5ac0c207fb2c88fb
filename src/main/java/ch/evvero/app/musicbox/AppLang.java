/*
 * Looks up display text by key from the "lang" resource bundle, loaded once.
 */
package ch.evvero.app.musicbox;

import java.util.ResourceBundle;

public class AppLang {
  private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle("lang");

  public static String getString(String key) {
    return RESOURCE_BUNDLE.getString(key);
  }
}
