/*
 * Renders the rows of an expandable settings screen and reacts to taps on them. createGroupView
 * draws section headers; createChildView draws one setting row, picking its switch icon from
 * AlarmSettings, ChargeLockerAPI or AdLinkOpener. Each row gets two listeners: a row tap opens a
 * screen for action items, and a switch tap flips the setting, reports it and calls
 * notifyDataSetChanged so all rows redraw. Advanced protection goes through a dialog that starts
 * an activity for result, and refreshAdvancedProtection reads the live state back into settings.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravabex.security.AboutActivity;
import com.dravabex.security.R;
import com.dravabex.security.application.SecurityApplication;
import com.dravabex.security.function.menu.activity.MenuFeedbackActivity;
import com.dravabex.security.function.menu.activity.SecurityMenuSettingActivity;
import com.dravabex.security.language.activity.LanguageSettingActivity;
import com.dravabex.security.scan.result.IgnoreListActivity;
import com.jiubang.commerce.dyload.pl.chargelocker.ChargeLockerAPI;

import java.util.List;

public class SecuritySettingsAdapter extends ExpandableItemAdapter<SettingsGroup> {

	/**
	 * Shared settings store read on every bind and written on every toggle.
	 */
	private AlarmSettings settings = AppComponents.getInstance().getAlarmSettings();
	private PreferenceStore preferences = AppComponents.getInstance().getPreferenceStore();
	/**
	 * Both switch drawables are loaded once in the constructor and reused for every row.
	 */
	private Drawable switchOnDrawable;
	private Drawable switchOffDrawable;
	/**
	 * One guard instance filters row taps across the whole adapter.
	 */
	private ClickGuard clickGuard;

	/**
	 * The context must be an Activity, because the dialog code casts it.
	 */
	public SecuritySettingsAdapter(List<SettingsGroup> data, Context context) {
		super(data, context);
		Resources res = context.getResources();
		switchOnDrawable = res.getDrawable(R.drawable.security_settings_switch_on);
		switchOffDrawable = res.getDrawable(R.drawable.security_settings_switch_off);
		clickGuard = new ClickGuard();
	}

	@Override
	public View createGroupView(int groupPosition, boolean isExpanded, View recycle, ViewGroup parent) {
		GroupViewHolder holder = null;

		// A new view keeps its holder as its tag, so recycled views skip findViewById.
		if (recycle == null) {
			recycle = LayoutInflater.from(context).inflate(R.layout.security_setting_group, parent, false);
			holder = new GroupViewHolder(recycle);
			recycle.setTag(holder);
		}
		else {
			holder = (GroupViewHolder) recycle.getTag();
		}

		SettingsGroup group = getItem(groupPosition);
		holder.titleView.setText(group.getTitleResId());

		// Both branches set visibility because a recycled header may come from another position.
		if (groupPosition == 0) {
			holder.divider.setVisibility(View.GONE);
		}
		else {
			holder.divider.setVisibility(View.VISIBLE);
		}

		return recycle;
	}

	@Override
	public View createChildView(int groupPosition, int childPosition, boolean isLastChild, View recycle, ViewGroup parent) {
		ItemViewHolder holder = null;

		if (recycle == null) {
			recycle = LayoutInflater.from(context).inflate(R.layout.security_setting_item, parent, false);
			holder = new ItemViewHolder(recycle);
			recycle.setTag(holder);
		}
		else {
			holder = (ItemViewHolder) recycle.getTag();
		}

		// Reset because a recycled row may have had its switch made INVISIBLE as an action item.
		holder.title.setVisibility(View.VISIBLE);
		holder.switchView.setVisibility(View.VISIBLE);

		final SettingsItem item = (SettingsItem) getChild(groupPosition, childPosition);
		// getTitleHtml parses the title string as HTML, so markup in the resource shows as
		// styling.
		holder.title.setText(item.getType().getTitleHtml(context));

		final SettingType type = item.getType();

		// Each switch type picks its icon from the stored flag, except LOCK_SCREEN_DISPLAY, which
		// asks ChargeLockerAPI, and ADVANCED_PROTECTION, which asks AdLinkOpener.
		switch (type) {
		case REAL_TIME_PROTECTION : {
			if (settings.isRealTimeProtectionEnabled()) {
				holder.switchView.setImageDrawable(switchOnDrawable);
			}
			else {
				holder.switchView.setImageDrawable(switchOffDrawable);
			}
			break;
		}
		case PERMISSION_ALARM : {
			if (settings.isPermissionAlarmEnabled()) {
				holder.switchView.setImageDrawable(switchOnDrawable);
			}
			else {
				holder.switchView.setImageDrawable(switchOffDrawable);
			}
			break;
		}
		case ADVANCED_PROTECTION : {
			// Binding also writes the live state into settings, so the stored flag follows
			// AdLinkOpener each time this row is drawn.
			if (AdLinkOpener.isAdvancedProtectionActive(context)) {
				holder.switchView.setImageDrawable(switchOnDrawable);
				settings.setAdvancedProtectionEnabled(true);
			}
			else {
				holder.switchView.setImageDrawable(switchOffDrawable);
				settings.setAdvancedProtectionEnabled(false);
			}
			break;
		}
		case BROWSER_HISTORY : {
			if (settings.isBrowserHistoryEnabled()) {
				holder.switchView.setImageDrawable(switchOnDrawable);
			}
			else {
				holder.switchView.setImageDrawable(switchOffDrawable);
			}
			break;
		}
		case SEARCH_HISTORY : {
			if (settings.isSearchHistoryEnabled()) {
				holder.switchView.setImageDrawable(switchOnDrawable);
			}
			else {
				holder.switchView.setImageDrawable(switchOffDrawable);
			}
			break;
		}
		case CLIPBOARD_CONTENT : {
			if (settings.isClipboardContentEnabled()) {
				holder.switchView.setImageDrawable(switchOnDrawable);
			}
			else {
				holder.switchView.setImageDrawable(switchOffDrawable);
			}
			break;
		}
		case USER_EXPERIENCE_PROGRAM : {
			if (settings.isUserExperienceProgramEnabled()) {
				holder.switchView.setImageDrawable(switchOnDrawable);
			}
			else {
				holder.switchView.setImageDrawable(switchOffDrawable);
			}
			break;
		}
		case WIFI_STRANGE : {
			if (settings.isWifiStrangeEnabled()) {
				holder.switchView.setImageDrawable(switchOnDrawable);
			}
			else {
				holder.switchView.setImageDrawable(switchOffDrawable);
			}
			break;
		}
		case WIFI_RISK : {
			if (settings.isWifiRiskEnabled()) {
				holder.switchView.setImageDrawable(switchOnDrawable);
			}
			else {
				holder.switchView.setImageDrawable(switchOffDrawable);
			}
			break;
		}
		case ONGOING_NOTIFICATION : {
			if (settings.isOngoingNotificationEnabled()) {
				holder.switchView.setImageDrawable(switchOnDrawable);
			}
			else {
				holder.switchView.setImageDrawable(switchOffDrawable);
			}
			break;
		}
		case LOCK_SCREEN_DISPLAY : {
			if (ChargeLockerAPI.getLockerSwitch(SecurityApplication.getAppContext())) {
				holder.switchView.setImageDrawable(switchOnDrawable);
			}
			else {
				holder.switchView.setImageDrawable(switchOffDrawable);
			}
			break;
		}
		default :
			break;
		}

		// The six action types hide the switch with INVISIBLE, keeping its layout space, and use
		// the card background; other rows are set transparent so a recycled card background does
		// not carry over.
		if (SettingType.IGNORE_LIST.equals(type) || SettingType.LANGUAGE.equals(type) || SettingType.UPDATE.equals(type) || SettingType.ABOUT.equals(type)
				|| SettingType.RATE.equals(type) || SettingType.FEEDBACK.equals(type)) {
			holder.switchView.setVisibility(View.INVISIBLE);
			recycle.setBackgroundResource(R.drawable.bg_card_menu_item);
		}
		else {
			recycle.setBackgroundColor(context.getResources().getColor(R.color.trans));
		}

		// The flag shows while key_advanced_protection is true, its default, and the first switch
		// tap writes false; other rows hide it.
		if (type.equals(SettingType.ADVANCED_PROTECTION)) {
			if (preferences.getBoolean("key_advanced_protection", true)) {
				holder.flagView.setVisibility(View.VISIBLE);
			}
		}
		else {
			holder.flagView.setVisibility(View.GONE);
		}

		// Only the lock-screen row shows the tip, and its title drops to one line to make room.
		if (type.equals(SettingType.LOCK_SCREEN_DISPLAY)) {
			holder.title.setLines(1);
			holder.tipView.setVisibility(View.VISIBLE);
			holder.tipView.setText(R.string.settings_tip_lock_screen_display);
		}
		else {
			holder.tipView.setVisibility(View.GONE);
			holder.title.setLines(2);
		}

		// Listeners are replaced on each bind so they capture this position's item and type.
		recycle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps that clickGuard.isFastClick flags are dropped.
				if (clickGuard.isFastClick(v)) {
					return;
				}

				// Switch types fall to default here; their taps go to the switch listener.
				switch (item.getType()) {
				case USER_EXPERIENCE_PROGRAM : {
					UserExperienceHelper.show(context);
					reportItemClick(7);
					break;
				}

				case IGNORE_LIST : {
					IgnoreListActivity.start(context, 2);
					reportItemClick(1);
					break;
				}

				case LANGUAGE : {
					Intent intent = LanguageSettingActivity.createIntent(context, 1);
					context.startActivity(intent);
					reportItemClick(2);
					break;
				}

				// UPDATE and RATE both open the market and differ only in the reported code.
				case UPDATE : {
					AdLinkOpener.openMarket();
					reportItemClick(3);
					break;
				}

				case ABOUT : {
					context.startActivity(new Intent(context, AboutActivity.class));
					reportItemClick(4);
					break;
				}

				case RATE : {
					AdLinkOpener.openMarket();
					reportItemClick(5);
					break;
				}

				case FEEDBACK : {
					context.startActivity(new Intent(context, MenuFeedbackActivity.class));
					reportItemClick(6);
					break;
				}

				default :
					break;
				}

			}
		});

		// A final copy is needed because holder is assigned twice above and so cannot be captured
		// by the anonymous class.
		final ItemViewHolder itemHolder = holder;
		holder.switchView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each toggle inverts the stored flag, reports its code with the new state and
				// redraws. Example: tapping BROWSER_HISTORY while on stores false and reports
				// entrance 3, tab 2.
				switch (type) {
				case REAL_TIME_PROTECTION : {
					if (settings.isRealTimeProtectionEnabled()) {
						settings.setRealTimeProtectionEnabled(false);
						reportSwitchChange(1, false);
					}
					else {
						settings.setRealTimeProtectionEnabled(true);
						reportSwitchChange(1, true);
					}
					notifyDataSetChanged();
					break;
				}
				// This toggle sends no statistics.
				case PERMISSION_ALARM : {
					if (settings.isPermissionAlarmEnabled()) {
						settings.setPermissionAlarmEnabled(false);
					}
					else {
						settings.setPermissionAlarmEnabled(true);
					}
					notifyDataSetChanged();
					break;
				}
				case ADVANCED_PROTECTION : {

					// Hidden directly because this case does not call notifyDataSetChanged.
					preferences.putBoolean("key_advanced_protection", false);
					itemHolder.flagView.setVisibility(View.GONE);

					// No flag changes here: enabled opens the mode 2 dialog, which offers
					// deactivation, and disabled opens mode 1, which offers activation.
					if (settings.isAdvancedProtectionEnabled()) {
						showAdvancedProtectionDialog(2);
						AdLinkOpener.reportOperationEntrance("adva_prot_cli", "2");
					}
					else {
						showAdvancedProtectionDialog(1);
						AdLinkOpener.reportOperationEntrance("adva_prot_cli", "1");
					}
					break;
				}

				case BROWSER_HISTORY : {
					if (settings.isBrowserHistoryEnabled()) {
						settings.setBrowserHistoryEnabled(false);
						reportSwitchChange(3, false);
					}
					else {
						settings.setBrowserHistoryEnabled(true);
						reportSwitchChange(3, true);
					}
					notifyDataSetChanged();
					break;

				}
				case SEARCH_HISTORY : {
					if (settings.isSearchHistoryEnabled()) {
						settings.setSearchHistoryEnabled(false);
						reportSwitchChange(4, false);
					}
					else {
						settings.setSearchHistoryEnabled(true);
						reportSwitchChange(4, true);
					}
					notifyDataSetChanged();
					break;
				}
				case CLIPBOARD_CONTENT : {
					if (settings.isClipboardContentEnabled()) {
						settings.setClipboardContentEnabled(false);
						reportSwitchChange(5, false);
					}
					else {
						settings.setClipboardContentEnabled(true);
						reportSwitchChange(5, true);
					}
					notifyDataSetChanged();
					break;
				}
				case USER_EXPERIENCE_PROGRAM : {
					if (settings.isUserExperienceProgramEnabled()) {
						settings.setUserExperienceProgramEnabled(false);
						reportSwitchChange(6, false);
					}
					else {
						settings.setUserExperienceProgramEnabled(true);
						reportSwitchChange(6, true);
					}
					notifyDataSetChanged();
					break;
				}
				case WIFI_STRANGE : {
					if (settings.isWifiStrangeEnabled()) {
						settings.setWifiStrangeEnabled(false);
						reportSwitchChange(7, false);
					}
					else {
						settings.setWifiStrangeEnabled(true);
						reportSwitchChange(7, true);
					}
					notifyDataSetChanged();
					break;
				}
				case WIFI_RISK : {
					if (settings.isWifiRiskEnabled()) {
						settings.setWifiRiskEnabled(false);
						reportSwitchChange(8, false);
					}
					else {
						settings.setWifiRiskEnabled(true);
						reportSwitchChange(8, true);
					}
					notifyDataSetChanged();
					break;
				}
				case ONGOING_NOTIFICATION : {
					if (settings.isOngoingNotificationEnabled()) {
						settings.setOngoingNotificationEnabled(false);
						reportSwitchChange(9, false);
					}
					else {
						settings.setOngoingNotificationEnabled(true);
						reportSwitchChange(9, true);
					}
					// The event carries the value after the toggle.
					SecurityApplication.postEvent(new OngoingNotificationSwitchEvent(settings.isOngoingNotificationEnabled()));
					notifyDataSetChanged();
					break;
				}
				case LOCK_SCREEN_DISPLAY : {
					// Writes the opposite of the current ChargeLockerAPI switch through
					// AdLinkOpener.
					if (ChargeLockerAPI.getLockerSwitch(SecurityApplication.getAppContext())) {
						AdLinkOpener.setLockScreenDisplay(context, false);
					}
					else {
						AdLinkOpener.setLockScreenDisplay(context, true);
					}
					notifyDataSetChanged();
					break;
				}
				default :
					break;
				}

			}
		});

		return recycle;
	}

	/**
	 * Mode 1 gives dialog style 1, mode 2 gives style 2 with isSetting true, and any other value
	 * falls back to style 1. dialogMode keeps each button active only in its own mode: negative in
	 * mode 2, positive in mode 1.
	 */
	private void showAdvancedProtectionDialog(int mode) {
		int dialogStyle;
		boolean isSetting = false;
		switch (mode) {
		case 1 : {
			dialogStyle = 1;
			break;
		}
		case 2 : {
			dialogStyle = 2;
			isSetting = true;
			break;
		}
		default :
			dialogStyle = 1;
			break;
		}

		final int dialogMode = mode;
		final AdvancedProtectionDialog advancedProtectionDialog = new AdvancedProtectionDialog((Activity) context, isSetting, dialogStyle);

		advancedProtectionDialog.setListener(new BaseDialog.DialogListener() {

			@Override
			public void onNegativeClick() {
				// Starts deactivation for a result; if that throws, protection is removed directly
				// and the rows redrawn. The finally block sends the report either way.
				if (dialogMode == 2) {
					try {
						((Activity) context).startActivityForResult(AdLinkOpener.getDeactivateIntent(context), SecurityMenuSettingActivity.REQUEST_ADVANCED_PROTECTION);
					}
					catch (Exception e) {
						// fall back when the deactivation screen cannot be opened
						AdLinkOpener.removeAdvancedProtection(context);
						settings.setAdvancedProtectionEnabled(false);
						notifyDataSetChanged();
					}
					finally {
						AdLinkOpener.reportOperation("adva_deactivate_cli");
					}
				}
			}

			@Override
			public void onCancel() {
				// do nothing.
			}

			@Override
			public void onPositiveClick() {
				// Uses SecurityMenuSettingActivity.REQUEST_ADVANCED_PROTECTION as the request
				// code, the same one the deactivation path uses.
				if (dialogMode == 1) {
					((Activity) context).startActivityForResult(AdLinkOpener.getActivateIntent(context), SecurityMenuSettingActivity.REQUEST_ADVANCED_PROTECTION);
					AdLinkOpener.reportOperation("adva_confirm_cli");
				}
			}
		});
		advancedProtectionDialog.show();
	}

	/**
	 * Syncs the stored flag with AdLinkOpener's live state and redraws. When protection is active
	 * but stored as off, it reports adva_juri_open and, on KITKAT or earlier, shows a
	 * JurisdictionDialog.
	 */
	public void refreshAdvancedProtection() {
		boolean isOpened = AdLinkOpener.isAdvancedProtectionActive(context);

		if (isOpened && !settings.isAdvancedProtectionEnabled()) {
			if (isOpened && Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
				JurisdictionDialog jurisdictionDialog = new JurisdictionDialog((Activity) context, true);
				jurisdictionDialog.show();
			}

			if (isOpened) {
				AdLinkOpener.reportOperation("adva_juri_open");
			}
			else {
				AdLinkOpener.reportOperation("adva_juri_close");
			}
		}

		settings.setAdvancedProtectionEnabled(isOpened);
		notifyDataSetChanged();
	}

	/**
	 * Caches the header's divider and title; kept as the view's tag.
	 */
	class GroupViewHolder {
		private LinearLayout divider;
		private TextView titleView;

		public GroupViewHolder(View v) {
			divider = (LinearLayout) v.findViewById(R.id.security_setting_group_divider);
			titleView = (TextView) v.findViewById(R.id.security_setting_group_title);
		}
	}

	/**
	 * Caches the four child-row views, looked up once per inflated row.
	 */
	class ItemViewHolder {
		private TextView title;
		private ImageView switchView;
		private ImageView flagView;
		private TextView tipView;

		public ItemViewHolder(View v) {
			title = (TextView) v.findViewById(R.id.security_setting_item_title);
			switchView = (ImageView) v.findViewById(R.id.security_setting_item_switch);
			flagView = (ImageView) v.findViewById(R.id.security_setting_item_flag);
			tipView = (TextView) v.findViewById(R.id.security_setting_item_tip);
		}
	}

	/**
	 * entrance carries the switch code, and tab is 1 for on, 2 for off.
	 */
	private void reportSwitchChange(int switchCode, boolean turnedOn) {
		Statistics101Bean statistics = new Statistics101Bean();

		statistics.operateId = "side_set_swi";
		statistics.entrance = String.valueOf(switchCode);
		statistics.tab = turnedOn ? "1" : "2";
		StatsReporter.reportBean(statistics);
	}

	/**
	 * entrance carries the item code passed by the row tap handler.
	 */
	private void reportItemClick(int type) {
		Statistics101Bean statistics = new Statistics101Bean();

		statistics.operateId = "side_set_cli";
		statistics.entrance = String.valueOf(type);
		StatsReporter.reportBean(statistics);
	}
}
