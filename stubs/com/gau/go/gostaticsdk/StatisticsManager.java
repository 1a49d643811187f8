/*
 * Each upload becomes one log line that begins with "upload", and each option is added as "
 * option=key:value"; the tests match these exact strings.
 */
package com.gau.go.gostaticsdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.gau.go.gostaticsdk.beans.OptionBean;

import java.util.UUID;

/**
 * Stand-in for the statistics SDK: it sends nothing; each upload is written to the log under
 * the tag "StatisticsManager", so a run shows what would have been sent.
 */
public class StatisticsManager {
    public static final String TAG = "StatisticsManager";
    private static StatisticsManager instance;
    private static String basicInfo = "";

    /** The device's statistics id: made once and kept. */
    public static synchronized String getGOID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("gostaticsdk", Context.MODE_PRIVATE);
        String goid = prefs.getString("goid", null);
        if (goid == null) {
            goid = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("goid", goid).commit();
        }
        return goid;
    }

    public static void initBasicInfo(String packageName, String channel, String flag, String providerAuthority) {
        basicInfo = packageName + "|" + channel + "|" + flag;
        Log.i(TAG, "initBasicInfo " + basicInfo + " provider=" + providerAuthority);
    }

    public static synchronized StatisticsManager getInstance(Context context) {
        if (instance == null) {
            instance = new StatisticsManager();
        }
        return instance;
    }

    public void uploadStaticDataForOptions(int type, int id, String data, Object callback, OptionBean... options) {
        StringBuilder sb = new StringBuilder();
        if (options != null) {
            for (OptionBean option : options) {
                sb.append(" option=").append(option.getKey()).append(':').append(option.getValue());
            }
        }
        Log.i(TAG, "upload type=" + type + " id=" + id + " data=" + data + sb);
    }

    public void upLoadStaticData(int type, int id, String data) {
        Log.i(TAG, "upload type=" + type + " id=" + id + " data=" + data);
    }

    public void upLoadStaticData(String data) {
        Log.i(TAG, "upload data=" + data);
    }
}
