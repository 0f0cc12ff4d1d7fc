package oracle.ias.update.plugin.weblogic;

import java.io.File;

/**
 * WebLogic Plugin Constants
 */
interface WebLogicPluginConstants {
  
  /** Component name for WebLogic modules */
  static final String COMPONENT_NAME_TAG = "WLS";
  
  /** Schema prefix for WebLogic DDLs */
  static final String SCHEMA_NAME_TAG = "WLS";
  
  /** Upgrade To Version */
  static final String DEFAULT_UPGRADE_TO_VERSION = "12.1.2.0.0";
  
  /** Base name of WebLogic Harvester DDL */
  static final String WLS_HVST_DDL_BASE = "wls_hvst_ddl";
  
  /** Base name of WebLogic Events DDL */
  static final String WLS_EVENTS_DDL_BASE = "wls_events_ddl";
  
  /** Status indicating schema is valid */
  static final String VALID_STATUS = "VALID";
  
  /** Status indicating schema is invalid */
  static final String INVALID_STATUS = "INVALID";
  
  /** Loaded status */
  static final String LOADED_STATUS = "LOADED";
  
  /** Oracle home for WebLogic modules */
  static final String JRF_HOME = "oracle_common";
  
  /** relative location of scripts */
  static final String WLS_SCRIPTS_LOCATION = File.separatorChar + "common" +
                               File.separatorChar + "sql" +
                               File.separatorChar + "wlsservices";
  
  /**
   * Starts with the separator carried by WLS_SCRIPTS_LOCATION, so it follows JRF_HOME directly. It
   * also ends with one, so the database subdirectory is appended directly. On Unix it is
   * "/common/sql/wlsservices/diagnostics/".
   */
  static final String WLDF_SCRIPTS_LOCATION =
      WebLogicPluginConstants.WLS_SCRIPTS_LOCATION + File.separatorChar + "diagnostics" + File.separatorChar;
  
  /** file extension default */
  static final String DEFAULT_SCRIPT_EXT = ".sql";
  
  /** file extension for DB2 scripts */
  static final String DB2_SCRIPT_EXT = ".db2";
  
  /** relative directory name for DB2 scripts */
  static final String DB2_RELPATH = "db2";
  
  /** relative directory name for MS SQL Server scripts */
  static final String MSSQL_RELPATH = "sqlserver";
  
  /** relative directory name for MySQL scripts */
  static final String MYSQL_RELPATH = "mysql";
  
  /** relative directory name for Oracle (classic) scripts */
  static final String ORACLE_RELPATH = "oracle";
  
  // ResourceBundle keys
  static final String INVALID_STATUS_KEY = "WLSINFRA_INVALID_STATUS";
  /**
   * Each key logged by the plugin needs a matching row in WebLogicPluginResourceBundle, since a
   * ListResourceBundle lookup of an absent key throws MissingResourceException.
   */
  static final String WLSINFRA_ALREADY_UPGRADED_KEY = "WLSINFRA_ALREADY_UPGRADED";
  static final String EXAMINE_ERROR_KEY = "EXAMINE_ERROR";
  static final String UPGRADING_WLS_SCHEMA_KEY = "UPGRADING_WLS_SCHEMA";
  static final String WLSINFRA_UPGRADE_VALID_KEY = "WLSINFRA_UPGRADE_VALID";
  static final String WLSINFRA_NOT_VALID_KEY = "WLSINFRA_NOT_VALID";
  static final String WLSINFRA_UPGRADED_KEY = "WLSINFRA_UPGRADED";
  static final String GET_SCRIPT_PATH_KEY = "GET_SCRIPT_PATH";
  static final String START_SCRIPT_EXEC_KEY = "START_SCRIPT_EXEC";
  static final String FINISH_SCRIPT_EXEC_KEY = "FINISH_SCRIPT_EXEC";
  static final String WLS_UPGRADE_ERROR_KEY = "WLS_UPGRADE_ERROR";
  static final String NULL_SCHEMA_VERSION_KEY = "NULL_SCHEMA_VERSION";
  static final String COMPONENT_STATUS_ERROR_KEY = "COMPONENT_STATUS_ERROR";
  
  /**
   * The messages for these two keys take {0} from the log call: the default version after a failed
   * lookup, and the version in use.
   */
  static final String VERSION_LOOKUP_ERROR = "VERSION_LOOKUP_ERROR";
  static final String NO_REGISTRY_TABLE = "NO_REGISTRY_TABLE";
  static final String USING_UPRADE_VERSION = "USING_UPRADE_VERSION";
}
