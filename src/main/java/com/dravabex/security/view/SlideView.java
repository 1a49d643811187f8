/*
 * Implements a bottom menu panel that moves between a collapsed position, where only the part
 * above its menu lines shows at the parent's bottom edge, and an expanded position higher up.
 * onLayout builds the two y animators and computePositions derives both y bounds. Touches on the
 * panel background and on each menu item go through the same down/move/up handling: handleMove
 * drags the view, and on release settle picks expand or collapse from the last drag direction. A
 * tap on an item opens a screen, collapsing the panel first if it is open. The shared animating
 * flag blocks all touch handling until an expand or collapse has finished; animator callbacks and
 * event-bus handlers clear it.
 */
package com.dravabex.security.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravabex.security.MainActivity;
import com.dravabex.security.PremiumNewActivity;
import com.dravabex.security.R;
import com.dravabex.security.application.SecurityApplication;
import com.dravabex.security.function.applock.activity.AppLockActivity;
import com.dravabex.security.function.applock.activity.AppLockPreActivity;
import com.dravabex.security.function.menu.activity.SecurityMenuSettingActivity;
import com.dravabex.security.notification.NotificationGuideActivity;
import com.dravabex.security.notification.NotificationManagerActivity;
import com.dravabex.security.scan.FullDiskScanActivity;
import com.dravabex.security.scan.permission.PermissionScanActivity;
import com.dravabex.security.wifi.state.WifiStateActivity;
import com.test.memory.MemoryCleanActivity;

import unnamed.AdLinkOpener;
import unnamed.AppComponents;
import unnamed.AppLockConfig;
import unnamed.AppLockPasswordManager;
import unnamed.ClickGuard;
import unnamed.ExperimentFlags;
import unnamed.FirstLineVisibleEvent;
import unnamed.LockScreenLauncher;
import unnamed.Logger;
import unnamed.SecurityStatusManager;
import unnamed.ShowMenuLinesEvent;
import unnamed.SlideMenuToggleEvent;
import unnamed.StatsReporter;
import unnamed.Statistics101Bean;
import unnamed.UserSubscribedEvent;
import unnamed.ViewFinder;

public class SlideView extends RelativeLayout implements View.OnTouchListener{

	/**
	 * Both animators target the "y" property and are created in onLayout. collapse and expand set
	 * their start and end values just before each start.
	 */
	private ObjectAnimator collapseAnimator;
	private ObjectAnimator expandAnimator;
	private LinearLayout contentLayout;
	private LinearLayout firstLineLayout;
	private LinearLayout secondLineLayout;
	private LinearLayout thirdLineLayout;
	/**
	 * The wifi item's y offset within the parent when the panel is expanded, computed in
	 * computePositions.
	 */
	private float item1PositionY;
	/**
	 * Horizontal centres of the first three items, taken once in onLayout. The half width is
	 * integer division, so an odd width of 101 adds 50.
	 */
	private float item1CenterX, item2CenterX, item3CenterX;
	/**
	 * Set by expand and cleared by collapse. If a collapse animation ends while it is set,
	 * onCollapseEnd only clears it and leaves the collapsed state as it was.
	 */
	private boolean opening;
	/**
	 * Raw y of the last applied drag step; handleMove compares against it to find the drag
	 * direction.
	 */
	private float preSlideY;
	/**
	 * Bounds of the view's y; expandedY is the smaller, higher one. onLayout treats a value of 0
	 * as not yet computed.
	 */
	private float collapsedY, expandedY;
	/**
	 * Drag moves are applied as offsets from this y, so it must be updated whenever the view comes
	 * to rest.
	 */
	private float lastSettledY;  // record last y when state changes
	private float downX, downY;
	/**
	 * Changed only by onCollapseEnd and onExpandEnd, so it stays at its old value while an
	 * animation runs.
	 */
	private boolean collapsed;
	/**
	 * While true, both touch handlers consume events but ignore them.
	 */
	private boolean animating;
	private int touchSlop;
	/**
	 * Decides in settle whether a released drag expands (false) or collapses (true).
	 */
	private boolean slideDirectionDown;
	/**
	 * computePositions does its work only while this is set; initView and refreshLabels set it.
	 */
	private boolean positionsDirty;

	private boolean expandDone;

	private RelativeLayout wifiScanItem;
	private RelativeLayout appLockerItem;
	private RelativeLayout deepScanItem;
	private RelativeLayout notificationItem;
	private RelativeLayout permissionItem;
	private RelativeLayout intruderItem;

	private RelativeLayout accelerateItem;

	private RelativeLayout premiumItem;
	private RelativeLayout settingsItem;
	private boolean wasCollapsedAtTap = true;


	private ImageView arcImage;
	private View maskView;
	/**
	 * Tracks the mask fade state requested through setViewMaskEnabled, separately from the mask's
	 * actual alpha.
	 */
	private boolean maskEnabled;

	public SlideView(Context context) {
		super(context);
		initView();
	}

	public SlideView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public SlideView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView();
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public SlideView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initView();
	}

	/**
	 * Every constructor ends here, before onFinishInflate binds the child views.
	 */
	private void initView(){
		inflate(getContext(), R.layout.layout_slide_view, this);
		// Moves smaller than this on both axes count as taps rather than drags.
		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		collapsed = true;
		slideDirectionDown = false;
		gpOutOfData = checkGpOutOfData();
		clickGuard = new ClickGuard();
		expandDone = false;
		maskEnabled = false;
		opening = false;
		// The isRegistered guard keeps a second register call from being made. The owner must call
		// unregisterBus to remove this view from the bus.
		if(!SecurityApplication.getEventBus().isRegistered(this)){
			SecurityApplication.getEventBus().register(this);
		}
		positionsDirty = true;
		animating = false;
	}

	/**
	 * True when the preference holds any value other than the -1 default. While true, the gated
	 * entries open without checking their permission flags.
	 */
	private boolean checkGpOutOfData(){
		return AppComponents.getInstance().getPreferenceStore().getInt("key_gp_out_of_data", -1) != -1;
	}

	@Override
	protected void onFinishInflate(){
		super.onFinishInflate();
		bindViews();
	}

	/**
	 * Sets the starting look: content at 0.6 alpha, first line invisible, and lines two and three
	 * at alpha 0. The ShowMenuLinesEvent handler checks for that zero alpha before it animates
	 * them. Every item and the arc image share this view's onTouch.
	 */
	private void bindViews(){
		wifiScanItem = ViewFinder.find(this, R.id.main_slide_wifi_scan);
		appLockerItem = ViewFinder.find(this, R.id.main_slide_app_locker);
		deepScanItem = ViewFinder.find(this, R.id.main_slide_deep_scan);
		notificationItem = ViewFinder.find(this, R.id.main_slide_notification_manager);
		permissionItem = ViewFinder.find(this, R.id.main_slide_permission_scan);
		intruderItem = ViewFinder.find(this, R.id.main_slide_intruder);
		accelerateItem = ViewFinder.find(this, R.id.main_slide_accelerate);
		premiumItem = ViewFinder.find(this, R.id.main_slide_premium_entrance);
		settingsItem = ViewFinder.find(this, R.id.main_slide_settings);
		contentLayout = ViewFinder.find(this, R.id.main_slide_content);
		firstLineLayout = ViewFinder.find(this, R.id.main_slide_ll_1);
		secondLineLayout = ViewFinder.find(this, R.id.ll_slide_view_line2);
		thirdLineLayout = ViewFinder.find(this, R.id.ll_slide_view_line3);
		arcImage = ViewFinder.find(this, R.id.slide_view_arc);
		contentLayout.setAlpha(0.6f);
		firstLineLayout.setVisibility(View.INVISIBLE);
		secondLineLayout.setAlpha(0.0f);
		thirdLineLayout.setAlpha(0.0f);
		wifiScanItem.setOnTouchListener(this);
		appLockerItem.setOnTouchListener(this);
		deepScanItem.setOnTouchListener(this);
		notificationItem.setOnTouchListener(this);
		permissionItem.setOnTouchListener(this);
		intruderItem.setOnTouchListener(this);
		accelerateItem.setOnTouchListener(this);
		premiumItem.setOnTouchListener(this);
		settingsItem.setOnTouchListener(this);
		arcImage.setOnTouchListener(this);
		hideRedPointIfEntered();
		// Either condition triggers the relayout. If both hold, the second call does nothing
		// because the notification item is already gone.
		if (!ExperimentFlags.showNotificationManager){
			relayoutMenuItems();
		}
		if(ExperimentFlags.isExperimentActive() && ExperimentFlags.hideNotificationManager){
			relayoutMenuItems();
		}

	}

	/**
	 * Only marks the positions dirty; they are recomputed on the next layout pass or the next
	 * computePositions call.
	 */
	public void refreshLabels(){
		setLabels();
		positionsDirty = true;
	}

	public void setLabels(){
		// Label content
		TextView wifiScanText = (TextView) wifiScanItem.findViewById(R.id.main_slide_wifi_scan_text);
		TextView appLockerText = (TextView) appLockerItem.findViewById(R.id.main_slide_app_locker_text);
		TextView deepScanText = (TextView) deepScanItem.findViewById(R.id.main_slide_deep_scan_text);
		TextView notificationText = (TextView) notificationItem.findViewById(R.id.slide_menu_noti_text);
		TextView permissionText = (TextView) permissionItem.findViewById(R.id.main_slide_permission_scan_text);
		TextView intruderText = (TextView) intruderItem.findViewById(R.id.main_slide_intruder_text);
		TextView accelerateText = (TextView) accelerateItem.findViewById(R.id.main_slide_accelerate_text);
		TextView premiumText = (TextView) premiumItem.findViewById(R.id.main_slide_premium_entrance_text);
		TextView settingsText = (TextView) settingsItem.findViewById(R.id.main_slide_settings_text);
		wifiScanText.setText(R.string.drawer_item_wifi_scan);
		appLockerText.setText(R.string.drawer_item_app_locker);
		deepScanText.setText(R.string.drawer_item_deep_scan);
		notificationText.setText(R.string.drawer_item_notification_manager);
		permissionText.setText(R.string.drawer_item_permission_scan);
		intruderText.setText(R.string.drawer_item_intruder);
		accelerateText.setText(R.string.drawer_item_accelerate);
		premiumText.setText(R.string.drawer_premium_entrance_text);
		settingsText.setText(R.string.common_settings);
	}

	// hides the notification item and moves the accelerate item up to the second line
	private void relayoutMenuItems(){
		if(notificationItem.getVisibility() == View.VISIBLE){
			notificationItem.setVisibility(View.GONE);
			thirdLineLayout.removeView(accelerateItem);
			secondLineLayout.addView(accelerateItem);
			RelativeLayout invisibleItem = ViewFinder.find(this, R.id.main_slide_invisible);
			invisibleItem.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Returns the direct parent's y within its own parent. The caller must ensure the view has a
	 * ViewGroup parent.
	 */
	private float getParentY(View view){
		return ((ViewGroup) view.getParent()).getY();
	}

	public float getItem1PositionY(){
		return item1PositionY;
	}

	public float getItem1PositionCenterX(){
		return item1CenterX;
	}

	public float getItem2PositionCenterX(){
		return item2CenterX;
	}

	public float getItem3PositionCenterX(){
		return item3CenterX;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom){
		super.onLayout(changed, left, top, right, bottom);
		// This first-time setup runs on each layout until both bounds are nonzero. It recreates
		// the animators and listeners each time it runs.
		if(collapsedY == 0 || expandedY == 0){
			collapsedY = preSlideY = lastSettledY = getY();
			// The 0.0f end value is a placeholder; collapse replaces both values with
			// setFloatValues before starting.
			collapseAnimator = ObjectAnimator.ofFloat(this, "y", 0.0f);
			collapseAnimator.setDuration(300);
			collapseAnimator.setInterpolator(new DecelerateInterpolator());

			collapseAnimator.addListener(new AnimatorListenerAdapter(){
				@Override
				public void onAnimationEnd(Animator animation){
					onCollapseEnd();
				}
			});
			collapseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener(){
				@Override
				public void onAnimationUpdate(ValueAnimator animator){
				}
			});

			expandAnimator = ObjectAnimator.ofFloat(this, "y", 0.0f);
			expandAnimator.setDuration(400);
			// The overshoot carries the view slightly past expandedY before it settles back.
			expandAnimator.setInterpolator(new OvershootInterpolator());

			expandAnimator.addListener(new AnimatorListenerAdapter(){
				@Override
				public void onAnimationEnd(Animator animation){
					onExpandEnd();
				}
			});
			expandAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener(){
				@Override
				public void onAnimationUpdate(ValueAnimator animator){
				}
			});
			// The mask is found in the parent view. Tapping it collapses an open panel unless an
			// animation is already running.
			maskView = ((ViewGroup) getParent()).findViewById(R.id.v_main_mask);
			if(maskView != null){
				maskView.setOnClickListener(new OnClickListener(){

					@Override
					public void onClick(View v){
						if(!isCollapsed() && !animating){
							collapse();
						}
					}
				});
			}
			item1CenterX = wifiScanItem.getX() + wifiScanItem.getWidth() / 2;
			item2CenterX = appLockerItem.getX() + appLockerItem.getWidth() / 2;
			item3CenterX = deepScanItem.getX() + deepScanItem.getWidth() / 2;
		}
		// Called on every layout, but it does nothing unless the positions are dirty.
		computePositions();
	}

	/**
	 * Recomputes the collapsed and expanded positions when they are marked dirty.
	 */
	public void computePositions(){
		if(positionsDirty){
			positionsDirty = false;
			LinearLayout menuLines = ViewFinder.find(this, R.id.main_slide_lines);
			final View parent = (View) getParent();
			final int parentHeight = parent.getHeight();
			final int h = getHeight();
			View padding = ViewFinder.find(this, R.id.main_slide_bottom_padding_view);
			// Example: parent height 1000, view height 600, padding view height 100 and padding
			// top 20 give expandedY 1000 - (600 - 100 + 20) = 480. The view's bottom, 1080, then
			// extends 80 px below the parent.
			expandedY = parentHeight - (h - padding.getHeight() + padding.getPaddingTop());
			// Adds the wifi item's y and the y of four successive ancestors to expandedY. The item
			// must therefore sit at least four ViewGroup levels deep.
			item1PositionY = (expandedY + wifiScanItem.getY()) + getParentY(wifiScanItem) + getParentY((ViewGroup) wifiScanItem.getParent()) + getParentY((ViewGroup) wifiScanItem.getParent().getParent()) + getParentY((ViewGroup) wifiScanItem.getParent().getParent().getParent());
			// Places the top of the menu lines' container at the parent's bottom. Example: parent
			// height 1000 and container top 150 give y 850, so only the 150 px above the container
			// show.
			float newY = parentHeight - ((ViewGroup) menuLines.getParent()).getTop();
			if(getY() != newY){
				setY(newY);
			}
			// The drag baselines move with the collapsed position, so the next drag starts from
			// the new y.
			collapsedY = newY;
			preSlideY = newY;
			lastSettledY = newY;
		}
	}

	// alpha goes from 0 when collapsed to 1 when expanded
	private void updateMask(float alpha){
		if(maskView != null){
			maskView.setAlpha(alpha);
			if(maskView.getVisibility() != View.VISIBLE){
				maskView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Follows a drag gesture, moving the menu between its expanded and collapsed positions.
	 */
	public void handleMove(MotionEvent event){
		float x = event.getRawX();
		float y = event.getRawY();
		Logger.log("yyyy", "mPreSlidePointY: " + preSlideY);
		Logger.log("yyyy", "curY: " + y);
		Logger.log("yyyy", "mSlideDirectionDown: " + slideDirectionDown);
		// A y larger than the last applied step means the finger moved down; no change counts as
		// up.
		if(preSlideY - y < 0){
			slideDirectionDown = true;
		}else{
			slideDirectionDown = false;
		}
		// In case of very small move, ignore it.
		if(!(Math.abs(x - downX) < touchSlop && Math.abs(y - downY) < touchSlop)){
			float newY = lastSettledY - (downY - y);  // update position
			// A step outside the bounds is dropped, not clamped, so the view stays at its last
			// in-range y and preSlideY is not updated.
			if(newY < expandedY){
				Logger.log("yyyy", "return: " + 2);
			}else if(newY > collapsedY){
				Logger.log("yyyy", "return: " + 2);
			}else{
				setY(newY);
				float alpha = 1.0f - (newY - expandedY) / (collapsedY - expandedY); // maybe not updated yet, don't use getY().
				updateMask(alpha);
				preSlideY = y;
			}
		}else{
			Logger.log("yyyy", "return: " + 1);
		}
	}

	/**
	 * Also runs when the collapse animator is cancelled, because AnimatorListenerAdapter reports
	 * end after cancel.
	 */
	public void onCollapseEnd(){
		if(opening){
			opening = false;
		}else{

			// Fades the content back to the 0.6 hint alpha it had at inflation.
			contentLayout.animate().alpha(0.6f).setDuration(200).start();
			lastSettledY = getY();
			// Also checks the mask's visibility, because a drag can show the mask through
			// updateMask without enabling it.
			if(maskEnabled || maskView.getVisibility() == View.VISIBLE){
				setViewMaskEnabled(false);
			}
			animating = false;
			collapsed = true;
		}
	}

	/**
	 * animating is not cleared here. It is reset by ShowMenuLinesEvent (when its third-line
	 * animation ends or is cancelled, or at once when the lines are already shown), or in
	 * onCollapseEnd.
	 */
	public void onExpandEnd(){
		collapsed = false;
		lastSettledY = getY();
		expandDone = true;
	}

	/**
	 * Enabling fades the mask in over 300 ms, starting from 0 only if it was fully opaque; a
	 * partial alpha left by a drag fades up from there. Disabling fades to 0 and then sets it
	 * GONE.
	 */
	private void setViewMaskEnabled(boolean enabled){
		if(enabled){
			maskEnabled = true;
			if(maskView.getAlpha() == 1.0f){
				maskView.setAlpha(0.0f);
			}
			maskView.setVisibility(View.VISIBLE);
			// A fade-out still running keeps its GONE listener: it is dropped before the fade-in.
			maskView.animate().setListener(null).alpha(1).setDuration(300).start();
		}else{
			maskEnabled = false;
			maskView.animate().alpha(0).setDuration(300).setListener(new AnimatorListenerAdapter(){
				@Override
				public void onAnimationEnd(Animator animation){
					maskView.setVisibility(View.GONE);
					// The ViewPropertyAnimator keeps its listener for later animations, so it is
					// removed once the fade-out finishes.
					maskView.animate().setListener(null);
				}
			}).start();
		}
	}

	/**
	 * Hides the first line at once, while the slide down is still running. The slide starts from
	 * the current y, so it works mid-drag.
	 */
	public void collapse(){
		opening = false;
		if(maskEnabled){
			setViewMaskEnabled(false);
		}
		SecurityApplication.getEventBus().post(new SlideMenuToggleEvent(false));
		collapseAnimator.setFloatValues(getY(), collapsedY);
		collapseAnimator.start();
		animating = true;

		if(firstLineLayout.getVisibility() == VISIBLE){
			firstLineLayout.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Uses the current y as the start, so a half-dragged panel continues from where it was
	 * released.
	 */
	public void expand(){
		opening = true;
		expandAnimator.setFloatValues(getY(), expandedY);
		expandAnimator.start();
		if(!maskEnabled){
			setViewMaskEnabled(true);
		}
		animating = true;

		SecurityApplication.getEventBus().post(new SlideMenuToggleEvent(true));
	}

	/**
	 * Runs on release of a drag that passed the touch slop; the last step's direction decides the
	 * result.
	 */
	public void settle(){
		animating = true;
		if(!slideDirectionDown){//上滑动打开
			expand();
			logSideShow("2");
		}else{//下滑收起
			collapse();
		}
	}

	public boolean isCollapsed(){
		return collapsed;
	}

	/**
	 * Returns true even while animating, so this view keeps the whole gesture and nothing behind
	 * the panel receives it.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event){
		if(!(animating)){
			// The first touch stops the hint fade and shows the content at full alpha.
			if(contentLayout.getAlpha() < 1.0f){  // when user touches the menu, stop the hint animation and show the content fully
				contentLayout.animate().cancel();
				contentLayout.setAlpha(1.0f);
			}
			int action = event.getAction();
			if(action == MotionEvent.ACTION_DOWN){
				downX = event.getRawX();
				downY = event.getRawY();
				// The direction of this drag is measured from where it starts.
				preSlideY = downY;
			}else if(action == MotionEvent.ACTION_MOVE){
				handleMove(event);
			}else if(action == MotionEvent.ACTION_UP){
				float x = event.getRawX();
				float y = event.getRawY();
				// isTap is true when the pointer stayed within touchSlop on both axes. Such a tap
				// on the background does nothing.
				boolean isTap = Math.abs(x - downX) < touchSlop && Math.abs(y - downY) < touchSlop;
				if(!isTap){
					settle();
				}
			}
		}
		return true;
	}

	/**
	 * Re-reads the preference so entries unlocked by a new subscription open without a restart.
	 */
	public void onEventMainThread(UserSubscribedEvent event){
		gpOutOfData = checkGpOutOfData();
	}

	/**
	 * Below KitKat, the lines are revealed directly here. Hiding resets both lines to alpha 0 so
	 * that a later ShowMenuLinesEvent animates them again.
	 */
	public void onEventMainThread(FirstLineVisibleEvent event){
		if(event.isVisible()){
			firstLineLayout.setVisibility(View.VISIBLE);
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
				onEventMainThread(new ShowMenuLinesEvent());
			}
		}else{
			secondLineLayout.setAlpha(0.0f);
			thirdLineLayout.setAlpha(0.0f);
		}
	}

	public boolean gpOutOfData;
	private ClickGuard clickGuard;

	/**
	 * Runs only while both lines are fully transparent. Both slide up 100 px and fade in over 200
	 * ms, and the third starts 80 ms later. Its end or cancel clears animating.
	 */
	public void onEventMainThread(ShowMenuLinesEvent event){
		if(secondLineLayout.getAlpha() == 0.0f && thirdLineLayout.getAlpha() == 0.0f){
			ObjectAnimator anim = ObjectAnimator.ofFloat(secondLineLayout, "translationY", 100, 0);
			anim.setDuration(200);
			anim.setInterpolator(new LinearInterpolator());
			anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener(){
				@Override
				public void onAnimationUpdate(ValueAnimator animation){
					// With the linear interpolator, alpha rises evenly from 0 to 1 over the 200
					// ms.
					float alpha = animation.getAnimatedFraction();
					((View) ((ObjectAnimator) animation).getTarget()).setAlpha(alpha);
				}
			});
			anim.start();
			anim = ObjectAnimator.ofFloat(thirdLineLayout, "translationY", 100, 0);
			anim.setDuration(200);
			anim.setInterpolator(new LinearInterpolator());
			anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener(){
				@Override
				public void onAnimationUpdate(ValueAnimator animation){
					float alpha = animation.getAnimatedFraction();
					((View) ((ObjectAnimator) animation).getTarget()).setAlpha(alpha);
				}
			});
			anim.addListener(new AnimatorListenerAdapter(){
				@Override
				public void onAnimationEnd(Animator animator){
					animating = false;
				}

				@Override
				public void onAnimationCancel(Animator animator){
					animating = false;
				}
			});
			anim.setStartDelay(80);
			anim.start();
		}else{
			// The lines are already shown, as when an open menu is expanded again: nothing
			// animates, so this ends the expand here.
			animating = false;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event){
		if(!(animating)){
			if(contentLayout.getAlpha() < 1.0f){  // when user touches the menu, stop the hint animation and show the content fully
				contentLayout.animate().cancel();
				contentLayout.setAlpha(1.0f);
			}
			int action = event.getAction();
			if(action == MotionEvent.ACTION_DOWN){
				downX = event.getRawX();
				downY = event.getRawY();
				// The direction of this drag is measured from where it starts.
				preSlideY = downY;
			}else if(action == MotionEvent.ACTION_MOVE){
				handleMove(event);
			}else if(action == MotionEvent.ACTION_UP){
				float x = event.getRawX();
				float y = event.getRawY();
				boolean isTap = Math.abs(x - downX) < touchSlop && Math.abs(y - downY) < touchSlop;
				if(!isTap){ // finish the slide gesture
					settle();
				}else{  // a tap on an item
					onItemClick(v);
				}
			}
		}
		return true;
	}

	/**
	 * Repeated clicks are filtered out. If the menu is expanded, it collapses first and the item
	 * opens after the delay. wasCollapsedAtTap records whether the menu was already collapsed at the
	 * tap, and only in that case do the arrow and default cases expand it.
	 */
	private void onItemClick(View v){
		if(!clickGuard.isFastClick(v)){
			final int viewId = v.getId();
			// Matches the collapse animator's 300 ms, so the item opens after the panel has slid
			// down.
			final int collapseDelay = 300;
			int delay = 0;
			if(!collapsed){// menu is expanded: collapse it before opening the item
				delay = collapseDelay;
				collapse();
				wasCollapsedAtTap = false;
			}else{
				wasCollapsedAtTap = true;
			}

			postDelayed(new Runnable(){

				@Override
				public void run(){
					switch(viewId){
					case R.id.main_slide_wifi_scan:
						openWifiScan();
						break;
					case R.id.main_slide_app_locker:
						openAppLocker();
						break;
					case R.id.main_slide_deep_scan:
						openDeepScan();
						break;
					case R.id.main_slide_notification_manager:
						openNotificationManager();
						break;
					case R.id.main_slide_permission_scan:
						openPermissionScan();
						break;
					case R.id.main_slide_intruder://applocker
						openAppLock();
						break;
					case R.id.main_slide_accelerate:
						openAccelerate();
						break;
					case R.id.main_slide_premium_entrance:
						openPremium();
						break;
					case R.id.slide_view_arrow_up:
						if(wasCollapsedAtTap){
							expandFromArrow();
						}
						break;
					case R.id.main_slide_settings:
						openSettings();
						break;
					// Any other id, such as the arc image's, expands the panel only if it was
					// collapsed at the tap.
					default:
						if(wasCollapsedAtTap){
							expandFromArrow();
						}
						break;
					}
				}
			}, delay);
		}
	}

	private void openSettings(){

		Intent intent = new Intent(getContext(), SecurityMenuSettingActivity.class);
		getContext().startActivity(intent);
		logSideClick("9");
	}

	private void openPremium(){
		Intent intent = new Intent(getContext(), PremiumNewActivity.class);
		intent.putExtra("guide_index", 6);
		getContext().startActivity(intent);
		logSideClick("8");
	}

	private void openAccelerate(){
		Intent intent = new Intent(getContext(), MemoryCleanActivity.class);
		getContext().startActivity(intent);
		logSideClick("4");
	}

	/**
	 * The entry opens only when the subscription flag or this module's permission preference is
	 * set; otherwise it shows the premium screen. It enables app lock if needed, then shows the
	 * lock screen for this app when a password exists or the setup screen when none does.
	 * Exceptions are printed and swallowed, and the click is logged in every case.
	 */
	private void openAppLock(){// 打开应用锁
		//menu 里的入口
		if(gpOutOfData || hasPermission("APPLCOK_MODULE_PERMISSION")){
			try{
				if(!AppLockConfig.getInstance().isEnabled()){
					AppLockConfig.getInstance().setEnabled(true);
				}

				AppLockActivity.fromIntruderEntry = true;
				if(AppLockPasswordManager.getInstance().isPasswordSet()){
					LockScreenLauncher.getInstance().showLockScreen(getContext().getPackageName());
				}else{
					getContext().startActivity(AppLockPreActivity.newIntent(getContext()));
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}else{
			Intent intent = new Intent(getContext(), PremiumNewActivity.class);
			intent.putExtra("guide_index", 3);
			getContext().startActivity(intent);
		}
		logSideClick("6");
	}

	private void openPermissionScan(){
		if(gpOutOfData || hasPermission("PRIVACY_MODULE_PERMISSION")){
			getContext().startActivity(new Intent(getContext(), PermissionScanActivity.class));
		}else{
			Intent intent = new Intent(getContext(), PremiumNewActivity.class);
			// 2 for notification manager and privacy scan
			intent.putExtra("guide_index", 2);
			getContext().startActivity(intent);
		}
		logSideClick("5");
	}

	/**
	 * When the entry is unlocked, it opens the manager if notification access is granted and the
	 * guide screen if not.
	 */
	private void openNotificationManager(){
		if(gpOutOfData || hasPermission("NOTIFICATION_MODULE_PERMISSION")){
			if(AdLinkOpener.isNotificationAccessEnabled(getContext())){
				getContext().startActivity(new Intent(getContext(), NotificationManagerActivity.class));
			}else{  // notification guide page
				getContext().startActivity(new Intent(getContext(), NotificationGuideActivity.class));
			}
		}else{
			Intent intent = new Intent(getContext(), PremiumNewActivity.class);
			// 2 for notification manager and privacy scan
			intent.putExtra("guide_index", 2);
			getContext().startActivity(intent);
		}
		logSideClick("7");
	}

	/**
	 * The context must be an Activity. The scan result comes back to that activity's
	 * onActivityResult under REQUEST_DEEP_SCAN.
	 */
	public void openDeepScan(){

		((Activity) getContext()).startActivityForResult(new Intent(getContext(), FullDiskScanActivity.class), MainActivity.REQUEST_DEEP_SCAN);
		logSideClick("3");

	}

	/**
	 * Unlike openAppLock, this entry has no permission gate. It also records the visit, so
	 * hideRedPointIfEntered keeps the red point hidden on later inflations.
	 */
	public void openAppLocker(){
		SecurityStatusManager.getInstance().onAppLockerEntered();
		try{
			if(!AppLockConfig.getInstance().isEnabled()){
				AppLockConfig.getInstance().setEnabled(true);
			}
			AppLockActivity.fromIntruderEntry = false;
			if(AppLockPasswordManager.getInstance().isPasswordSet()){
				LockScreenLauncher.getInstance().showLockScreen(getContext().getPackageName());
			}else{
				getContext().startActivity(AppLockPreActivity.newIntent(getContext()));
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		AppComponents.getInstance().getPreferenceStore().putBoolean("key_applock_recommend_notification_menu_clicked", true);
		logSideClick("2");

		ImageView redPoint = ViewFinder.find(this, R.id.main_slide_app_locker_red_point);
		redPoint.setVisibility(View.GONE);
		AppComponents.getInstance().getPreferenceStore().putBoolean("key_has_enter_app_locker_activity", true);
	}

	/**
	 * Checks collapsed again because the panel can change state during the posted delay.
	 */
	private void expandFromArrow(){
		if(collapsed){
			expand();
			logSideShow("1");
		}
	}

	public void openWifiScan(){
		Intent intent = new Intent(getContext(), WifiStateActivity.class);
		getContext().startActivity(intent);
		logSideClick("1");
	}

	/**
	 * Reports a side-menu click with the item's entrance code.
	 */
	private void logSideClick(String entrance){
		Statistics101Bean bean = Statistics101Bean.create();
		bean.operateId = "side_but_cli";
		bean.entrance = entrance;
		StatsReporter.reportBean(bean);
	}

	private void logSideShow(String entrance){
		Statistics101Bean bean = Statistics101Bean.create();
		bean.operateId = "home_side_show";
		bean.entrance = entrance;
		StatsReporter.reportBean(bean);
	}

	/**
	 * Pairs with the registration in initView; nothing in this class calls it.
	 */
	public void unregisterBus(){
		SecurityApplication.getEventBus().unregister(this);
	}

	private void hideRedPointIfEntered(){
		if(AppComponents.getInstance().getPreferenceStore().getBoolean("key_has_enter_app_locker_activity", false)){
			ImageView redPoint = ViewFinder.find(this, R.id.main_slide_app_locker_red_point);
			redPoint.setVisibility(View.GONE);
		}
	}

	/**
	 * Reads a boolean preference stored under the given key and returns false when the key is
	 * absent.
	 */
	private boolean hasPermission(String action){
		return AppComponents.getInstance().getPreferenceStore().getBoolean(action, false);
	}
}
