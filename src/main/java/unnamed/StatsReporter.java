/*
 * Builds '||'-separated statistics records and hands them to StatisticsManager, holding them back
 * until the app is ready and, for most reports, until the network is connected. Public report
 * methods fill a bean or a raw string, reportBean and reportSecurityBean join the fields, and
 * upload picks a send call by record type. Held records wait as PendingReport objects in the
 * singleton's pending list, and the singleton's bus subscribers replay them on readiness and on
 * every reconnection. A replayed record that still cannot go out is queued again.
 * reportDeviceState gathers three device records: detected viruses, a settings flag and installed
 * packages.
 */
package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.dravabex.security.application.SecurityApplication;
import com.dravabex.security.scan.result.bean.VirusBean;
import com.gau.go.gostaticsdk.StatisticsManager;
import com.gau.go.gostaticsdk.beans.OptionBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Manages event storage and reporting.
 */
public class StatsReporter {
  /**
   * Created at class initialisation, so its subscribers are registered by the time any static
   * report method runs.
   */
  private static final StatsReporter INSTANCE = new StatsReporter();
  /**
   * Records waiting for readiness or a connection; filled only by upload and uploadQueued, drained
   * only by flushPending.
   */
  private final List<PendingReport> pending = new ArrayList<PendingReport>();

  private StatsReporter() {
    SecurityApplication.getEventBus().register(new EventSubscriber<ReadyEvent>() {
      @Override
      public void onEventMainThread(ReadyEvent event) {
        // Readiness comes once, so this subscriber unregisters itself; the connection one stays,
        // and every reconnection flushes whatever was queued while offline.
        SecurityApplication.getEventBus().unregister(this);
        flushPending();
      }
    });
    SecurityApplication.getEventBus().register(new EventSubscriber<ConnectedEvent>() {
      @Override
      public void onEventMainThread(ConnectedEvent event) {
        flushPending();
      }
    });
  }

  private void flushPending() {
    // Works on a snapshot and clears the list first because each flush goes back through upload,
    // which may add the same record to pending again; iterating the live list while it grows would
    // fail, and re-added records wait for the next event instead of looping.
    List<PendingReport> copy = new ArrayList<PendingReport>(pending);
    pending.clear();

    for (PendingReport pendingReport : copy) {
      pendingReport.flush();
    }
  }

  /**
   * Reports an operation with every other field empty; an empty operate means nothing is sent, as
   * reportBean shows.
   */
  public static void reportOperate(String operate) {
    Statistics101Bean bean = Statistics101Bean.create();
    bean.operateId = operate;
    reportBean(bean);
  }

  public static void reportOperateWithEntrance(String operate, String entrance) {
    Statistics101Bean bean = Statistics101Bean.create();
    bean.operateId = operate;
    bean.entrance = entrance;
    reportBean(bean);
  }

  public static void reportBean(Statistics101Bean bean) {
    reportBean(bean, false);
  }

  public static void reportBean(Statistics101Bean bean, boolean isSpecial) {
    // Records without an operation id are dropped, not queued. Example: operateId open, entrance
    // home and the rest empty give 686||||open||1||home||||||||, where the fourth field is always
    // 1.
    if (!bean.operateId.equals("")) {
      StringBuffer sb = new StringBuffer();
      sb.append(686).append("||");
      sb.append(bean.statisticsObject).append("||");
      sb.append(bean.operateId).append("||");
      sb.append("1").append("||");
      sb.append(bean.entrance).append("||");
      sb.append(bean.tab).append("||");
      sb.append(bean.location).append("||");
      sb.append(bean.relativeObject).append("||");
      sb.append(bean.remark);
      // isSpecial lets the record bypass the connection check in upload.
      upload(101, 686, sb.toString(), isSpecial);
    }
  }

  public static void reportStaticData(StaticDataBean bean) {
      // Sent straight to StatisticsManager as type 103, skipping the readiness and network checks
      // and the pending queue.
      StatisticsManager.getInstance(SecurityApplication.getAppContext())
              .uploadStaticDataForOptions(103, 584, bean.build(), null, new OptionBean(3, true));
  }

  public static void reportDeviceState() {
    // Virus and settings records always go through upload, which queues them when offline; the
    // installed-package list is only built and sent while connected, and is skipped rather than
    // queued otherwise.
    reportVirusInfo();
    reportSetting();
    if (NetworkUtil.isConnected(SecurityApplication.getAppContext())) {
      reportInstalledPackages();
    }
  }

  private static void reportSecurityBean(Statistics102Bean bean) {
    // Drops records with empty content. The layout is 687||content||type|||| with the last two
    // fields always empty, e.g. content 1 and type 2 give 687||1||2||||.
    if (!bean.content.equals("")) {
      StringBuffer sb = new StringBuffer();
      sb.append(687).append("||");
      sb.append(bean.content).append("||");
      sb.append(bean.type).append("||");
      sb.append("").append("||");
      sb.append("");
      upload(102, 687, sb.toString(), false);
    }
  }

  private static void reportVirusInfo() {
    // Builds one entry per detection that loads, with fields split by ';' and entries by '#'. A
    // missing package name, path or category list is written as null, and categories are joined by
    // spaces. Example: name V, no package, path /a, categories c1 and c2 give V;null;/a;c1 c2.
    // With no detections the content stays empty and reportSecurityBean sends nothing.
    Statistics102Bean bean = Statistics102Bean.create();
    StringBuffer sb = new StringBuffer();
    String[] featurePaths = VirusScanner.listVirusPaths(SecurityApplication.getAppContext());
    if (featurePaths != null && featurePaths.length > 0) {
      for (String fp : featurePaths) {
        VirusBean virusBean = VirusScanner.loadVirusBean(SecurityApplication.getAppContext(), fp);
        if (virusBean != null) {
          sb.append(virusBean.virusName).append(";");
          if (virusBean.packageName != null && !virusBean.packageName.isEmpty()) {
            sb.append(virusBean.packageName);
          } else {
            sb.append("null");
          }
          sb.append(";");
          if (virusBean.path != null && !virusBean.path.isEmpty()) {
            sb.append(virusBean.path);
          } else {
            sb.append("null");
          }
          sb.append(";");
          if (virusBean.categories != null && virusBean.categories.length > 0) {
            for (String ct : virusBean.categories) {
              sb.append(ct).append(" ");
            }
            // Removes the space left after the last category.
            sb.deleteCharAt(sb.length() - 1);
          } else {
            sb.append("null");
          }
          sb.append("#");
        }
      }
      // Removes the trailing '#'; the length check covers the case where every detection failed to
      // load.
      if (sb.length() > 0) {
        sb.deleteCharAt(sb.length() - 1);
      }
    }
    bean.content = sb.toString();
    bean.type = "1";
    reportSecurityBean(bean);
  }

  private static void reportSetting() {
    Statistics102Bean bean = Statistics102Bean.create();
    // Content is always 1 or 0, so this record is never dropped as empty.
    bean.type = "2";
    if (SettingsChecker.isEnabled(SecurityApplication.getAppContext())) {
      bean.content = "1";
    } else {
      bean.content = "0";
    }
    reportSecurityBean(bean);
  }

  private static void reportInstalledPackages() {
    // Each package becomes name;system;versionName;versionCode, with entries joined by '#' and
    // system set to 1 for packages flagged FLAG_SYSTEM, 0 otherwise. A null name or versionName
    // leaves its slot empty but keeps the separators, so field positions stay fixed, e.g.
    // a.b;1;2.0;20#c.d;0;;5.
    Statistics102Bean bean = Statistics102Bean.create();
    StringBuffer sb = new StringBuffer();
    List<PackageInfo> packageInfos = SecurityHelper.getInstalledPackages(SecurityApplication.getAppContext());
    List<String> systemPkgNames = new ArrayList<String>();
    // If the application list cannot be read, systemPkgNames stays empty and every package is
    // marked 0.
    try {
      List<ApplicationInfo> pkgInfos = SecurityApplication.getAppContext().getPackageManager().getInstalledApplications(0);
      for (ApplicationInfo appInfo : pkgInfos) {
        if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
          systemPkgNames.add(appInfo.packageName);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    if (packageInfos != null && packageInfos.size() > 0) {
      for (PackageInfo info : packageInfos) {
        if (info != null) {
          if (info.packageName != null) {
            sb.append(info.packageName);
          }
          sb.append(";");

          // A null package name also leaves the system slot empty.
          if (info.packageName != null) {
            if (systemPkgNames.contains(info.packageName)) {
              sb.append("1");
            } else {
              sb.append("0");
            }
          }
          sb.append(";");

          if (info.versionName != null) {
            sb.append(info.versionName);
          }
          sb.append(";");

          sb.append(info.versionCode);
          sb.append("#");
        }
      }
      if (sb.length() > 0) {
        sb.deleteCharAt(sb.length() - 1);
      }
    }
    bean.content = sb.toString();
    bean.type = "3";
    reportSecurityBean(bean);
  }

  @Deprecated
  public static void reportLegacy(String statisticsData) {
    reportLegacy(statisticsData, false);
  }

  @Deprecated
  public static void reportLegacy(String statisticsData, boolean immediate) {
      Logger.log(">>> Statistics", statisticsData);
      // Wraps a bare operation string in the same nine-field layout as reportBean, with flag field
      // 1 and every other field empty; immediate is passed on as isSpecial. Unlike reportBean, an
      // empty string is still sent.
      upload(101, 686, joinFields(686, "", statisticsData, "1", "", "", "", "", ""), immediate);
  }

  private static void upload(int type, int statisticsId, String statisticsData, boolean isSpecial) {
    // Queues the record as a plain PendingReport when components are not ready, or when it is not
    // special and there is no connection; special records wait only for readiness.
    if (!AppComponents.getInstance().isReady()) {
      INSTANCE.pending.add(new PendingReport(type, statisticsId, statisticsData, isSpecial, false));
      return;
    }
    if (!isSpecial && !NetworkUtil.isConnected(SecurityApplication.getAppContext())) {
      INSTANCE.pending.add(new PendingReport(type, statisticsId, statisticsData, isSpecial, false));
      return;
    }
    // Whole days since first start, rounded down; a missing preference defaults to now and gives
    // 0. Example: a first start 36 hours ago gives 1, so a 101 record goes out without the
    // OptionBean.
    long now = System.currentTimeMillis();
    long firstStartTime = AppComponents.getInstance().getPreferenceStore().getLong("key_first_start_app_time", now);
    int firstDaysBehavior = (int) ((now - firstStartTime) / DateUtils.DAY_IN_MILLIS);
    // Only types 101, 104 and 102 are sent here; any other type is neither sent nor queued.
    if (type == 101) {
      if (firstDaysBehavior == 0) {
        StatisticsManager.getInstance(SecurityApplication.getAppContext())
                .uploadStaticDataForOptions(type, statisticsId, statisticsData, null, new OptionBean(
                        3, true));
      } else {
        StatisticsManager.getInstance(SecurityApplication.getAppContext())
                .uploadStaticDataForOptions(type, statisticsId, statisticsData, null);
      }
    } else if (type == 104) {
      StatisticsManager.getInstance(SecurityApplication.getAppContext())
          .upLoadStaticData(type, statisticsId, statisticsData);
    } else if (type == 102) {
      StatisticsManager.getInstance(SecurityApplication.getAppContext())
          .uploadStaticDataForOptions(type, statisticsId, statisticsData, null, new OptionBean(
              3, true));
    }
  }

  private static void uploadQueued(int type, int statisticsId, String statisticsData, boolean isSpecial) {
    // Same queueing rules as upload, but records are marked as queued so a replay comes back here.
    // It also sends type 103 and always attaches the OptionBean to type 101, with no first-day
    // check.
    if (!AppComponents.getInstance().isReady()) {
      INSTANCE.pending.add(new PendingReport(type, statisticsId, statisticsData, isSpecial, true));
      return;
    }
    if (!isSpecial && !NetworkUtil.isConnected(SecurityApplication.getAppContext())) {
      INSTANCE.pending.add(new PendingReport(type, statisticsId, statisticsData, isSpecial, true));
      return;
    }
    if (type == 101) {
      StatisticsManager.getInstance(SecurityApplication.getAppContext())
              .uploadStaticDataForOptions(type, statisticsId, statisticsData, null, new OptionBean(
                      3, true));
    } else if (type == 104) {
      StatisticsManager.getInstance(SecurityApplication.getAppContext())
          .upLoadStaticData(type, statisticsId, statisticsData);
    } else if (type == 102) {
      StatisticsManager.getInstance(SecurityApplication.getAppContext())
          .uploadStaticDataForOptions(type, statisticsId, statisticsData, null, new OptionBean(
              3, true));
    } else if (type == 103) {
      StatisticsManager.getInstance(SecurityApplication.getAppContext())
          .uploadStaticDataForOptions(type, statisticsId, statisticsData, null, new OptionBean(
              3, true));
    }
  }

  @Deprecated
  private static String joinFields(int statisticsId, String statisticsObject, String operate, String flags,
                                   String entrance, String tab, String location,
                                   String relativeObject, String remark) {
    // Joins id, object, operate, flags, entrance, tab, location, relative object and remark with
    // '||' in this order, matching what reportBean builds by hand.
    StringBuffer sb = new StringBuffer();
    sb.append(statisticsId).append("||");
    sb.append(statisticsObject).append("||");
    sb.append(operate).append("||");
    sb.append(flags).append("||");
    sb.append(entrance).append("||");
    sb.append(tab).append("||");
    sb.append(location).append("||");
    sb.append(relativeObject).append("||");
    sb.append(remark);
    return sb.toString();
  }

    /**
     * 日志打点统计
     */
    public static void uploadStaticData(Context context, boolean activate, String module, String group, String name, String value, String uid) {
        // Non-activation events need a token that BillingManager accepts, otherwise nothing is
        // sent; activation events skip that check and use immediate mode. This path bypasses the
        // pending queue.
        if (!activate && !BillingManager.isValidToken(uid)) {
            return;
        }
        StaticUploadBean staticUpload = new StaticUploadBean(SecurityApplication.getAppContext());
        staticUpload.mode = activate ? StaticUploadBean.MODE_IMMEDIATE : StaticUploadBean.MODE_DEFERRED;
        staticUpload.group = group;
        // An empty value sends -1 in place of name:value; for example name size with value 3 gives
        // size:3.
        staticUpload.detail = TextUtils.isEmpty(value) ? "-1" : name + ":" + value;
        staticUpload.flags = ExperimentFlags.getFlags(context);
        // The name is set only when a module is given; otherwise whatever StaticUploadBean starts
        // with is kept.
        if (!TextUtils.isEmpty(module)) {
            staticUpload.name = module;
        }
        String data = staticUpload.build();
        StatisticsManager.getInstance(SecurityApplication.getAppContext()).upLoadStaticData(data);
    }


  /**
   * 保存一次上报的内容
   *
   */
  static class PendingReport {
    /**
     * Arguments of the deferred upload call, kept so flush can repeat it unchanged.
     */
    private int type;
    private int statisticsId;
    private String statisticsData;
    private boolean isSpecial;
    private boolean isQueuedReport;

    public PendingReport(int type, int statisticsId, String statisticsData, boolean isSpecial, boolean isQueuedReport) {
      this.type = type;
      this.statisticsId = statisticsId;
      this.statisticsData = statisticsData;
      this.isSpecial = isSpecial;
      this.isQueuedReport = isQueuedReport;
    }

    public void flush() {
      // Replays through the same method that queued the record, so the readiness and connection
      // checks run again and may queue it anew.
      if (isQueuedReport) {
        uploadQueued(type, statisticsId, statisticsData, isSpecial);
      } else {
        upload(type, statisticsId, statisticsData, isSpecial);
      }
    }
  }

}
