// Stand-in for the host's schema version registry, written from the plugin's calls. It keeps one
// row per component and namespace (MRC name) in the table SCHEMA_VERSION_REGISTRY.
package oracle.ias.version;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;

public class SchemaVersion {

  private static final String TABLE = "SCHEMA_VERSION_REGISTRY";

  /** Selects the component's row in the current namespace. */
  private static final String ROW = " WHERE MRC_NAME = ? AND COMP_ID = ?";

  private final Connection connection;
  private String mrcNamespace;

  public SchemaVersion(final Connection connection) {
    this.connection = connection;
  }

  public boolean registryTableExists() throws SQLException {
    try (ResultSet tables = connection.getMetaData().getTables(connection.getCatalog(), null, TABLE, null)) {
      return tables.next();
    }
  }

  public void createRegistryTable() throws SQLException {
    try (Statement statement = connection.createStatement()) {
      statement.execute("CREATE TABLE " + TABLE + " (COMP_NAME VARCHAR(100), PRODUCT_NAME VARCHAR(100),"
          + " MRC_NAME VARCHAR(100) NOT NULL, COMP_ID VARCHAR(100) NOT NULL, PREFIX_NAME VARCHAR(100),"
          + " OWNER VARCHAR(128), VERSION VARCHAR(30), STATUS VARCHAR(20), PRIMARY KEY (MRC_NAME, COMP_ID))");
    }
  }

  /** @return the namespace of the row that the schema owns, or null when there is none */
  public String getMRCNamespaceForSchema(final String schema) throws SQLException {
    return query("SELECT MRC_NAME FROM " + TABLE + " WHERE OWNER = ?", schema);
  }

  public void setMRCNamespace(final String mrcNamespace) {
    this.mrcNamespace = mrcNamespace;
  }

  public boolean hasRegistryEntry(final String compId) throws SQLException {
    return rowValue("COMP_ID", compId) != null;
  }

  public void createRegistryEntry(final String compName, final String productName, final String mrcName,
      final String compId, final String prefixName, final String owner, final String version,
      final String status) throws SQLException {
    update("INSERT INTO " + TABLE + " (COMP_NAME, PRODUCT_NAME, MRC_NAME, COMP_ID, PREFIX_NAME, OWNER, VERSION,"
        + " STATUS) VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
        compName, productName, mrcName, compId, prefixName, owner, version, status);
  }

  public String getVersionFromRegistry(final String compId) throws SQLException {
    return rowValue("VERSION", compId);
  }

  public String getStatusFromRegistry(final String compId) throws SQLException {
    return rowValue("STATUS", compId);
  }

  public void setComponentUpgrading(final String compId, final String schema) throws SQLException {
    updateRow(compId, "STATUS = ?, OWNER = ?", "UPGRADING", schema);
  }

  public void setComponentUpgraded(final String compId, final String version) throws SQLException {
    updateRow(compId, "STATUS = ?, VERSION = ?", "UPGRADED", version);
  }

  public void setComponentValid(final String compId) throws SQLException {
    updateRow(compId, "STATUS = ?", "VALID");
  }

  public void setComponentInvalid(final String compId) throws SQLException {
    updateRow(compId, "STATUS = ?", "INVALID");
  }

  private String rowValue(final String column, final String compId) throws SQLException {
    return query("SELECT " + column + " FROM " + TABLE + ROW, mrcNamespace, compId);
  }

  /** Sets the assignments' values, in order, on the component's row in the current namespace. */
  private void updateRow(final String compId, final String assignments, final String... values)
      throws SQLException {
    String[] all = Arrays.copyOf(values, values.length + 2);
    all[values.length] = mrcNamespace;
    all[values.length + 1] = compId;
    update("UPDATE " + TABLE + " SET " + assignments + ROW, all);
  }

  /** @return the first column of the first row, or null when there is no row */
  private String query(final String sql, final String... values) throws SQLException {
    try (PreparedStatement statement = prepare(sql, values); ResultSet rows = statement.executeQuery()) {
      return rows.next() ? rows.getString(1) : null;
    }
  }

  private void update(final String sql, final String... values) throws SQLException {
    try (PreparedStatement statement = prepare(sql, values)) {
      statement.executeUpdate();
    }
  }

  private PreparedStatement prepare(final String sql, final String... values) throws SQLException {
    PreparedStatement statement = connection.prepareStatement(sql);
    for (int i = 0; i < values.length; i++) {
      statement.setString(i + 1, values[i]);
    }
    return statement;
  }
}
