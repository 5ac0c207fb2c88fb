/*
 * Names the selectable keyboard layouts; the three fixed ones lend their display names to the
 * built-in KeyboardDefinitions.
 */
package ch.evvero.app.musicbox.box;

public enum KeyboardType {
	KEYS_15("15 Tone Musicbox C(5)-C(7)"), KEYS_20("20 Tone Musicbox C(4)-A(6)"), KEYS_30("30 Tone Musicbox C(4)-E(7)"), SPECIAL("Special");

	private String keyboardName;

	private KeyboardType(String keyboardName) {
		this.keyboardName = keyboardName;
	}

	public String getKeyboardName() {
		return keyboardName;
	}
}
