// Stand-in for the host's part: loads the plugin with a plan step read from a properties file,
// then runs examine() and upgrade() and prints what each returns.
package oracle.ias.update;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Properties;

import oracle.ias.update.plan.PlanStep;
import oracle.ias.update.plugin.weblogic.WebLogicPlugin;

public class UpgradeStart {

  public static void main(final String[] args) throws IOException {
    Properties settings = new Properties();
    try (Reader reader = new FileReader(args[0])) {
      settings.load(reader);
    }
    WebLogicPlugin plugin = new WebLogicPlugin(new PlanStep(settings));
    System.out.println("examine: " + plugin.examine());
    System.out.println("upgrade: " + plugin.upgrade());
  }
}
