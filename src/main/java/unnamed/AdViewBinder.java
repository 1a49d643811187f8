/*
 * Static helpers an ad card calls to fill and wire its views. The bind methods take texts and
 * images from the item's AdInfoBean; images load asynchronously through the app's Volley queue.
 * For a Facebook NativeAd, prepare unregisters the views it held before and registerViews
 * registers the container. Every non-null view then gets one shared click listener that opens the
 * ad's URL, when there is one, and posts AdClickEvent. Call prepare before registerViews when a
 * card's views are reused. Show and click statistics are a separate step, through reportShow and
 * reportClick.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.dravabex.security.application.SecurityApplication;
import com.facebook.ads.NativeAd;
import com.jiubang.commerce.ad.bean.AdInfoBean;

/**
 * Binds one ad into its views: texts and images of the SDK's own ads, the clicks (which open the
 * ad's link and post AdClickEvent) and the show and click reports.
 */
public class AdViewBinder {
    private static final String TAG = "AdViewBinder";

    public static void bindTitle(AdItem item, TextView view) {
        AdInfoBean info = item.getAdInfo();
        if (info != null && view != null) {
            view.setText(info.getName());
        }
    }

    public static void bindDescription(AdItem item, TextView view) {
        AdInfoBean info = item.getAdInfo();
        if (info != null && view != null) {
            view.setText(info.getRemark());
        }
    }

    /**
     * Only makes the button visible and clickable. Its text is not set here.
     */
    public static void bindButton(AdItem item, TextView view) {
        if (view != null) {
            view.setEnabled(true);
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Does nothing for items without an AdInfoBean. The image appears later, when the request
     * answers.
     */
    public static void bindIcon(Context context, AdItem item, ImageView view) {
        AdInfoBean info = item.getAdInfo();
        if (info != null) {
            loadImage(info.getIcon(), view);
        }
    }

    public static void bindCover(Context context, AdItem item, ImageView view) {
        AdInfoBean info = item.getAdInfo();
        if (info != null) {
            loadImage(info.getBanner(), view);
        }
    }

    /** A Facebook ad lets go of the views it was registered with before it is bound again. */
    public static void prepare(AdItem item) {
        NativeAd nativeAd = item.getNativeAd();
        if (nativeAd != null) {
            nativeAd.unregisterView();
        }
    }

    public static void registerViews(final Context context, final AdItem item, Object adObject, View container,
            ImageView cover, ImageView icon, TextView desc, TextView title, View button) {
        Logger.log(TAG, "registerViews " + item.getAdId() + " " + adObject);
        NativeAd nativeAd = item.getNativeAd();
        if (nativeAd != null) {
            nativeAd.registerViewForInteraction(container);
        }
        // Posts AdClickEvent even when there is no AdInfoBean or URL. Click statistics are not
        // sent here.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdInfoBean info = item.getAdInfo();
                if (info != null) {
                    AdLinkOpener.open(context, info.getAdUrl(), null);
                }
                SecurityApplication.getEventBus().post(new AdClickEvent(item.getAdId()));
            }
        };
        // Null entries are skipped, so callers pass null for parts a layout lacks.
        View[] views = {container, cover, icon, desc, title, button};
        for (View view : views) {
            if (view != null) {
                view.setOnClickListener(listener);
            }
        }
    }

    public static void reportShow(Context context, AdItem item) {
        AdStatistics.onShow(item);
    }

    public static void reportClick(Context context, AdItem item) {
        AdStatistics.onClick(item);
    }

    /**
     * Only forwards to reportClick, which sends the SDK click statistic.
     */
    public static void handleAdClick(Context context, AdItem item) {
        reportClick(context, item);
    }

    private static void loadImage(String url, final ImageView view) {
        // Skips the request for an empty URL, a missing view or no request queue, leaving the
        // view's current image.
        if (TextUtils.isEmpty(url) || view == null || SecurityApplication.getRequestQueue() == null) {
            return;
        }
        // Max width and height of 0 ask Volley for no downscaling. RGB_565 uses 2 bytes per pixel
        // and has no alpha. On error the view is left as it was and the error is only logged.
        SecurityApplication.getRequestQueue().add(new ImageRequest(url, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                view.setImageBitmap(bitmap);
            }
        }, 0, 0, ImageView.ScaleType.CENTER_CROP, Bitmap.Config.RGB_565, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.log(TAG, "image not loaded: " + error);
            }
        }));
    }
}
