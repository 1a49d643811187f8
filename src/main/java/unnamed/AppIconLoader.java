/*
 * Loads activity icons into ImageViews without blocking the main thread. loadIcon tags the view
 * with its component and serves a copy from a 64-entry LRU cache when it can. On a miss it asks
 * PackageManager on the worker thread, caches the result and posts a copy back to the main thread.
 * init must run once before getInstance returns anything but null. register and unregister keep a
 * list of subscribers with no duplicates.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.util.LruCache;
import android.widget.ImageView;

import com.dravabex.security.application.SecurityApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * The app lock's icon loader: it keeps the registered screens and loads app icons off the main thread.
 * A subscriber needs no handler methods.
 */
public class AppIconLoader {
    private static AppIconLoader instance;
    private final Context context;
    private final List<Object> subscribers = new ArrayList<Object>();
    /**
     * The LruCache counts each entry as 1, so at most 64 icons are kept and the least recently
     * used one is evicted first.
     */
    private final LruCache<ComponentName, Drawable> icons = new LruCache<ComponentName, Drawable>(64);

    private AppIconLoader(Context context) {
        this.context = context;
    }

    public static synchronized void init(Context context) {
        if (instance == null) {
            // Keeping the application context means the singleton never holds on to the activity
            // that first called init.
            instance = new AppIconLoader(context.getApplicationContext());
        }
    }

    public static AppIconLoader getInstance() {
        return instance;
    }

    public synchronized void register(Object subscriber) {
        if (!subscribers.contains(subscriber)) {
            subscribers.add(subscriber);
        }
    }

    public synchronized void unregister(Object subscriber) {
        subscribers.remove(subscriber);
    }

    /** Sets the component's icon on the view, unless the view was handed another component meanwhile. */
    public void loadIcon(final ComponentName component, final ImageView view) {
        // The tag is set first so that a slower load started earlier for another component sees a
        // mismatch at the tag check and drops its result.
        view.setTag(component);
        Drawable cached = icons.get(component);
        // A drawable keeps its bounds, so each view gets its own copy.
        view.setImageDrawable(cached != null && cached.getConstantState() != null ? cached.getConstantState().newDrawable() : cached);
        // On a miss the view was just given null, which clears the icon a recycled row still shows
        // while the real one loads.
        if (cached != null) {
            return;
        }
        SecurityApplication.postToWorker(new Runnable() {
            @Override
            public void run() {
                Drawable icon;
                try {
                    icon = context.getPackageManager().getActivityIcon(component);
                } catch (PackageManager.NameNotFoundException e) {
                    // An uninstalled or unknown component gets the system's default activity icon,
                    // so icon is never left unset.
                    icon = context.getPackageManager().getDefaultActivityIcon();
                }
                // The cache keeps the original drawable, and every view receives a newDrawable
                // copy of it.
                icons.put(component, icon);
                final Drawable loaded = icon.getConstantState() != null ? icon.getConstantState().newDrawable() : icon;
                SecurityApplication.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        // Only the last component handed to this view wins; a view that has been
                        // rebound since the load began keeps its newer icon.
                        if (component.equals(view.getTag())) {
                            view.setImageDrawable(loaded);
                        }
                    }
                });
            }
        });
    }
}
