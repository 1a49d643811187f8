package com.facebook.ads;

import android.view.View;

/**
 * Stand-in for Facebook's native ad: it keeps the view registered for its clicks.
 */
public class NativeAd {
    private View registeredView;

    public void registerViewForInteraction(View view) {
        registeredView = view;
    }

    public void unregisterView() {
        registeredView = null;
    }
}
