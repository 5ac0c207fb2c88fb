/*
 * Static factories for javax.sound.midi events: note on and off, program change, control change, a
 * General MIDI system-exclusive message, and meta events for tempo, time signature, text, track
 * name and instrument name. Every event except note on and off is placed at tick 0. Tempo is
 * stored as microseconds per quarter in three bytes, and microSecToBpm turns such bytes back into
 * beats per minute.
 */
package ch.evvero.app.musicbox.midi;

import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.SysexMessage;

public class MidiCreator {
	private static final long TICK_0 = 0;
	
	public static MidiEvent noteOnEvent(int channel, int note, int velocity, long absTickPos) throws InvalidMidiDataException {
		return makeEvent(ShortMessage.NOTE_ON, channel, note, velocity, absTickPos);
	}
	
	public static MidiEvent noteOffEvent(int channel, int note, int velocity, long absTickPos) throws InvalidMidiDataException {
		return makeEvent(ShortMessage.NOTE_OFF, channel, note, velocity, absTickPos);
	}

	public static MidiEvent musicboxInstrumentEvent(int channel) throws InvalidMidiDataException {
		return instrumentEvent(channel, 10, 1); // 10==Musicbox
	}

	/**
	 * The program change is placed at tick 0, so it takes effect before any note.
	 */
	public static MidiEvent instrumentEvent(int channel, int instrument, int bank) throws InvalidMidiDataException {
		return makeEvent(ShortMessage.PROGRAM_CHANGE, channel, instrument, bank, TICK_0);
	}

	public static MidiEvent tempoEvent(int channel, int bpm) throws InvalidMidiDataException {
		byte data[] = bpmToMicroSec(bpm); 
		// Meta type 0x51 is the standard MIDI set-tempo event, whose data is three bytes of
		// microseconds per quarter.
		return createMetaMessageMidiEvent(0x51, data, data.length, TICK_0);
	}

	public static byte[] bpmToMicroSec(int bpm) {
		// E.g. 120 bpm gives 500000 µs, packed as 0x07 0xA1 0x20; a bpm of 0 throws
		// ArithmeticException.
		int micros = 60_000_000  / bpm;
		return intToByteArray(micros);
	}
	
	/**
	 * Keeps only the low 24 bits, most significant first; that holds the whole value for any bpm
	 * of 4 or more.
	 */
	private final static byte[] intToByteArray(int data) {
	  return new byte[] {
	    (byte)(data >>> 16), 
	    (byte)(data >>> 8),
	    (byte)data};
	}

	
	public static int microSecToBpm(byte[] us) {
		// Reads the three bytes big-endian and casts down, so any fraction is truncated; e.g. 0x07
		// 0xA1 0x20 gives 500000 µs, 0.5 s and 120 bpm.
		double mus = Byte.toUnsignedLong(us[0])*256L*256L + Byte.toUnsignedLong(us[1])*256L + Byte.toUnsignedLong(us[2]);
		double s = (mus / 1_000_000);
		double bpm = 60.0 / s;
		return (int) bpm;
	}
	
	public static MidiEvent timeSignatureEvent(int nom, int denom, int ppc, int sub) throws InvalidMidiDataException {
		byte data[] = new byte[4];
		// Each value is cast to byte, so only its low eight bits reach the message.
		data[0] = (byte)nom;
		data[1] = (byte)denom;
		data[2] = (byte)ppc;
		data[3] = (byte)sub;
		return createMetaMessageMidiEvent(0x58, data, data.length, TICK_0);
	}
	
	public static MidiEvent textEvent(String text) throws InvalidMidiDataException {
		// getBytes uses the platform default charset, so the bytes written depend on where this
		// runs.
		byte[] data = text.getBytes();
		return createMetaMessageMidiEvent(0x01, data, data.length, TICK_0);
	}

	public static MidiEvent trackNameEvent(String name) throws InvalidMidiDataException {
		byte[] data = name.getBytes();
		return createMetaMessageMidiEvent(0x03, data, data.length, TICK_0);
	}
	
	public static MidiEvent instrumentNameEvent(String name) throws InvalidMidiDataException {
		byte[] data = name.getBytes();
		return createMetaMessageMidiEvent(0x04, data, data.length, TICK_0);
	}

	private static MidiEvent createMetaMessageMidiEvent(int type, byte[] data, int length, long absTickPos) throws InvalidMidiDataException {
		MetaMessage msg = new MetaMessage();
		// MetaMessage.setMessage rejects a type of 128 or more with InvalidMidiDataException.
		msg.setMessage(type, data, length);
		return new MidiEvent(msg, absTickPos);
	}
	
	private static MidiEvent makeEvent(int command, int channel, int note, int velocity, long absTickPos) throws InvalidMidiDataException {
		ShortMessage msg = new ShortMessage();
		// ShortMessage.setMessage throws InvalidMidiDataException if the channel is outside 0 to
		// 15 or a data byte is outside 0 to 127.
		msg.setMessage(command, channel, note, velocity);
		return new MidiEvent(msg, absTickPos);
	}

	/**
	 * Control change 127 (poly mode on) at tick 0.
	 */
	public static MidiEvent polyphonOnEvent() throws InvalidMidiDataException {
	    ShortMessage msg = new ShortMessage();
	    // The three-argument setMessage has no channel parameter, so the status byte carries
	    // channel 0.
	    msg.setMessage(ShortMessage.CONTROL_CHANGE,
			      0x7F,
			      0);
	    return new MidiEvent(msg, TICK_0);
	}

	/**
	 * Aktiviert General Midi
	 */
	public static MidiEvent generalMidiSoundSetEvent() throws InvalidMidiDataException {
		byte[] data = new byte[] { (byte) 0xF0, // SysexMessage.SYSTEM_EXCLUSIVE
				(byte) 0x7E, (byte) 0x7F, (byte) 0x09, (byte) 0x01,
				(byte) 0xF7,	};
				SysexMessage msg = new SysexMessage();
				// The array includes the 0xF0 status byte, and the length 6 counts it; createNotes
				// recognises this message by the five bytes that follow it.
				msg.setMessage(data, 6);
				return new MidiEvent(msg, TICK_0);
	}

}
