/*
 * Converts between note lists measured in ticksPQ ticks per quarter and javax.sound.midi
 * sequences. createSequence writes a single track at a fixed resolution of 24 ticks per quarter
 * and scales every tick value through midiTicks. createNotes reads back a sequence at any
 * resolution, rounds each note start onto the ticksPQ grid and gives every note one quarter of
 * length. createTestSequence builds a fixed demo tune without needing an instance.
 */
package ch.evvero.app.musicbox.midi;

import ch.evvero.app.musicbox.shared.AppLogger;
import ch.evvero.app.musicbox.shared.Note;
import ch.evvero.app.musicbox.shared.Tone;
import ch.evvero.app.musicbox.shared.ToneName;
import ch.evvero.app.musicbox.shared.ToneOctave;

import java.util.ArrayList;
import java.util.List;

import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.SysexMessage;
import javax.sound.midi.Track;

public class MidiSequence {
	/**
	 * Ticks per quarter in exported sequences, whatever grid the notes use.
	 */
	private static final int EXPORT_RESOLUTION = 24;
	private static final int CHANNEL_0 = 0;
	
	/**
	 * Grid of the editor's notes in ticks per quarter; midiTicks and createNotes divide by or
	 * scale with it, so it must be nonzero.
	 */
	private int ticksPQ;
	
	private static AppLogger logger = AppLogger.getLogger();

	public MidiSequence(int ticksPQ) {
		this.ticksPQ = ticksPQ;
	}
	
    /** Get an empty Sequence */
    public Sequence getEmptySequence() throws InvalidMidiDataException {
		// Unlike exported sequences, this one uses the editor grid as its resolution.
		return new Sequence(Sequence.PPQ, ticksPQ);
    }

	/**
	 * Builds an export sequence from the notes; each note lasts until the next one starts.
	 */
	public Sequence createSequence(List<Note> notes, int bpm) throws InvalidMidiDataException {
		Sequence sequence = new Sequence(Sequence.PPQ, EXPORT_RESOLUTION);
		Track track = sequence.createTrack();
		track.add(MidiCreator.generalMidiSoundSetEvent());
		track.add(MidiCreator.musicboxInstrumentEvent(CHANNEL_0));
		track.add(MidiCreator.instrumentNameEvent("Musicbox"));
		track.add(MidiCreator.tempoEvent(CHANNEL_0, bpm));
		//TODO weitere Events

		// The notes of a chord, starting at the same tick, all last until the next later note.
		Note last = null;
		// Collects the notes that share one start tick; expects the notes sorted by start, as
		// Melody keeps them.
		List<Note> chord = new ArrayList<>();
		for (Note note : notes) {
			if (last != null && note.getTickPos() != last.getTickPos()) {
				long len = note.getTickPos() - last.getTickPos();
				// The caller's Note objects are changed; e.g. notes at 0, 0, 4 and 8 give both
				// notes at 0 and the note at 4 a length of 4.
				for (Note chordNote : chord) chordNote.setTickLen((int)len);
				chord.clear();
			}
			chord.add(note);
			last = note;
		}
		// Only the last chord keeps its own length; a length of 1 becomes two quarters.
		for (Note chordNote : chord) if (chordNote.getTickLen() == 1) chordNote.setTickLen(ticksPQ * 2);
		// With ticksPQ 4, a final note of length 1 becomes 8 ticks. An empty list leaves only the
		// setup events in the track.
		for (Note note : notes) {
			addNoteToSequence(track, CHANNEL_0, note.getTone(), 70,
					midiTicks(note.getTickPos()), midiTicks(note.getTickLen()));
		}

		return sequence;
	}
	
	private long midiTicks(long ticks) {
		// E.g. ticksPQ 8 and tick 12 give 12 × 24 / 8 = 36; integer division drops any remainder
		// when ticksPQ does not divide evenly.
		return ticks * EXPORT_RESOLUTION / ticksPQ;
	}
	
	
    /** Get a short test melody of eight notes */
    public static Sequence createTestSequence(int ticksPerQuarter, int bpm) throws InvalidMidiDataException {
	Sequence sequence = new Sequence(Sequence.PPQ, EXPORT_RESOLUTION);
	Track track = sequence.createTrack();
		track.add(MidiCreator.generalMidiSoundSetEvent());
		track.add(MidiCreator.musicboxInstrumentEvent(CHANNEL_0));
		track.add(MidiCreator.tempoEvent(CHANNEL_0, bpm));
		track.add(MidiCreator.instrumentNameEvent("Musicbox"));
	
		// Ticks for one quarter at the export resolution.
		long ticks = EXPORT_RESOLUTION;
		// Each note starts where the previous one ended, so the eight notes last 2 × (36 + 12 + 24
		// + 72) = 288 ticks, or 12 quarters.
		long absTick = 0;
		absTick =  addNoteToSequence(track, 0, new Tone(ToneName.G, ToneOctave.OCTAVE6), 50, absTick, (long)(1.5*ticks));
		absTick =  addNoteToSequence(track, 0, new Tone(ToneName.A, ToneOctave.OCTAVE6), 60, absTick, (long)(0.5*ticks));
		absTick =  addNoteToSequence(track, 0, new Tone(ToneName.G, ToneOctave.OCTAVE6), 70, absTick, (long)(1.0*ticks));
		absTick =  addNoteToSequence(track, 0, new Tone(ToneName.E, ToneOctave.OCTAVE6), 80, absTick, (long)(3.0*ticks));
		absTick =  addNoteToSequence(track, 0, new Tone(ToneName.G, ToneOctave.OCTAVE6), 50, absTick, (long)(1.5*ticks));
		absTick =  addNoteToSequence(track, 0, new Tone(ToneName.A, ToneOctave.OCTAVE6), 60, absTick, (long)(0.5*ticks));
		absTick =  addNoteToSequence(track, 0, new Tone(ToneName.G, ToneOctave.OCTAVE6), 70, absTick, (long)(1.0*ticks));
		absTick =  addNoteToSequence(track, 0, new Tone(ToneName.E, ToneOctave.OCTAVE6), 80, absTick, (long)(3.0*ticks));

	return sequence;
    }

    /**
     * Returns the end tick, so calls can be chained to play notes one after another.
     */
    private static long addNoteToSequence(Track track, int channel, Tone tone, int velocity, long absTickPos, long length) throws InvalidMidiDataException {
		track.add(MidiCreator.noteOnEvent(channel, tone.getMidiToneNumber(), velocity, absTickPos));
		track.add(MidiCreator.noteOffEvent(channel, tone.getMidiToneNumber(), velocity, absTickPos + length));
		return absTickPos + length;
	}

	public List<Note> createNotes(Sequence sequence) {
		List<Note> notes = new ArrayList<>();
		int res = sequence.getResolution();
		float divisionType= sequence.getDivisionType();
		
		logger.debug(() -> "Resolution " + res);
		logger.debug(() -> "DivisionType " + divisionType);
		
		// Converts file ticks to editor ticks; e.g. ticksPQ 8 and resolution 24 give 1/3.
		double tickScale = ticksPQ * 1.0 / res;
		
		// only the last track is read
		Track[] tracks = sequence.getTracks();
		if (tracks.length > 0) {
			// Earlier tracks are skipped; sequences from createSequence hold only one track.
			Track track = tracks[tracks.length - 1];
			for (int idx = 0; idx < track.size(); idx++) {
				MidiEvent evt = track.get(idx);
				MidiMessage midiMessage = evt.getMessage();
				if (midiMessage instanceof ShortMessage) {
					ShortMessage m = (ShortMessage) midiMessage;
					int cmd = m.getCommand();
					if (cmd == ShortMessage.NOTE_OFF || cmd == ShortMessage.NOTE_ON) {
						// A NOTE_ON of velocity 0 ends a note, as a NOTE_OFF does.
						if (cmd == ShortMessage.NOTE_ON && m.getData2() > 0) {
							Tone tone = new Tone(m.getData1());
							// Dividing by tickScale and then multiplying by it again gives the
							// file tick times tickScale, rounded to a whole step; e.g. tick 37 at
							// scale 1/3 gives 12.
							double tickQuant = quantisize(evt.getTick(),tickScale) * tickScale;
							logger.debug(() -> "Evt=" + evt.getTick() + " ON  Tick=" + tickQuant + " ; ShortMsg " + cmd + " : " + m.getData1() + ", " + m.getData2());
							// Every note gets one quarter of length, whatever its note-off says.
							notes.add(new Note(tone, (long)tickQuant, ticksPQ));			
						}
					//TODO Note-OFF verwenden um etwas andere Länge zu setzen als Quantisieren
					} else {
						logger.debug(() -> evt.getTick() + "; ShortMsg any " + cmd + " : " + m.getData1() + ", " + m.getData2());
					}
				} else if (midiMessage instanceof MetaMessage) {
					MetaMessage m = (MetaMessage)midiMessage;
					logger.debug(() -> evt.getTick() + "; MetaMsg  " + m.getType() + " Status: " + m.getStatus() + " : " + printData(m.getData()));
					if (m.getType() == 3) {
						logger.debug(() -> "Trackname: " + new String(m.getData()));
					} else if (m.getType() == 4) {
						logger.debug(() -> "Name: " + new String(m.getData()));
					} else if (m.getType() == 0x51) { //BPM
						final int bpm = MidiCreator.microSecToBpm(m.getData()); 
						logger.debug(() -> "BPM: " + bpm + " Data=" + printData(m.getData()));
					} else if (m.getType() == 0x58) { //Time-Signature
						logger.debug(() -> "Time-signature Data=" + printData(m.getData()));
					} else if (m.getType() == 0x2F) { //Ende
						final long len = evt.getTick(); 
						logger.debug(() -> "End: Länge " + len + " Ticks -> " + len / res + " Time =" + (len / res) * 0.5);
					}
				  
				} else if (midiMessage instanceof SysexMessage) {
					SysexMessage m = (SysexMessage)midiMessage;
					byte[] data = m.getData();
				  // getData leaves out the 0xF0 status byte that getLength counts, so the five
				  // data bytes are compared.
				  if (m.getStatus() == 0xF0 && m.getLength() == 6 &&
						  data[0] == 0x7E && data[1] == 0x7F &&
						  data[2] == 0x09 && data[3] == 0x01 &&
						  data[4] == (byte)0xF7)
					logger.debug(() -> "Activate General Midi");
				  else {
					logger.debug(() -> "Other SysexMessage type");
  				    logger.debug(() -> evt.getTick() + "; MetaMsg  Status: " + m.getStatus() + " : " + printData(m.getData()));
				  }
				} else {
					logger.debug(() -> "unknown message type");
				}
			}
		}
		return notes;
	}
	
	private double quantisize(double value, double quant) {
		// Rounds value × quant to a whole number and divides it back by quant.
		return Math.round(value * quant) / quant;
	}

	private String printData(byte[] bytes) {
		// Writes each byte as an unsigned decimal followed by a space, so the result ends with a
		// space.
		StringBuilder buf = new StringBuilder();
		for (int i = 0; i < bytes.length; i++) {
		  buf.append(Byte.toUnsignedInt(bytes[i]));
		  buf.append(" ");
		}
		return buf.toString();
	}



}
