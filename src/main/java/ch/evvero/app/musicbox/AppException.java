/*
 * Unchecked application error that carries only a message, with no cause.
 */
package ch.evvero.app.musicbox;

public class AppException extends RuntimeException {
  private static final long serialVersionUID = 1L;
	
  public AppException(String message) {
    super(message);
  }
}
