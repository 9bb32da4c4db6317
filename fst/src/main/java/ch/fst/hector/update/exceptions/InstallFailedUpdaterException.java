/*
 * Checked UpdaterException subclass for a failed install; each constructor passes its arguments
 * unchanged to the parent, so callers catching UpdaterException also receive it.
 */
package ch.fst.hector.update.exceptions;

public class InstallFailedUpdaterException extends UpdaterException {

  private static final long serialVersionUID = 1L;

  public InstallFailedUpdaterException() {
    super();
  }

  public InstallFailedUpdaterException(String message) {
    super(message);
  }

  public InstallFailedUpdaterException(Throwable cause) {
    super(cause);
  }

  public InstallFailedUpdaterException(String message, Throwable cause) {
    super(message, cause);
  }

}
