/*
 * Declares a type with no fields or methods.
 */
package ch.evvero.app.musicbox.shared;

public class NoteLength {

}
