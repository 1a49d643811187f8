/*
 * Runs inside a Robolectric test method. It drives the app from an intent built out of system
 * properties, follows the activities it starts, optionally clicks one view, then prints the final
 * screen's visible texts and saves it as a PNG. start builds the intent; follow alternates between
 * running the main looper and picking up the next activity that was started. show prints the
 * activity, its latest dialog and any extra windows, then draws the topmost. Nothing is asserted;
 * the output is stdout and the image file.
 */
package com.dravabex.security;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in Robolectric the way the launcher does (README, "Start"). Not a test of its own:
 * run it with -Dtest=AppStart (-Drobolectric.logging=stdout prints the log from the Application's start). Options (system properties): activity (class name, instead of the
 * launcher), action, extras ("key=value,..."; "i:key=1" int, "b:key=true" boolean, "l:key=1" long,
 * "virus:key=package|appName|virusName|permission;permission" a VirusBean),
 * click (a view id name), wait (ms to run the main looper after each step, default 3000), png (file).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // A wait that is not a number throws NumberFormatException and ends the run before
        // anything starts.
        long wait = Long.parseLong(System.getProperty("wait", "3000"));
        Intent intent;
        String activity = System.getProperty("activity");
        // An explicit activity name takes precedence. Otherwise the app's own launch intent is
        // used, which names the launcher component.
        if (activity != null && !activity.isEmpty()) {
            intent = new Intent();
            intent.setComponent(new ComponentName(RuntimeEnvironment.getApplication(), activity));
        } else {
            intent = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        }
        String action = System.getProperty("action");
        if (action != null && !action.isEmpty()) {
            intent.setAction(action);
        }
        // The empty default splits into one empty piece, which the contains check skips.
        String extras = System.getProperty("extras", "");
        for (String pair : extras.split(",")) {
            if (!pair.contains("=")) continue;
            // Only the first '=' splits, so "k=a=b" gives key k and value "a=b".
            String key = pair.substring(0, pair.indexOf('='));
            String value = pair.substring(pair.indexOf('=') + 1);
            // Prefixes are checked in order: "i:count=3" puts int 3 under count, and a key with no
            // known prefix goes in as a string. The virus value is split with limit -1, so "pkg||"
            // keeps its empty appName and virusName fields.
            if (key.startsWith("i:")) intent.putExtra(key.substring(2), Integer.parseInt(value));
            else if (key.startsWith("b:")) intent.putExtra(key.substring(2), Boolean.parseBoolean(value));
            else if (key.startsWith("l:")) intent.putExtra(key.substring(2), Long.parseLong(value));
            else if (key.startsWith("virus:")) intent.putExtra(key.substring(6), virus(value.split("\\|", -1)));
            else intent.putExtra(key, value);
        }
        // setup() takes the activity through create, start and resume to visible; follow then lets
        // it start others.
        Activity current = follow(Robolectric.buildActivity(activityClass(intent), intent).setup().get(), wait);
        String click = System.getProperty("click");
        if (click != null && !click.isEmpty()) {
            // getIdentifier gives 0 for an unknown name; nothing has id 0, so that case ends in
            // the "no such view" message.
            int id = current.getResources().getIdentifier(click, "id", current.getPackageName());
            View view = current.findViewById(id);
            Dialog dialog = ShadowDialog.getLatestDialog();
            // A dialog's views are not in the activity's hierarchy, so the latest dialog is
            // searched as a fallback.
            if (view == null && dialog != null) view = dialog.findViewById(id);
            System.out.println("click " + click + (view == null ? ": no such view" : ""));
            if (view != null) {
                if (view.hasOnClickListeners()) {
                    view.performClick();
                } else {
                    // Views that follow touches only (the slide menu) get a tap at their centre.
                    int[] at = new int[2];
                    view.getLocationInWindow(at);
                    // Window coordinates of the view's centre: a view at (100, 40) sized 200x80 is
                    // tapped at (200, 80).
                    float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
                    View root = view.getRootView();
                    long now = android.os.SystemClock.uptimeMillis();
                    root.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
                    // The up event is stamped 50 ms after the down, so the pair arrives at the
                    // root as a short tap.
                    root.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
                }
                // Follows again so that an activity the click started becomes the current one.
                current = follow(current, wait);
            }
        }
        // A relative png path resolves against the working directory.
        show(current, System.getProperty("png", "target/screen.png"));
    }

    /** A VirusBean from "package|appName|virusName|permission;permission". */
    private static com.dravabex.security.scan.result.bean.VirusBean virus(String[] fields) {
        // fields[0] always exists, because split with limit -1 yields at least one element, even
        // for an empty value.
        com.dravabex.security.scan.result.bean.VirusBean bean = new com.dravabex.security.scan.result.bean.VirusBean();
        bean.packageName = fields[0];
        bean.appName = fields.length > 1 ? fields[1] : null;
        bean.virusName = fields.length > 2 ? fields[2] : null;
        // An empty permission field gives null rather than a one-element array holding an empty
        // string.
        bean.permissions = fields.length > 3 && !fields[3].isEmpty() ? fields[3].split(";") : null;
        return bean;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
        // The intent must name a component, and its class must be an Activity on the test
        // classpath.
        return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    }

    /** Runs the main looper, then opens each activity that the shown one started, as the system would. */
    private static Activity follow(Activity current, long wait) throws Exception {
        // At most ten hops, so activities that keep starting each other cannot loop forever.
        for (int i = 0; i < 10; i++) {
            // idleFor advances Robolectric's clock by wait ms and runs the main-looper messages
            // that fall due in that span.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(wait));
            Intent next = shadowOf(current).getNextStartedActivity();
            if (next == null) {
                // A screen may also wait on a thread of its own (the splash, 2 s): give it the time for real.
                Thread.sleep(Math.min(wait, 2500));
                // Runs what another thread posted to the main looper during the real sleep.
                shadowOf(Looper.getMainLooper()).idle();
                next = shadowOf(current).getNextStartedActivity();
            }
            if (next == null) break;
            System.out.println("started: " + next);
            // An intent with no component or aimed at another package is only printed; the loop
            // goes on checking the same activity.
            if (next.getComponent() == null || !next.getComponent().getPackageName().equals(current.getPackageName())) {
                continue;
            }
            // The new activity becomes current; the previous one is left as it is.
            current = Robolectric.buildActivity(activityClass(next), next).setup().get();
        }
        return current;
    }

    private static void show(Activity activity, String png) throws Exception {
        // "(finishing)" marks a screen that already called finish, such as one that handed over to
        // the next.
        System.out.println("screen: " + activity.getClass().getName() + (activity.isFinishing() ? " (finishing)" : ""));
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog may already be dismissed, so only one still showing is printed.
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog:");
            printTexts(dialog.getWindow().getDecorView());
        }
        // Windows the screen added itself (pop-ups, overlays) are shown too, the last on top.
        java.util.Set<View> windows = new java.util.LinkedHashSet<View>();
        // Windows registered with both the activity's and the application's WindowManager are
        // gathered; the LinkedHashSet keeps their order and drops duplicates.
        for (Object manager : new Object[] {activity.getSystemService(android.content.Context.WINDOW_SERVICE),
                activity.getApplicationContext().getSystemService(android.content.Context.WINDOW_SERVICE)}) {
            windows.addAll(((ShadowWindowManagerImpl) Shadow.extract(manager)).getViews());
        }
        // The activity's and the dialog's decor views were printed above, so they are removed
        // here.
        windows.remove(activity.getWindow().getDecorView());
        if (dialog != null) windows.remove(dialog.getWindow().getDecorView());
        for (View window : windows) {
            // Other activities' screens stay behind; pop-ups and overlays have window types of their own.
            if (!(window.getLayoutParams() instanceof android.view.WindowManager.LayoutParams)
                    || ((android.view.WindowManager.LayoutParams) window.getLayoutParams()).type
                    == android.view.WindowManager.LayoutParams.TYPE_BASE_APPLICATION) continue;
            System.out.println("window:");
            printTexts(window);
            // Each remaining window replaces root, so the last one listed is the one drawn.
            root = window;
        }
        // A root that was never laid out has zero size, and then no image is written.
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new android.graphics.Canvas(bitmap));
            File file = new File(png);
            // getAbsoluteFile gives a bare name like screen.png a parent, the working directory,
            // so mkdirs has something to create.
            file.getAbsoluteFile().getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            System.out.println("png: " + file.getAbsolutePath());
        }
    }

    private static void printTexts(View view) {
        // Views that are invisible or gone are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Views without a positive id print an empty name, which includes View.NO_ID (-1).
            String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
            System.out.println("  text " + id + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
