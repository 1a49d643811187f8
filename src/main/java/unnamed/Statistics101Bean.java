/*
 * Holds the fields of one operation event, which StatsReporter.reportBean joins into a
 * '||'-separated record; toString labels them with m-prefixed names.
 */
package unnamed;

public class Statistics101Bean {
  public String operateId;
  public String statisticsObject;
  public String entrance;
  public String tab;
  public String location;
  public String relativeObject;
  public String remark;

  /**
   * Starts every field empty so unset slots join as empty text.
   */
  public Statistics101Bean() {
    operateId = "";
    statisticsObject = "";
    entrance = "";
    tab = "";
    location = "";
    relativeObject = "";
    remark = "";
  }

  /**
   * Sets only operateId; the other fields keep the default null, not the empty strings the
   * no-argument constructor gives.
   */
  public Statistics101Bean(String operate) {
    this.operateId = operate;
  }

  public static Statistics101Bean create() {
      return new Statistics101Bean();
  }

  @Override
  public String toString() {
    return "Statistics101Bean{" +
        "mOperateId='" + operateId + '\'' +
        ", mStatisticsObject='" + statisticsObject + '\'' +
        ", mEntrance='" + entrance + '\'' +
        ", mTab='" + tab + '\'' +
        ", mLocation='" + location + '\'' +
        ", mRelativeObject='" + relativeObject + '\'' +
        ", mRemark='" + remark + '\'' +
        '}';
  }
}
