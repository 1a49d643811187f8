/*
 * A floating virus warning added straight to the WindowManager as a system alert window. The
 * caller sets the virus and a removal listener, then calls show(). show() attaches the inflated
 * dialog layout, adds the window and fills in the icon, app name, virus name and permission
 * summary. The close, uninstall and menu-action buttons each report a "vir_box_pop" event with
 * their own entrance number and the virus info, then dismiss. dismiss() removes the window and
 * notifies the listener; the shown flag stops either step from running twice.
 */
package com.dravabex.security.function.virusmonitor.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravabex.security.R;
import com.dravabex.security.scan.result.bean.VirusBean;

import unnamed.AdLinkOpener;
import unnamed.MoreMenuDialog;
import unnamed.SecurityStatusManager;
import unnamed.StatsReporter;
import unnamed.Statistics101Bean;
import unnamed.VirusActionHelper;
import unnamed.VirusRecordManager;

/**
 * 发现病毒悬浮对话框控件
 * 注意注意注意注意注意注意注意注意注意注意注意注意注意注意注意注意注意注意注意注意注意注意注意注意注意
 * <uses-permission android:name="android.permission.SYSTEM_ALERT_WINDOW" />
 * 注意注意注意注意注意注意注意注意注意注意注意注意注意注意注意注意注意注意注意注意注意注意注意注意注意
 */
public class VirusFloatView extends FrameLayout implements View.OnClickListener {

    /**
     * Should be set before show(), because the bind methods run there and skip their work when it
     * is null.
     */
    private VirusBean virusBean;

    /**
     * Called from dismiss() after the window has been removed.
     */
    interface RemovedListener {
        void onRemoved();
    }

    private RemovedListener removedListener;

    /**
     * Built on the first show() and reused on later ones.
     */
    private WindowManager.LayoutParams layoutParams;

    /**
     * The inflated dialog. show() adds it to this FrameLayout and dismiss() removes it, so the
     * same view can be attached again.
     */
    private View contentView;

    private WindowManager windowManager = null;

    public VirusFloatView(Context context) {
        super(context);
        initView();
    }

    public VirusFloatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public VirusFloatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public void setVirusInfo(VirusBean virusBean) {
        this.virusBean = virusBean;
    }

    public void setRemovedListener(RemovedListener removedListener) {
        this.removedListener = removedListener;
    }

    /**
     * Only inflates the layout and wires the clicks; texts and images are filled in by show().
     */
    private void initView(){
        //弹出布局
        contentView = View.inflate(getContext(), R.layout.dialog_virus, null);
        contentView.findViewById(R.id.tv_dialog_virus_close).setOnClickListener(this);
        contentView.findViewById(R.id.tv_dialog_virus_uninstall).setOnClickListener(this);
        contentView.findViewById(R.id.iv_more).setOnClickListener(this);
    }

    /**
     * Only the release of Back is consumed, and it dismisses the window. The Back press and all
     * other keys go through normal dispatch.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean handled = true;
        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)
                && (event.getAction() == KeyEvent.ACTION_UP)) {
            dismiss();
        }else {
            handled = super.dispatchKeyEvent(event);
        }
        return handled;
    }

    /**
     * 点击事件监听器
     */
    @Override public void onClick(View v) {
        switch (v.getId()) {
            // The menu action handles the virus through VirusActionHelper, removes its record,
            // refreshes the security status, reports entrance 3 and dismisses.
            case R.id.iv_more:
                MoreMenuDialog moreMenuDialog = new MoreMenuDialog(getContext());
                moreMenuDialog.setOnMenuClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        if (virusBean != null) {
                            VirusActionHelper.handleVirus(getContext(), virusBean);
                            VirusRecordManager.getInstance().removeRecord(virusBean.packageName);
                        }
                        SecurityStatusManager.getInstance().refreshStatus();

                        Statistics101Bean bean = new Statistics101Bean();
                        bean.operateId = "vir_box_pop";
                        bean.entrance = "3";
                        bean.remark = buildReportInfo();
                        StatsReporter.reportBean(bean);
                        dismiss();
                    }
                });
                moreMenuDialog.show(contentView.findViewById(R.id.iv_more));
                break;
            // Close reports entrance 2 and only dismisses.
            case R.id.tv_dialog_virus_close:

                Statistics101Bean dismissBean = new Statistics101Bean();
                dismissBean.operateId = "vir_box_pop";
                dismissBean.entrance = "2";
                dismissBean.remark = buildReportInfo();
                StatsReporter.reportBean(dismissBean);

                dismiss();
                break;
            // Uninstall reports entrance 1, asks the system to delete the package through
            // ACTION_DELETE, and dismisses without waiting for the result.
            case R.id.tv_dialog_virus_uninstall:

                Statistics101Bean bean = new Statistics101Bean();
                bean.operateId = "vir_box_pop";
                bean.entrance = "1";
                bean.remark = buildReportInfo();
                StatsReporter.reportBean(bean);

                // 删除
                Uri packageUri = Uri.parse("package:" + virusBean.packageName);
                Intent intent = new Intent(Intent.ACTION_DELETE, packageUri);
                getContext().startActivity(intent);
                dismiss();
                break;
        }
    }

    /**
     * True only while the window is attached; it guards both show() and dismiss().
     */
    private boolean shown = false;

    /**
     * A call while the window is already shown does nothing.
     */
    public void show() {
        if (!shown) {
            Context applicationContext = getContext().getApplicationContext();

            if (windowManager == null) {
                windowManager = (WindowManager) applicationContext.getSystemService(Context.WINDOW_SERVICE);
            }

            if (layoutParams == null) {
                layoutParams = new WindowManager.LayoutParams();
                // TYPE_SYSTEM_ALERT needs the SYSTEM_ALERT_WINDOW permission noted above.
                // FLAG_NOT_FOCUSABLE is not set, so the window can take key focus. Its width is
                // 90% of the screen width, for example 972 px on a 1080 px screen.
                layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
                layoutParams.flags = WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
                layoutParams.format = PixelFormat.TRANSLUCENT;
                layoutParams.width = (int) (0.9 * applicationContext.getResources().getDisplayMetrics().widthPixels);
                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                layoutParams.gravity = Gravity.CENTER;
            }
            // A view can have only one parent, so dismiss() must detach contentView before a later
            // show() adds it here again.
            this.addView(contentView);
            windowManager.addView(VirusFloatView.this, layoutParams);
            shown = true;
            bindIcon();
            bindAppName();
            bindVirusName();
            bindSummary();
        }
    }

    /**
     * Removes the window and resets shown so show() can add it again, then tells the listener. A
     * view that is not shown is left alone.
     */
    public void dismiss() {
        if (!shown) {
            return;
        }
        this.removeView(contentView);
        windowManager.removeView(VirusFloatView.this);
        shown = false;
        if (removedListener != null) {
            removedListener.onRemoved();
        }
    }

    /**
     * Puts each permission on its own line as "-name\n", so {a, b} gives "-a\n-b\n". Null or empty
     * input gives "", which bindSummary treats as no permissions.
     */
    private String formatPermissions(String[] permissions) {
        StringBuilder summary = new StringBuilder();
        if (permissions != null) {
            for (String permission: permissions) {
                summary.append("-").append(permission).append("\n");
            }
        }
        return summary.toString();
    }

    /**
     * #号隔开：第一项为包名，第二项为病毒名，第三项为权限列表。
     */
    private String buildReportInfo() {
        // With no virus the remark is empty. Otherwise the permissions part keeps
        // formatPermissions' dashes and newlines.
        if (virusBean == null) {
            return "";
        } else {
            return virusBean.packageName + "#" + virusBean.virusName + "#" + formatPermissions(virusBean.permissions);
        }
    }
    /**
     * 绑定程序图片
     */
    private void bindIcon() {
        if (contentView != null && virusBean != null) {
            Drawable iconDrawable;
            // Falls back to the default APK icon when AdLinkOpener returns no icon for the
            // package.
            Drawable appIconDrawable = AdLinkOpener.getAppIcon(getContext(), virusBean.packageName);
            if (appIconDrawable != null) {
                iconDrawable = appIconDrawable;
            } else {
                iconDrawable = getResources().getDrawable(R.drawable.ic_apk_default);
            }
            ImageView iconIv = (ImageView)contentView.findViewById(R.id.iv_virus_apk_icon);
            iconIv.setImageDrawable(iconDrawable);
        }
    }

    /**
     * 绑定程序名，如果获取不到则显示包名
     */
    private void bindAppName() {
        if (contentView != null && virusBean != null) {
            if (TextUtils.isEmpty(virusBean.appName)) {
                ((TextView)contentView.findViewById(R.id.tv_apk_name)).setText(virusBean.packageName);
            } else {
                ((TextView)contentView.findViewById(R.id.tv_apk_name)).setText(virusBean.appName);
            }
        }
    }

    /**
     * 绑定病毒名，如果获取不到病毒名则隐藏病毒名
     */
    private void bindVirusName() {
        if (contentView != null && virusBean != null) {
            // Without a virus name, the name label is hidden and the two summary colours swap
            // compared with the named case.
            if (TextUtils.isEmpty(virusBean.virusName)) {
                ((TextView)contentView.findViewById(R.id.tv_virus_summary_title)).setTextColor(getContext().getResources().getColor(R.color.apk_monitor_dialog_name));
                ((TextView)contentView.findViewById(R.id.tv_virus_summary)).setTextColor(getContext().getResources().getColor(R.color.apk_monitor_dialog_virus));
                contentView.findViewById(R.id.tv_virus_name).setVisibility(View.GONE);
            } else {
                ((TextView)contentView.findViewById(R.id.tv_virus_summary_title)).setTextColor(getContext().getResources().getColor(R.color.apk_monitor_dialog_virus));
                ((TextView)contentView.findViewById(R.id.tv_virus_summary)).setTextColor(getContext().getResources().getColor(R.color.apk_monitor_dialog_name));
                ((TextView)contentView.findViewById(R.id.tv_virus_name)).setText("(" + virusBean.virusName + ")");
            }
        }
    }

    /**
     * 绑定权限描述，如果权限描述为空则显示建议区域
     */
    private void bindSummary() {
        if (contentView != null && virusBean != null) {
            String summary = formatPermissions(virusBean.permissions);
            // Empty means the permissions are null or none: the summary views are hidden and the
            // advice block is shown instead.
            if (TextUtils.isEmpty(summary)) {
                contentView.findViewById(R.id.tv_virus_summary_title).setVisibility(View.GONE);
                contentView.findViewById(R.id.tv_virus_summary).setVisibility(View.GONE);
                contentView.findViewById(R.id.ll_virus_advice).setVisibility(View.VISIBLE);
            } else {
                contentView.findViewById(R.id.ll_virus_advice).setVisibility(View.GONE);
                ((TextView)contentView.findViewById(R.id.tv_virus_summary)).setText(summary);
            }
        }
    }
}
