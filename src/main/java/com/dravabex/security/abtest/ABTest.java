package com.dravabex.security.abtest;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import unnamed.PreferenceStore;

/**
 * The premium price test and the regional summer-sale promotions. Each user is put into one test
 * group at the first start and stays in it; the group picks the plans' prices and SKUs while the
 * test runs. The region comes from the SIM country, else from the system locale.
 */
public class ABTest {
    private static final String KEY_GROUP = "key_ab_test_group";
    private static final String[] GROUPS = {"a", "b", "e", "f", "g", "h"};
    private static final List<String> HK_TW = Arrays.asList("hk", "tw");
    private static final List<String> EAST_SOUTH_ASIA = Arrays.asList("sg", "my", "th", "id", "ph", "vn", "mm", "kh", "la", "bn");

    /** The price test runs until the summer sale starts. */
    private static final long TEST_END = time(2016, 8, 4);
    /** The sales' windows, from their notice day to the day after their final notice. */
    private static final long HK_TW_SALE_START = time(2016, 8, 4);
    private static final long HK_TW_SALE_END = time(2016, 8, 12);
    private static final long EAST_SOUTH_ASIA_SALE_START = time(2016, 8, 5);
    private static final long EAST_SOUTH_ASIA_SALE_END = time(2016, 8, 20);

    /** The wall clock of the date checks; test code sets a fixed time here (0: now). */
    static long fixedTime = 0;

    private static ABTest instance;
    private final Context context;
    private final String group;

    private ABTest(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        SharedPreferences preferences = this.context.getSharedPreferences(PreferenceStore.FILE_NAME, Context.MODE_PRIVATE);
        String stored = preferences.getString(KEY_GROUP, null);
        if (stored == null) {
            stored = GROUPS[new Random().nextInt(GROUPS.length)];
            preferences.edit().putString(KEY_GROUP, stored).apply();
        }
        group = stored;
    }

    public static synchronized void initSingleton(Context context) {
        instance = new ABTest(context);
    }

    public static ABTest getInstance() {
        return instance;
    }

    /** Outside the test window no user is in a test group. */
    public boolean isTestUser(String group) {
        return isValidTestDate() && this.group.equals(group);
    }

    public boolean isValidTestDate() {
        return now() < TEST_END;
    }

    public boolean isHKAndTWUser() {
        return HK_TW.contains(getCountry());
    }

    public boolean isEastSouthAsiaUser() {
        return EAST_SOUTH_ASIA.contains(getCountry());
    }

    public boolean isHKAndTWUserInPromotions() {
        long now = now();
        return isHKAndTWUser() && now >= HK_TW_SALE_START && now < HK_TW_SALE_END;
    }

    public boolean isEastSouthAsiaUserInPromotions() {
        long now = now();
        return isEastSouthAsiaUser() && now >= EAST_SOUTH_ASIA_SALE_START && now < EAST_SOUTH_ASIA_SALE_END;
    }

    private String getCountry() {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String country = manager != null ? manager.getSimCountryIso() : null;
        if (country == null || country.length() == 0) {
            country = Locale.getDefault().getCountry();
        }
        return country.toLowerCase(Locale.US);
    }

    private static long now() {
        return fixedTime != 0 ? fixedTime : System.currentTimeMillis();
    }

    private static long time(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, day);
        return calendar.getTimeInMillis();
    }
}
