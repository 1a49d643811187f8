/*
 * Shows a dialog-style alarm about one app's permissions, with optional native ads under it.
 * start() puts a package name and a permission list into an intent, and onCreate reads them back.
 * If either is missing, it falls back to this app's own package and an INTERNET-only list. It then
 * fills the title, description and icon, registers on the event bus, lays out ads and reports a
 * show event. The priority of the first permission picks the alarm level, and that level drives
 * the title format, the red highlight, the description text and the reported entrance. Ads come
 * from AdManager at start-up or later through AdListEvent. An AdClickEvent whose id matches a
 * listed ad closes the activity.
 */
package com.dravabex.security.function.permissionalarm.view;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravabex.security.R;
import com.dravabex.security.activity.BaseActivity;
import com.dravabex.security.application.SecurityApplication;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAdView;

import java.util.ArrayList;

import unnamed.AdClickEvent;
import unnamed.AdItem;
import unnamed.AdListEvent;
import unnamed.AdManager;
import unnamed.AdViewBinder;
import unnamed.Logger;
import unnamed.PermissionAlarmManager;
import unnamed.Statistics101Bean;
import unnamed.StatsReporter;
import unnamed.ViewFinder;

public class PermissionAlarmDialogActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout rootLayout;

    private FrameLayout adLayout;

    /**
     * The package being warned about. It supplies the icon in bindViews and the settings page
     * opened by the details link.
     */
    private String packageName;
    /**
     * Never null after readIntentExtras, and never empty. Its first entry decides the alarm level.
     */
    private ArrayList<String> permissionList;

    private TextView titleView;
    private TextView descView;

    /**
     * These six fields point at the views of one ad at a time. inflateAds and bindAds overwrite
     * them for each ad in turn.
     */
    private View adContainer;
    private ImageView adCover;
    private ImageView adIcon;
    private TextView adTitle;
    private TextView adDesc;
    private ImageView adDownload;

    /**
     * Set in bindViews and read by reportAlarmShown, so bindViews has to run first.
     */
    private int alarmLevel;

    /**
     * Starts from the application context, which is not an activity, so NEW_TASK is required.
     * MULTIPLE_TASK with NEW_TASK asks for a new task on every call. An empty list is not stored,
     * so the activity treats it the same as null.
     */
    public static void start(@NonNull String packageName, @Nullable ArrayList<String> permissionList) {
        Intent intent = new Intent(SecurityApplication.getAppContext(), PermissionAlarmDialogActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        Bundle bundle = new Bundle();
        bundle.putString("extra_packageName", packageName);
        if (permissionList != null && permissionList.size() > 0) {
            bundle.putStringArrayList("extra_permission_list", permissionList);
        }
        intent.putExtras(bundle);
        SecurityApplication.getAppContext().startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("");
        setContentView(R.layout.activity_permission_alarm_dialog);
        init();
    }

    /**
     * Order matters here. The extras must be read before bindViews uses packageName and
     * permissionList, and bindViews sets alarmLevel before reportAlarmShown reads it. Registering
     * on the bus lets the onEventMainThread handlers receive events until onDestroy unregisters.
     */
    private void init() {
        readIntentExtras();
        bindViews();
        SecurityApplication.getEventBus().register(this);
        setupAds();
        reportAlarmShown();
    }

    private void bindViews() {
        ImageView iconView = ViewFinder.find(this, R.id.iv_permission_alarm_icon);
        TextView detailsView = ViewFinder.find(this, R.id.tv_permission_alarm_details);
        // Clicks on the details link are handled in onClick, which opens the system settings page
        // for the package.
        detailsView.setOnClickListener(this);
        rootLayout = ViewFinder.find(this, R.id.activity_permission_alarm_dialog_root);
        adLayout = ViewFinder.find(this, R.id.fl_permission_alarm_ad);
        titleView = ViewFinder.find(this, R.id.tv_permission_alarm_title);
        descView = ViewFinder.find(this, R.id.tv_permission_alarm_description);

        // The level defaults to 1. readIntentExtras guarantees a non-empty list, so the first
        // permission's priority decides it. For example, a first entry of priority 3 gives the lv3
        // title and description.
        int level = 1;
        if (permissionList != null && permissionList.size() > 0) {
            level = PermissionAlarmManager.getPermissionPriority(permissionList.get(0));
        }
        updateTitle(titleView, level);
        alarmLevel = level;
        descView.setText(getDescriptionForLevel(level));

        // If the package is not installed, NameNotFoundException leaves packageInfo null and the
        // app logo is shown instead of the package icon.
        PackageInfo packageInfo = null;
        try {
            packageInfo = getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packageInfo == null) {
            iconView.setImageResource(R.drawable.app_logo);
        } else {
            iconView.setImageDrawable(packageInfo.applicationInfo.loadIcon(getPackageManager()));
        }
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            packageName = bundle.getString("extra_packageName");
            permissionList = bundle.getStringArrayList("extra_permission_list");
        }
        // With no package name, the alarm points at this app itself.
        if (packageName == null) {
            packageName = getApplicationInfo().packageName;
        }
        // A missing list becomes a one-item INTERNET list, so later code can always read index 0.
        if (permissionList == null) {
            permissionList = new ArrayList<>();
            permissionList.add(Manifest.permission.INTERNET);
        }
    }

    /**
     * The same three steps run again in the AdListEvent handler. With no ads, the root background
     * is set to resource 0, which clears the background the layout gave it.
     */
    private void setupAds() {
        if (AdManager.getInstance().hasAds()) {
            inflateAds(AdManager.getInstance().getAds());
            bindAds(AdManager.getInstance().getAds());
            showAdLayout();
        } else {
            rootLayout.setBackgroundResource(0);
        }
    }

    /**
     * Rebuilds the whole ad area from AdManager's current list. inflateAds removes the old ad
     * views first, so a repeated event replaces the ads rather than stacking them.
     */
    public void onEventMainThread(AdListEvent adListEvent) {
        Logger.log(AdManager.TAG, "界面收到广告，加载显示");
        if (AdManager.getInstance().hasAds()) {
            inflateAds(AdManager.getInstance().getAds());
            bindAds(AdManager.getInstance().getAds());
            showAdLayout();
        }
    }

    /**
     * Compares the clicked ad's id with each ad in AdManager's list and closes the dialog on a
     * match. A null list or null entries are skipped.
     */
    public void onEventMainThread(AdClickEvent adClickEvent) {
        ArrayList<AdItem> ads = AdManager.getInstance().getAds();
        if (ads != null) {
            for (AdItem adItem : ads) {
                if (adItem != null && adItem.getAdId() == adClickEvent.getAdId()) {
                    finish();
                }
            }
        }
    }

    private void showAdLayout() {
        adLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Collects the labels of at most three permissions whose priority equals level, joined by
     * commas. For example, matching labels A, B, C and D give "A,B,C" with count 3. The lv1/lv2
     * format also receives the total list size, and lv3 receives only the names. Any other level
     * leaves the title null.
     */
    private void updateTitle(TextView titleView, int level) {
        StringBuilder nameList = new StringBuilder();
        int count = 0;
        for (String permissionName : permissionList) {
            if (PermissionAlarmManager.getPermissionPriority(permissionName) == level) {
                nameList.append(PermissionAlarmManager.getInstance().getPermissionLabel(permissionName));
                nameList.append(",");
                count++;
                if (count >= 3) {
                    break;
                }
            }
        }

        // Drops the trailing comma. If the only text is a lone comma from an empty label, index is
        // 0 and the comma stays.
        if (nameList.length() > 0) {
            int index = nameList.lastIndexOf(",");
            if (index > 0) {
                nameList.deleteCharAt(index);
            }
        }

        String title = null;
        if (level == 1 || level == 2) {
            title = getString(R.string.permission_alarm_dialog_title_lv1_lv2, nameList.toString(), permissionList.size());
        } else if (level == 3) {
            title = getString(R.string.permission_alarm_dialog_title_lv3, nameList.toString());
        }
        titleView.setText(title);
        // Colours red the text from the start of the label of permissionList[0] to the end of the
        // label of permissionList[count - 1]. If setSpan throws for bad positions, the catch keeps
        // the plain title already set.
        if (count > 0 && title != null) {
            try {
                String firstLabel = PermissionAlarmManager.getInstance().getPermissionLabel(permissionList.get(0));
                String lastLabel = PermissionAlarmManager.getInstance().getPermissionLabel(permissionList.get(count - 1));
                int start = title.indexOf(firstLabel);
                int end = title.indexOf(lastLabel) + lastLabel.length();
                SpannableStringBuilder builder = new SpannableStringBuilder(titleView.getText().toString());
                ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
                builder.setSpan(redSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                titleView.setText(builder);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Any level other than 1 to 3 falls back to the lv2 text.
     */
    private String getDescriptionForLevel(int level) {
        int res = R.string.permission_alarm_dialog_content_lv2;
        if (level == 1) {
            res = R.string.permission_alarm_dialog_content_lv1;
        } else if (level == 2) {
            res = R.string.permission_alarm_dialog_content_lv2;
        } else if (level == 3) {
            res = R.string.permission_alarm_dialog_content_lv3;
        }
        return getString(res);
    }

    /**
     * Only the views of the last ad in the list stay in the adContainer…adDownload fields; bindAds
     * points them at each ad's views in turn.
     */
    private void inflateAds(ArrayList<AdItem> ads) {
        if (ads != null) {
            LayoutInflater inflater = LayoutInflater.from(this);
            // Old ad views are removed first, so each ad's child index in adLayout equals its list
            // index.
            adLayout.removeAllViews();
            for (AdItem ad : ads) {
                FrameLayout adView;
                // AdMob app-install and content ads need their own ad view classes. Each must be
                // told which child is the headline, image, body, call-to-action and icon or logo
                // before setNativeAd is called.
                if (ad.isAppInstallAd()) {
                    NativeAppInstallAdView appInstallAdView = (NativeAppInstallAdView) inflater.inflate(R.layout.layout_permission_alarm_ad_admob_app_install, null);
                    adContainer = appInstallAdView.findViewById(R.id.ad_container);
                    adCover = (ImageView) appInstallAdView.findViewById(R.id.iv_ad_cover);
                    adIcon = (ImageView) appInstallAdView.findViewById(R.id.iv_ad_icon);
                    adTitle = (TextView) appInstallAdView.findViewById(R.id.tv_ad_title);
                    adDesc = (TextView) appInstallAdView.findViewById(R.id.tv_ad_desc);
                    adDownload = (ImageView) appInstallAdView.findViewById(R.id.btn_ad_download);
                    // All three layouts share this close-button id. onClick handles it by hiding
                    // the whole ad area.
                    ImageView closeView = ViewFinder.find(appInstallAdView, R.id.iv_wifi_state_ad_close);
                    closeView.setOnClickListener(this);

                    appInstallAdView.setHeadlineView(adTitle);
                    appInstallAdView.setImageView(adCover);
                    appInstallAdView.setBodyView(adDesc);
                    appInstallAdView.setCallToActionView(adDownload);
                    appInstallAdView.setIconView(adIcon);

                    appInstallAdView.setNativeAd(ad.getAppInstallAd());
                    adLayout.addView(appInstallAdView);
                } else if (ad.isContentAd()) {
                    NativeContentAdView contentAdView = (NativeContentAdView) inflater.inflate(R.layout.layout_permission_alarm_ad_admob_content, null);
                    adContainer = contentAdView.findViewById(R.id.ad_container);
                    adCover = (ImageView) contentAdView.findViewById(R.id.iv_ad_cover);
                    adIcon = (ImageView) contentAdView.findViewById(R.id.iv_ad_icon);
                    adTitle = (TextView) contentAdView.findViewById(R.id.tv_ad_title);
                    adDesc = (TextView) contentAdView.findViewById(R.id.tv_ad_desc);
                    adDownload = (ImageView) contentAdView.findViewById(R.id.btn_ad_download);
                    ImageView closeView = ViewFinder.find(contentAdView, R.id.iv_wifi_state_ad_close);
                    closeView.setOnClickListener(this);

                    contentAdView.setHeadlineView(adTitle);
                    contentAdView.setImageView(adCover);
                    contentAdView.setBodyView(adDesc);
                    contentAdView.setCallToActionView(adDownload);
                    contentAdView.setLogoView(adIcon);

                    contentAdView.setNativeAd(ad.getContentAd());
                    adLayout.addView(contentAdView);
                } else {
                    adView = (FrameLayout) inflater.inflate(R.layout.layout_permission_alarm_ad, null);
                    adContainer = adView.findViewById(R.id.ad_container);
                    adCover = (ImageView) adView.findViewById(R.id.iv_ad_cover);
                    adIcon = (ImageView) adView.findViewById(R.id.iv_ad_icon);
                    adTitle = (TextView) adView.findViewById(R.id.tv_ad_title);
                    adDesc = (TextView) adView.findViewById(R.id.tv_ad_desc);
                    adDownload = (ImageView) adView.findViewById(R.id.btn_ad_download);
                    ImageView closeView = ViewFinder.find(adView, R.id.iv_wifi_state_ad_close);
                    closeView.setOnClickListener(this);
                    adLayout.addView(adView);
                }
            }
        }
    }

    /**
     * Must run after inflateAds, because it binds each ad into the views that inflateAds made for it.
     */
    private void bindAds(ArrayList<AdItem> ads) {
        if (ads != null) {
            // For each ad, looks the views up again inside that ad's own child and binds title,
            // description, icon and cover through AdViewBinder. It then passes the views to
            // registerViews and reports a show. This runs for AdMob ads too, over the same view
            // ids.
            for (int i = 0; i < ads.size(); i++) {
                AdItem ad = ads.get(i);
                // inflateAds added one view per ad to adLayout, in the same order.
                View adView = adLayout.getChildAt(i);
                adContainer = adView.findViewById(R.id.ad_container);
                adCover = (ImageView) adView.findViewById(R.id.iv_ad_cover);
                adIcon = (ImageView) adView.findViewById(R.id.iv_ad_icon);
                adTitle = (TextView) adView.findViewById(R.id.tv_ad_title);
                adDesc = (TextView) adView.findViewById(R.id.tv_ad_desc);
                adDownload = (ImageView) adView.findViewById(R.id.btn_ad_download);
                Context context = SecurityApplication.getAppContext();
                AdViewBinder.bindTitle(ad, adTitle);
                AdViewBinder.bindDescription(ad, adDesc);
                AdViewBinder.bindIcon(context, ad, adIcon);
                AdViewBinder.bindCover(context, ad, adCover);
                AdViewBinder.prepare(ad);
                AdViewBinder.registerViews(context, ad, ad.getAdObject(), adContainer, adCover, adIcon, adDesc, adTitle, adDownload);
                AdViewBinder.reportShow(SecurityApplication.getAppContext(), ad);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The details branch reports a stats event, opens the system app details page for
        // packageName, then closes the dialog.
        switch (v.getId()) {
            case R.id.tv_permission_alarm_details:
                Statistics101Bean statistics101Bean = Statistics101Bean.create();
                statistics101Bean.operateId = "c000_permis_deal";
                StatsReporter.reportBean(statistics101Bean);
                Uri packageUri = Uri.parse("package:" + packageName);
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageUri);
                startActivity(intent);
                finish();
                break;
            // Closing an ad hides only the ad area; the alarm itself stays open.
            case R.id.iv_wifi_state_ad_close:
                adLayout.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Unregisters so no bus events reach a destroyed activity, and tells AdManager that this
     * screen is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        SecurityApplication.getEventBus().unregister(this);
        AdManager.getInstance().markDestroyed();
    }

    /**
     * The entrance is alarmLevel when it is between 1 and 3, otherwise 1. For example, level 0 or
     * 5 reports "1". The remark lists the raw permission names of that level.
     */
    private void reportAlarmShown() {
        Statistics101Bean bean = Statistics101Bean.create();
        int entrance = 1;
        if (alarmLevel > 0 && alarmLevel < 4) {
            entrance = alarmLevel;
        }
        bean.operateId = "f000_permis_show";
        bean.entrance = String.valueOf(entrance);
        bean.remark = getPermissionNamesForLevel(entrance);
        StatsReporter.reportBean(bean);
    }

    /**
     * Each matching name is followed by a comma, the last one included, for example "a,b,".
     * Returns an empty string when nothing matches.
     */
    private String getPermissionNamesForLevel(int level) {
        StringBuilder nameList = new StringBuilder();
        if (permissionList != null && permissionList.size() > 0) {
            for (String permissionName : permissionList) {
                if (PermissionAlarmManager.getPermissionPriority(permissionName) == level) {
                    nameList.append(permissionName + ",");
                }
            }
        }
        return nameList.toString();
    }
}
