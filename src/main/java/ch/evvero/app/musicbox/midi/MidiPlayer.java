/*
 * Plays MIDI through the Java sound system and reads and writes MIDI files. playSequence blocks
 * the calling thread until the sequencer stops, and playTone blocks for one second, so callers run
 * them off the UI thread. Each playback opens its own synthesizer and closes it at the end.
 */
package ch.evvero.app.musicbox.midi;

import ch.evvero.app.musicbox.shared.Tone;

import java.io.File;
import java.io.IOException;

import javax.sound.midi.Instrument;
import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MidiChannel;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.Sequencer;
import javax.sound.midi.Synthesizer;

public class MidiPlayer {


    /** Play the specified MIDI sequence */
    public void playSequence(Sequence sequence, int tempoBPM) {
		try {
			Synthesizer synth = MidiSystem.getSynthesizer();
			synth.open();
						
			Sequencer sequencer = MidiSystem.getSequencer();
			sequencer.open();
		    sequencer.setSequence(sequence);
		    sequencer.setTempoInBPM(tempoBPM);
		    sequencer.setTempoFactor(1f);
		    sequencer.start();
		    
		    // Polls once per second, so the method can return up to a second after playback ends.
		    while (true) {
		        if (sequencer.isRunning())
		            Thread.sleep(1000); // Check every second
		        else
		            break; 	// Exit if completed
		    }
	        // One more second passes before closing, so the last notes are not cut off.
	        Thread.sleep(1000);
		    sequencer.close();
		    synth.close();
		} catch (Exception ex) {
		    ex.printStackTrace();
		}
    }

	public static void playTone(Tone tone) throws Exception {
		Synthesizer synth = MidiSystem.getSynthesizer();
		synth.open();
		Instrument[] instruments = synth.getDefaultSoundbank().getInstruments();
	    MidiChannel musicboxChannel = synth.getChannels()[0];
	    // Uses the program of instrument index 10 in the default soundbank, so that soundbank must
	    // hold at least eleven instruments.
	    musicboxChannel.programChange(instruments[10].getPatch().getProgram()); //Musicbox
	    // Velocity 70 matches the velocity createSequence uses for exported notes.
	    musicboxChannel.noteOn(tone.getMidiToneNumber(), 70);
	    Thread.sleep(1000); // Ton für eine Sekunde spielen
	    musicboxChannel.noteOff(tone.getMidiToneNumber(), 70);
		synth.close();
	}

    /** Write the specified sequence to a midi file */
    public void writeFile(File file, Sequence sequence) throws IOException {
    	// The 1 selects a type 1 MIDI file.
    	MidiSystem.write(sequence, 1, file);
    }

    public Sequence readFile(File file) throws InvalidMidiDataException, IOException {
    	return MidiSystem.getSequence(file);
    }

	public static void main(String[] args) throws InvalidMidiDataException, IOException {
		int ticksPerQuarter = 4;
		int bpm = 120;
		Sequence sequence = MidiSequence.createTestSequence(ticksPerQuarter, bpm);
		new MidiPlayer().playSequence(sequence, bpm);
		// Written to the working directory after playback has finished.
		MidiSystem.write(sequence, 1, new File("ref.midi")); //zum Vergleich
	}

}
