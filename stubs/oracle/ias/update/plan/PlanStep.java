// Stand-in for the host's plan step: the settings of the component to upgrade. The keys are
// listed in the README.
package oracle.ias.update.plan;

import java.util.Properties;

public class PlanStep {

  private final Properties settings;

  public PlanStep(final Properties settings) {
    this.settings = settings;
  }

  public String getSetting(final String key) {
    return settings.getProperty(key);
  }
}
