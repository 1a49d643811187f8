/*
 * Holds one device-state record for StatsReporter; instances come only from create(), with every
 * field starting empty.
 */
package unnamed;

public class Statistics102Bean {
  public String content = "";
  public String type = "";
  public String subType = "";
  public String note = "";

  private Statistics102Bean() {

  }

  public static Statistics102Bean create() {
      return new Statistics102Bean();
  }
}
