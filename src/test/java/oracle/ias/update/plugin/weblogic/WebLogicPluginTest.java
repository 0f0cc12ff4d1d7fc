/*
 * Runs the plugin against a fresh in-memory H2 database for each test, built from the same
 * settings that the plan step hands it. openDatabase fills those settings and opens a connection
 * of the test's own to the same named database. Through it, each test can seed registry rows
 * beforehand and read back tables and rows after the plugin has worked through its own connection.
 * A root-logger handler collects the formatted log messages, and upgrade() captures standard
 * output to pick out the progress percentages.
 */
package oracle.ias.update.plugin.weblogic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.ias.update.plan.PlanStep;
import oracle.ias.update.plugin.UpgradePlugin.PluginStatus;
import oracle.ias.version.SchemaVersion;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class WebLogicPluginTest {

  /**
   * Counts the databases opened so far; being static, it gives each test its own name (wls1, wls2
   * and so on), so no registry row or table carries over between tests.
   */
  private static int databases;

  /**
   * PlanStep keeps this very object, so a setting changed in a test before load() reaches the
   * plugin.
   */
  private final Properties settings = new Properties();
  /**
   * Filled in publish order; usesDefaultVersionWhenHostHasNone reads index 0 as the first message
   * logged.
   */
  private final List<String> messages = new ArrayList<>();
  private Connection db;

  /** Keeps each record that reaches the console as the text printed for it. */
  private final Handler console = new Handler() {
    private final SimpleFormatter formatter = new SimpleFormatter();
    // formatMessage looks the record's key up in its resource bundle and fills in the parameters,
    // so this list holds the printed text rather than keys.
    @Override public void publish(final LogRecord record) { messages.add(formatter.formatMessage(record)); }
    @Override public void flush() { }
    @Override public void close() { }
  };

  @BeforeEach
  void openDatabase() throws SQLException {
    // DB_CLOSE_DELAY=-1 keeps the in-memory database alive after its last connection closes, so
    // the plugin's connection and this test's connection see the same tables.
    String url = "jdbc:h2:mem:wls" + (++databases) + ";DB_CLOSE_DELAY=-1";
    settings.setProperty("component.name", "WLS");
    settings.setProperty("component.home", "stubs/wlserver");
    settings.setProperty("WLS.db.type", "MySQL");
    settings.setProperty("WLS.db.url", url);
    settings.setProperty("WLS.db.user", "sa");
    settings.setProperty("WLS.db.password", "");
    settings.setProperty("WLS.schema", "DEV_WLS");
    settings.setProperty("WLS.version", "12.2.1.0.0");
    db = DriverManager.getConnection(url, "sa", "");
    // The root logger is global, so the handler must be removed again in closeDatabase; otherwise
    // handlers pile up and later tests' records land in earlier lists. The ODLLogger stub parents
    // itself to this logger, which is how plugin records arrive here.
    Logger.getLogger("").addHandler(console);
  }

  @AfterEach
  void closeDatabase() throws SQLException {
    Logger.getLogger("").removeHandler(console);
    db.close();
  }

  /**
   * Each call makes a new plugin, which opens and caches its own connection on first use.
   */
  private WebLogicPlugin load() {
    return new WebLogicPlugin(new PlanStep(settings));
  }

  private void execute(final String sql) throws SQLException {
    try (Statement statement = db.createStatement()) {
      statement.execute(sql);
    }
  }

  private String row(final String mrcName) throws SQLException {
    try (PreparedStatement statement = db.prepareStatement(
        "SELECT VERSION, STATUS FROM SCHEMA_VERSION_REGISTRY WHERE COMP_ID = 'WLS' AND MRC_NAME = ?")) {
      statement.setString(1, mrcName);
      try (ResultSet rows = statement.executeQuery()) {
        // Gives "VERSION STATUS", such as "12.2.1.0.0 VALID", or null when the namespace has no
        // WLS row.
        return rows.next() ? rows.getString(1) + " " + rows.getString(2) : null;
      }
    }
  }

  private boolean tableExists(final String table) throws SQLException {
    // JDBC matches the table name pattern as given, so callers pass upper-case names.
    try (ResultSet tables = db.getMetaData().getTables(null, null, table, null)) {
      return tables.next();
    }
  }

  /** Runs upgrade() and returns the percentages it reports. */
  private List<Integer> upgrade(final WebLogicPlugin plugin, final PluginStatus expected) {
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    System.setOut(new PrintStream(printed, true));
    try {
      assertEquals(expected, plugin.upgrade());
    } finally {
      System.setOut(out);
    }
    List<Integer> progress = new ArrayList<>();
    // A printed line "Progress: 47%" adds 47 to the list.
    Matcher matcher = Pattern.compile("Progress: (\\d+)%").matcher(printed.toString());
    while (matcher.find()) {
      progress.add(Integer.parseInt(matcher.group(1)));
    }
    return progress;
  }

  @Test
  void upgradesEmptySchemaThenReportsAlreadyUpgraded() throws SQLException {
    WebLogicPlugin plugin = load();
    assertEquals(PluginStatus.SUCCESS, plugin.examine());
    assertEquals(List.of(10, 47, 84, 100, 100), upgrade(plugin, PluginStatus.SUCCESS));
    assertTrue(tableExists("WLS_HVST") && tableExists("WLS_EVENTS"));
    assertEquals("12.2.1.0.0 VALID", row("DEVUPGRADE"));
    // A new plugin finds the row just written at the target version, and its upgrade reports only
    // 100.
    assertEquals(PluginStatus.ALREADY_UPGRADED, load().examine());
    assertEquals(List.of(100), upgrade(load(), PluginStatus.ALREADY_UPGRADED));
  }

  @Test
  void usesDefaultVersionWhenHostHasNone() throws SQLException {
    // Without the setting, getNewVersion throws, and the test expects a logged message and a
    // fallback to 12.1.2.0.0.
    settings.remove("WLS.version");
    upgrade(load(), PluginStatus.SUCCESS);
    assertEquals("Caught exception getting new version, using default version 12.1.2.0.0 for upgrade",
        messages.get(0));
    assertEquals("12.1.2.0.0 VALID", row("DEVUPGRADE"));
  }

  @Test
  void runsTheSingleDb2Script() throws SQLException {
    settings.setProperty("WLS.db.type", "DB2");
    // DB2 is expected to report one step fewer than the default run.
    assertEquals(List.of(10, 85, 100, 100), upgrade(load(), PluginStatus.SUCCESS));
    assertTrue(tableExists("WLS_HVST") && tableExists("WLS_EVENTS"));
  }

  @Test
  void marksRowInvalidWhenScriptFails() throws SQLException {
    // No script can be read under this home, so the upgrade should fail and leave the row INVALID.
    settings.setProperty("component.home", "missing/wlserver");
    upgrade(load(), PluginStatus.FAILURE);
    assertEquals("12.2.1.0.0 INVALID", row("DEVUPGRADE"));
  }

  @Test
  void examinesTheRowInTheSchemasNamespace() throws SQLException {
    new SchemaVersion(db).createRegistryTable();
    // Values follow the column order, so the row has MRC_NAME 'DEV' and OWNER 'DEV_WLS', the
    // configured schema; the checks below expect the plugin to use this namespace.
    execute("INSERT INTO SCHEMA_VERSION_REGISTRY VALUES ('WLS', 'WLS', 'DEV', 'WLS', 'WLS', 'DEV_WLS', '12.2.1.0.0', 'VALID')");
    assertEquals(PluginStatus.ALREADY_UPGRADED, load().examine());

    execute("UPDATE SCHEMA_VERSION_REGISTRY SET VERSION = '12.1.1.0.0'");
    assertEquals(PluginStatus.SUCCESS, load().examine());

    // An INVALID row should fail both examine and upgrade, leaving the version at 12.1.1.0.0.
    execute("UPDATE SCHEMA_VERSION_REGISTRY SET STATUS = 'INVALID'");
    WebLogicPlugin plugin = load();
    assertEquals(PluginStatus.FAILURE, plugin.examine());
    upgrade(plugin, PluginStatus.FAILURE);
    assertEquals("12.1.1.0.0 INVALID", row("DEV"));
  }

  @Test
  void bundleHoldsEveryLoggedKey() throws IllegalAccessException {
    ResourceBundle bundle = ResourceBundle.getBundle(WebLogicPluginResourceBundle.class.getName());
    // Constant names without the _KEY suffix that are still checked, spelled as the constants are.
    Set<String> unsuffixed = Set.of("VERSION_LOOKUP_ERROR", "NO_REGISTRY_TABLE", "USING_UPRADE_VERSION");
    for (Field field : WebLogicPluginConstants.class.getFields()) {
      if (field.getName().endsWith("_KEY") || unsuffixed.contains(field.getName())) {
        // The constants are static, so get(null) reads them; the field name is the failure
        // message, which tells which key is missing.
        assertTrue(bundle.containsKey((String) field.get(null)), field.getName());
      }
    }
  }
}
