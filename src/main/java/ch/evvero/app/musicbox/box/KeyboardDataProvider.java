/*
 * Supplies keyboard layouts as plain data: three built-in definitions with fixed tone lists and
 * strip sizes, and a special one read as JSON from special.keys in the user directory. When that
 * file is missing, a pretty-printed copy of the 30-key layout is written there and returned. JSON,
 * file and parse errors surface as AppException carrying the original message. Gson maps JSON
 * fields by field name, so renaming a field here changes the file format.
 */
package ch.evvero.app.musicbox.box;

import ch.evvero.app.musicbox.AppException;
import ch.evvero.app.musicbox.AppPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class KeyboardDataProvider {

	/**
	 * Top-level JSON object of special.keys: the display name, the key list in key order, and the
	 * strip measurements.
	 */
	class KeyboardDefinition {
		String name;
		ToneDefinition[] keys;
		StripDefinition strip;

		public KeyboardDefinition(String name, ToneDefinition[] keys, StripDefinition strip) {
			this.name = name;
			this.keys = keys;
			this.strip = strip;
		}
	}
	
	/**
	 * Strip measurements per layout: width, top and bottom borders, minimal tick length and note
	 * diameter, all whole numbers as stored in JSON.
	 */
	class StripDefinition {
		int stripWidth;
		int borderTop;
		int borderBottom;
		int minimalTickLen;
		int noteDiameter;

		public StripDefinition(int numKeys, int stripWidth, int borderTop, int borderBottom, int minimalTickLen, int noteDiameter) {
			this.stripWidth = stripWidth;
			this.borderTop = borderTop;
			this.borderBottom = borderBottom;
			this.minimalTickLen = minimalTickLen;
			this.noteDiameter = noteDiameter;
		}
	}
	
	/**
	 * One key: its 1-based number, the tone name as written (H, FIS, ...), its octave, and a line
	 * value that the built-in layouts set to 0, 1 or 2.
	 */
	class ToneDefinition {
		int keyNumber;
		String name;
		int octave;
		int line;

		public ToneDefinition(int keyNumber, String name, int octave, int line) {
			this.keyNumber = keyNumber;
			this.name = name;
			this.octave = octave;
			this.line = line;
		}
		
		/**
		 * Comma-separated fields in declaration order, e.g. 1,C,5,1.
		 */
		@Override
		public String toString() {
			return keyNumber + "," + name + "," + octave + "," + line;
		}
	}

	/**
	 * Includes SPECIAL, whose layout comes from createSpecial rather than from a method with fixed
	 * data.
	 */
	public static KeyboardType[] getKeyboardTypes() {
		return KeyboardType.values();
	}

	/**
	 * Fifteen natural tones from C5 to C7, numbered 1 to 15 so that each key number is its array
	 * index plus one.
	 */
	public KeyboardDefinition createKey15() {
		ToneDefinition keys[] = new ToneDefinition[15];
		keys[0] = new ToneDefinition(1, "C", 5, 1);
		keys[1] = new ToneDefinition(2, "D", 5, 0);
		keys[2] = new ToneDefinition(3, "E", 5, 2);
		keys[3] = new ToneDefinition(4, "F", 5, 0);
		keys[4] = new ToneDefinition(5, "G", 5, 2);
		keys[5] = new ToneDefinition(6, "A", 5, 0);
		keys[6] = new ToneDefinition(7, "H", 5, 2);
		keys[7] = new ToneDefinition(8, "C", 6, 0);
		keys[8] = new ToneDefinition(9, "D", 6, 2);
		keys[9] = new ToneDefinition(10, "E", 6, 0);
		keys[10] = new ToneDefinition(11, "F", 6, 2);
		keys[11] = new ToneDefinition(12, "G", 6, 0);
		keys[12] = new ToneDefinition(13, "A", 6, 1);
		keys[13] = new ToneDefinition(14, "H", 6, 0);
		keys[14] = new ToneDefinition(15, "C", 7, 1);
		StripDefinition strip = new StripDefinition(15, 410, 55, 55, 20, 20);
		return new KeyboardDefinition(KeyboardType.KEYS_15.getKeyboardName(), keys, strip);
	}

	/**
	 * Twenty natural tones from C4 to A6, on a 700-wide strip with 65-unit borders.
	 */
	public KeyboardDefinition createKey20() {
		ToneDefinition keys[] = new ToneDefinition[20];
		keys[0] = new ToneDefinition(1, "C", 4, 0);
		keys[1] = new ToneDefinition(2, "D", 4, 2);
		keys[2] = new ToneDefinition(3, "E", 4, 0);
		keys[3] = new ToneDefinition(4, "F", 4, 2);
		keys[4] = new ToneDefinition(5, "G", 4, 0);
		keys[5] = new ToneDefinition(6, "A", 4, 2);
		keys[6] = new ToneDefinition(7, "H", 4, 0);
		keys[7] = new ToneDefinition(8, "C", 5, 1);
		keys[8] = new ToneDefinition(9, "D", 5, 0);
		keys[9] = new ToneDefinition(10, "E", 5, 2);
		keys[10] = new ToneDefinition(11, "F", 5, 0);
		keys[11] = new ToneDefinition(12, "G", 5, 2);
		keys[12] = new ToneDefinition(13, "A", 5, 0);
		keys[13] = new ToneDefinition(14, "H", 5, 2);
		keys[14] = new ToneDefinition(15, "C", 6, 0);
		keys[15] = new ToneDefinition(16, "D", 6, 2);
		keys[16] = new ToneDefinition(17, "E", 6, 0);
		keys[17] = new ToneDefinition(18, "F", 6, 2);
		keys[18] = new ToneDefinition(19, "G", 6, 0);
		keys[19] = new ToneDefinition(20, "A", 6, 1);
		StripDefinition strip = new StripDefinition(20, 700, 65, 65, 20, 20);
		return new KeyboardDefinition(KeyboardType.KEYS_20.getKeyboardName(), keys, strip);
	}

	/**
	 * Thirty keys from C4 to E7: octave 4 skips E and F, the range F5 to C7 is fully chromatic
	 * with sharp names such as FIS, and D7 and E7 close it; all line values are 0.
	 */
	public KeyboardDefinition createKey30() {
		ToneDefinition keys[] = new ToneDefinition[30];
		keys[0] = new ToneDefinition(1, "C", 4, 0);
		keys[1] = new ToneDefinition(2, "D", 4, 0);
		keys[2] = new ToneDefinition(3, "G", 4, 0);
		keys[3] = new ToneDefinition(4, "A", 4, 0);
		keys[4] = new ToneDefinition(5, "H", 4, 0);
		keys[5] = new ToneDefinition(6, "C", 5, 0);
		keys[6] = new ToneDefinition(7, "D", 5, 0);
		keys[7] = new ToneDefinition(8, "E", 5, 0);
		keys[8] = new ToneDefinition(9, "F", 5, 0);
		keys[9] = new ToneDefinition(10, "FIS", 5, 0);
		keys[10] = new ToneDefinition(11, "G", 5, 0);
		keys[11] = new ToneDefinition(12, "GIS", 5, 0);
		keys[12] = new ToneDefinition(13, "A", 5, 0);
		keys[13] = new ToneDefinition(14, "AIS", 5, 0);
		keys[14] = new ToneDefinition(15, "H", 5, 0);
		keys[15] = new ToneDefinition(16, "C", 6, 0);
		keys[16] = new ToneDefinition(17, "CIS", 6, 0);
		keys[17] = new ToneDefinition(18, "D", 6, 0);
		keys[18] = new ToneDefinition(19, "DIS", 6, 0);
		keys[19] = new ToneDefinition(20, "E", 6, 0);
		keys[20] = new ToneDefinition(21, "F", 6, 0);
		keys[21] = new ToneDefinition(22, "FIS", 6, 0);
		keys[22] = new ToneDefinition(23, "G", 6, 0);
		keys[23] = new ToneDefinition(24, "GIS", 6, 0);
		keys[24] = new ToneDefinition(25, "A", 6, 0);
		keys[25] = new ToneDefinition(26, "AIS", 6, 0);
		keys[26] = new ToneDefinition(27, "H", 6, 0);
		keys[27] = new ToneDefinition(28, "C", 7, 0);
		keys[28] = new ToneDefinition(29, "D", 7, 0);
		keys[29] = new ToneDefinition(30, "E", 7, 0);
		StripDefinition strip = new StripDefinition(30, 700, 60, 60, 20, 20);
		return new KeyboardDefinition(KeyboardType.KEYS_30.getKeyboardName(), keys, strip);
	}

	/**
	 * Reads special.keys on each call with no caching. The catch order matters:
	 * FileNotFoundException is an IOException and must be caught first so that it triggers
	 * generation instead of an error.
	 */
	public KeyboardDefinition createSpecial() {
		Gson gson = new Gson();
		File file = new File(AppPreferences.getUserDir(), "special.keys");
		try (FileReader reader = new FileReader(file)) {
			return gson.fromJson(reader, KeyboardDefinition.class);
		} catch (JsonSyntaxException | JsonIOException e) {
			throw new AppException(e.getMessage());
		} catch (FileNotFoundException e) {
			// With no file present, the generated default is written and returned instead of
			// failing.
			return createSpecial(file);
		} catch (IOException e) {
			throw new AppException(e.getMessage());
		}
	}

	/**
	 * Builds the 30-key definition, renames it, writes it as indented JSON over the given file and
	 * returns the same object, so later calls read back an equal definition until the file is
	 * edited.
	 */
	private KeyboardDefinition createSpecial(File file) {
		Gson gson = new GsonBuilder().setPrettyPrinting().create();
		try (FileWriter fw = new FileWriter(file)) {
			KeyboardDefinition def = createKey30();
			def.name = "Generated Special Keyboard";
			gson.toJson(def, fw);
			// The writer is closed on success and on a write failure alike.
			return def;
		} catch (IOException e) {
			throw new AppException(e.getMessage());
		}
	}
	
}
