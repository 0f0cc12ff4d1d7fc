// Stand-in for the host's logger, written from the plugin's calls. Records carry the plugin's
// resource bundle, so the console shows each key's message with its parameters filled in.
package oracle.core.ojdl.logging;

import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

public class ODLLogger extends Logger {

  public ODLLogger(final String name, final ResourceBundle bundle) {
    super(name, null);
    setResourceBundle(bundle);
    setParent(Logger.getLogger(""));
  }

  public void log(final Level level, final String msg, final Object[] params, final Throwable thrown) {
    LogRecord record = new LogRecord(level, msg);
    record.setLoggerName(getName());
    record.setResourceBundle(getResourceBundle());
    record.setParameters(params);
    record.setThrown(thrown);
    log(record);
  }

  public void log(final Level level, final String msg, final String param, final Throwable thrown) {
    log(level, msg, new Object[] {param}, thrown);
  }
}
