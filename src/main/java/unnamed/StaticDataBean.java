/*
 * Joins the fixed number 584 and four public fields, each empty by default, with || separators;
 * for example, object "a" and operate "b" with the other fields left empty give "584||a||b||||".
 */
package unnamed;

/**
 * A type-103 statistics record: "584||object||operate||entrance||remark".
 */
public class StaticDataBean {
    public String statisticsObject = "";
    public String operateId = "";
    public String entrance = "";
    public String remark = "";

    public String build() {
        return 584 + "||" + statisticsObject + "||" + operateId + "||" + entrance + "||" + remark;
    }
}
