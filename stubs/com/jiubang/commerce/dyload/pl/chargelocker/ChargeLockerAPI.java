package com.jiubang.commerce.dyload.pl.chargelocker;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * Stand-in for the charge-locker plug-in's API: it shows no lock screen; it logs its start and
 * keeps its on/off switch in its own preferences, so getLockerSwitch answers what was set.
 */
public class ChargeLockerAPI {
    private static final String TAG = "ChargeLockerAPI";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("charge_locker_switch", Context.MODE_PRIVATE);
    }

    public static void applicationOnCreate(Context context) {
        Log.i(TAG, "applicationOnCreate");
    }

    public static void initAPI(Context context, String screenSize, long firstStartTime, int chargeType,
                               String userTag, String installSource) {
        Log.i(TAG, "initAPI screen=" + screenSize + " firstStart=" + firstStartTime + " chargeType=" + chargeType
                + " userTag=" + userTag + " installSource=" + installSource);
    }

    public static void setLockerSwitch(Context context, boolean on) {
        prefs(context).edit().putBoolean("switch", on).commit();
    }

    public static boolean getLockerSwitch(Context context) {
        return prefs(context).getBoolean("switch", true);
    }
}
