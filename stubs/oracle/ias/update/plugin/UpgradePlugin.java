// Stand-in for the host's plugin base class, written from the plugin's calls. It reads the plan
// step's settings, opens the component's JDBC connection and runs its DDL scripts.
package oracle.ias.update.plugin;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ResourceBundle;

import oracle.core.ojdl.logging.ODLLevel;
import oracle.core.ojdl.logging.ODLLogger;
import oracle.ias.update.exception.UpgradeException;
import oracle.ias.update.plan.PlanStep;
import oracle.ias.version.SchemaVersion;

public abstract class UpgradePlugin {

  public enum PluginStatus { SUCCESS, FAILURE, ALREADY_UPGRADED }

  private final PlanStep planStep;
  private final ODLLogger logger;
  private Connection connection;

  protected UpgradePlugin(final PlanStep planStep) {
    this.planStep = planStep;
    String name = getClass().getName();
    this.logger = new ODLLogger(name, ResourceBundle.getBundle(name + "ResourceBundle"));
  }

  public abstract PluginStatus examine();

  public abstract PluginStatus upgrade();

  protected abstract SchemaVersion createSchemaVersionObject() throws Exception;

  public ODLLogger getLogger() {
    return logger;
  }

  protected String getNewVersion(final String tag) throws UpgradeException {
    String version = planStep.getSetting(tag + ".version");
    if (version == null) {
      throw new UpgradeException("The plan step has no target version for " + tag);
    }
    return version;
  }

  protected String getComponentName() {
    return planStep.getSetting("component.name");
  }

  protected String getComponentOracleHome() {
    return planStep.getSetting("component.home");
  }

  protected String getSchemaName(final String tag) {
    return planStep.getSetting(tag + ".schema");
  }

  protected String getDatabaseType(final String tag) {
    return planStep.getSetting(tag + ".db.type");
  }

  protected Connection getDBAConnection(final String tag) throws SQLException {
    if (connection == null) {
      connection = DriverManager.getConnection(planStep.getSetting(tag + ".db.url"),
          planStep.getSetting(tag + ".db.user"), planStep.getSetting(tag + ".db.password"));
    }
    return connection;
  }

  protected void setProgressPercent(final int percent) {
    System.out.println("Progress: " + percent + "%");
  }

  /**
   * Runs the script's statements, each ended by ';', skipping blank lines and '--' comments.
   *
   * @return false at the first statement that fails
   * @throws UpgradeException if the script can't be read or no connection can be opened
   */
  protected boolean executeJDBCEngineScript(final String tag, final String scriptPath)
      throws UpgradeException {
    String script;
    try {
      script = Files.readString(Path.of(scriptPath));
    } catch (IOException e) {
      throw new UpgradeException("Cannot read script " + scriptPath, e);
    }
    StringBuilder statement = new StringBuilder();
    try (Statement jdbc = getDBAConnection(tag).createStatement()) {
      for (String line : script.split("\\R")) {
        String trimmed = line.trim();
        if (trimmed.isEmpty() || trimmed.startsWith("--")) {
          continue;
        }
        statement.append(trimmed).append('\n');
        if (trimmed.endsWith(";")) {
          String sql = statement.substring(0, statement.lastIndexOf(";"));
          statement.setLength(0);
          try {
            jdbc.execute(sql);
          } catch (SQLException e) {
            logger.log(ODLLevel.ERROR, "Statement failed in " + scriptPath + ": " + sql, e);
            return false;
          }
        }
      }
    } catch (SQLException e) {
      throw new UpgradeException("Cannot run script " + scriptPath, e);
    }
    return true;
  }
}
