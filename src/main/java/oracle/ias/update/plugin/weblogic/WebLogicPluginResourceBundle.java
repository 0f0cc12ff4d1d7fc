/*
 * Supplies the English text for each message key declared in the constants interface, the same
 * keys the WebLogic plugin passes when it logs by key.
 */
package oracle.ias.update.plugin.weblogic;

import java.util.ListResourceBundle;

/**
 * Resource bundle for strings used in the WebLogic upgrade plugin.
 */
public class WebLogicPluginResourceBundle extends ListResourceBundle
  implements WebLogicPluginConstants {
  
  /**
   * Each row pairs a key with its text, and a numbered placeholder refers to the argument array
   * logged with that key; for example, GET_SCRIPT_PATH is logged with {dbType, ddlBase}, so {0} is
   * the database type and {1} the script base name.
   */
  private static final Object[][] messageList =
  {
     {INVALID_STATUS_KEY, "Oracle WebLogic Server schema is in an invalid state."}
    ,{WLSINFRA_ALREADY_UPGRADED_KEY, "Oracle WebLogic Server schema has already been upgraded."}
    ,{EXAMINE_ERROR_KEY, "An error occurred during the examine phase of the upgrade process."}
    ,{UPGRADING_WLS_SCHEMA_KEY, "Oracle WebLogic Server schema upgrade started."}
    ,{WLSINFRA_UPGRADE_VALID_KEY, "Oracle WebLogic Server schema upgrade is valid."}
    ,{WLSINFRA_NOT_VALID_KEY, "Oracle WebLogic Server schema upgrade is invalid."}
    ,{WLSINFRA_UPGRADED_KEY, "Oracle WebLogic Server schema upgrade is complete."}
    ,{GET_SCRIPT_PATH_KEY, "Obtaining the location for {1} script for database type {0}."}
    ,{START_SCRIPT_EXEC_KEY, "Executing WebLogic Server upgrade script {0}"}
    ,{FINISH_SCRIPT_EXEC_KEY, "WebLogic Server upgrade script {0} complete"}
    ,{WLS_UPGRADE_ERROR_KEY, "An error occurred upgrading WebLogic Server schema"}
    ,{NULL_SCHEMA_VERSION_KEY, "Unable to log upgrade status, schema version object was null"}
    ,{COMPONENT_STATUS_ERROR_KEY, "An unexpected SQL exception occurred recording the component status, SQL state {0}"}
    ,{VERSION_LOOKUP_ERROR, "Caught exception getting new version, using default version {0} for upgrade"}
    ,{NO_REGISTRY_TABLE, "Schema version registry table does not exist."}
    ,{USING_UPRADE_VERSION, "Using version {0} for upgrade"}
  };

  @Override
  protected Object[][] getContents() {
    // Returns the shared static array itself rather than a copy, so callers must not change its
    // rows.
    return messageList;
  }

}
