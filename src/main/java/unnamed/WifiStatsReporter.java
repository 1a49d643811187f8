/*
 * Static helpers that each fill a Statistics101Bean with an operation id and one or two fields,
 * then pass it to StatsReporter.reportBean. The time-based methods take a start timestamp in
 * milliseconds and report the time elapsed since then. reportWifiScanSuccess builds its bean with
 * new; every other method uses Statistics101Bean.create().
 */
package unnamed;

public class WifiStatsReporter {
    public static void reportWifiScanSuccess(long time) {
        // Elapsed milliseconds: a start of 10,000 with a current time of 12,500 gives "2500", sent
        // as remark here and as tab in reportWifiScanBack.
        long useTime = System.currentTimeMillis() - time;
        Statistics101Bean bean = new Statistics101Bean();
        bean.operateId = "wifi_sca_suc";
        bean.remark = String.valueOf(useTime);
        StatsReporter.reportBean(bean);
    }

    public static void reportWifiScanBack(long time) {
        long useTime = System.currentTimeMillis() - time;
        Statistics101Bean bean = Statistics101Bean.create();
        bean.operateId = "wifi_sca_back";
        bean.tab = String.valueOf(useTime);
        StatsReporter.reportBean(bean);
    }

    /**
     * Maps set bits to codes in a fixed order: 1 to "1", 8 to "3", 16 to "4", 2 to "5", 4 to "2",
     * joined by '#'. Flag 7 gives "1#5#2". Flag 0 gives an empty string.
     */
    public static void reportWifiProcess(int flag) {
        Statistics101Bean bean = Statistics101Bean.create();
        bean.operateId = "wifi_sca_pro";
        StringBuilder sb = new StringBuilder();
        if ((flag & 1) == 1) {
            sb.append("1");
            sb.append("#");
        }
        if ((flag & 8) == 8) {
            sb.append("3");
            sb.append("#");
        }
        if ((flag & 16) == 16) {
            sb.append("4");
            sb.append("#");
        }
        if ((flag & 2) == 2) {
            sb.append("5");
            sb.append("#");
        }
        if ((flag & 4) == 4) {
            sb.append("2");
            sb.append("#");
        }
        // Removes the separator left after the last appended code.
        if (sb.toString().endsWith("#")) {
            sb.deleteCharAt(sb.length() - 1);
        }
        bean.entrance = sb.toString();
        StatsReporter.reportBean(bean);
    }

    public static void reportProShow(Boolean isProtected) {
        Statistics101Bean bean = Statistics101Bean.create();
        // The Boolean parameters here and below are unboxed, so passing null throws
        // NullPointerException.
        if (isProtected.booleanValue()) {
            bean.operateId = "wifi_pro_show";
        } else {
            bean.operateId = "wifi_unpro_show";
        }
        StatsReporter.reportBean(bean);
    }

    public static void reportProClick(Boolean didConnect) {
        Statistics101Bean bean = Statistics101Bean.create();
        bean.operateId = "wifi_pro_cli";
        // true reports "2" and false reports "1"; reportNotShow below uses the opposite mapping,
        // with true giving "1".
        bean.entrance = didConnect.booleanValue() ? "2" : "1";
        StatsReporter.reportBean(bean);
    }

    public static void reportNotShow(Boolean networkConnected) {
        Statistics101Bean bean = Statistics101Bean.create();
        bean.operateId = "wifi_not_show";
        bean.tab = networkConnected.booleanValue() ? "1" : "2";
        StatsReporter.reportBean(bean);
    }

    public static void reportNotClick(String reason) {
        Statistics101Bean bean = Statistics101Bean.create();
        bean.operateId = "wifi_not_cli";
        bean.tab = reason;
        StatsReporter.reportBean(bean);
    }
}
