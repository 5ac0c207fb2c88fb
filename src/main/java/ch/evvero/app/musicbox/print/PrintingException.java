/*
 * A checked exception whose message says why printing could not start or finish.
 */
package ch.evvero.app.musicbox.print;

public class PrintingException extends Exception {

	private static final long serialVersionUID = 1L;

	public PrintingException(String msg) {
		super(msg);
	}
}
