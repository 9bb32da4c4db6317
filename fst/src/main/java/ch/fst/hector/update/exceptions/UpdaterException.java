/*
 * Root checked exception of the updater; update and componentsUpdateStep declare it, and each
 * constructor forwards to the matching Exception constructor.
 */
package ch.fst.hector.update.exceptions;

public class UpdaterException extends Exception {

  private static final long serialVersionUID = 1L;

  public UpdaterException() {
    super();
  }

  public UpdaterException(String message) {
    super(message);
  }

  public UpdaterException(Throwable cause) {
    super(cause);
  }

  public UpdaterException(String message, Throwable cause) {
    super(message, cause);
  }

}
