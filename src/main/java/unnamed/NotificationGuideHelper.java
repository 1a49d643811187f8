/*
 * Shows a full-width overlay strip at the bottom of the screen. It removes the strip on Back, on a
 * tap on its image, on the Home key, or when a timer fires. GuideWindow owns the window, its view
 * and a Timer, and its visible flag keeps addView and removeView from running twice. The helper
 * creates the window once and attaches a fresh SystemEventWatcher on each show; every hide path
 * stops the current watcher.
 */
package unnamed;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.dravabex.security.R;
import com.dravabex.security.application.SecurityApplication;

import java.util.Timer;
import java.util.TimerTask;

public class NotificationGuideHelper {
	private Context context;
	private GuideWindow guideWindow;
	private SystemEventWatcher homeKeyWatcher;

	public NotificationGuideHelper(Context c) {
		context = c;
		guideWindow = new GuideWindow();
	}

	public void show() {
		if (guideWindow == null) {
			guideWindow = new GuideWindow();
		}
		guideWindow.showView();
		// A new watcher is created on every show, and only the Home key hides the guide through
		// it. The one from an earlier show is stopped first.
		if (homeKeyWatcher != null) {
			homeKeyWatcher.stopWatching();
		}
		homeKeyWatcher = new SystemEventWatcher(context, new SystemEventListener() {

			@Override
			public void onHomePressed() {
				hide();
			}

			@Override
			public void onRecentAppsPressed() {

			}

			@Override
			public void onScreenOff() {

			}
		});

	}

	public void hide() {
		if (guideWindow != null) {
			guideWindow.hideView();
		}
		if (homeKeyWatcher != null) {
			homeKeyWatcher.stopWatching();
		}
	}

	class GuideWindow {
		private boolean visible;
		private LayoutInflater inflater;
		private WindowManager windowManager;
		private View guideView;
		private TextView titleView;
		private WindowManager.LayoutParams layoutParams;
		private Timer timer;
		private TimerTask hideTask;

		public GuideWindow() {
			visible = false;
			inflater = LayoutInflater.from(context);
			windowManager = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			initLayoutParams();
			initView();
			timer = new Timer();
		}

		private void initLayoutParams() {
			int type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
			if (ExperimentFlags.useToastWindow) {
				type = WindowManager.LayoutParams.TYPE_TOAST;
			}

			// FLAG_NOT_TOUCH_MODAL lets touches outside the 100dp strip reach the windows behind
			// it. No FLAG_NOT_FOCUSABLE is set, so the window can take focus and receive the Back
			// key.
			layoutParams = new WindowManager.LayoutParams(
					WindowManager.LayoutParams.MATCH_PARENT,
					DensityUtil.dpToPx(100.0F, context),
					type,
					WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
					PixelFormat.RGBA_8888);
			layoutParams.gravity = Gravity.BOTTOM;
		}

		private void initView() {
			guideView = inflater
					.inflate(R.layout.notification_guide, null);
			// Focus in touch mode lets the view receive key events, which the Back handler below
			// depends on.
			guideView.setFocusableInTouchMode(true);
			guideView.setOnKeyListener(new View.OnKeyListener() {

				@Override
				public boolean onKey(View view, int keyCode, KeyEvent event) {
					boolean consume = false;

					switch (keyCode) {
					case KeyEvent.KEYCODE_BACK:
						hideView();
						consume = true;
						break;
					}

					return consume;
				}
			});
			ViewFinder.find(guideView, R.id.notification_guide_image)
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							hideView();
						}
					});
			titleView = ViewFinder.find(guideView, R.id.notification_guide_title);
		}

		/**
		 * Guarded by visible, so a second show while the guide is up neither adds the view again
		 * nor restarts the timer.
		 */
		private void showView() {
			if (!visible) {
				windowManager.addView(guideView, layoutParams);
				visible = true;
				if (hideTask != null) {
					// Cancelling the previous task keeps an older timeout from removing this new
					// showing early; purge then drops cancelled tasks from the timer's queue.
					hideTask.cancel();
				}
				timer.purge();
				// Hide the guide automatically after five seconds
				hideTask = new TimerTask() {
					@Override
					public void run() {
						// Runs on the Timer thread: the view is removed on the main thread.
						SecurityApplication.postToMain(new Runnable() {
							@Override
							public void run() {
								hideView();
							}
						});
					}
				};
				timer.schedule(hideTask, 5000L);
				titleView
						.setText(R.string.notification_privacy_guide_title);
			}
		}

		private void hideView() {
			if (visible) {
				// The visible check means repeated hides, such as Back followed by the timeout,
				// remove the view only once.
				windowManager.removeView(guideView);
				visible = false;
			}
			if (homeKeyWatcher != null) {
				homeKeyWatcher.stopWatching();
			}
		}
	}
}
