/*
 * Hosts virus float views one at a time. The first intent's virus is shown at once. Viruses from
 * intents delivered to onNewIntent wait in a queue, oldest first. Each time the shown view reports
 * removal, the next one is shown, or the activity finishes when the queue is empty. A
 * VirusDismissEvent from the bus empties the queue and closes everything.
 */
package com.dravabex.security.function.virusmonitor.view;

import android.content.Intent;
import android.os.Bundle;

import com.dravabex.security.activity.BaseActivity;
import com.dravabex.security.application.SecurityApplication;
import com.dravabex.security.scan.result.bean.VirusBean;

import java.util.ArrayList;
import java.util.List;

import unnamed.VirusDismissEvent;

public class VirusDialogActivity extends BaseActivity implements VirusFloatView.RemovedListener {

    /**
     * Viruses waiting to be shown, in arrival order.
     */
    private List<VirusBean> pendingViruses = new ArrayList<VirusBean>();

    /**
     * Set by showVirus and cleared in onRemoved; null between views.
     */
    private VirusFloatView shownView;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VirusBean virus = parseVirusIntent(getIntent());
        // Without a virus there is nothing to show, so the activity closes before it registers on
        // the bus.
        if (virus == null) {
            finish();
            return;
        }
        showVirus(virus);
        SecurityApplication.getEventBus().register(this);
    }

    @Override protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        VirusBean virus = parseVirusIntent(intent);
        if (virus != null) {
            pendingViruses.add(virus);
        }
    }

    @Override public void onRemoved() {
        shownView = null;
        // Takes the oldest queued virus first, so viruses appear in the order they arrived.
        if (pendingViruses.size() > 0) {
            showVirus(pendingViruses.get(0));
            pendingViruses.remove(0);
        } else {
            finish();
        }
    }

    private void showVirus(VirusBean virusBean) {
        VirusFloatView virusFloatView = new VirusFloatView(this);
        virusFloatView.setRemovedListener(this);
        virusFloatView.setVirusInfo(virusBean);
        virusFloatView.show();
        shownView = virusFloatView;
    }

    /**
     * Returns null when the intent, its extras or the "extra_virus_info" parcelable is missing.
     */
    private VirusBean parseVirusIntent(Intent intent) {
        VirusBean virusBean = null;
        if (intent == null) {
            return null;
        }
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return null;
        }
        virusBean = bundle.getParcelable("extra_virus_info");
        if (virusBean == null) {
            return null;
        }
        bundle.clear();
        return virusBean;
    }

    /**
     * A dismiss event closes the shown view and the activity even if viruses are still queued.
     */
    public void onEventMainThread(VirusDismissEvent event) {
        // The queue must be cleared first: dismiss() calls onRemoved, which would otherwise show
        // the next queued virus.
        pendingViruses.clear();
        if (shownView != null) {
            shownView.dismiss();
        }
        finish();
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        SecurityApplication.getEventBus().unregister(this);
    }
}
