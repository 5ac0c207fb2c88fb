/*
 * Writes debug messages to standard output only while one flag, shared by all instances, is on.
 * The supplier is never called while the flag is off.
 */
package ch.evvero.app.musicbox.shared;

import java.util.function.Supplier;

public class AppLogger {

	private static boolean isDebug = false;

	public static void setDebug(boolean isDebug) {
		AppLogger.isDebug = isDebug;
	}
	
	public void debug(Supplier<String> msg) {
		if (isDebug) {
			System.out.println(msg.get());
		}
	}
	
	public static AppLogger getLogger() {
		return new AppLogger();
	}
}
