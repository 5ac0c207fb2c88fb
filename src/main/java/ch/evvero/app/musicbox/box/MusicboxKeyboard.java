/*
 * Holds one music box keyboard built from a KeyboardDefinition: two maps linking key numbers and
 * tones both ways, plus the tones whose lines are drawn thick or thin. create picks the definition
 * by keyboard type, and the strip dimensions are read from the definition's strip part.
 */
package ch.evvero.app.musicbox.box;

import ch.evvero.app.musicbox.shared.Tone;
import ch.evvero.app.musicbox.shared.ToneName;
import ch.evvero.app.musicbox.shared.ToneOctave;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MusicboxKeyboard {

private Map<Integer, Tone> keys = new HashMap<> (); // Dimensionen der "Orgel"
private Map<Tone, Integer> tones = new HashMap<> (); // Dimensionen der "Orgel"
private List<Tone> thick = new ArrayList<> (); // Dimensionen der "Orgel"
private List<Tone> thin = new ArrayList<> (); // Dimensionen der "Orgel"
private KeyboardDataProvider.KeyboardDefinition keyboardDefinition;

public static MusicboxKeyboard create (KeyboardType keyboardType) {
  KeyboardDataProvider.KeyboardDefinition keyboardDefinition = null;
  switch (keyboardType) {
  case SPECIAL:
  keyboardDefinition = new KeyboardDataProvider().createSpecial ();
  break;
  case KEYS_30:
    keyboardDefinition = new KeyboardDataProvider().createKey30 ();
    break;
  case KEYS_20:
    keyboardDefinition = new KeyboardDataProvider().createKey20 ();
    break;
  // Any type without its own case gets the 15-key layout.
  default:
    keyboardDefinition = new KeyboardDataProvider().createKey15 ();
    break;
  }
  return new MusicboxKeyboard (keyboardDefinition);
}

public MusicboxKeyboard (KeyboardDataProvider.KeyboardDefinition keyboardDefinition) {
  this.keyboardDefinition = keyboardDefinition;
  for (KeyboardDataProvider.ToneDefinition tone : keyboardDefinition.keys) {
    // Names and octaves are turned into enum constants with valueOf, which throws
    // IllegalArgumentException for an unknown name.
    addTone (tone.keyNumber, new Tone (ToneName.valueOf (tone.name),
        ToneOctave.valueOf (tone.octave)), tone.line);
  }
}
public void readKeyboardData (InputStream in) throws IOException {
  
}
private void addTone (int key, Tone tone, int lineWidth) {
  // A repeated key number or tone overwrites the earlier map entry, so the two maps can then
  // disagree.
  keys.put (key, tone);
  tones.put (tone, key);
  // Line value 2 marks a thick line and 1 a thin line; any other value draws only the dashed line.
  if (lineWidth == 2) {
    thick.add (tone);
  }
  if (lineWidth == 1) {
    thin.add (tone);
  }
}

// Anzahl Tasten
public int size () {
  return keys.size ();
}

public List<Tone> getThickLines () {
  return thick;
}

public List<Tone> getThinLines () {
  return thin;
}

// ergibt Tastennummer zum Ton
public int getKeyPos (Tone tone) {
  Integer key = tones.get (tone);
  if (key == null) {
    throw new IllegalArgumentException ("Midi-Tonenumber " + tone.getMidiToneNumber () + " (" + tone.getToneName ()
        + ") not supported by this musicbox!");
  }
  // Any tone not in the map throws IllegalArgumentException instead of returning a position.
  return key;
}

// ergibt Ton zur Taste
public Tone getTone (int key) {
  return keys.get (key);
}

// ergibt die TonListe des Boxtons 
public List<Tone> getTones () {
  // A new list each call, in HashMap order, so the tone order is not defined.
  return new ArrayList<> (tones.keySet ());
}

public int getSheetHeight () {
  return keyboardDefinition.strip.stripWidth;
}

public int getBorderTopWidth () {
  return keyboardDefinition.strip.borderTop;
}

public int getBorderBottomWidth () {
  return keyboardDefinition.strip.borderBottom;
}

public double getTickWidth () {
  return keyboardDefinition.strip.minimalTickLen;
}

public double getKeyboardHeight () {
  // The usable height is the strip width minus both borders, e.g. 70 - 5 - 5 = 60.
  return keyboardDefinition.strip.stripWidth - getBorderBottomWidth ()
      - getBorderTopWidth ();
}
public String getName () {
  return keyboardDefinition.name;
}
public double getNoteDiameter () {
  return keyboardDefinition.strip.noteDiameter;
}
}
