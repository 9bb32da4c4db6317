/*
 * Checked UpdaterException subclass for an MD5 mismatch; it adds no state and only forwards
 * message and cause to the parent constructors.
 */
package ch.fst.hector.update.exceptions;

public class MD5NoMatchUpdaterException extends UpdaterException {

  private static final long serialVersionUID = 1L;

  public MD5NoMatchUpdaterException() {
    super();
  }

  public MD5NoMatchUpdaterException(String message) {
    super(message);
  }

  public MD5NoMatchUpdaterException(Throwable cause) {
    super(cause);
  }

  public MD5NoMatchUpdaterException(String message, Throwable cause) {
    super(message, cause);
  }

}
