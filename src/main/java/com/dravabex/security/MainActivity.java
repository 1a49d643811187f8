package com.dravabex.security;

import android.content.Intent;
import android.os.Bundle;

import com.dravabex.security.activity.BaseActivity;
import com.dravabex.security.application.SecurityApplication;
import com.dravabex.security.view.SlideView;

import unnamed.FirstLineVisibleEvent;
import unnamed.LanguageChangedEvent;
import unnamed.LanguageTipHolder;
import unnamed.LanguageTipper;
import unnamed.SecurityStatusManager;
import unnamed.ShowMenuLinesEvent;
import unnamed.SlideMenuToggleEvent;
import unnamed.ViewFinder;

/**
 * The home screen: the status content, the mask and the bottom slide menu. As the menu's host it
 * shows the menu's lines when it expands and resets them when it collapses.
 */
public class MainActivity extends BaseActivity {
    /** Set by the scan pages: which scan ran last. */
    public static int scanKind;
    public static final int REQUEST_DEEP_SCAN = 10;

    private SlideView slideView;
    private LanguageTipper languageTipper;
    private LanguageTipHolder languageTipHolder;

    private final Runnable showMenuLines = new Runnable() {
        @Override
        public void run() {
            SecurityApplication.postEvent(new FirstLineVisibleEvent(true));
            SecurityApplication.postEvent(new ShowMenuLinesEvent());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        slideView = ViewFinder.find(this, R.id.main_slide_view);
        SecurityApplication.getEventBus().register(this);
        languageTipHolder = new LanguageTipHolder(this);
        languageTipper = new LanguageTipper();
        languageTipper.showTip(this);
        handleScanRequest(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleScanRequest(intent);
    }

    /** The ongoing notification's scan button asks for the deep scan. */
    private void handleScanRequest(Intent intent) {
        if (intent != null && intent.getBooleanExtra("scan-virus", false)) {
            slideView.openDeepScan();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        applySecurityStatus(SecurityStatusManager.getInstance().getSecurityStatus());
    }

    public void onEventMainThread(SlideMenuToggleEvent event) {
        if (event.isExpanded()) {
            // After the expand call returns, so the menu is already marked as animating.
            SecurityApplication.postToMain(showMenuLines);
        } else {
            SecurityApplication.removeFromMain(showMenuLines);
            SecurityApplication.postEvent(new FirstLineVisibleEvent(false));
        }
    }

    public void onEventMainThread(LanguageChangedEvent event) {
        languageTipHolder.showTip(languageTipper.getCurrentTip());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_DEEP_SCAN) {
            applySecurityStatus(SecurityStatusManager.getInstance().getSecurityStatus());
        }
    }

    @Override
    protected void onDestroy() {
        SecurityApplication.removeFromMain(showMenuLines);
        SecurityApplication.getEventBus().unregister(this);
        slideView.unregisterBus();
        languageTipper.release();
        super.onDestroy();
    }
}
