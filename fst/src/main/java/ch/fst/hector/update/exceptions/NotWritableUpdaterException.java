/*
 * Checked UpdaterException subclass for a location that cannot be written; it holds no fields
 * beyond those inherited and forwards every argument to the parent.
 */
package ch.fst.hector.update.exceptions;

public class NotWritableUpdaterException extends UpdaterException {

  private static final long serialVersionUID = 1L;

  public NotWritableUpdaterException() {
    super();
  }

  public NotWritableUpdaterException(String message) {
    super(message);
  }

  public NotWritableUpdaterException(Throwable cause) {
    super(cause);
  }

  public NotWritableUpdaterException(String message, Throwable cause) {
    super(message, cause);
  }

}
