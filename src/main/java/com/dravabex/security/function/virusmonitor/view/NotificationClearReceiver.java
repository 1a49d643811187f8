/*
 * Reports a stats event when it receives a broadcast. The operate id comes from the
 * "notification_key_type" extra, and the virus details from a "virus" parcelable are added as the
 * remark when present.
 */
package com.dravabex.security.function.virusmonitor.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dravabex.security.scan.result.bean.VirusBean;

import unnamed.StatsReporter;
import unnamed.Statistics101Bean;

public class NotificationClearReceiver extends BroadcastReceiver{

    @Override public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        int type = intent.getIntExtra("notification_key_type", 0);
        String operateId = "vir_not_pop";
        // A missing type extra reads as 0, so it is counted as "vir_bom_pop".
        if (type == 0) {
            operateId = "vir_bom_pop";
        }
        Statistics101Bean bean = new Statistics101Bean();
        bean.operateId = operateId;
        bean.entrance = "2";
        // #号隔开注意 第一个项为包名，第二项为应用名，第三项为权限，多个的话用;隔开。
        VirusBean virusBean = intent.getParcelableExtra("virus");
        if (virusBean != null) {
            bean.remark = buildVirusInfo(virusBean);
        }
        StatsReporter.reportBean(bean);
    }

    /**
     * Builds "package#appName#perms" with the permissions joined by ";" and no trailing separator.
     * For example, {a, b} gives "pkg#App#a;b". Null or empty permissions leave the third part
     * empty, and a null name prints as "null".
     */
    public static String buildVirusInfo(VirusBean virusBean) {
        String pkgName = virusBean.packageName;
        String appName = virusBean.appName;
        String permissions = "";
        if (virusBean.permissions != null && virusBean.permissions.length > 0) {
            StringBuilder builder = new StringBuilder();
            for (String p : virusBean.permissions) {
                builder.append(p).append(";");
            }
            String temp = builder.toString();
            permissions = temp.substring(0, temp.length() - 1);
        }
        return String.format("%s#%s#%s", pkgName, appName, permissions);
    }
}
