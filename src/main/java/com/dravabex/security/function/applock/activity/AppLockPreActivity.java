/*
 * Runs the app-lock setup screen, where the user picks apps to lock and then sets a password. Two
 * asynchronous loads, the app group and the recommended items, must both finish before the list is
 * built; recommended apps are preselected and moved to the top. Row clicks and the search filter
 * change the displayed list, and selectedItems tracks the choice. After password setup succeeds,
 * the screen either hands the selection to LockerManager and opens the lock screen, or enters a
 * "last step" mode. That mode sends the user to usage-access settings and polls every 500 ms, for
 * up to 60 s, until the permission appears.
 */
package com.dravabex.security.function.applock.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravabex.security.R;
import com.dravabex.security.activity.view.GroupSelectBox;
import com.dravabex.security.activity.view.ProgressWheel;
import com.dravabex.security.application.SecurityApplication;
import com.dravabex.security.common.ui.BaseRightTitle;
import com.dravabex.security.common.ui.CommonRoundButton;
import com.dravabex.security.common.ui.RightTileWithTwoBtn;
import com.dravabex.security.function.applock.model.bean.LockerGroup;
import com.dravabex.security.function.applock.model.bean.LockerItem;
import com.dravabex.security.function.applock.view.AppLockSearchBar;
import com.dravabex.security.privacy.PrivacyGuardActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import unnamed.ExitConfirmDialog;
import unnamed.LockerCallback;
import unnamed.LockerHelper;
import unnamed.LockerManager;
import unnamed.Statistics101Bean;
import unnamed.StatsReporter;
import unnamed.TipDialog;
import unnamed.AdLinkOpener;
import unnamed.ExperimentFlags;
import unnamed.DimenUtils;
import unnamed.AppIconLoader;
import unnamed.Logger;

/**
 * Serves as the click listener for the lock button and for the search icon in the title bar.
 */
public class AppLockPreActivity extends PrivacyGuardActivity implements View.OnClickListener, RightTileWithTwoBtn.OnRightClickListener {
    private BaseRightTitle titleBar = null;
    private RightTileWithTwoBtn rightTitle = null;
    private ListView listView = null;
    private ProgressWheel progressWheel = null;
    private RelativeLayout headerView = null;
    private TextView headerText1 = null;
    private TextView headerText2 = null;
    private AppLockSearchBar searchBar = null;
    private CommonRoundButton lockButton = null;

    private LockerAdapter adapter = null;
    private LockerGroup lockerGroup = null;

    /**
     * Counts finished loads; refreshList builds the list only when this reaches 2, meaning both
     * load callbacks have run.
     */
    private int loadedCount = 0;

    /**
     * The list the adapter shows. Search filtering, closing the search and last-step mode all
     * change it in place, so it must stay the same object the adapter reads.
     */
    private List<LockerItem> displayedItems = null;
    /**
     * Snapshot of every item in its final sorted order. It restores displayedItems after a search
     * and is the source for finding items that share a componentName.
     */
    private List<LockerItem> allItems = null;
    private List<LockerItem> recommendedItems = null; // 推荐上锁的5个应用
    /**
     * Items the user has chosen; enterAppLock passes them to LockerManager as the set of apps to
     * lock.
     */
    private List<LockerItem> selectedItems = new ArrayList<>();
    /**
     * Receives a copy of the preselected items in refreshList.
     */
    private List<LockerItem> selectionHistory = new ArrayList<>();
    /**
     * Set by showLastStep. It makes back ask for confirmation, turns the lock button into the
     * permission step, ignores row clicks and lets the usage-permission checks act.
     */
    private boolean lastStep = false;
    /**
     * Trimmed, lower-cased search text; while it is empty, rows show plain titles with no
     * highlight.
     */
    private String searchKeyword = "";
    private ForegroundColorSpan highlightSpan = new ForegroundColorSpan(0xFF8CC152);
    /**
     * True while the search bar replaces the title bar; closeSearch and the back handlers depend
     * on it.
     */
    private boolean searching = false;

    private TextView guideTitleView;
    private TextView guideExplanationView;
    private ImageView guideDiagramView;

    private ExitConfirmDialog exitDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_applockpre_layout);

        AppIconLoader.init(this);
        // Registration is undone in onDestroy.
        AppIconLoader.getInstance().register(this);

        initViews();

        // 从Locker manager获取APP列表
        LockerManager.getInstance().loadLockerGroup(new LockerCallback() {
            @Override
            public void onGroupLoaded(LockerGroup group) {
                // Stores the group and counts one of the two loads; the list can only be built
                // once the group is non-null.
                lockerGroup = group;
                loadedCount++;
                refreshList();
            }
        });
        LockerManager.getInstance().loadRecommendedItems(new LockerCallback() {
            @Override
            public void onItemsLoaded(List<LockerItem> elems) {
                // 取前5个加锁
                if (elems.size() > 5) {
                    // Keeps only the first five recommendations. For example, 8 elements copy
                    // indices 0 to 4 into a new list; 5 or fewer keep the given list itself.
                    recommendedItems = new ArrayList<LockerItem>();
                    for (int index = 0; index < 5; index++) {
                        recommendedItems.add(elems.get(index));
                    }
                } else {
                    recommendedItems = elems;
                }
                // Both callbacks call refreshList, so whichever arrives second triggers the build,
                // whatever the order of arrival.
                loadedCount++;
                refreshList();
            }
        });

        // 入口为通知栏的则上报
        Intent intent = getIntent();
        // Only a start that sets the extra to true reports the notification event.
        boolean isFromNotification = intent.getBooleanExtra("notification_click", false);
        if (isFromNotification) {
            Statistics101Bean statsBean = new Statistics101Bean();
            statsBean.operateId = "vir_bom_pop";
            statsBean.entrance = "1"; // 通知栏
            StatsReporter.reportBean(statsBean);

        }
        // Reported on every creation, whatever the entry point.
        Statistics101Bean statsBean = new Statistics101Bean();
        statsBean.operateId = "lock_set_pop";
        statsBean.entrance = "1";
        StatsReporter.reportBean(statsBean);
    }

    /**
     * 初始化所有View
     */
    private void initViews() {
        titleBar = (BaseRightTitle)findViewById(R.id.applock_pre_title);
        titleBar.setBackText(R.string.activity_applock_title);
        titleBar.setBackgroundColor(getResources().getColor(R.color.menu_setting_title));
        // In last-step mode leaving needs confirmation through the exit dialog; before that the
        // back arrow closes the screen at once.
        titleBar.setOnBackClickListener(new BaseRightTitle.OnBackClickListener() {
            @Override
            public void onBackClick() {
                if (lastStep) {
                    showExitDialog();
                } else {
                    finish();
                }
            }
        });
        // Inflated with titleBar for layout parameters but not attached; addRightView does the
        // attaching.
        rightTitle = (RightTileWithTwoBtn)LayoutInflater.from(this).inflate(R.layout.common_right_title_two_btn, titleBar, false);
        rightTitle.setRightImgRes(R.drawable.applock_search);
        rightTitle.setOnRightClickListener(this);
        // Hides the left button and leaves only the search icon; INVISIBLE keeps the space it
        // takes.
        rightTitle.getLeftImageView().setVisibility(View.INVISIBLE);
        rightTitle.setOnLeftClickListener(null);
        titleBar.addRightView(rightTitle);

        // 查找控件
        listView = (ListView)findViewById(R.id.applock_pre_listview);
        progressWheel = (ProgressWheel)findViewById(R.id.applock_pre_progress);
        // The header is added here, before refreshList sets the adapter; older Android versions
        // require headers to be added before setAdapter.
        headerView = (RelativeLayout)getLayoutInflater().inflate(R.layout.activity_applockpre_header, listView, false);
        headerText1 = (TextView)headerView.findViewById(R.id.applock_pre_header_text1);
        headerText2 = (TextView)headerView.findViewById(R.id.applock_pre_header_text2);
        listView.addHeaderView(headerView);
        lockButton = (CommonRoundButton)findViewById(R.id.lock_btn);
        lockButton.iconView.setImageResource(R.drawable.applock_lock_btn);
        lockButton.iconView.setBackgroundResource(R.drawable.common_button_round_blue_selector);
        // Stays disabled until at least one item is selected; refreshList and updateItemSelection
        // keep it in step with selectedItems.
        lockButton.setEnabled(false);
        lockButton.setOnClickListener(this);

        searchBar = (AppLockSearchBar)findViewById(R.id.applock_pre_search);
        searchBar.setOnBackClickListener(new AppLockSearchBar.OnBackClickListener() {
            @Override
            public void onBackClick() {
                // Back on the search bar closes the search when it is open, otherwise leaves the
                // screen.
                if (!closeSearch()) {
                    AppLockPreActivity.this.finish();
                }
            }
        });
        searchBar.setOnTextChangeListener(searchWatcher);

        // The usage guide views stay hidden until showLastStep reveals them.
        guideTitleView = (TextView)findViewById(R.id.applock_pre_last_step_usage_guide_title_tv);
        guideTitleView.setVisibility(View.INVISIBLE);
        guideExplanationView = (TextView)findViewById(R.id.applock_pre_last_step_usage_guide_explanation_tv);
        guideExplanationView.setVisibility(View.INVISIBLE);
        guideDiagramView = (ImageView) findViewById(R.id.applock_pre_last_step_usage_guide_diagram_iv);
        guideDiagramView.setVisibility(View.INVISIBLE);
    }

    /**
     * 刷新、统计
     */
    private void refreshList() {
        // 数据
        if (lockerGroup == null || loadedCount != 2) {
            // Returns early until both loads have reported and a group exists.
            return;
        }
        progressWheel.setVisibility(View.GONE);
        displayedItems = lockerGroup.getItems();
        LockerHelper.sortItems(displayedItems);
        // 推荐的应用默认选中
        if (recommendedItems != null) {
            // Marks each displayed item whose componentName matches any recommended one and adds
            // it to selectedItems. The break stops after the first match, so no item is added
            // twice in one pass.
            for(int index=0;index<displayedItems.size();index++) {
                for(int _index=0;_index<recommendedItems.size();_index++) {
                    if(recommendedItems.get(_index).componentName.equals(displayedItems.get(index).componentName)) {
                        displayedItems.get(index).selected=true;
                        selectedItems.add(displayedItems.get(index));
                        break;
                    }
                }
            }
        }
        selectionHistory.addAll(selectedItems);
        // Runs after LockerHelper.sortItems. Because Collections.sort is stable, selected items
        // move to the top while each part keeps its earlier order.
        sortList(displayedItems);
        // Copied after sorting, so restoring from allItems keeps the selected-first order.
        allItems = new ArrayList<LockerItem>(displayedItems);

        // 统计
        int selCount = selectedItems.size();
        // Five preselected apps, for example, enable the button and put 5 into the header text.
        if(selCount > 0) {
            lockButton.setEnabled(true);
        } else {
            lockButton.setEnabled(false);
        }
        // 头部信息
        headerText1.setText(Html.fromHtml(getString(R.string.applock_pre_header_text1, selCount)));
        // UI
        adapter = new LockerAdapter();
        listView.setAdapter(adapter);
    }

    /**
     * Only splits the list into selected and unselected items: the comparator gives -1 when o1
     * alone is selected, 1 when o2 alone is, and 0 otherwise, so order within each part is
     * unchanged.
     */
    private void sortList(List<LockerItem> items) {
        Collections.sort(items, new Comparator<LockerItem>() {
            @Override
            public int compare(LockerItem o1, LockerItem o2) {
                int flag = 0;
                if (o1.selected) {
                    if (!o2.selected) {
                        flag = -1;
                    }
                } else if (o2.selected) {
                    flag = 1;
                }
                return flag;
            }
        });
    }

    @Override
    public void onRightClick() {
        // Swaps the title bar for the search bar and toggles the soft keyboard. The searching flag
        // lets back close the search before leaving.
        titleBar.setVisibility(View.INVISIBLE);
        searchBar.setVisibility(View.VISIBLE);
        searchBar.requestFocus();
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        searching = true;

        // 统计
        Statistics101Bean statsBean = new Statistics101Bean();
        statsBean.operateId = "lock_sea_cli";
        statsBean.entrance = "1";
        StatsReporter.reportBean(statsBean);
    }
    
    @Override
    public void onClick(View v) {
        // Before the last step, the button opens password setup. In the last step it opens
        // usage-access settings and starts polling for the permission.
        if (v == lockButton) {
            if(lastStep) {
                startPermissionCheck();
                Statistics101Bean statsBean = new Statistics101Bean();
                statsBean.operateId = "lock_sta_con";
                StatsReporter.reportBean(statsBean);

                reportNextClick();
            } else {
                openPasswordSetup();
            }
        }
    }

    /**
     * Applies a selection change to every item in allItems that shares the clicked item's
     * componentName. For example, two entries with the same componentName are selected or cleared
     * together. The contains check prevents adding the group again when the clicked item is
     * already selected. sameList is null only before allItems exists, and then only the item
     * itself changes.
     */
    private void updateItemSelection(LockerItem item, boolean selected) {
        // 更新选中列表
        // 选中时，把所有同类应用一起选中
        List<LockerItem> sameList = getSameGroupItems(item);
        if (selected && !selectedItems.contains(item)) {
            if (sameList != null) {
                for (int index = 0; index < sameList.size(); index++) {
                    sameList.get(index).selected = true;
                    selectedItems.add(sameList.get(index));
                }
            } else {
                item.selected = true;
                selectedItems.add(item);
            }
        }
        // 取消选中列表中该项目，并更改所有同类项目的应用选择状态
        if (!selected) {
            if (sameList != null) {
                for (int index = 0; index < sameList.size(); index++) {
                    sameList.get(index).selected = false;
                    selectedItems.remove(sameList.get(index));
                }
            } else {
                item.selected = false;
                selectedItems.remove(item);
            }
        }
        // Keeps the lock button enabled exactly while something is selected.
        if(selectedItems.size() > 0) {
            lockButton.setEnabled(true);
        } else {
            lockButton.setEnabled(false);
        }
    }



    private void openPasswordSetup() {
        startActivityForResult(InitializationPasswordActivity.newIntent(this), 0);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Checks only the result code, not the request code; it goes on only on RESULT_OK with the
        // has-password extra set to true.
        switch (resultCode) {
            case RESULT_OK: {
                if(data != null && data.getBooleanExtra(InitializationPasswordActivity.EXTRA_HAS_PASSWORD, false)) {
                    // 设置完密码了，然后检测是否有权限
                    if (isPermissionMissing()) {
                        showLastStep();
                    }
                    else {
                        enterAppLock();
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Copies selectedItems into an array for LockerManager, starts the lock screen from the
     * application context and then closes this screen.
     */
    private void enterAppLock() {
        // 设置要锁的应用
        LockerManager.getInstance().setLockedItems(selectedItems
                .toArray(new LockerItem[selectedItems.size()]));
        // 启动应用锁界面
        SecurityApplication.getInstance().startActivity(AppLockActivity.newIntent(SecurityApplication.getInstance(), false, true));

        // 统计
        Statistics101Bean statsBean = new Statistics101Bean();
        statsBean.operateId = "lock_app_enter";
        StatsReporter.reportBean(statsBean);

        finish();
    }

    /**
     * 返回后检测是否还缺少权限，缺少时显示我们的引导页
     * @return 缺少权限则返回true
     */
    private boolean isPermissionMissing() {
        // When useUsageStats is set, its check wins over the legacy check. With neither flag set,
        // nothing counts as missing, so onActivityResult goes straight to enterAppLock.
        boolean missing = true;
        if (ExperimentFlags.useUsageStats) {
            missing = !AdLinkOpener.hasUsageStatsPermission(getApplicationContext());
        }
        else if (ExperimentFlags.useLegacyUsageCheck){
            missing = !AdLinkOpener.hasLegacyUsagePermission(getApplicationContext());
        } else {
            missing = false;
        }
        return missing;
    }

    /**
     * Switches the screen into last-step mode; the rest of the class reads lastStep to change
     * back, the button and row clicks.
     */
    private void showLastStep() {
        lastStep = true;
        headerText1.setText(R.string.applock_pre_header_last_step_text1);
        headerText2.setText(R.string.applock_pre_header_last_step_text2);

        titleBar.setVisibility(View.VISIBLE);
        // Hides the search icon so the search cannot be reopened in this mode.
        rightTitle.getRightImageView().setVisibility(View.GONE);
        searchBar.setVisibility(View.GONE);
        searching = false;

        lockButton.iconView.setImageResource(R.drawable.common_next_button_icon);
        // Walks backwards so each remove leaves the unvisited lower indices in place. For example,
        // [A selected, B, C selected] checks C, removes B, then keeps A.
        if (displayedItems != null) {
            for (int index = displayedItems.size()-1; index>=0; index--) {
                if (!displayedItems.get(index).selected) {
                    displayedItems.remove(index);
                }
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        guideTitleView.setVisibility(View.VISIBLE);
        guideExplanationView.setVisibility(View.VISIBLE);
        guideDiagramView.setVisibility(View.VISIBLE);

        // The header and list are hidden, giving the screen to the usage guide, even though the
        // list was just updated.
        headerText1.setVisibility(View.INVISIBLE);
        headerText2.setVisibility(View.INVISIBLE);
        listView.setVisibility(View.INVISIBLE);

        // 统计
        Statistics101Bean statsBean = new Statistics101Bean();
        statsBean.operateId = "lock_set_pop";
        statsBean.entrance = "5";
        StatsReporter.reportBean(statsBean);
    }

    /**
     * Posts the first permission check after 500 ms and a timeout after 60 s; the handler
     * reschedules the check until one of them ends the polling.
     */
    private void startPermissionCheck() {
        AdLinkOpener.openUsageAccessSettings(SecurityApplication.getInstance());
        handler.sendEmptyMessageDelayed(MSG_WHAT_CHECK_USAGE, MSG_INTERVAL_ALWAYS_CHECK);
        handler.sendEmptyMessageDelayed(MSG_WHAT_CHECK_USAGE_TIMEOUT, MSG_TIME_CHECK_TIMEOUT);
    }

    /**
     * Acts only in last-step mode; with neither usage flag set it stays false, so polling
     * continues until the timeout. On success it also enters the app lock and reports it, so
     * callers start that flow just by calling it.
     */
    private boolean isUsagePermissionGranted() {
        boolean usagePermissionGranted = false;
        if (lastStep) {
            if (ExperimentFlags.useUsageStats) {
                usagePermissionGranted = AdLinkOpener.hasUsageStatsPermission(getApplicationContext());
            } else if (ExperimentFlags.useLegacyUsageCheck) {
                usagePermissionGranted = AdLinkOpener.hasLegacyUsagePermission(getApplicationContext());
            }
            if (usagePermissionGranted) {
                enterAppLock();
                reportLockSuccess();
            }
        }
        return usagePermissionGranted;
    }

    private void reportLockSuccess() {
        Statistics101Bean statsBean = Statistics101Bean.create();
        statsBean.operateId = "lock_sta_suc";
        StatsReporter.reportBean(statsBean);
    }


    /**
     * The two message codes for the handler, the polling interval and the polling timeout, both in
     * milliseconds.
     */
    private static final int MSG_WHAT_CHECK_USAGE = 0;
    private static final int MSG_WHAT_CHECK_USAGE_TIMEOUT = 1;
    private static final int MSG_INTERVAL_ALWAYS_CHECK = 500;
    private static final int MSG_TIME_CHECK_TIMEOUT = 60 * 1000;
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == MSG_WHAT_CHECK_USAGE) {
                Logger.log("wangxiaoyu", "MSG_WHAT_CHECK_USAGE");
                // Removes any pending check before posting the next one, so at most one check is
                // waiting at a time.
                handler.removeMessages(MSG_WHAT_CHECK_USAGE);
                if (!isUsagePermissionGranted()) {
                    handler.sendEmptyMessageDelayed(MSG_WHAT_CHECK_USAGE,MSG_INTERVAL_ALWAYS_CHECK);
                }
            }
            else if (msg.what == MSG_WHAT_CHECK_USAGE_TIMEOUT){
                Logger.log("wangxiaoyu", "MSG_WHAT_CHECK_USAGE_TIMEOUT");
                // The timeout stops the pending check and itself, which ends polling without
                // entering the app lock.
                handler.removeMessages(MSG_WHAT_CHECK_USAGE);
                handler.removeMessages(MSG_WHAT_CHECK_USAGE_TIMEOUT);
            }
        }
    };

    /**
     * Builds the dialog once and reuses it.
     */
    private void showExitDialog() {
        if (exitDialog==null) {
            exitDialog = new ExitConfirmDialog(this);
            // 172 dp converted to pixels; at density 2.0 the content height is 344 px.
            exitDialog.setContentHeight((int) (172 * getResources().getDisplayMetrics().density));
            exitDialog.setTitleRes(R.string.applock_pre_dialog_title);  //提示的标题
            exitDialog.setContentRes(R.string.applock_pre_dialog_content);  //提示内容
            exitDialog.setCancelRes(R.string.applock_pre_dialog_cancel);  //对话框的取消按钮
            exitDialog.setConfirmRes(R.string.applock_pre_dialog_confim);  //对话框的确定按钮

            exitDialog.setCanceledOnTouchOutside(true);
            exitDialog.setDialogListener(new TipDialog.DialogListener() {
                @Override
                public void onClose() {
                }

                @Override
                public void onConfirm() {
                    // Confirming leaves the screen; cancelling only reports the choice and keeps
                    // the user in the last step.
                    finish();
                    // 统计
                    Statistics101Bean statsBean = new Statistics101Bean();
                    statsBean.operateId = "lock_sta_back";
                    statsBean.entrance = "2";
                    StatsReporter.reportBean(statsBean);
                }

                @Override
                public void onCancel() {
                    // 统计
                    Statistics101Bean statsBean = new Statistics101Bean();
                    statsBean.operateId = "lock_sta_back";
                    statsBean.entrance = "1";
                    StatsReporter.reportBean(statsBean);
                }
            });
        }
        // Does not show the dialog again, or count it again, while it is already on screen.
        if(!exitDialog.isShowing()) {
            exitDialog.showDialog();
            // 统计
            Statistics101Bean statsBean = new Statistics101Bean();
            statsBean.operateId = "lock_sta_show";
            StatsReporter.reportBean(statsBean);
        }
    }

    /**
     * Reads the activity's displayedItems, lastStep and searchKeyword directly, so any change to
     * them must be followed by notifyDataSetChanged.
     */
    class LockerAdapter extends BaseAdapter {

        public LockerAdapter() {
            // Loads recommended package names on a worker thread and assigns them on the main
            // thread. Until then recommendedPackages is null and no row shows the summary.
            SecurityApplication.postToWorker(new Runnable() {
                @Override
                public void run() {
                    final List<String> list = Arrays.asList(LockerHelper.getRecommendedPackages(getApplicationContext()));
                    SecurityApplication.postToMain(new Runnable() {
                        @Override
                        public void run() {
                            //得到一个recommend app的list
                            recommendedPackages = list;
                            notifyDataSetChanged();
                        }
                    });
                }
            });
        }

        @Override
        public int getCount() {
            // Returns zero before refreshList has supplied items.
            return (displayedItems != null) ? displayedItems.size() : 0;
        }
        @Override
        public Object getItem(int position) {
            return (displayedItems != null) ? displayedItems.get(position) : null;
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // Builds the row view and its holder once, then reuses it through the tag for later
            // positions.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.activity_applock_item, parent, false);

                holder = new ViewHolder();
                holder.icon = (ImageView)convertView.findViewById(R.id.activity_applock_item_icon);
                holder.appName = (TextView)convertView.findViewById(R.id.activity_applock_item_appname);
                holder.appNameSummary = (TextView)convertView.findViewById(R.id.activity_applock_item_appname_summary);
                holder.selectBox = (GroupSelectBox)convertView.findViewById(R.id.activity_applock_item_selectbox);
                holder.selectBox.setImageSource(R.drawable.ic_check_off,
                        R.drawable.common_icon_hook,
                        R.drawable.ic_check_on);

                // The listener reads holder.item when clicked, so a recycled row acts on whatever
                // item is bound to it now.
                holder.clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Rows cannot be changed in last-step mode.
                        if (!lastStep) {
                            if (holder.selectBox.getState() == GroupSelectBox.State.ALL_SELECTED) {
                                holder.selectBox.setState(GroupSelectBox.State.NONE_SELECTED);
                                updateItemSelection(holder.item, false);
                            } else {
                                holder.selectBox.setState(GroupSelectBox.State.ALL_SELECTED);
                                updateItemSelection(holder.item, true);
                            }
                            // Redraws all rows, because other rows sharing the componentName may
                            // have changed too.
                            notifyDataSetChanged();
                        }
                    }
                };
                holder.selectBox.setOnClickListener(holder.clickListener);
                convertView.setOnClickListener(holder.clickListener);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }

            holder.item = (LockerItem)getItem(position);
            AppIconLoader.getInstance().loadIcon(holder.item.componentName, holder.icon);
            bindSummary(holder);
            if (searchKeyword.equals("")) {
                holder.appName.setText(holder.item.getTitle());
            } else {
                SpannableString text = new SpannableString(holder.item.getTitle());
                // Finds the match in the lower-cased title but highlights the original text. For
                // example, title "Mail" with keyword "ai" gives start 1 and highlights characters
                // 1 to 3.
                int start = holder.item.getTitle().toLowerCase(Locale.US).indexOf(searchKeyword);
                if (start != -1) {
                    text.setSpan(highlightSpan, start, start+searchKeyword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                holder.appName.setText(text);
            }
            // A selected row shows the multi-select look in the last step and the all-selected
            // look before it.
            if (holder.item.selected) {
                if (lastStep) {
                    holder.selectBox.setState(GroupSelectBox.State.MULT_SELECTED);
                } else {
                    holder.selectBox.setState(GroupSelectBox.State.ALL_SELECTED);
                }
            } else {
                holder.selectBox.setState(GroupSelectBox.State.NONE_SELECTED);
            }
            ViewGroup.LayoutParams layoutParams = holder.selectBox.getLayoutParams();
            if (lastStep) {
                // Enlarges the box to 52 dp in the last step, for example 156 px at density 3;
                // otherwise it wraps its content.
                layoutParams.width = (int)(52 * DimenUtils.density);
                layoutParams.height = (int)(52 * DimenUtils.density);
            } else {
                layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            holder.selectBox.setLayoutParams(layoutParams);
            convertView.setBackgroundColor(0xFFF5F7FA);
            return convertView;
        }

        private List<String> recommendedPackages;

        /**
         * Shows the recommended label only when the item's package name is in the fetched list; it
         * stays hidden while that list is still null.
         */
        private void bindSummary(ViewHolder holder) {
            LockerItem item = holder.item;
            //判定标准是包名是否在推荐列表中
            if (recommendedPackages != null
                    && recommendedPackages.contains(item.getPackageName())) {
                holder.appNameSummary.setVisibility(View.VISIBLE);
                holder.appNameSummary.setText(R.string.activity_applock_item_summary_recmd_app);
            } else {
                holder.appNameSummary.setVisibility(View.GONE);
            }
        }

        class ViewHolder {
            public ImageView icon;
            public TextView appName;
            public TextView appNameSummary;
            public GroupSelectBox selectBox;
            public LockerItem item;
            public View.OnClickListener clickListener;
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open search, then asks for confirmation in last-step mode, and only
        // otherwise does the default back.
        if (!closeSearch()) {
            if(lastStep) {
                showExitDialog();
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the register call in onCreate.
        AppIconLoader.getInstance().unregister(this);
        super.onDestroy();
    }

    /**
     * Returns true only when a search was open and has now been closed. The full list is restored
     * only once the adapter exists, because displayedItems and allItems are set together with it.
     */
    private boolean closeSearch() {
        boolean searchClosed = false;
        if (searching) {
            titleBar.setVisibility(View.VISIBLE);
            searchBar.setVisibility(View.GONE);
            searchBar.clearText();
            searchBar.hideSoftInput();
            searching = false;
            if (adapter != null) {
                displayedItems.clear();
                displayedItems.addAll(allItems);
                adapter.notifyDataSetChanged();
            }
            searchClosed = true;
        }
        return searchClosed;
    }

    @Override
    protected void onResume() {
        // Coming back from settings cancels any polling and checks once. If the permission is now
        // granted this enters the app lock; if not, polling resumes only when the button is
        // pressed again.
        super.onResume();
        // 停止定时器,
        handler.removeMessages(MSG_WHAT_CHECK_USAGE);
        handler.removeMessages(MSG_WHAT_CHECK_USAGE_TIMEOUT);
        //查询权限
        isUsagePermissionGranted();
    }

    private void reportNextClick() {
        Statistics101Bean statsBean = Statistics101Bean.create();
        statsBean.operateId = "lock_next_cli";
        StatsReporter.reportBean(statsBean);
    }

    /**
     * Adds FLAG_ACTIVITY_NEW_TASK when the context is not an Activity, as Android requires for
     * starts from such contexts.
     */
    public static Intent newIntent(Context context) {
        Intent intent = new Intent(context, AppLockPreActivity.class);
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    /**
     * Filters on every text change; the other two callbacks are empty.
     */
    private TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            filterByKeyword(s.toString());
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Does nothing before the adapter exists. It rebuilds from allItems each time, so both
     * narrowing and widening the keyword work. For example, " Ma " becomes "ma" and matches both
     * "Maps" and "Gmail".
     */
    private void filterByKeyword(String keyword) {
        if (adapter != null) {
            keyword = keyword.trim();
            searchKeyword = keyword.toString().toLowerCase(Locale.US);
            if (keyword.equals("")) {
                displayedItems.clear();
                displayedItems.addAll(allItems);
            } else {
                displayedItems.clear();
                for (int index = 0; index<allItems.size(); index++) {
                    if (allItems.get(index).getTitle().toLowerCase(Locale.US).contains(searchKeyword)) {
                        displayedItems.add(allItems.get(index));
                    }
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns null before allItems exists. Otherwise it returns each item with an equal
     * componentName, including the given item when it is in allItems.
     */
    private List<LockerItem> getSameGroupItems(LockerItem item) {
        List<LockerItem> items = null;
        if (allItems != null) {
            items = new ArrayList<>();
            for (int index = 0; index < allItems.size(); index++) {
                if (allItems.get(index).componentName.equals(item.componentName)) {
                    items.add(allItems.get(index));
                }
            }
        }
        return items;
    }
}
