/*
 * Signals a failed download: downloadFile throws it when a name resolves outside the update
 * directory, and wraps URL, I/O, digest and config-loading errors in it.
 */
package ch.fst.hector.update.exceptions;

public class DownloadFailedUpdaterException extends UpdaterException {

  private static final long serialVersionUID = 1L;

  public DownloadFailedUpdaterException() {
    super();
  }

  public DownloadFailedUpdaterException(String message) {
    super(message);
  }

  public DownloadFailedUpdaterException(Throwable cause) {
    super(cause);
  }

  public DownloadFailedUpdaterException(String message, Throwable cause) {
    super(message, cause);
  }

}
