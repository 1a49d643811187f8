/*
 * Walks the installed packages at a fixed pace on the main thread. scanStep shows one package per
 * run and reposts itself every STEP_MS milliseconds until scanned reaches the list size; then
 * finishScan ends the screen. Each step reads and updates the fields packages, scanned and the two
 * progress views, all of which onCreate sets before the first post. onDestroy removes any pending
 * step, so none runs after the activity is gone.
 */
package com.dravabex.security.scan;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dravabex.security.R;
import com.dravabex.security.activity.BaseActivity;
import com.dravabex.security.application.SecurityApplication;

import java.util.List;

import unnamed.ScanCompletedEvent;
import unnamed.ScanResult;
import unnamed.SecurityStatusManager;
import unnamed.ViewFinder;
import unnamed.VirusRecordManager;

/**
 * The deep scan: it goes through the installed apps, then takes the result from the virus
 * records, posts ScanCompletedEvent, sets its result and opens the finish page.
 */
public class FullDiskScanActivity extends BaseActivity {
    /**
     * Delay between steps; 100 packages take about 3 seconds, plus handler delay.
     */
    private static final long STEP_MS = 30;

    private List<PackageInfo> packages;
    /**
     * Count of packages shown so far, which is also the index of the next package and the progress
     * value.
     */
    private int scanned;
    private ProgressBar progressBar;
    private TextView progressText;

    private final Runnable scanStep = new Runnable() {
        @Override
        public void run() {
            // With no packages, the first run comes straight here.
            if (scanned >= packages.size()) {
                finishScan();
                return;
            }
            // The post-increment reads the package at the old index and leaves scanned equal to
            // the count shown. For example, the first run shows index 0 and sets the progress to
            // 1.
            PackageInfo info = packages.get(scanned++);
            progressBar.setProgress(scanned);
            progressText.setText(getString(R.string.full_scan_progress, info.packageName));
            // Reposting the same Runnable keeps a single chain, which removeFromMain(scanStep) can
            // cancel.
            SecurityApplication.postToMainDelayed(this, STEP_MS);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_disk_scan);
        applySecurityStatus(SecurityStatusManager.getInstance().getSecurityStatus());
        ViewFinder.find(this, R.id.ib_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        progressBar = ViewFinder.find(this, R.id.pb_full_scan);
        progressText = ViewFinder.find(this, R.id.tv_full_scan_progress);
        packages = getPackageManager().getInstalledPackages(0);
        // The max equals the package count, so the bar is full on the last package.
        progressBar.setMax(packages.size());
        SecurityApplication.postToMain(scanStep);
    }

    private void finishScan() {
        // The status is refreshed before it is read, so the event carries the current value.
        SecurityStatusManager.getInstance().refreshStatus();
        int status = SecurityStatusManager.getInstance().getSecurityStatus();
        SecurityApplication.getEventBus().post(new ScanCompletedEvent(new ScanResult(status)));
        Intent intent = new Intent(this, FullDiskScanAdNewActivity.class);
        // "no-virus" is true when VirusRecordManager holds no records.
        intent.putExtra("no-virus", !VirusRecordManager.getInstance().hasRecords());
        startActivity(intent);
        // The result is set before finish, so the caller receives RESULT_OK.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onDestroy() {
        SecurityApplication.removeFromMain(scanStep);
        super.onDestroy();
    }
}
