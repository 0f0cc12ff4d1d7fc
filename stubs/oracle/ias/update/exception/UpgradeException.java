// Stand-in for the host's upgrade exception, written from the plugin's calls.
package oracle.ias.update.exception;

public class UpgradeException extends Exception {

  public UpgradeException(final String message) {
    super(message);
  }

  public UpgradeException(final String message, final Throwable cause) {
    super(message, cause);
  }
}
