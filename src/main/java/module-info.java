/**
 * Declares the application module: JavaFX, desktop and Gson dependencies, with the box package
 * opened to Gson.
 */
module ch.evvero.app.musicbox {
  requires transitive javafx.controls;
  requires java.desktop;
  requires javafx.base;
  requires com.google.gson;
  exports ch.evvero.app.musicbox;
  // Opened so Gson can reach the box package's fields by reflection.
  opens ch.evvero.app.musicbox.box to com.google.gson;
}
