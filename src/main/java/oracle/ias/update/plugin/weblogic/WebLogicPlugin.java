package oracle.ias.update.plugin.weblogic;

import java.io.File;
import java.sql.SQLException;

import oracle.core.ojdl.logging.ODLLevel;
import oracle.ias.update.exception.UpgradeException;
import oracle.ias.update.plan.PlanStep;
import oracle.ias.update.plugin.UpgradePlugin;
import oracle.ias.version.SchemaVersion;

/**
 * Plugin responsible for upgrading schemas related to Oracle WebLogic Server
 * Version 12c.  The following schemas are currently supported:
 * 
 * <ol>
 *   <li> WebLogic DiagnosticsFramework (WLDF) tables
 * </ol>
 */
public class WebLogicPlugin extends UpgradePlugin implements WebLogicPluginConstants {

  /**
   * Used both as the MRC name of a newly created registry entry and as the namespace fallback when
   * none is registered for the schema.
   */
  private static final String PRE_12C_MRC_NAME = "DEVUPGRADE";
  
  /**
   * Shared by upgrade() and upgradeWLDF(). It is reset to 0 per upgrade, set to 10 before the
   * scripts, then grows by 75 divided by the script count. Two scripts report 10, 47, 84, and the
   * finally block in upgrade() reports 100.
   */
  private int progress;
  private String newVersion;
  
  /**
   * Constructor for the WebLogicPlugin.
   * @param planStep the plan step for which this plugin is working
   */
  public WebLogicPlugin(final PlanStep planStep) {
    super(planStep);

    try {
      newVersion = getNewVersion(COMPONENT_NAME_TAG);
      
      getLogger().log(ODLLevel.NOTIFICATION, USING_UPRADE_VERSION, 
          new Object[]{newVersion});
    } catch (UpgradeException e) {
      // A failed lookup does not stop the plugin. The default version is then used for the
      // registry entry, the upgraded version and the already-upgraded check.
      newVersion = DEFAULT_UPGRADE_TO_VERSION;
      getLogger().log(ODLLevel.ERROR, VERSION_LOOKUP_ERROR, 
          new Object[]{newVersion}, e);
    }
  }

  @Override
  public PluginStatus examine() {

    // Any exception from creating the SchemaVersion or checking status leaves FAILURE.
    PluginStatus status = PluginStatus.FAILURE;
    final String compID = COMPONENT_NAME_TAG;

    try {
      SchemaVersion sver = createSchemaVersionObject();
      status = checkStatus(compID, sver);
    } catch (Exception e) {
      getLogger().log(ODLLevel.ERROR, EXAMINE_ERROR_KEY, e);
    }

    return status;
  }
  
  /**
   * Returns the status of the upgrade operation.
   * 
   * Performs all tasks associated with the upgrade of the
   * Weblogic DiagnosticsFramework.
   * 
   * @return <code>SUCCESS</code> WebLogic DiagnosticsFramework upgraded successfully<br>
   *         <code>ALREADY_UPGRADED</code> WebLogic DiagnosticsFramework has already been upgraded<br>
   *         <code>FAILURE</code> if an error occurs during the upgrade process
   */
  @Override
  public PluginStatus upgrade() {

    final String compID = COMPONENT_NAME_TAG;
    PluginStatus status = PluginStatus.FAILURE;
    
    SchemaVersion sver = null;
    try {

      progress = 0;

      sver = createSchemaVersionObject();
      status = checkStatus(compID, sver);
      
      /*
       * If we need to upgrade, perform the upgrade; its status is recorded
       * in the schema version registry table.
       */
      if (status == PluginStatus.SUCCESS) {
        // Only SUCCESS from checkStatus means work is needed. ALREADY_UPGRADED and FAILURE are
        // returned unchanged without touching the schema.
        progress = 10;
        setProgressPercent(progress);
        status = performUpgrade(compID, sver);
      }
    } catch (Exception e) {
      getLogger().log(ODLLevel.INCIDENT_ERROR, WLS_UPGRADE_ERROR_KEY, e);
      status = PluginStatus.FAILURE;
    } finally {
      // Progress always ends at 100, whether the upgrade succeeded, was skipped or threw.
      setProgressPercent(100);
    }

    return status;
  }
  
  /**
   * Upgrades the schema and records the status.
   * 
   * @param compID component ID
   * @param sver the schema version object
   * @throws UpgradeException if a JDBC failure occurs.
   * @throws SQLException if an error occurs.
   * @throws Exception   if a JDBC failure occurs.
   */
  private PluginStatus performUpgrade(final String compID, SchemaVersion sver)
      throws UpgradeException, SQLException, Exception {
    PluginStatus status = PluginStatus.FAILURE;
    
    /*
     * Create a schema version registry table if none exists
     */
    if (!sver.registryTableExists()) {
      // The registry table must exist before an entry can be created or a status set.
      sver.createRegistryTable();
    }
    
    /*
     * If we don't already have an entry in the registry, create one
     * 
     * Without an entry we will not be able to set the status later on.
     */
    if (!sver.hasRegistryEntry(this.COMPONENT_NAME_TAG)) {
      // The new entry starts as LOADED with the target version, a status checkStatus treats as
      // upgradable on a later run.
      sver
          .createRegistryEntry(getComponentName(), getComponentName(),
              PRE_12C_MRC_NAME, this.COMPONENT_NAME_TAG,
              this.COMPONENT_NAME_TAG, getSchemaName(this.COMPONENT_NAME_TAG),
              this.newVersion, this.LOADED_STATUS);
    }

    // Get the schema for WebLogic DiagnosticsFramework
    String yourSchema = getSchemaName(this.COMPONENT_NAME_TAG);

    // update the component status to upgrading
    getLogger().log(ODLLevel.NOTIFICATION, UPGRADING_WLS_SCHEMA_KEY);
    // Marked upgrading before any script runs, so an interrupted run does not leave the earlier
    // status in place.
    sver.setComponentUpgrading(compID, yourSchema);

    /*
     * Perform the upgrades.
     */
    try {
      // If this throws, status is still FAILURE and the finally block marks the component invalid.
      // The exception then reaches upgrade(), which logs it and returns FAILURE.
      boolean isUpgradeSuccessful = upgradeWLS();
      if (isUpgradeSuccessful) {
        sver.setComponentUpgraded(compID, this.newVersion);
        getLogger().log(ODLLevel.NOTIFICATION, WLSINFRA_UPGRADED_KEY);
        status = PluginStatus.SUCCESS;
      } else {
        getLogger().log(ODLLevel.ERROR, WLSINFRA_NOT_VALID_KEY);
        status = PluginStatus.FAILURE;
      }

     
    } finally {
      // Runs on success, on a false result and on an exception, so the registry status follows
      // every outcome.
      recordComponentStatus(sver, compID, status);
    }
   
    setProgressPercent(100);
    return status;
  }
  
  /**
   * Records the schema upgrade status for the component.
   * 
   * This routine performs no upgrade tasks or other operations.  It merely
   * updates the status appropriately.
   * 
   * @param sver  schema version information
   * @param compID  component ID
   * @param status  plugin status
   */
  private void recordComponentStatus(final SchemaVersion sver, final String compID, final PluginStatus status) {
    // Neither a null SchemaVersion nor an SQL error here changes the status the caller returns;
    // both are only logged.
    if (sver == null) {
      getLogger().log(ODLLevel.INCIDENT_ERROR, NULL_SCHEMA_VERSION_KEY);
      return;
    }

    try {
      if (status.equals(PluginStatus.SUCCESS)) {
        sver.setComponentValid(compID);
      } else {
        sver.setComponentInvalid(compID);
      }
    } catch (SQLException e) {
      getLogger().log(ODLLevel.INCIDENT_ERROR, COMPONENT_STATUS_ERROR_KEY,
          e.getSQLState(), e);
    }
  }
  
  /**
   * Upgrades the component schemas in WebLogic 12c.
   * 
   * Only WLDF has any upgrades available.
   * 
   * If the upgrade of any schema fails, we stop and return a failure status.
   *   
   * @return true if upgrade succeeds, false otherwise
   */
  private boolean upgradeWLS() throws Exception {
    
    String dbType = getDatabaseType(this.COMPONENT_NAME_TAG);

    // upgrade the WLDF schema
    return upgradeWLDF(dbType);
  }

  /**
   * Upgrades the WLDF schema.
   * 
   * @param dbType the database to be upgraded.
   */
  private boolean upgradeWLDF(final String dbType) throws UpgradeException {
	    
    boolean success = false;
    /*
     * The script base names differ between database types.
     */
    String[] scriptsBase = getBaseWLDFScriptNames(dbType);
    // Integer division: two scripts give 37 each and the single DB2 script gives 75, so progress
    // stays at or below 85 until the final 100. getBaseWLDFScriptNames never returns an empty
    // array.
    int progressIncrement = 75 / scriptsBase.length;
    
    for ( String scriptBase : scriptsBase ) {
      // Stops at the first failing script, so later scripts are not run, though the failed one
      // still advances progress. The result is that of the last script run.
      success = executeWLDFUpgradeScript(dbType, scriptBase);
      progress += progressIncrement;
      setProgressPercent(progress);
      
      if (!success) {
        break;
      }
    }
    
    return success;
  }

  /**
   * Determines whether an upgrade is required.
   * 
   * @param compID component ID of the schema to examine
   * @param sver Handle to the SchemaVersion object
   * @return SUCCESS      The upgrade can continue <br>
   *         FAILURE      The upgrade step has failed <br>
   *         ALREADY_UPGRADED      No upgrade is needed
   */
  private PluginStatus checkStatus(final String compID, SchemaVersion sver) {
    // No registry table, no entry or a null status all give SUCCESS, so the upgrade proceeds and
    // creates what is missing. VALID at the target version gives ALREADY_UPGRADED, and any other
    // VALID or LOADED entry gives SUCCESS. Any other status, or any exception, gives FAILURE.
    String statusString = null;
    String versionString = null;

    try {

      if (sver.registryTableExists()) {
        
        if (sver.hasRegistryEntry(COMPONENT_NAME_TAG)) {
          
          versionString = sver.getVersionFromRegistry(compID);
          statusString = sver.getStatusFromRegistry(compID);
          
          if (null != statusString) {
            
            if (statusString.equals(VALID_STATUS) || statusString.equals(this.LOADED_STATUS) ) {
              if (checkIfAlreadyUpgraded(versionString, statusString)) {
                return PluginStatus.ALREADY_UPGRADED;
              }
            } else {
              // schema is in invalid state
              getLogger().log(ODLLevel.NOTIFICATION, INVALID_STATUS_KEY);
              return PluginStatus.FAILURE;
            }
          }
        }
      } else {
        getLogger().log(ODLLevel.NOTIFICATION,  NO_REGISTRY_TABLE);
      }
    } catch (Exception e) {
      getLogger().log(ODLLevel.ERROR, WLS_UPGRADE_ERROR_KEY, e);
      return PluginStatus.FAILURE;
    }

    return PluginStatus.SUCCESS;
  }

  /**
   * Checks whether the component has already been upgraded.
   * 
   * @param currentVersion current version of the component
   * @param currentStatus current status of the component
   */
  private boolean checkIfAlreadyUpgraded(final String currentVersion, final String currentStatus) {
    
    boolean alreadyUpgraded = false;
    // A null version from the registry throws here, and checkStatus turns that into FAILURE. Only
    // VALID counts, so LOADED at the target version is still upgraded.
    if (currentVersion.equals(this.newVersion) && currentStatus.equals(VALID_STATUS)) {
      getLogger().log(ODLLevel.NOTIFICATION, WLSINFRA_ALREADY_UPGRADED_KEY, this.newVersion);
      alreadyUpgraded = true;
    }
    
    return alreadyUpgraded;
  }
  
  /**
   * Gets an initialized SchemaVersion object.
   * 
   * The SchemaVersion object is used for storing component schema status
   * information in the schema_version_registry table.
   * 
   * @return A SchemaVersion object, initialized with the database connection
   *         established when the plugin was created
   */
  @Override
  protected SchemaVersion createSchemaVersionObject() throws Exception {
    SchemaVersion sver = new SchemaVersion(getDBAConnection(this.COMPONENT_NAME_TAG));

    /*
     * Set the MRC namespace
     * 
     * Use the namespace registered for the schema, falling back to the
     * pre-12c namespace if none is found or the lookup fails.
     */
    String mrcNamespaceForSchema = null;
    String schemaName = getSchemaName(this.COMPONENT_NAME_TAG);

    try {
      mrcNamespaceForSchema = sver.getMRCNamespaceForSchema(schemaName);

      // A missing namespace or "0" is treated as unset and replaced by the pre-12c namespace, as
      // is a lookup SQLException.
      if (null == mrcNamespaceForSchema || "0".equals(mrcNamespaceForSchema)) {
        mrcNamespaceForSchema = PRE_12C_MRC_NAME;
      }
    } catch (SQLException e) {
      mrcNamespaceForSchema = PRE_12C_MRC_NAME;
    }

    sver.setMRCNamespace(mrcNamespaceForSchema);
    return sver;
  }
  
  /**
   * Obtains the full path to the WLDF script based on the database type.
   * 
   * @param dbType database type 
   * @param oracleHome home for WebLogic installation
   * @param scriptName name of the script to obtain
   */
  private String getAbsoluteDiagnosticsScriptName(final String dbType, final String oracleHome,
                                      final String scriptName) {
    
    // The scripts live under the parent of the component home. For a home /u01/mw/wlserver, type
    // Oracle and base wls_hvst_ddl on Unix this builds
    // /u01/mw/oracle_common/common/sql/wlsservices/diagnostics/oracle/wls_hvst_ddl.sql.
    File oraHome = new File(oracleHome);
    String mwHome = oraHome.getParent();
    StringBuffer buf = new StringBuffer(mwHome);
    buf.append(File.separator);
    buf.append(JRF_HOME);
    buf.append(WLDF_SCRIPTS_LOCATION);
    
    // A type matching none of the names below gets no subdirectory and the .sql extension.
    String dbPathPrefix = "";
    String dbScriptSuffix = DEFAULT_SCRIPT_EXT;
    
    // Database type names are compared exactly, including case.
    if (dbType.equals("Oracle")) {
      dbPathPrefix = ORACLE_RELPATH;
    } else if (dbType.equals("MySQL")) {
      dbPathPrefix = MYSQL_RELPATH;
    } else if (dbType.equals("Microsoft SQL Server")) {
      dbPathPrefix = MSSQL_RELPATH;
    } else if (dbType.equals("DB2")) {
      dbPathPrefix = DB2_RELPATH;
      dbScriptSuffix = DB2_SCRIPT_EXT;
    }
    
    buf.append(dbPathPrefix).append(File.separator).append(scriptName).append(dbScriptSuffix);
    
    return buf.toString();
  }
  
  /**
   * Returns an array of base script names based on the database type.
   * 
   * @param dbType database type
   * @return array of script names
   */
  private String[] getBaseWLDFScriptNames(final String dbType) {
    String[] scripts = new String[0];

    // DB2 has a single combined table script. Other databases run the harvester script before the
    // events script.
    if (dbType.equals("DB2")) {
      scripts = new String[] { "wldf_tables" };
    } else {
      scripts = new String[] { WLS_HVST_DDL_BASE, WLS_EVENTS_DDL_BASE };
    }

    return scripts;
  }

  /**
   * Executes the upgrade script for the WLDF schema.
   * 
   * @param dbType Type of database
   * @param ddlBase base of the ddl script name
   * @return         true if upgrade succeeds, false otherwise
   */
  private boolean executeWLDFUpgradeScript(final String dbType, final String ddlBase) throws UpgradeException {
    
    getLogger().log(ODLLevel.NOTIFICATION, GET_SCRIPT_PATH_KEY, new Object[]{dbType, ddlBase});
    String upgradeScript = getAbsoluteDiagnosticsScriptName(dbType, getComponentOracleHome(), ddlBase);
    
    getLogger().log(ODLLevel.NOTIFICATION, START_SCRIPT_EXEC_KEY, upgradeScript);
    boolean result = executeJDBCEngineScript(this.COMPONENT_NAME_TAG, upgradeScript); 
    getLogger().log(ODLLevel.NOTIFICATION, FINISH_SCRIPT_EXEC_KEY, upgradeScript);  
    
    return result;
  }
}
